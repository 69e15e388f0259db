/*
 * Gives the app one shared Room database of Purchase rows, built on first use; purchaseDao reaches
 * its queries.
 */
package com.cybelio.android;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = { Purchase.class }, version = 1)
public abstract class PurchaseDatabase extends RoomDatabase {
    private static volatile PurchaseDatabase purchaseDatabase = null;

    public static PurchaseDatabase getInstance(Context context) {
        if (purchaseDatabase == null) {
            synchronized (PurchaseDatabase.class) {
                if (purchaseDatabase == null) {
                    // The class lock with the second null check stops two first callers from
                    // building two databases; a version change with no migration drops and
                    // recreates the tables.
                    purchaseDatabase = Room.databaseBuilder(context, PurchaseDatabase.class, Configuration.VALUE_PURCHASE_DATABASE).fallbackToDestructiveMigration().build();
                }
            }
        }
        return purchaseDatabase;
    }

    abstract PurchaseDao purchaseDao();
}
