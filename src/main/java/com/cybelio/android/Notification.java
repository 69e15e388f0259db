package com.cybelio.android;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One place notification per (owner, target, placeName); the place name is kept Base64 encoded.
 */
@Entity(tableName = "notification", primaryKeys = { "owner", "target", "placeName" })
class Notification {
    @NonNull
    private String owner;
    @NonNull
    private String target;
    @NonNull
    private String placeName;
    private String targetName;
    private float latitude;
    private float longitude;
    private long created;
    private long updated;
    private int updatedCount;
    private int status;

    Notification(@NonNull String owner, @NonNull String target, @NonNull String placeName) {
        this.owner = owner;
        this.target = target;
        this.placeName = placeName;
    }

    Notification(@NonNull String owner, @NonNull String target, @NonNull String placeName, String targetName,
                 String latitude, String longitude, long created, long updated, int status) {
        this(owner, target, placeName);
        this.targetName = targetName;
        this.latitude = Float.parseFloat(latitude);
        this.longitude = Float.parseFloat(longitude);
        this.created = created;
        this.updated = updated;
        this.status = status;
    }

    @NonNull
    String getOwner() {
        return owner;
    }

    @NonNull
    String getTarget() {
        return target;
    }

    @NonNull
    String getPlaceName() {
        return placeName;
    }

    String getTargetName() {
        return targetName;
    }

    float getLatitude() {
        return latitude;
    }

    float getLongitude() {
        return longitude;
    }

    long getCreated() {
        return created;
    }

    long getUpdated() {
        return updated;
    }

    int getUpdatedCount() {
        return updatedCount;
    }

    int getStatus() {
        return status;
    }

    void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    void setCreated(long created) {
        this.created = created;
    }

    void setUpdated(long updated) {
        this.updated = updated;
    }

    void setUpdatedCount(int updatedCount) {
        this.updatedCount = updatedCount;
    }

    void setStatus(int status) {
        this.status = status;
    }
}
