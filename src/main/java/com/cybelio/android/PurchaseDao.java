/*
 * Gives Room access to purchase_table, where the update queries find a row by owner, token and
 * order id. Rows move through four flags. insert and getValidatable cover new or unvalidated rows,
 * setValidated and setErred record the server's answer, and setConsumeStatus and setCancellation
 * record consumption. getConsumable and getPaidSlots read the result.
 */
package com.cybelio.android;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PurchaseDao {
    /**
     * On a key conflict, the old row is replaced by the new one instead of the insert failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Purchase purchase);

    /**
     * Returns the matching row with the latest end timestamp, or null when no row qualifies.
     */
    @Query("SELECT * FROM purchase_table WHERE purchase_owner = :owner " +
            "AND purchase_token = :token AND purchase_validated = 1 AND purchase_erred = 0 " +
            "AND purchase_consumed = 0 ORDER BY purchase_end_ts DESC LIMIT 1")
    Purchase getConsumable(String owner, String token);

    @Query("SELECT * FROM purchase_table ORDER BY purchase_id DESC")
    List<Purchase> get();

    /**
     * Adds up the slots of the owner's rows that have not ended by ts and have a positive consumed
     * value, such as 99998.
     */
    @Query("SELECT SUM(purchase_slots) FROM purchase_table WHERE purchase_owner = :owner " +
            "AND purchase_end_ts >= :ts AND purchase_consumed > 0")
    int getPaidSlots(String owner, long ts);

    @Query("SELECT * FROM purchase_table WHERE purchase_validated = 0 " +
            "AND purchase_owner = :owner")
    List<Purchase> getValidatable(String owner);

    @Query("SELECT * FROM purchase_table WHERE purchase_validated = 0 " +
            "AND purchase_owner = :owner ORDER BY purchase_id DESC")
    List<Purchase> getAll(String owner, long ts);

    @Query("DELETE FROM purchase_table WHERE purchase_owner = :owner")
    void purge(String owner);

    /**
     * Clears the error flag only on rows that are already verified.
     */
    @Query("UPDATE purchase_table SET purchase_erred = 0 WHERE " +
            "purchase_erred = 1 AND purchase_verified = 1 AND purchase_owner = :owner")
    void resetPurchase(String owner);

    /**
     * Makes every row of the owner visible to getValidatable again.
     */
    @Query("UPDATE purchase_table SET purchase_validated = 0 WHERE " +
            "purchase_owner = :owner")
    void resetValidate(String owner);

    @Query("UPDATE purchase_table SET purchase_validated = 1, " +
            "purchase_start_ts = :startTs, purchase_end_ts = :endTs, purchase_slots = :slots, " +
            "purchase_term = :term, purchase_renewable = :renewable WHERE " +
            "purchase_owner = :owner AND purchase_token = :token AND " +
            "purchase_order_id = :orderId")
    void setValidated(String owner, String token, String orderId, long startTs, long endTs,
                      int slots, String term, boolean renewable);

    @Query("UPDATE purchase_table SET purchase_consumed = :isConsumed, " +
            "purchase_verified = 1, purchase_erred = :isErred " +
            "WHERE purchase_owner = :owner AND purchase_token = :token AND " +
            "purchase_order_id = :orderId")
    void setConsumeStatus(String owner, String token, String orderId,
                          int isConsumed, boolean isErred);

    @Query("UPDATE purchase_table SET purchase_validated = 1, purchase_erred = 1, " +
            "purchase_renewable = 0 " +
            "WHERE purchase_owner = :owner AND purchase_token = :token AND " +
            "purchase_order_id = :orderId")
    void setErred(String owner, String token, String orderId);

    /**
     * Marks the row validated, consumed, erred and non-renewable in one update.
     */
    @Query("UPDATE purchase_table SET purchase_validated = 1, " +
            "purchase_renewable = 0, purchase_consumed = 1, purchase_erred = 1 " +
            "WHERE purchase_owner = :owner AND purchase_token = :token AND " +
            "purchase_order_id = :orderId")
    void setCancellation(String owner, String token, String orderId);
}
