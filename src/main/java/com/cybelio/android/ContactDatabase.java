/*
 * Process-wide Room database holding the contact table. Callers obtain it through getInstance,
 * which builds it once under a lock, and reach the table through contactDao.
 */
package com.cybelio.android;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = { Contact.class }, version = 7)
@SuppressWarnings("DefaultFileTemplate")
public abstract class ContactDatabase extends RoomDatabase {

    private static volatile ContactDatabase contactDatabase = null;

    public static ContactDatabase getInstance(Context context) {
        if (contactDatabase == null) {
            synchronized (ContactDatabase.class) {
                if (contactDatabase == null) {
                    // With fallbackToDestructiveMigration, a schema version change that has no
                    // migration drops and recreates the table, and its rows are lost.
                    contactDatabase = Room.databaseBuilder(context, ContactDatabase.class, Configuration.VALUE_DATABASE_NAME).fallbackToDestructiveMigration().build();
                }
            }
        }
        return contactDatabase;
    }

    abstract ContactDao contactDao();
}
