/*
 * Holds the attribute values of one decoded server reply and exposes them through getters. parse
 * takes the decrypted text as records separated by U+001D. Each record is a key, U+001E and a
 * value; the key selects the field, and numeric values are converted on the way in. Network.parse
 * calls it after decryption, and Network and LoginServer branch on getStatus. setStatus lets
 * Network record "Q", "W" or "X" for replies that never reach parse.
 */
package com.cybelio.android;

class NetworkMessageParser {
    /**
     * Reply status: "Z" after construction or reset, otherwise the "I" value or whatever setStatus
     * stored. LoginServer treats "V" as success; that status value is unrelated to the "V" key,
     * which fills notificationValue.
     */
    private String status;
    private int freeUsers;
    private long purchaseEndTs;
    private long purchaseStartTs;
    private int purchaseSlots;
    private String purchaseTerm;
    private String purchaseToken;
    private String purchaseOrderId;
    private String sku;
    /**
     * Set true only when the "x" value is exactly "1".
     */
    private boolean purchaseRenewable;
    private long tsMinimumVersionExpiry;
    private long tsSystem;
    private long tsLocation;
    private long tsNotification;
    private long tsStateChanged;
    private float latitude;
    private float longitude;
    private int accuracy;
    /**
     * Filled from the "q" key. Note that the "q" term code inside "t" is a separate namespace.
     */
    private String minimumVersion;
    private String data;
    private String email;
    private String name;
    private String target;
    private String notificationKey;
    private String notificationValue;
    /**
     * An integer taken from the "m" key and never reset, so it can carry over from an earlier
     * reply.
     */
    private int placeStatus;
    private String placeName;

    String getStatus() {
        return status;
    }

    /**
     * Clears only the fields listed here. tsStateChanged, latitude, longitude, accuracy, target,
     * notificationKey, notificationValue, placeStatus and placeName keep any earlier value on the
     * same instance.
     */
    private void reset() {
        // With "Z" as the default, a reply without an "I" attribute, or a parser that never saw a
        // reply, is read by LoginServer as a connection error.
        status = "Z";
        freeUsers = 0;
        minimumVersion = null;
        data = null;
        email = null;
        name = null;
        tsMinimumVersionExpiry = 0;
        tsSystem = 0;
        tsLocation = 0;
        tsNotification = 0;
        purchaseEndTs = 0;
        purchaseStartTs = 0;
        purchaseSlots = 0;
        purchaseTerm = null;
        purchaseToken = null;
        purchaseOrderId = null;
        sku = null;
        purchaseRenewable = false;
    }

    /**
     * Fields that reset does not touch start at Java defaults: 0, 0.0 or null.
     */
    NetworkMessageParser() {
        reset();
    }

    int getFreeUsers() {
        return freeUsers;
    }

    int getPurchaseSlots() {
        return purchaseSlots;
    }

    long getPurchaseEndTs() {
        return purchaseEndTs;
    }

    long getPurchaseStartTs() {
        return purchaseStartTs;
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    boolean isPurchaseRenewable() {
        return purchaseRenewable;
    }

    String getPurchaseOrderId() {
        return purchaseOrderId;
    }

    String getPurchaseTerm() {
        return purchaseTerm;
    }

    String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    long getTsSystem() {
        return tsSystem;
    }

    long getTsMinimumVersionExpiry() {
        return tsMinimumVersionExpiry;
    }

    long getTsNotification() {
        return tsNotification;
    }

    long getTsLocation() {
        return tsLocation;
    }

    long getTsStateChanged() {
        return tsStateChanged;
    }

    float getLatitude() {
        return latitude;
    }

    float getLongitude() {
        return longitude;
    }

    int getAccuracy() {
        return accuracy;
    }

    String getMinimumVersion() {
        return minimumVersion;
    }

    public String getData() {
        return data;
    }

    public String getEmail() {
        return email;
    }

    String getTarget() {
        return target;
    }

    String getNotificationKey() {
        return notificationKey;
    }

    String getNotificationValue() {
        return notificationValue;
    }

    int getPlaceStatus() { return placeStatus; }

    String getPlaceName() { return placeName; }

    /**
     * Network uses this to mark empty, undecryptable or unencrypted control replies without going
     * through parse.
     */
    void setStatus(String status) {
        this.status = status;
    }

    // parse message of attribute/value pairs.
    // reset clears part of the attributes before parsing; the others keep
    // their previous value if the message has not the attribute.
    void parse(String message) {
        // Clearing first stops a value from an earlier reply leaking into this one when the new
        // reply omits that attribute.
        reset();
        // An empty message yields one empty record. Its key matches no case, so only reset takes
        // effect.
        String[] lines = message.split("\u001d");
        for (String line : lines) {
            // The limit of 2 splits at the first U+001E only, so a value may itself contain
            // U+001E. A record with no separator yields a single element. For a known key, reading
            // index 1 then throws ArrayIndexOutOfBoundsException out of parse; unknown keys are
            // simply skipped.
            String[] attributeValue = line.split("\u001e", 2);
            switch (attributeValue[0]) {
                // If a key appears twice, the later record overwrites the earlier one.
                case "I": // STATUS
                    status = attributeValue[1];
                    break;
                case "C": // FREE_USERS
                    // Integer, Long and Float parsing throws NumberFormatException on malformed
                    // text. Fields set before the bad record stay filled, and the exception leaves
                    // parse.
                    freeUsers = Integer.parseInt(attributeValue[1]);
                    break;
                case "A": // EMAIL
                    email = attributeValue[1];
                    break;
                case "O": // TS_STATE
                    tsStateChanged = Long.parseLong(attributeValue[1]);
                    break;
                case "S": // ACCURACY
                    accuracy = Integer.parseInt(attributeValue[1]);
                    break;
                case "r": // TS_SYSTEM
                    tsSystem = Long.parseLong(attributeValue[1]);
                    break;
                case "J": // TS_LOCATION
                    tsLocation = Long.parseLong(attributeValue[1]);
                    break;
                case "B": // NAME
                    name = attributeValue[1];
                    break;
                case "K": // TS_NOTIFICATION
                    tsNotification = Long.parseLong(attributeValue[1]);
                    break;
                case "T": // TARGET
                    target = attributeValue[1];
                    break;
                case "U": // NOTIFICATION_KEY
                    notificationKey = attributeValue[1];
                    break;
                case "V": // NOTIFICATION_VALUE
                    notificationValue = attributeValue[1];
                    break;
                case "L": // DATA
                    data = attributeValue[1];
                    break;
                case "n": // PLACE_NAME
                    placeName = attributeValue[1];
                    break;
                case "m": // PLACE_STATUS
                    placeStatus = Integer.parseInt(attributeValue[1]);
                    break;
                case "R": // LONGITUDE
                    longitude = Float.parseFloat(attributeValue[1]);
                    break;
                case "q": // MINIMUM_VERSION
                    minimumVersion = attributeValue[1];
                    break;
                case "Q": // LATITUDE
                    latitude = Float.parseFloat(attributeValue[1]);
                    break;
                case "P": // TOKEN_PURCHASE
                    purchaseToken = attributeValue[1];
                    break;
                case "p": // TS_MINIMUM_VERSION_EXPIRATION
                    tsMinimumVersionExpiry = Long.parseLong(attributeValue[1]);
                    break;
                case "x":
                    // Any value other than exactly "1", including "true", reads as false.
                    purchaseRenewable = attributeValue[1].equals("1");
                    break;
                case "y": // ORDER_ID_PURCHASE
                    purchaseOrderId = attributeValue[1];
                    break;
                case "z":
                    sku = attributeValue[1];
                    break;
                case "w": // TS_START_PURCHASE
                    purchaseStartTs = Long.parseLong(attributeValue[1]);
                    break;
                case "t": // TERM
                    // Example: the record "t", U+001E, "q" first stores "q", and the inner switch
                    // then replaces it with "3 months".
                    purchaseTerm = attributeValue[1];
                    // Term codes other than w, m, q, b and y are kept as the raw code.
                    switch (purchaseTerm) {
                        case "w":
                            purchaseTerm = "1 week";
                            break;
                        case "m":
                            purchaseTerm = "1 month";
                            break;
                        case "q":
                            purchaseTerm = "3 months";
                            break;
                        case "b":
                            purchaseTerm = "6 months";
                            break;
                        case "y":
                            purchaseTerm = "1 year";
                            break;
                    }
                    break;
                case "v": // TS_END_PURCHASE
                    purchaseEndTs = Long.parseLong(attributeValue[1]);
                    break;
                case "u": // SLOTS_PURCHASE
                    purchaseSlots = Integer.parseInt(attributeValue[1]);
                    break;
            }
        }
    }
}
