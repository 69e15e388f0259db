/*
 * Declares the Room database holding the Notification table and hands out one shared instance,
 * built on first request using double-checked locking on a volatile field. When the stored schema
 * version is not 10 and no migration exists, fallbackToDestructiveMigration drops and recreates
 * the tables, losing saved notifications.
 */
package com.cybelio.android;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = {Notification.class}, version = 10)
public abstract class NotificationDatabase extends RoomDatabase {
  private static volatile NotificationDatabase notificationDatabase;

  public static NotificationDatabase getInstance(Context context) {
    if (notificationDatabase == null) {
      synchronized (NotificationDatabase.class) {
        if (notificationDatabase == null) {
          notificationDatabase =
              Room.databaseBuilder(context, NotificationDatabase.class, Configuration.VALUE_NOTIFICATION_DATABASE)
                  .fallbackToDestructiveMigration()
                  .build();
        }
      }
    }
    return notificationDatabase;
  }

  abstract NotificationDao notificationDao();
}
