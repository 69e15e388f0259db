package com.cybelio.android;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface NotificationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Notification notification);

    @Query("DELETE FROM notification WHERE owner = :owner AND target = :target AND placeName = :place")
    void delete(String owner, String target, String place);

    @Query("DELETE FROM notification WHERE owner = :owner AND target = :target")
    void delete(String owner, String target);

    @Query("DELETE FROM notification WHERE owner = :owner")
    void purge(String owner);

    @Query("UPDATE notification SET updatedCount = 0 WHERE owner = :owner")
    void resetCount(String owner);

    @Query("UPDATE notification SET updatedCount = 1, status = :status, updated = :updated WHERE owner = :owner AND target = :target AND placeName = :placeName")
    void updateStatus(String owner, String target, String placeName, int status, long updated);

    @Query("UPDATE notification SET targetName = :name WHERE owner = :owner AND target = :target")
    void updateTargetName(String owner, String target, String name);

    @Query("SELECT * FROM notification WHERE owner = :owner ORDER BY created LIMIT -1 OFFSET :top")
    List<Notification> getInactive(String owner, int top);

    @Query("SELECT * FROM (SELECT * FROM notification WHERE owner = :owner ORDER BY created LIMIT :top) ORDER BY updated DESC, placeName IS NULL, placeName")
    List<Notification> getActive(String owner, int top);

    @Query("SELECT * FROM notification WHERE owner = :owner AND target = :target AND placeName = :place")
    Notification getNotification(String owner, String target, String place);

    @Query("SELECT COUNT(1) FROM notification WHERE owner = :owner AND target = :target")
    int getTargetNotificationCount(String owner, String target);

    @Query("SELECT COUNT(1) FROM notification WHERE owner = :owner AND updatedCount != 0")
    int getNotificationCount(String owner);
}
