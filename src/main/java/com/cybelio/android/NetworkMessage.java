package com.cybelio.android;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Builds the framed, encrypted request byte arrays sent to the server. Every builder follows the
 * same layout: a one-character message type, an RSA-encrypted "A" field carrying authString, then
 * an AES-encrypted field list that starts with Y (the secret key) and ends with X (the timestamp).
 * The result is wrapped as "#<length>@<payload>". Each builder returns null when any step throws,
 * so callers must check for null before sending.
 */
class NetworkMessage {

    /**
     * Tag used for every error logged by this class.
     */
    private static final String TAG = "NetworkMessage";

    // Login
    static byte[] getLoginMessageInBytes(NetworkSecure ns, String authString){
        // Holds the type byte and both ciphertexts. Its size becomes the length in the frame
        // header.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // The timestamp is wall-clock milliseconds scaled by one million, so the X field is a
        // count of nanoseconds since the epoch with the lowest six digits always zero. For
        // example, 1,700,000,000,000 ms becomes 1,700,000,000,000,000,000. That is still below
        // Long.MAX_VALUE (about 9.22e18), so the multiplication does not overflow while the clock
        // reads below roughly 9.22e12 ms.
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            // The first payload byte is the message type the receiver dispatches on. It must stay
            // a single byte.
            payload.write("z".getBytes());
            // The RSA block and the AES block are written back to back with no length or separator
            // between them. The receiver can only split them if the RSA output length is fixed and
            // known to both sides.
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            // Fields are written as key, then 0x1E, then value. Fields are separated by 0x1D. No
            // value may contain either control character, or the receiver will split the fields in
            // the wrong places. The session key is sent as the Y field inside the AES block.
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getLoginMessageInBytes returned:" + ee.toString());
            // A null return means nothing may be sent for this request.
            return null;
        }

        // The frame is built in a second buffer so the header can carry the finished payload's
        // exact size.
        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            // The frame header is "#", then the payload length in bytes as decimal ASCII digits,
            // then "@". The length counts everything after "@", including the one-byte message
            // type, the RSA block and the AES block. For example, a 1 + 256 + 96 byte payload
            // gives the header "#353@". The receiver depends on this count to find where the frame
            // ends, so anything added to the payload must be written before size() is read.
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            // The payload bytes are copied after the header unchanged.
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getLoginMessageInBytes returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // SignUp
    static byte[] getSignupMessageInBytes(NetworkSecure ns, String authString, String password, String email) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            // Type byte for signup.
            payload.write("y".getBytes());

            StringBuilder rsaPayload = new StringBuilder();
            // Here the secret key goes in the RSA block, not the AES block as in the other
            // builders.
            rsaPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("A").append((char) 0x1E).append(authString);
            // Password and email are placed inside the AES block. The same separator rule applies
            // to their contents.
            aesPayload.append((char) 0x1D).append("P").append((char) 0x1E).append(password);
            aesPayload.append((char) 0x1D).append("H").append((char) 0x1E).append(email);
            // The timestamp is always the last field.
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getSignupMessageInBytes returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getSignupMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Notification
    static byte[] getNotificationMessage(NetworkSecure ns, String authString, long notificationCount){

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            // This builder uses the same type byte as getListenerMessage. The receiver must tell
            // the two apart by their fields, K alone versus K and J.
            payload.write("x".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // A negative count is written with a leading minus sign.
            aesPayload.append((char) 0x1D).append("K").append((char) 0x1E).append(notificationCount);
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getNotificationMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getNotificationMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // System
    static byte[] getSystemMessage(NetworkSecure ns, String authString, long systemID){

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("e".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // The lowercase r key is a different field from the uppercase R used for longitude in
            // other messages.
            aesPayload.append((char) 0x1D).append("r").append((char) 0x1E).append(systemID);
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getSystemMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getSystemMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Edit Place
    static byte[] getEditPlaceMessage(NetworkSecure ns, String authString, String txID, String zoneID, String payload, String lat, String lon){

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            outStream.write("<".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            outStream.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // Field order is T, B, Q, R, n, X. The separators make each field self-describing by
            // key, but the order is kept consistent here.
            aesPayload.append((char) 0x1D).append("T").append((char) 0x1E).append(txID);
            aesPayload.append((char) 0x1D).append("B").append((char) 0x1E).append(zoneID);
            aesPayload.append((char) 0x1D).append("Q").append((char) 0x1E).append(lat);
            aesPayload.append((char) 0x1D).append("R").append((char) 0x1E).append(lon);
            aesPayload.append((char) 0x1D).append("n").append((char) 0x1E).append(payload);
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            outStream.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getEditPlaceMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream edit = new ByteArrayOutputStream();

        try {
            edit.write("#".getBytes());
            // The length is taken from outStream, the encrypted buffer, not from the payload
            // string parameter.
            edit.write(String.valueOf(outStream.size()).getBytes());
            edit.write("@".getBytes());
            edit.write(outStream.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getEditPlaceMessage returned:" + jb.toString());
            return null;
        }

        return edit.toByteArray();

    }

    // Grant Rewarded
    static byte[] getRewardedMessage(NetworkSecure ns, String authString, String achievementID, int step){

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("+".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("k").append((char) 0x1E).append(achievementID);
            aes.append((char) 0x1D).append("j").append((char) 0x1E).append(step);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getRewardedMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getRewardedMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Refresh Place
    static byte[] getRefreshPlaceMessage(NetworkSecure ns, String authString) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write(">".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getRefreshPlaceMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getRefreshPlaceMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Delete Place
    static byte[] getDeletePlaceMessage(NetworkSecure ns, String authString, String zoneID, String timeCode){

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("_".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(zoneID);
            aes.append((char) 0x1D).append("n").append((char) 0x1E).append(timeCode);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getDeletePlaceMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getDeletePlaceMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }



    // FCM
    static byte[] getFCMRefreshMessageInBytes(NetworkSecure ns, String authString, String fcmToken){

        ByteArrayOutputStream fc = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            fc.write("d".getBytes()); // Message type
            fc.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("H").append((char) 0x1E).append(fcmToken);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            fc.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getFCMRefreshMessageInBytes returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(fc.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(fc.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getFCMRefreshMessageInBytes returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // Connect
    static byte[] getConnectMessageInBytes(NetworkSecure ns, String authString){

        ByteArrayOutputStream connect = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            // Type byte for connect.
            connect.write("r".getBytes());
            connect.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);
            connect.write(ns.EncryptAESInBytes(aes.toString()));

        } catch (Exception ee){
            Log.e(TAG, "getConnectMessageInBytes returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(connect.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(connect.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getConnectMessageInBytes returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Build listen Message
    static byte[] getListenerMessage(NetworkSecure ns, String authString, String lat, String lon) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("x".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aesPayload.append((char) 0x1D).append("K").append((char) 0x1E).append(lat);
            aesPayload.append((char) 0x1D).append("J").append((char) 0x1E).append(lon);
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getListenerMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getListenerMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Build location Message
    static byte[] getLocationMessage(NetworkSecure ns, String authString, double lat, double lon, int speed) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("w".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aesPayload.append((char) 0x1D).append("Q").append((char) 0x1E).append(String.valueOf(lat));
            aesPayload.append((char) 0x1D).append("R").append((char) 0x1E).append(String.valueOf(lon));
            // speed is an int in decimal and may be negative if the caller passes a negative
            // value.
            aesPayload.append((char) 0x1D).append("S").append((char) 0x1E).append(String.valueOf(speed));
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getLocationMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getLocationMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getLocationRequestMessage
    static byte[] getLocationRequestMessage(NetworkSecure ns, String authString, String proID){

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("c".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(proID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getLocationRequestMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getLocationRequestMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getDeleteMessage
    static byte[] getDeleteMessage(NetworkSecure ns, String authString){

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("q".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getDeleteMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getDeleteMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getContactMessage
    static byte[] getContactMessage(NetworkSecure ns, String authString, String accountID){

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("v".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(accountID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee){
            Log.e(TAG, "getContactMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb){
            Log.e(TAG, "getContactMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getDeleteContactMessage
    static byte[] getDeleteContactMessage(NetworkSecure ns, String authString, String accountID) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("l".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(accountID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            // The log text names getContactMessage, so errors from this builder show up under that
            // name in the log.
            Log.e(TAG, "getContactMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getContactMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getGiveGrantMessage
    static byte[] getGiveGrantMessage(NetworkSecure ns, String authString, String name, String setting, String accountID, String lat, String lon, String expirationSeconds) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            // Type byte shared with getStateChangeMessage. The two are told apart only by their
            // field contents.
            payload.write("u".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(accountID);
            aes.append((char) 0x1D).append("U").append((char) 0x1E).append(name);
            aes.append((char) 0x1D).append("V").append((char) 0x1E).append(setting);
            aes.append((char) 0x1D).append("Q").append((char) 0x1E).append(lat);
            aes.append((char) 0x1D).append("R").append((char) 0x1E).append(lon);
            aes.append((char) 0x1D).append("S").append((char) 0x1E).append(expirationSeconds);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getGiveGrantMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getGiveGrantMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getStateChangeMessage
    static byte[] getStateChangeMessage(NetworkSecure ns, String authString, String involvedProID, String grantID, String setting) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("u".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // T here holds setting, not an account ID.
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(setting);
            aes.append((char) 0x1D).append("U").append((char) 0x1E).append(involvedProID);
            aes.append((char) 0x1D).append("V").append((char) 0x1E).append(grantID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getStateChangeMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getStateChangeMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }
    
    // refreshContacts
    static byte[] getRefreshContactMessage(NetworkSecure ns, String authString, String grantID) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("a".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("U").append((char) 0x1E).append(grantID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getRefreshContactMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getRefreshContactMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getGetThumbnailMessage
    static byte[] getGetThumbnailMessage(NetworkSecure ns, String authString, String zoneID) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("=".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(zoneID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getGetThumbnailMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getGetThumbnailMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getSendImageMessage
    static byte[] getSendImageMessage(NetworkSecure ns, String authString, byte[] attachment) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("-".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // A null attachment throws inside this try block, which leads to a null return.
            aes.append((char) 0x1D).append("L").append((char) 0x1E).append(Base64.encodeToString(attachment, Base64.NO_WRAP));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getSendImageMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getSendImageMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getPurchaseMessage
    static byte[] getPurchaseMessage(NetworkSecure ns, String authString, String status, String clientOrderID, String purchaseToken) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("p".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("y").append((char) 0x1E).append(status);
            aes.append((char) 0x1D).append("P").append((char) 0x1E).append(clientOrderID);
            aes.append((char) 0x1D).append("z").append((char) 0x1E).append(purchaseToken);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getPurchaseMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getPurchaseMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }
    

    // getPurchaseRefreshMessage
    static byte[] getPurchaseRefreshMessage(NetworkSecure ns, String authString) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("n".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getPurchaseRefreshMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getPurchaseRefreshMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getRenewalCancellationMessage
    static byte[] getRenewalCancellationMessage(NetworkSecure ns, String authString, String status, String clientOrderID, String purchaseToken) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("o".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("y").append((char) 0x1E).append(status);
            aes.append((char) 0x1D).append("P").append((char) 0x1E).append(clientOrderID);
            aes.append((char) 0x1D).append("z").append((char) 0x1E).append(purchaseToken);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getRenewalCancellationMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getRenewalCancellationMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getPurchaseConsumedMessage
    static byte[] getPurchaseConsumedMessage(NetworkSecure ns, String authString, String status, String clientOrderID, String purchaseToken) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("t".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("y").append((char) 0x1E).append(status);
            aes.append((char) 0x1D).append("P").append((char) 0x1E).append(clientOrderID);
            aes.append((char) 0x1D).append("z").append((char) 0x1E).append(purchaseToken);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getPurchaseConsumedMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getPurchaseConsumedMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getSKUMessage
    static byte[] getSKUMessage(NetworkSecure ns, String authString, boolean isSubscription, String clientOrderID, int skuNum) {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * 1000000;

        try {
            payload.write("m".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // Lowercase and uppercase keys are different fields. Changing the case of a key
            // changes which field it is.
            aes.append((char) 0x1D).append("x").append((char) 0x1E).append(isSubscription ? "1" : "0");
            aes.append((char) 0x1D).append("t").append((char) 0x1E).append(clientOrderID);
            // skuNum is sent in decimal.
            aes.append((char) 0x1D).append("u").append((char) 0x1E).append(skuNum);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception ee) {
            Log.e(TAG, "getSKUMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            Log.e(TAG, "getSKUMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getTestMessage
    static byte[] getTestMessage() {

        ByteArrayOutputStream payload = new ByteArrayOutputStream();

        try {
            payload.write("k".getBytes()); // Message type
        } catch (Exception ee) {
            Log.e(TAG, "getTestMessage returned:" + ee.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            // The payload size is always 1 here.
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception jb) {
            // The log text names getSendImageMessage, so failures from this builder appear under
            // that name in the log.
            Log.e(TAG, "getSendImageMessage returned:" + jb.toString());
            return null;
        }

        return msg.toByteArray();

    }

}
