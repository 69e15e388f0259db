package com.cybelio.android;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Arrays;

class Network {
    static final String TAG = "Network";

    // parse byte array data to a key value pair and return status parsing operation
    private static boolean parse(NetworkSecure networkSecure, NetworkMessageParser networkMessageParser, byte[] data) {
        // validate data received from remote endpoint
        if (data == null || data.length == 0) {
            networkMessageParser.setStatus("Q"); // packet error
            return false;
        }
        // OP_RE_GOOGLE is sent unencrypted
        if (data.length == Configuration.VALUE_RE_GOOGLE.length
                && Arrays.equals(data, Configuration.VALUE_RE_GOOGLE)) {
            networkMessageParser.setStatus("W");
            return true;
        }
        // OP_RE_LOGIN is sent unencrypted
        if (data.length == Configuration.VALUE_RE_LOGIN.length
                && Arrays.equals(data, Configuration.VALUE_RE_LOGIN)) {
            networkMessageParser.setStatus("X");
            return true;
        }
        // decrypt data using networkSecure
        byte[] decryptData = networkSecure.DecryptAESInBytes(data);
        // avoid packet error on null decryptedData
        if (decryptData == null || decryptData.length == 0) {
            networkMessageParser.setStatus("Q"); // packet error
            return false;
        }
        // convert decryptData to string and call NetworkMessageParser parse method
        networkMessageParser.parse(new String(decryptData));
        return true;
    }

    // send and receive information from remote endpoint over TCP
    static boolean sendAndReceive(NetworkSecure networkSecure,
                                  NetworkMessageParser networkMessageParser,
                                  NetworkTCP networkTCP, NetworkUDP networkUDP,
                                  String protocol,
                                  WeakReference<Context> contextWeakReference, byte[] message) {
        // This branch has no effect.
        if (protocol == null) {
            int length = message.length;
        }
        // send network message to remote endpoint
        if (networkTCP.sendrecv(message)) {
            // parse data received from remote endpoint
            if (parse(networkSecure, networkMessageParser, networkTCP.getDataBytes())) {
                // The login flags are reset here in the background so the next login takes the
                // right path even if the activity is gone.
                if (networkMessageParser.getStatus().equals("W")) { // OP_RE_GOOGLE
                    // require Google sign-in again
                    Context context = contextWeakReference.get();
                    if (context != null) {
                        Preferences.putBoolean(context, "8", false);
                        Preferences.putBoolean(context, "7", false);
                    }
                } else if (networkMessageParser.getStatus().equals("X")) { // OP_RE_LOGIN
                    // require server login again
                    Context context = contextWeakReference.get();
                    if (context != null) {
                        Preferences.putBoolean(context, "8", false);
                        Preferences.putBoolean(context, "7", true);
                    }
                }
                return true;
            } else {
                networkMessageParser.setStatus("Q");
            }
        }
        return false;
    }
}
