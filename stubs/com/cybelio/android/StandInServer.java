/*
 * Stand-in for the app's server (Configuration.VALUE_*_HOSTNAME, port 6021), which can't be had
 * here. It listens on 127.0.0.1, reads the frames NetworkMessage builds ("#<length>@", a type
 * byte, an RSA block, an AES block), decrypts them with its own key pair (stubs/server-key.txt)
 * and the AES key each owner sent at signup, and answers every message type the app sends in the
 * form NetworkMessageParser reads, AES encrypted with that owner's key, then closes. Replies are
 * computed from the requests and from the data file it is given (stubs/server-data.txt shows the
 * records); it keeps only the state the replies need.
 */
package com.cybelio.android;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer implements Closeable {
    private static final int RSA_BLOCK = 256;
    private static final long DAY_NANOS = 24L * 60 * 60 * 1000000000L;

    /** The server's public key, base64 encoded, for NetworkSecure.SETTING_SERVER_PUBLIC_KEY. */
    public final String publicKey64;
    private final PrivateKey privateKey;
    private final ServerSocket serverSocket;
    private final Thread thread;
    /** notify and system records, in file order */
    private final List<String[]> messages = new ArrayList<>();
    private final Set<String> refusedGoogleTokens = new HashSet<>();
    /** owners whose next signup gets the re-login pattern, as a stale login would */
    private final Set<String> staleLogins = new HashSet<>();
    private final Set<String> soldOutTerms = new HashSet<>();
    private final Set<String> issuedSkus = new HashSet<>();
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, String> pictures = new HashMap<>();
    private final Map<String, byte[]> secretKeys = new ConcurrentHashMap<>();
    private final Map<String, String> fcmTokens = new ConcurrentHashMap<>();
    private final Map<String, String> locations = new ConcurrentHashMap<>();
    /** owner, kind (M give, N obtained, Z block), target, timestamp */
    private final List<String[]> relations = new ArrayList<>();
    /** owner, target, placeName, latitude, longitude, created, updated, status */
    private final List<String[]> places = new ArrayList<>();
    /** owner, start, end, slots, term, sku, renewable, token, orderId, consumed */
    private final List<String[]> purchases = new ArrayList<>();
    private String freeUsers = "3";

    public StandInServer(Path keyFile, Path dataFile, int port) throws Exception {
        List<String> keys = Files.readAllLines(keyFile);
        publicKey64 = keys.get(0).trim();
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys.get(1).trim())));
        load(dataFile);
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        thread = new Thread(this::serve, "StandInServer");
        thread.setDaemon(true);
        thread.start();
    }

    /** Adds the records of another data file, in the form of stubs/server-data.txt. */
    public void load(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] record = line.split("\\|", -1);
            String[] rest = Arrays.copyOfRange(record, 1, record.length);
            switch (record[0]) {
                case "free": freeUsers = record[1]; break;
                case "refuse": refusedGoogleTokens.add(record[1]); break;
                case "relogin": staleLogins.add(record[1]); break;
                case "soldout": soldOutTerms.add(record[1]); break;
                case "user":
                    names.put(record[1], record[2]);
                    locations.put(record[1], record[3] + "," + record[4] + "," + record[5]);
                    break;
                case "picture": pictures.put(record[1], record[2]); break;
                case "give": relations.add(new String[]{record[1], "M", record[2], record[3]}); break;
                case "obtain": relations.add(new String[]{record[1], "N", record[2], record[3]}); break;
                case "block": relations.add(new String[]{record[1], "Z", record[2], record[3]}); break;
                case "place": places.add(rest); break;
                case "purchase": purchases.add(rest); break;
                default: messages.add(record); break;
            }
        }
    }

    /** The last location an owner sent, as "latitude,longitude,accuracy", or null. */
    public String getLocation(String owner) {
        return locations.get(owner);
    }

    /** The FCM token an owner sent last, or null. */
    public String getFcmToken(String owner) {
        return fcmTokens.get(owner);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        try {
            // the port is free once the accepting thread has left
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                if (in.read() != '#') continue;
                StringBuilder length = new StringBuilder();
                for (int c = in.read(); c != '@'; c = in.read()) length.append((char) c);
                byte[] payload = new byte[Integer.parseInt(length.toString())];
                in.readFully(payload);
                OutputStream out = socket.getOutputStream();
                out.write(handle(payload));
                out.flush();
            } catch (Exception e) {
                if (!serverSocket.isClosed()) e.printStackTrace();
            }
        }
    }

    private synchronized byte[] handle(byte[] payload) throws Exception {
        char type = (char) payload[0];
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        Map<String, String> header = fields(rsa.doFinal(payload, 1, RSA_BLOCK));
        byte[] aesBlock = Arrays.copyOfRange(payload, 1 + RSA_BLOCK, payload.length);
        if (type == 'y') {
            byte[] key = Base64.getDecoder().decode(header.get("Y"));
            Map<String, String> body = fields(aes(Cipher.DECRYPT_MODE, key, aesBlock));
            if (refusedGoogleTokens.contains(body.get("P"))) return Configuration.VALUE_RE_GOOGLE;
            if (staleLogins.remove(body.get("A"))) return Configuration.VALUE_RE_LOGIN;
            secretKeys.put(body.get("A"), key);
            fcmTokens.put(body.get("A"), body.get("H"));
            return reply(key, "V", "C", freeUsers);
        }
        String owner = header.get("A");
        byte[] key = secretKeys.get(owner);
        if (key == null) return Configuration.VALUE_RE_LOGIN;
        Map<String, String> body;
        try {
            body = fields(aes(Cipher.DECRYPT_MODE, key, aesBlock));
        } catch (Exception e) {
            return Configuration.VALUE_RE_LOGIN;
        }
        String target = body.get("T");
        switch (type) {
            case 'w':
                locations.put(owner, body.get("Q") + "," + body.get("R") + "," + body.get("S"));
                return reply(key, "Y");
            case 'd':
                fcmTokens.put(owner, body.get("H"));
                return reply(key, "Y");
            case 'v':
                return names.containsKey(target) ? reply(key, "Y", "B", names.get(target)) : reply(key, "U");
            case '=':
                return reply(key, "Y", "L", pictures.containsKey(target) ? pictures.get(target) : "");
            case 'a': {
                List<String> records = new ArrayList<>();
                for (String[] relation : relations)
                    if (relation[0].equals(owner) && relation[1].equals(body.get("U")))
                        records.add(relation[2] + "\u001f" + relation[3]);
                return reply(key, "Y", "L", String.join("\u001c", records));
            }
            case 'l':
                relations.removeIf(relation -> relation[0].equals(owner) && relation[2].equals(target));
                return reply(key, "Y");
            case 'x':
                return notification(key, owner, Long.parseLong(body.get("K")));
            case 'e':
                for (String[] record : messages)
                    if (record[0].equals("system") && Long.parseLong(record[1]) > Long.parseLong(body.get("r")))
                        return reply(key, "L", "q", record[2], "p", record[3], "r", record[1]);
                return reply(key, "Y", "r", "0");
            case '<': {
                String[] place = findPlace(owner, target, body.get("n"));
                if (place == null) {
                    place = new String[]{owner, target, body.get("n"), "", "", String.valueOf(System.currentTimeMillis()), "0", "0"};
                    places.add(place);
                }
                place[3] = body.get("Q");
                place[4] = body.get("R");
                return reply(key, "Y");
            }
            case '>': {
                List<String> records = new ArrayList<>();
                for (String[] place : places)
                    if (place[0].equals(owner)) records.add(String.join("\u001f", Arrays.copyOfRange(place, 1, 8)));
                return reply(key, "Y", "L", String.join("\u001c", records));
            }
            case '_':
                return reply(key, places.remove(findPlace(owner, target, body.get("n"))) ? "Y" : "U");
            case 'm': {
                if (soldOutTerms.contains(body.get("t"))) return reply(key, "R");
                String sku = "s" + body.get("x") + "." + body.get("t") + "." + body.get("u");
                issuedSkus.add(sku);
                return reply(key, "Y", "z", sku);
            }
            case 'p':
                return validate(key, owner, body.get("y"), body.get("P"), body.get("z"));
            case 'n': {
                List<String> records = new ArrayList<>();
                for (String[] purchase : purchases)
                    if (purchase[0].equals(owner)) records.add(String.join("\u001f", Arrays.copyOfRange(purchase, 1, 10)));
                return reply(key, "Y", "L", String.join("\u001c", records));
            }
            case 'o':
            case 't': {
                String[] purchase = findPurchase(owner, body.get("y"), body.get("P"));
                if (purchase == null) return reply(key, "U");
                // a cancelled renewal, or a consumed purchase
                if (type == 'o') purchase[6] = "0";
                else purchase[9] = "1";
                return reply(key, "Y");
            }
            default:
                return reply(key, "Q");
        }
    }

    /** The owner's first notification newer than tsNotification; K 0 when none is left. */
    private byte[] notification(byte[] key, String owner, long tsNotification) throws Exception {
        for (String[] record : messages) {
            if (!record[0].equals("notify") || !record[1].equals(owner) || Long.parseLong(record[2]) <= tsNotification)
                continue;
            String ts = record[2];
            String target = record[4];
            switch (record[3]) {
                case "grant": {
                    relations.add(new String[]{owner, "N", target, ts});
                    String[] location = locations.get(target).split(",");
                    return reply(key, "S", "U", "M", "V", "1", "T", target, "B", names.get(target), "K", ts,
                            "J", String.valueOf(System.currentTimeMillis() * 1000000), "Q", location[0], "R", location[1], "S", location[2]);
                }
                case "revoke":
                    relations.removeIf(relation -> relation[0].equals(owner) && relation[1].equals("N") && relation[2].equals(target));
                    return reply(key, "S", "U", "M", "V", "0", "T", target, "K", ts);
                case "reject":
                    return reply(key, "S", "U", "N", "V", "0", "T", target, "K", ts);
                case "purchase":
                    return purchaseReply(key, addPurchase(owner, record[4], record[5], record[6]), "K", ts);
                case "place": {
                    String updated = String.valueOf(System.currentTimeMillis());
                    String[] place = findPlace(owner, target, record[5]);
                    if (place != null) {
                        place[6] = updated;
                        place[7] = record[6];
                    }
                    return reply(key, "K", "T", target, "n", record[5], "m", record[6], "J", updated, "K", ts);
                }
            }
        }
        return reply(key, "Y", "K", "0");
    }

    /** A purchase is good when its SKU was issued here and its token is new. */
    private byte[] validate(byte[] key, String owner, String orderId, String token, String sku) throws Exception {
        String[] purchase = findPurchase(owner, orderId, token);
        if (purchase == null) {
            for (String[] other : purchases)
                if (other[7].equals(token)) return reply(key, "Q");
            if (token == null || token.isEmpty() || !issuedSkus.contains(sku)) return reply(key, "Q");
            purchase = addPurchase(owner, token, orderId, sku);
        }
        return purchaseReply(key, purchase);
    }

    /** A purchase of the SKU "s<renewable>.<term>.<slots>", starting now. */
    private String[] addPurchase(String owner, String token, String orderId, String sku) {
        String[] parts = sku.split("\\.");
        int days;
        switch (parts[1]) {
            case "m": days = 30; break;
            case "q": days = 91; break;
            case "b": days = 182; break;
            case "y": days = 365; break;
            default: days = 7; break;
        }
        long start = System.currentTimeMillis() * 1000000;
        String[] purchase = {owner, String.valueOf(start), String.valueOf(start + days * DAY_NANOS), parts[2], parts[1], sku,
                sku.substring(1, 2), token, orderId, "0"};
        purchases.add(purchase);
        return purchase;
    }

    private byte[] purchaseReply(byte[] key, String[] purchase, String... more) throws Exception {
        List<String> values = new ArrayList<>(Arrays.asList("P", purchase[7], "y", purchase[8], "z", purchase[5],
                "w", purchase[1], "v", purchase[2], "u", purchase[3], "t", purchase[4], "x", purchase[6]));
        values.addAll(Arrays.asList(more));
        return reply(key, "P", values.toArray(new String[0]));
    }

    private String[] findPurchase(String owner, String orderId, String token) {
        for (String[] purchase : purchases)
            if (purchase[0].equals(owner) && purchase[7].equals(token) && purchase[8].equals(orderId)) return purchase;
        return null;
    }

    private String[] findPlace(String owner, String target, String placeName) {
        for (String[] place : places)
            if (place[0].equals(owner) && place[1].equals(target) && place[2].equals(placeName)) return place;
        return null;
    }

    private static Map<String, String> fields(byte[] message) {
        Map<String, String> fields = new HashMap<>();
        for (String field : new String(message, StandardCharsets.UTF_8).split("\u001d")) {
            String[] keyValue = field.split("\u001e", 2);
            if (keyValue.length == 2) fields.put(keyValue[0], keyValue[1]);
        }
        return fields;
    }

    /** Status I, then key/value pairs. */
    private static byte[] reply(byte[] key, String status, String... keyValues) throws Exception {
        StringBuilder message = new StringBuilder("I\u001e").append(status);
        for (int i = 0; i < keyValues.length; i += 2)
            message.append('\u001d').append(keyValues[i]).append('\u001e').append(keyValues[i + 1]);
        return aes(Cipher.ENCRYPT_MODE, key, message.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Base64.getDecoder().decode(Configuration.VALUE_IV)));
        return cipher.doFinal(data);
    }
}
