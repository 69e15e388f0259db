/*
 * Room data-access interface for the contact table. Almost every query is scoped to one owner, and
 * list results sort by name with COLLATE NOCASE, so "alice" comes before "Bob". Time tests compute
 * the current time in SQL as strftime('%s','now') * 1000, which gives epoch milliseconds at
 * whole-second resolution. The stored times are compared against that value. The update methods
 * change access and block values that the select methods then filter on, so an update changes
 * which of those lists a contact appears in.
 */
package com.cybelio.android;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
@SuppressWarnings("DefaultFileTemplate")
public interface ContactDao {

    @Query("SELECT * FROM contact WHERE owner = :owner ORDER BY name COLLATE NOCASE ASC")
    List<Contact> getAll(String owner);

    /**
     * Matches obtainedAccess exactly equal to 1, so a row holding an expiry timestamp there is not
     * returned.
     */
    @Query("SELECT * FROM contact WHERE owner = :owner AND block = 0 AND obtainedAccess = 1 ORDER BY name COLLATE NOCASE ASC")
    List<Contact> getObtainedAll(String owner);

    @Query("SELECT * FROM contact WHERE owner = :owner AND block = 0 AND giveAccess = 1 ORDER BY name COLLATE NOCASE ASC")
    List<Contact> getGiveAll(String owner);

    /**
     * Any nonzero block value counts as blocked, whether it holds a flag or a time.
     */
    @Query("SELECT * FROM contact WHERE owner = :owner AND block <> 0 ORDER BY name COLLATE NOCASE ASC")
    List<Contact> getBlock(String owner);

    /**
     * The composite primary key allows at most one match; Room returns null when there is none.
     */
    @Query("SELECT * FROM contact WHERE owner = :owner AND target = :target")
    Contact getContact(String owner, String target);

    /**
     * The connectedServer = 1 guard makes a repeated call change nothing.
     */
    @Query("UPDATE contact SET connectedServer = 0, obtainedAccess = 0, giveAccess = 0 WHERE connectedServer = 1 AND owner = :owner AND target = :target")
    void updateContactDisconnected(String owner, String target);

    /**
     * The block = 0 guard keeps an existing block time from being overwritten by a later call.
     */
    @Query("UPDATE contact SET connectedServer = 0, obtainedAccess = 0, giveAccess = 0, block = :time WHERE block = 0 AND owner = :owner AND target = :target")
    void updateBlockDisconnected(String owner, String target, long time);

    /**
     * Writes time to block, 0 unblocking the contact, and seconds to obtainedAccess.
     */
    @Query("UPDATE contact SET giveAccess = 0, block = :time, obtainedAccess = :seconds WHERE owner = :me AND target = :target")
    void updateUnBlock(String me, String target, long time, long seconds);

    /**
     * Touches every unblocked, named, disconnected contact of the owner at once, not a single
     * target.
     */
    @Query("UPDATE contact SET connectedServer = 1 WHERE name <> '' AND connectedServer = 0 AND block = 0 AND owner = :owner")
    void updateConnected(String owner, String server);

    @Query("UPDATE contact SET giveAccess = 0 WHERE owner = :owner")
    void resetGiveAccess(String owner);

    @Query("UPDATE contact SET obtainedAccess = 0 WHERE owner = :owner")
    void resetObtainedAccess(String owner);

    @Query("UPDATE contact SET block = 0 WHERE owner = :owner")
    void resetBlock(String owner);

    /**
     * With IGNORE, inserting an existing owner and target pair keeps the stored row unchanged, so
     * a changed name must go through updateName or updateNameOnly.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(Contact contact);

    /**
     * Clears locationRequest as well, unlike updateName, which postpones it.
     */
    @Query("UPDATE contact SET name = :name, locationRequest = 0 WHERE owner = :owner AND target = :target")
    void updateNameOnly(String owner, String target, String name);

    /**
     * Adds 15 * 60 * 1000 = 900000 ms to the stored value; for example 1000 becomes 901000.
     */
    @Query("UPDATE contact SET name = :name, locationRequest = locationRequest + 15 * 60 * 1000 WHERE owner = :owner AND target = :target")
    void updateName(String owner, String target, String name);

    /**
     * Unlike updateBlockDisconnected, this has no block = 0 guard and sets connectedServer to 1
     * rather than 0.
     */
    @Query("UPDATE contact SET connectedServer = 1, obtainedAccess = 0, giveAccess = 0, block = :limit WHERE owner = :owner AND target = :target")
    void updateBlock(String owner, String target, long limit);

    @Query("UPDATE contact SET connectedServer = 0 WHERE owner = :owner AND target = :target")
    void updateContactDelete(String owner, String target);

    @Query("UPDATE contact SET giveAccess = :time WHERE owner = :owner AND target = :target")
    void updateGiveAccess(String owner, String target, long time);

    @Query("UPDATE contact SET obtainedAccess = :time WHERE owner = :owner AND target = :target")
    void updateObtainedAccess(String owner, String target, long time);

    /**
     * Writes access and location in one statement, so no reader sees one changed without the
     * other.
     */
    @Query("UPDATE contact SET obtainedAccess = :time, locationUpdated = :locationUpdated, latitude = :latitude, longitude = :longitude, accuracy = :accuracy WHERE owner = :owner AND target = :target")
    void updateObtainedAccessWithLocation(String owner, String target, long time, long locationUpdated, float latitude, float longitude, int accuracy);

    @Query("UPDATE contact SET latitude = :latitude, longitude = :longitude, accuracy = :accuracy, locationUpdated = :locationUpdated WHERE owner = :owner AND target = :target")
    void updateLocation(String owner, String target, long locationUpdated, float latitude, float longitude, int accuracy);

    @Query("UPDATE contact SET locationRequest = :time WHERE owner = :owner AND target = :target")
    void updateLocationRequest(String owner, String target, long time);

    /**
     * getGiveActive
     * give contacts with block = 0
     * 2 hours > locationUpdated > 0
     * 15 minutes > locationRequest > 0
     */
    @Query("SELECT * FROM contact " +
            "WHERE name <> '' AND " +
            "owner = :owner AND " +
            "block = 0 AND " +
            "giveAccess = 1 AND " +
            "connectedServer = 1 AND " +
            "locationUpdated > 0 AND " +
            "strftime('%s', 'now') * 1000 - locationUpdated < 2 * 60 * 60 * 1000 AND " +
            "locationRequest > 0 AND " +
            "strftime('%s', 'now') * 1000 - locationRequest < 15 * 60 * 1000 " +
            "ORDER BY name COLLATE NOCASE ASC LIMIT :limit")
    List<Contact> getGiveActive(String owner, int limit);

    /**
     * getGiveInactive
     * give contacts with block = 0
     * locationUpdated  = 0 (not yet retrieved)
     * or inactive > 2 hours without changes
     * or location transmission request > 15 minutes
     */
    @Query("SELECT * FROM contact " +
            "WHERE name <> '' AND " +
            "owner = :owner AND " +
            "block = 0 AND " +
            "giveAccess = 1 AND " +
            "connectedServer = 1 AND " +
            "(locationUpdated = 0 OR strftime('%s', 'now') * 1000 - locationUpdated >= 2 * 60 * 60 * 1000 OR strftime('%s', 'now') * 1000 - locationRequest >= 15 * 60 * 1000) " +
            "ORDER BY name COLLATE NOCASE ASC LIMIT :limit")
    List<Contact> getGiveInactive(String owner, int limit);

    /**
     * The parameter named target is bound to the owner column. Its 15-minute window is narrower
     * than the 2-hour window in getGiveActive. A row with locationUpdated 0 never counts, and when
     * nothing matches COUNT returns 0.
     */
    @Query("SELECT COUNT(target) FROM contact WHERE name <> '' AND " +
            "strftime('%s', 'now') * 1000 - locationUpdated < 15 * 60 * 1000 AND " +
            "owner = :target AND " +
            "block = 0 AND " +
            "giveAccess = 1 AND " +
            "connectedServer = 1 AND " +
            "locationUpdated > 0")
    Integer getGiveCount(String target);

    /**
     * getObtainedActive
     * active obtain contacts with block = 0
     * running time <= obtainedAccess (active access)
     * Give only obtainedAccess here, no need for location
     */
    @Query("SELECT * FROM contact " +
            "WHERE name <> '' AND " +
            "owner = :owner AND " +
            "block = 0 AND " +
            "strftime('%s', 'now') * 1000 <= obtainedAccess AND " +
            "connectedServer = 1 " +
            "ORDER BY name COLLATE NOCASE ASC LIMIT :limit")
    List<Contact> getObtainedActive(String owner, int limit);

    /**
     * getObtainedInactive
     * inactive obtain contacts with block = 0
     * running time > obtainedAccess (inactive access)
     * Give only obtainedAccess here, no need for location
     */
    @Query("SELECT * FROM contact " +
            "WHERE name <> '' AND " +
            "owner = :owner AND " +
            "block = 0 AND " +
            "strftime('%s', 'now') * 1000 > obtainedAccess AND " +
            "connectedServer = 1 " +
            "ORDER BY name COLLATE NOCASE ASC LIMIT :limit")
    List<Contact> getObtainedInactive(String owner, int limit);

    /**
     * getObtainedActiveAndSelf
     * active obtain contacts with block = 0
     * running time <= obtainedAccess (active access)
     * Give only obtainedAccess here, no need for location
     * just first contact, self first
     */
    @Query("SELECT * FROM contact " +
            "WHERE block = 0 AND " +
            "strftime('%s', 'now') * 1000 <= obtainedAccess AND " +
            "connectedServer = 1 " +
            "ORDER BY target = :target DESC LIMIT 1")
    List<Contact> getObtainedActiveAndSelf(String target, int limit);

    /**
     * Returns every row of every owner, in no set order.
     */
    @Query("SELECT * FROM contact")
    List<Contact> get();

    /**
     * getObtainedActiveAndSelfLocation
     * active obtain contacts with block = 0
     * running time <= obtainedAccess (active access)
     * location updated within the last 15 minutes
     * just first contact
     */
    @Query("SELECT * FROM contact " +
            "WHERE block = 0 AND " +
            ":currentTime <= obtainedAccess AND " +
            "connectedServer = 1 AND " +
            "owner = :owner AND " +
            ":currentTime - locationUpdated < 15 * 60 * 1000 " +
            "LIMIT 1")
    List<Contact> getObtainedActiveAndSelfLocation(String owner, int limit, long currentTime);

    /**
     * The target's row when it is among the first limit obtained contacts; the caller passes its
     * contact-user limit.
     */
    @Query("SELECT * FROM (SELECT * FROM contact WHERE owner = :owner AND block = 0 AND obtainedAccess <> 0 " +
            "ORDER BY obtainedAccess LIMIT :limit) WHERE target = :target")
    Contact isObtainedActive(String owner, String target, int limit);

    /**
     * Deletes across all owners, not one, each row whose obtainedAccess, giveAccess and block are
     * all 0. A row just inserted from the Contact constructor qualifies.
     */
    @Query("DELETE FROM contact WHERE obtainedAccess = 0 AND giveAccess = 0 AND block = 0")
    void purge(String name);
}
