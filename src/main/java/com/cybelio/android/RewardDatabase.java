/*
 * Gives the app one shared Room database of Reward rows, built on first use; rewardDao reaches its
 * count query.
 */
package com.cybelio.android;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = { Reward.class }, version = 1)
public abstract class RewardDatabase extends RoomDatabase {
    private static volatile RewardDatabase rewardDatabase = null;

    public static RewardDatabase getInstance(Context context) {
        if (rewardDatabase == null) {
            synchronized (RewardDatabase.class) {
                if (rewardDatabase == null) {
                    // The second null check under the class lock prevents a second build; a
                    // version change without a migration drops and recreates reward.
                    rewardDatabase = Room.databaseBuilder(context, RewardDatabase.class, Configuration.VALUE_REWARD_DATABASE).fallbackToDestructiveMigration().build();
                }
            }
        }
        return rewardDatabase;
    }

    abstract RewardDao rewardDao();
}
