package com.cybelio.android;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * A reward granted to the owner, counted until its expiry (epoch milliseconds).
 */
@Entity(tableName = "reward", primaryKeys = { "owner", "created" })
class Reward {
    @NonNull
    private String owner;
    private long created;
    private long expiry;

    Reward(@NonNull String owner, long created, long expiry) {
        this.owner = owner;
        this.created = created;
        this.expiry = expiry;
    }
}
