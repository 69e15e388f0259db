/*
 * Builds the byte frames this client sends, with one static builder per request type and all of
 * them following the same pattern. Each builder writes a one-character type tag, then the result
 * of NetworkSecure.EncryptRSAInBytes for a short field string, then the result of
 * NetworkSecure.EncryptAESInBytes for a longer field string, all into a payload buffer. That
 * payload is then wrapped as "#", the payload length in decimal, "@", and the payload bytes. Field
 * strings join a key letter to its value with 0x1E and join fields with 0x1D. Every builder except
 * getTestMessage carries the Y field and ends with an X time field, and any exception becomes a
 * logged null return.
 */
package com.cybelio.android;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;

/**
 * Only static methods and one constant, so no state survives between calls; each builder reads the
 * clock and the NetworkSecure object it is given at the moment it runs, and callers must check for
 * a null result before sending.
 */
class NetworkMessage {

    /**
     * Shared by every catch block below; each log message also names the builder that failed, so a
     * log line shows which request could not be built.
     */
    private static final String TAG = "NetworkMessage";

    // Login
    static byte[] getLoginMessageInBytes(NetworkSecure ns, String authString){
        // Holds only the type tag and the two encrypted blocks, because its size is later written
        // into the header; writing anything else here would make the stated length cover the wrong
        // bytes.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        // The millisecond wall clock multiplied by Configuration.VALUE_MILLIS2NANO, read once
        // before any encryption so the X field carries one value even if encryption is slow.
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // The type tag is the first payload byte and goes out unencrypted ahead of both
            // blocks; on Android getBytes uses UTF-8, so an ASCII letter such as "z" is exactly
            // one byte.
            payload.write("z".getBytes());
            // Only the A field with authString is passed to the RSA step here; string
            // concatenation turns a null authString into the text "null" instead of throwing.
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            // The bytes from getSecretKey64InBytes are turned into a String with the default
            // charset so they can sit inside the text that is handed to EncryptAESInBytes as a
            // whole.
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // The finished text reads Y, 0x1E, key text, 0x1D, X, 0x1E, time digits; values are
            // appended raw with no escaping, so a value holding 0x1D or 0x1E would look the same
            // as an extra field boundary.
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            // The AES block follows the RSA block directly with no length or marker between them,
            // so the payload is the tag and the two blocks back to back.
            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e){
            // Reached when encryption or a buffer write throws; the partly built payload is
            // dropped and null is returned rather than a half-built message.
            Log.e(TAG, "getLoginMessageInBytes returned:" + e.toString());
            return null;
        }

        // A second buffer keeps the header apart from the payload, so payload.size() counts only
        // the payload bytes when it is turned into the length.
        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            // The length is written as decimal ASCII digits of variable width, and "@" marks where
            // the digits stop: a 9-byte payload gives "#9@", a 300-byte payload gives "#300@"; the
            // header's own bytes are never counted.
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            // These writes go to memory, but OutputStream.write(byte[]) declares IOException, so
            // the try is still required; any failure here also yields null.
            Log.e(TAG, "getLoginMessageInBytes returned:" + e.toString());
            return null;
        }

        // The complete frame: header digits, "@", then the untouched payload bytes.
        return msg.toByteArray();

    }

    // SignUp
    static byte[] getSignupMessageInBytes(NetworkSecure ns, String authString, String token, String fcmToken) {
        // Same framing as the login builder, but the two blocks carry different fields: the Y
        // field goes through RSA and the A field moves into the AES text.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Type tag "y"; tags are single characters, and this same letter reappears elsewhere
            // only as a key inside AES text, where it names a field and not a message.
            payload.write("y".getBytes());

            StringBuilder rsaPayload = new StringBuilder();
            // Unlike login, the RSA block holds the Y field rather than authString, so the RSA
            // block carries the key text and the AES text carries the identity.
            rsaPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            // A is the first AES field in this message, so it has no leading 0x1D; every later
            // field starts with one.
            aesPayload.append("A").append((char) 0x1E).append(authString);
            // The token and the FCM token are placed inside the AES block. The same separator rule
            // applies to their contents.
            aesPayload.append((char) 0x1D).append("P").append((char) 0x1E).append(token);
            // H carries fcmToken, the same key getFCMRefreshMessageInBytes uses;
            // StringBuilder.append writes "null" for a null String, so a missing token still
            // produces a well-formed field.
            aesPayload.append((char) 0x1D).append("H").append((char) 0x1E).append(fcmToken);
            // X is always the last field, after the tokens, matching the order every other builder
            // uses for the time.
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception e){
            Log.e(TAG, "getSignupMessageInBytes returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            // For signup the payload is larger than for login because of the extra fields, so the
            // header digits grow with it, for example "#512@" for a 512-byte payload.
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getSignupMessageInBytes returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Notification
    static byte[] getNotificationMessage(NetworkSecure ns, String authString, long notificationCount){

        // Same layout as login: A in the RSA block, and Y, the count and the time in the AES text.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            payload.write("x".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            // The StringBuilder gives the same string as the concatenation used in the login
            // builder: "A", 0x1E, then authString.
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // K carries notificationCount as decimal digits through append(long), so 12 becomes
            // "12"; getListenerMessage uses the same tag "x" and key K and adds a J field, so the
            // two builders share their leading layout.
            aesPayload.append((char) 0x1D).append("K").append((char) 0x1E).append(notificationCount);
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            // Fails, and so returns null, if EncryptAESInBytes throws; the RSA block already
            // written is discarded with the buffer.
            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception e){
            Log.e(TAG, "getNotificationMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getNotificationMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // System
    static byte[] getSystemMessage(NetworkSecure ns, String authString, long systemID){

        // Same A-in-RSA layout as the notification builder, differing in tag and in the middle
        // field.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "e" marks this request.
            payload.write("e".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // Lowercase r carries systemID as decimal digits from append(long); it is a different
            // key letter from the uppercase R used for longitude in other builders.
            aesPayload.append((char) 0x1D).append("r").append((char) 0x1E).append(systemID);
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            // The AES text here holds Y, r and X in that order.
            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception e){
            Log.e(TAG, "getSystemMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getSystemMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Edit Place
    static byte[] getEditPlaceMessage(NetworkSecure ns, String authString, String target, String targetName64, String placeName64, String lat, String lon){

        // Seven parameters feed one RSA field and six AES fields.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "<" marks this request; getRefreshPlaceMessage uses ">" and
            // getDeletePlaceMessage uses "_".
            payload.write("<".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // T holds target and B holds targetName64, and both are written exactly as passed;
            // nothing here encodes the values whose names end in 64.
            aesPayload.append((char) 0x1D).append("T").append((char) 0x1E).append(target);
            aesPayload.append((char) 0x1D).append("B").append((char) 0x1E).append(targetName64);
            // lat and lon arrive as Strings and are copied in unchanged, unlike
            // getLocationMessage, which formats doubles itself; Q is latitude and R is longitude
            // in both.
            aesPayload.append((char) 0x1D).append("Q").append((char) 0x1E).append(lat);
            aesPayload.append((char) 0x1D).append("R").append((char) 0x1E).append(lon);
            // n, the placeName64 value, is written after the coordinates even though it comes
            // before them in the parameter list; the field order here is fixed by these appends
            // and not by the signature.
            aesPayload.append((char) 0x1D).append("n").append((char) 0x1E).append(placeName64);
            // X still ends the AES text.
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception e){
            Log.e(TAG, "getEditPlaceMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getEditPlaceMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Grant Rewarded
    static byte[] getRewardedMessage(NetworkSecure ns, String authString, String currency, int amount){

        // A reward request carries a currency string and an integer amount on top of the usual
        // fields.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "+" marks this request.
            payload.write("+".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // k holds currency unchanged; a null currency becomes the text "null".
            aes.append((char) 0x1D).append("k").append((char) 0x1E).append(currency);
            // j holds amount through append(int): 50 becomes "50" and a negative amount keeps its
            // minus sign, as in "-5".
            aes.append((char) 0x1D).append("j").append((char) 0x1E).append(amount);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e){
            Log.e(TAG, "getRewardedMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getRewardedMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Refresh Place
    static byte[] getRefreshPlaceMessage(NetworkSecure ns, String authString) {

        // Carries no request data beyond the identity, key and time.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag ">" is the only thing that tells this frame apart from getConnectMessageInBytes,
            // getDeleteMessage and getPurchaseRefreshMessage, which build the same A, Y, X body.
            payload.write(">".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // With no other fields, the AES text is just Y, 0x1D, X.
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e){
            Log.e(TAG, "getRefreshPlaceMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getRefreshPlaceMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Delete Place
    static byte[] getDeletePlaceMessage(NetworkSecure ns, String authString, String target, String placeName64){

        // Uses a subset of the edit-place fields.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "_" marks this request.
            payload.write("_".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // T and n use the same key letters as getEditPlaceMessage, without the B, Q and R
            // fields.
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(target);
            aes.append((char) 0x1D).append("n").append((char) 0x1E).append(placeName64);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e){
            Log.e(TAG, "getDeletePlaceMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getDeletePlaceMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }



    // FCM
    static byte[] getFCMRefreshMessageInBytes(NetworkSecure ns, String authString, String fcmToken){

        // Sends a new value for the H field used at signup.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "d" marks this request.
            payload.write("d".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // H holds fcmToken, the same key getSignupMessageInBytes uses for it.
            aes.append((char) 0x1D).append("H").append((char) 0x1E).append(fcmToken);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e){
            Log.e(TAG, "getFCMRefreshMessageInBytes returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getFCMRefreshMessageInBytes returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // Connect
    static byte[] getConnectMessageInBytes(NetworkSecure ns, String authString){

        // The buffer is named connect but plays the role payload plays elsewhere; its size, not
        // that of msg, goes into the header.
        ByteArrayOutputStream connect = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "r"; the same letter as a key elsewhere names a field and not a message.
            connect.write("r".getBytes());
            connect.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);
            // Written inside the same try as the RSA block, so a failure in either encryption step
            // gives null.
            connect.write(ns.EncryptAESInBytes(aes.toString()));

        } catch (Exception e){
            Log.e(TAG, "getConnectMessageInBytes returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            // connect.size() is read after both blocks are written, so the length covers the tag
            // and both encrypted blocks.
            msg.write(String.valueOf(connect.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(connect.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getConnectMessageInBytes returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Build listen Message
    static byte[] getListenerMessage(NetworkSecure ns, String authString, String tsNotification, String tsLocation) {

        // Shares tag "x" and the K key with getNotificationMessage, but both values arrive as
        // Strings and a second value goes in J.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "x" is the same one getNotificationMessage writes; the bodies differ only in the
            // presence of the J field.
            payload.write("x".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // K holds tsNotification and J holds tsLocation, written as given with no number
            // formatting.
            aesPayload.append((char) 0x1D).append("K").append((char) 0x1E).append(tsNotification);
            aesPayload.append((char) 0x1D).append("J").append((char) 0x1E).append(tsLocation);
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception e){
            Log.e(TAG, "getListenerMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getListenerMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // Build location Message
    static byte[] getLocationMessage(NetworkSecure ns, String authString, double lat, double lon, int speed) {

        // Formats the numeric arguments itself, unlike the builders that take coordinates as
        // Strings.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "w" marks this request.
            payload.write("w".getBytes()); // Message type

            StringBuilder rsaPayload = new StringBuilder();
            rsaPayload.append("A").append((char) 0x1E).append(authString);
            payload.write(ns.EncryptRSAInBytes(rsaPayload.toString()));

            StringBuilder aesPayload = new StringBuilder();
            aesPayload.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // String.valueOf(double) uses Java's Double.toString form, so 48.8566 gives "48.8566"
            // but 0.0005 gives "5.0E-4"; values below 0.001 in magnitude switch to exponent
            // notation.
            aesPayload.append((char) 0x1D).append("Q").append((char) 0x1E).append(String.valueOf(lat));
            aesPayload.append((char) 0x1D).append("R").append((char) 0x1E).append(String.valueOf(lon));
            // S holds speed as decimal digits from an int; getGiveGrantMessage uses S for
            // expirationSeconds, so the meaning of S depends on the message tag.
            aesPayload.append((char) 0x1D).append("S").append((char) 0x1E).append(String.valueOf(speed));
            aesPayload.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aesPayload.toString()));
        } catch (Exception e){
            Log.e(TAG, "getLocationMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getLocationMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getLocationRequestMessage
    static byte[] getLocationRequestMessage(NetworkSecure ns, String authString, String target){

        // Asks about one target, passed in the T field.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "c" marks this request.
            payload.write("c".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // T holds target unchanged, as in getEditPlaceMessage and getGetThumbnailMessage.
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(target);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e){
            Log.e(TAG, "getLocationRequestMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getLocationRequestMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getDeleteMessage
    static byte[] getDeleteMessage(NetworkSecure ns, String authString){

        // Carries only A, Y and X, like getRefreshPlaceMessage.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "q" is the only part of the plain bytes that tells this frame from the other A,
            // Y, X frames.
            payload.write("q".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e){
            Log.e(TAG, "getDeleteMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getDeleteMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getContactMessage
    static byte[] getContactMessage(NetworkSecure ns, String authString, String accountID){

        // Carries an account in the T field.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "v"; getDeleteContactMessage builds an identical body under "l", so only the tag
            // tells the two requests apart.
            payload.write("v".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // T carries accountID here, the same key other builders use for a target.
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(accountID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e){
            Log.e(TAG, "getContactMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e){
            Log.e(TAG, "getContactMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getDeleteContactMessage
    static byte[] getDeleteContactMessage(NetworkSecure ns, String authString, String accountID) {

        // Same fields and order as getContactMessage.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "l" marks this request.
            payload.write("l".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // T holds accountID unchanged.
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(accountID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getDeleteContactMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getDeleteContactMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getGiveGrantMessage
    static byte[] getGiveGrantMessage(NetworkSecure ns, String authString, String name, String setting, String accountID, String lat, String lon, String expirationSeconds) {

        // Has the most AES fields of any builder: seven, counting Y and X.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "u" is also written by getStateChangeMessage, so the two frames differ only in
            // their encrypted fields.
            payload.write("u".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // T is accountID, U is name and V is setting, each written as passed.
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(accountID);
            aes.append((char) 0x1D).append("U").append((char) 0x1E).append(name);
            aes.append((char) 0x1D).append("V").append((char) 0x1E).append(setting);
            // Q and R hold lat and lon as given Strings, and S holds expirationSeconds, also a
            // String, so no number formatting happens here.
            aes.append((char) 0x1D).append("Q").append((char) 0x1E).append(lat);
            aes.append((char) 0x1D).append("R").append((char) 0x1E).append(lon);
            aes.append((char) 0x1D).append("S").append((char) 0x1E).append(expirationSeconds);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getGiveGrantMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getGiveGrantMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getStateChangeMessage
    static byte[] getStateChangeMessage(NetworkSecure ns, String authString, String involvedProID, String grantID, String setting) {

        // Reuses tag "u" and the key letters T, U and V from getGiveGrantMessage, but with
        // different values behind them.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            payload.write("u".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // Here T holds setting, U holds involvedProID and V holds grantID, while
            // getGiveGrantMessage puts accountID, name and setting under the same letters; there
            // is no Q, R or S field in this message.
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(setting);
            aes.append((char) 0x1D).append("U").append((char) 0x1E).append(involvedProID);
            aes.append((char) 0x1D).append("V").append((char) 0x1E).append(grantID);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getStateChangeMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getStateChangeMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }
    
    // refreshContacts
    static byte[] getRefreshContactMessage(NetworkSecure ns, String authString, String key) {

        // Carries one extra value in the U field.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "a" marks this request.
            payload.write("a".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // U holds key unchanged; a null becomes the text "null".
            aes.append((char) 0x1D).append("U").append((char) 0x1E).append(key);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getRefreshContactMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getRefreshContactMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getGetThumbnailMessage
    static byte[] getGetThumbnailMessage(NetworkSecure ns, String authString, String target) {

        // Carries the target in the T field.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "=" marks this request.
            payload.write("=".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // T holds target, the same key getLocationRequestMessage uses.
            aes.append((char) 0x1D).append("T").append((char) 0x1E).append(target);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getGetThumbnailMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getGetThumbnailMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getSendImageMessage
    static byte[] getSendImageMessage(NetworkSecure ns, String authString, byte[] attachment) {

        // Places binary data inside the text string by encoding it first.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "-" marks this request.
            payload.write("-".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // Raw bytes cannot be appended to the text, so they become Base64, whose letters,
            // digits, "+", "/" and "=" never include 0x1D or 0x1E; NO_WRAP leaves out line breaks,
            // and a 3000-byte attachment grows to 4000 characters before encryption.
            aes.append((char) 0x1D).append("L").append((char) 0x1E).append(Base64.encodeToString(attachment, Base64.NO_WRAP));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            // The whole encoded image is encrypted in one EncryptAESInBytes call, so the payload,
            // and with it the header length, grows with the attachment size.
            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getSendImageMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getSendImageMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getPurchaseMessage
    static byte[] getPurchaseMessage(NetworkSecure ns, String authString, String status, String clientOrderID, String purchaseToken) {

        // Carries the status, order ID and purchase token fields, which
        // getRenewalCancellationMessage and getPurchaseConsumedMessage also send.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "p" marks this request.
            payload.write("p".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // y holds status, P holds clientOrderID and z holds purchaseToken, all unchanged; P
            // held the token in getSignupMessageInBytes, so a key letter's meaning depends on the
            // tag.
            aes.append((char) 0x1D).append("y").append((char) 0x1E).append(status);
            aes.append((char) 0x1D).append("P").append((char) 0x1E).append(clientOrderID);
            aes.append((char) 0x1D).append("z").append((char) 0x1E).append(purchaseToken);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getPurchaseMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getPurchaseMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }
    

    // getPurchaseRefreshMessage
    static byte[] getPurchaseRefreshMessage(NetworkSecure ns, String authString) {

        // Carries only A, Y and X.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "n" marks this request.
            payload.write("n".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getPurchaseRefreshMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getPurchaseRefreshMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getRenewalCancellationMessage
    static byte[] getRenewalCancellationMessage(NetworkSecure ns, String authString, String status, String clientOrderID, String purchaseToken) {

        // Same fields and key letters as getPurchaseMessage.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "o" is the only difference from the purchase frame's plain bytes.
            payload.write("o".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // y, P and z keep the same order and meaning as in getPurchaseMessage.
            aes.append((char) 0x1D).append("y").append((char) 0x1E).append(status);
            aes.append((char) 0x1D).append("P").append((char) 0x1E).append(clientOrderID);
            aes.append((char) 0x1D).append("z").append((char) 0x1E).append(purchaseToken);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getRenewalCancellationMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getRenewalCancellationMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getPurchaseConsumedMessage
    static byte[] getPurchaseConsumedMessage(NetworkSecure ns, String authString, String status, String clientOrderID, String purchaseToken) {

        // Same fields and key letters as getPurchaseMessage.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "t" marks this request.
            payload.write("t".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // Status, order ID and token go in the same three fields as in the other two purchase
            // builders.
            aes.append((char) 0x1D).append("y").append((char) 0x1E).append(status);
            aes.append((char) 0x1D).append("P").append((char) 0x1E).append(clientOrderID);
            aes.append((char) 0x1D).append("z").append((char) 0x1E).append(purchaseToken);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getPurchaseConsumedMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getPurchaseConsumedMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }


    // getSKUMessage
    static byte[] getSKUMessage(NetworkSecure ns, String authString, boolean isSubscription, String clientOrderID, int skuNum) {

        // Mixes a boolean, a String and an int in the AES fields.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        long currentTime = System.currentTimeMillis() * Configuration.VALUE_MILLIS2NANO;

        try {
            // Tag "m" marks this request.
            payload.write("m".getBytes()); // Message type
            payload.write(ns.EncryptRSAInBytes("A" + (char) 0x1E + authString));

            StringBuilder aes = new StringBuilder();
            aes.append("Y").append((char) 0x1E).append(new String(ns.getSecretKey64InBytes()));
            // The boolean is sent as "1" for true and "0" for false, not as Java's "true" or
            // "false".
            aes.append((char) 0x1D).append("x").append((char) 0x1E).append(isSubscription ? "1" : "0");
            // t holds clientOrderID and u holds skuNum as decimal digits, so skuNum 3 becomes "3".
            aes.append((char) 0x1D).append("t").append((char) 0x1E).append(clientOrderID);
            aes.append((char) 0x1D).append("u").append((char) 0x1E).append(skuNum);
            aes.append((char) 0x1D).append("X").append((char) 0x1E).append(currentTime);

            payload.write(ns.EncryptAESInBytes(aes.toString()));
        } catch (Exception e) {
            Log.e(TAG, "getSKUMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getSKUMessage returned:" + e.toString());
            return null;
        }

        return msg.toByteArray();

    }

    // getTestMessage
    static byte[] getTestMessage() {

        // No NetworkSecure, encryption or timestamp here: the payload is only the tag.
        ByteArrayOutputStream payload = new ByteArrayOutputStream();

        try {
            // The payload is one byte, so payload.size() below is always 1.
            payload.write("k".getBytes()); // Message type
        } catch (Exception e) {
            Log.e(TAG, "getTestMessage returned:" + e.toString());
            return null;
        }

        ByteArrayOutputStream msg = new ByteArrayOutputStream();

        try {
            msg.write("#".getBytes());
            // The size of 1 is written as the single digit "1".
            msg.write(String.valueOf(payload.size()).getBytes());
            msg.write("@".getBytes());
            msg.write(payload.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, "getTestMessage returned:" + e.toString());
            return null;
        }

        // Always the same four bytes, "#1@k", unless a write throws, in which case the result is
        // null.
        return msg.toByteArray();

    }

}
