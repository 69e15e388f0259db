/*
 * Asks Google's public DNS-over-HTTPS JSON resolver for the client subnet it sees for this device,
 * then checks that address against fixed IPv6 and IPv4 ranges. The Boolean has three states. It is
 * true when the first edns0-client-subnet answer falls in a listed range, and false when that
 * answer does not. It is null when the reply is empty or malformed, when it has no such entry, or
 * when any exception occurs. The call blocks on the network, so it belongs off the main thread.
 */
package com.cybelio.android;

import android.util.Log;
import android.util.Patterns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

class NetworkRequireForwarding {
    private static final String TAG = "NetworkRequireForward";

    static Boolean isRequireForwarding() {
        try {
            // The code expects one answer whose data reads edns0-client-subnet, a space, then
            // address/prefix. All other answers are skipped.
            URL url = new URL("https://dns.google.com/resolve?name=o-o.myaddr.l.google.com&type=ANY&dnssec=true");
            URLConnection urlConnection = url.openConnection();
            // Both timeouts reuse the socket settings from Configuration. A timeout throws, and
            // the catch turns it into null.
            urlConnection.setConnectTimeout(Configuration.VALUE_SOCKET_CONNECT_TIMEOUT_MILLIS);
            urlConnection.setReadTimeout(Configuration.VALUE_SOCKET_TCP_TIMEOUT_MILLIS);

            // ensure TLSv1.2 is used by HttpsURLConnection socket connections
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            // Null arguments select the platform's default key managers, trust managers and random
            // source, so only the protocol version is fixed.
            sslContext.init(null, null, null);
            ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslContext.getSocketFactory());

            // Connects and sends the request. An HTTP error status or a network failure throws
            // here and ends in null.
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[Configuration.VALUE_SOCKET_TCP_BUFFER_SIZE];
            int length;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // read returns -1 only at end of stream, so the loop gathers the whole body across
            // chunks.
            while ((length = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                byteArrayOutputStream.write(buffer, 0, length);
            }

            // An empty body skips parsing and falls through to null.
            if (byteArrayOutputStream.size() > 0) {
                JSONObject json = new JSONObject(
                        new String(byteArrayOutputStream.toByteArray()));
                // With org.json, a missing "Answer" key throws JSONException rather than returning
                // null, so that case also ends in null through the catch.
                JSONArray jsonArray = json.getJSONArray("Answer");
                if (jsonArray == null) {
                    return false;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String data = jsonObject.getString("data");
                    // Strips at most one leading and one trailing double quote, which the JSON
                    // data string carries around text records.
                    data = data.replaceAll("^\"|\"$", "");
                    if (data.startsWith("edns0-client-subnet")) {
                        // Splits at the first space; ecs[1] should hold address/prefix, and a
                        // missing part gives null.
                        String[] ecs = data.split(" ", 2);
                        if (ecs.length != 2) {
                            return null;
                        }
                        // The prefix length after the slash is dropped; only the address itself is
                        // compared.
                        String[] ecsip = ecs[1].split("/", 2);
                        if (ecsip.length != 2) {
                            return null;
                        }

                        // IPv6 prefix compared as text in both case forms and with or without the
                        // leading zero, up to the group's closing colon.
                        if (ecsip[0].startsWith("2001:d08:") || ecsip[0].startsWith("2001:0d08:")
                                || ecsip[0].startsWith("2001:D08:") || ecsip[0].startsWith("2001:0D08:")) {
                            return true;
                        }

                        // Only dotted IPv4 text goes on to the numeric checks. Any other IPv6
                        // address falls through to false.
                        if (Patterns.IP_ADDRESS.matcher(ecsip[0]).matches()) {
                            String[] oct = ecsip[0].split("[.]", 4);
                            if (oct.length != 4) {
                                return null;
                            }

                            long ip = Long.parseLong(oct[0]);
                            ip = ip * 256 + Long.parseLong(oct[1]);
                            ip = ip * 256 + Long.parseLong(oct[2]);
                            ip = ip * 256 + Long.parseLong(oct[3]);

                            // Every range check includes both ends.
                            if (ip >= 247513088 && ip <= 247529471) { // 14.192.192.0 - 14.192.255.255
                                return true;
                            }
                            if (ip >= 737154048 && ip <= 737155071) { // 43.240.20.0 - 43.240.23.255
                                return true;
                            }
                            if (ip >= 738176000 && ip <= 738177023) { // 43.255.172.0 - 43.255.175.255
                                return true;
                            }
                            if (ip >= 977764352 && ip <= 977797119) { // 58.71.128.0 - 58.71.255.255
                                return true;
                            }
                            if (ip >= 1743779840 && ip <= 1743780863) { // 103.239.248.0 - 103.239.251.255
                                return true;
                            }
                            if (ip >= 1909587968 && ip <= 1909719039) { // 113.210.0.0 - 113.211.255.255
                                return true;
                            }
                            if (ip >= 2037907456 && ip <= 2038169599) { // 121.120.0.0 - 121.123.255.255
                                return true;
                            }
                            if (ip >= 3393945600L && ip <= 3393961983L) { // 202.75.128.0 - 202.75.191.255
                                return true;
                            }
                            if (ip >= 3397029888L && ip <= 3397033983L) { // 202.122.144.0 - 202.122.159.255
                                return true;
                            }
                            if (ip >= 3398582272L && ip <= 3398590463L) { // 202.146.64.0 - 202.146.95.255
                                return true;
                            }
                            if (ip >= 3398942720L && ip <= 3398959103L) { // 202.151.192.0 - 202.151.255.255
                                return true;
                            }
                            if (ip >= 3400753152L && ip <= 3400761343L) { // 202.179.96.0 - 202.179.127.255
                                return true;
                            }
                        }
                        // Only the first edns0-client-subnet answer decides the result; later
                        // answers are never examined.
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and ends in null, including network, TLS, JSON and
            // number-format failures.
            Log.e(TAG, "error :" + e.toString());
        }
        // Also reached when the body was empty or no answer carried an edns0-client-subnet entry.
        return null;
    }
}
