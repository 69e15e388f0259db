/*
 * Counts an owner's rewards whose expiry is strictly later than now.
 */
package com.cybelio.android;

import androidx.room.Dao;
import androidx.room.Query;

@Dao
public interface RewardDao {
    @Query("SELECT COUNT(1) FROM reward WHERE owner = :owner AND expiry > :now")
    int getRewardCount(String owner, long now);
}
