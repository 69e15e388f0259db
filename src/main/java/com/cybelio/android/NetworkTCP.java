package com.cybelio.android;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one request frame to the server over TCP and reads the reply until the server closes the
 * connection.
 */
class NetworkTCP {
    private static final String TAG = "NetworkTCP";
    /**
     * Whether traffic goes to the forward host; asked once per process, on the first send.
     */
    private static Boolean requireForwarding;

    private Context context;
    private byte[] dataBytes;

    NetworkTCP(Context context) {
        this.context = context;
    }

    byte[] getDataBytes() {
        return dataBytes;
    }

    /**
     * Returns true when the exchange completed and a reply was read.
     */
    boolean sendrecv(byte[] message) {
        dataBytes = null;
        if (message == null) {
            return false;
        }
        if (requireForwarding == null) {
            requireForwarding = Boolean.TRUE.equals(NetworkRequireForwarding.isRequireForwarding());
        }
        String hostname;
        int port;
        if (requireForwarding) {
            hostname = Preferences.getString(context, Configuration.TOKEN_HOSTNAME_FORWARD, Configuration.VALUE_FORWARD_HOSTNAME);
            port = Configuration.VALUE_FORWARD_PORT;
        } else {
            hostname = Preferences.getString(context, Configuration.TOKEN_HOSTNAME_FREE, Configuration.VALUE_FREE_HOSTNAME);
            port = Configuration.VALUE_FREE_PORT;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(hostname, port), Configuration.VALUE_SOCKET_CONNECT_TIMEOUT_MILLIS);
            socket.setSoTimeout(Configuration.VALUE_SOCKET_TCP_TIMEOUT_MILLIS);
            socket.getOutputStream().write(message);
            socket.getOutputStream().flush();

            InputStream inputStream = socket.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[Configuration.VALUE_SOCKET_TCP_BUFFER_SIZE];
            int length;
            while ((length = inputStream.read(buffer)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            dataBytes = byteArrayOutputStream.toByteArray();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "sendrecv error: " + e);
            return false;
        }
    }
}
