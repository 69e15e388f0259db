/*
 * Room entity for one row of the contact table, keyed by the pair owner and target, so each owner
 * holds at most one row per target. Room reads and writes the private columns through the
 * accessors below. ContactDao treats giveAccess, obtainedAccess and block both as flags and as
 * epoch-millisecond times. The declared indices start with owner because every per-owner query in
 * ContactDao filters on it first.
 */
package com.cybelio.android;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

@Entity(tableName = "contact", primaryKeys = { "owner", "target" }, indices = {
        @Index(value = { "owner", "block", "obtainedAccess" }),
        @Index(value = { "owner", "target", "locationUpdated" }),
        @Index(value = { "owner", "giveAccess" }),
        @Index(value = { "owner", "obtainedAccess" }) })
class Contact {

    private String name;
    private boolean connectedServer;
    // ContactDao reads this as a flag in getObtainedAll (equal to 1) and as an epoch-millisecond
    // expiry in getObtainedActive (now <= obtainedAccess); 0 means no access.
    private long obtainedAccess;
    private long giveAccess;
    // 0 means unblocked; ContactDao treats any nonzero value as blocked, and
    // updateBlockDisconnected stores a time here.
    private long block;
    private float latitude;
    private float longitude;
    private int accuracy;
    private long locationUpdated;
    // Epoch milliseconds; ContactDao.updateName moves it forward by 15 minutes, so a row at 0
    // becomes 900000.
    private long locationRequest;
    @NonNull
    private String owner;
    @NonNull
    private String target;

    // Only name, target and owner are set; every other column starts at 0 or false, so a new row
    // is unblocked, has no access and has locationUpdated 0.
    Contact(String name, @NonNull String target, @NonNull String owner) {
        this.name = name;
        this.target = target;
        this.owner = owner;
    }

    String getName() {
        return name;
    }

    boolean isConnectedServer() {
        return connectedServer;
    }

    long getObtainedAccess() {
        return obtainedAccess;
    }

    long getGiveAccess() {
        return giveAccess;
    }

    long getBlock() {
        return block;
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

    long getLocationUpdated() {
        return locationUpdated;
    }

    long getLocationRequest() {
        return locationRequest;
    }

    @NonNull
    String getOwner() {
        return owner;
    }

    @NonNull
    String getTarget() {
        return target;
    }

    public void setName(String name) {
        this.name = name;
    }

    void setBlock(long block) {
        this.block = block;
    }

    void setGiveAccess(long giveAccess) {
        this.giveAccess = giveAccess;
    }

    void setConnectedServer(boolean connectedServer) {
        this.connectedServer = connectedServer;
    }

    void setObtainedAccess(long obtainedAccess) {
        this.obtainedAccess = obtainedAccess;
    }

    void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    void setLocationUpdated(long locationUpdated) {
        this.locationUpdated = locationUpdated;
    }

    void setLocationRequest(long locationRequest) {
        this.locationRequest = locationRequest;
    }
}
