/*
 * The app's settings and caches in one SharedPreferences file. Android keeps the loaded file in
 * memory, so getIns is cheap and may be called wherever a value is needed.
 */
package works.vlog.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import works.vlog.GlobleKt;

public class GlobalPref {
    private static final String NAME = "global_pref";
    private static final String CACHE_TIME = "cache_time";
    private static final String READ_NOTIFICATION_TIME = "read_notification_time";
    private static final String FIRST_START = "first_start";
    private static final String VIDEO_UPLOAD_REF = "video_upload_ref";
    private static final String VIDEO_THUMB_UPLOAD_REF = "video_thumb_upload_ref";
    private static final String LIKE_NOTIFICATION = "like_notification";
    private static final String COMMENT_NOTIFICATION = "comment_notification";
    private static final String FOLLOW_NOTIFICATION = "follow_notification";

    private final SharedPreferences pref;

    private GlobalPref(Context context) {
        pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null context (e.g. a detached fragment's) falls back to the application.
     */
    public static GlobalPref getIns(@Nullable Context context) {
        return new GlobalPref(context != null ? context : GlobleKt.getApplication());
    }

    public String getStringValue(String key, String def) {
        return pref.getString(key, def);
    }

    public void putStringValue(String key, @Nullable String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * When the Explorer content was last fetched, in ms; 0 if never.
     */
    public long getCacheTime() {
        return pref.getLong(CACHE_TIME, 0);
    }

    public void setCacheTime(long time) {
        pref.edit().putLong(CACHE_TIME, time).apply();
    }

    /**
     * When the user last opened the notifications, in ms; newer notifications count as unread.
     */
    public long getReadNotificationTime() {
        return pref.getLong(READ_NOTIFICATION_TIME, 0);
    }

    public void setReadNotificationTime(long time) {
        pref.edit().putLong(READ_NOTIFICATION_TIME, time).apply();
    }

    public void setFirstStart(boolean firstStart) {
        pref.edit().putBoolean(FIRST_START, firstStart).apply();
    }

    /**
     * Storage URL for videos; empty selects the default bucket.
     */
    public String getVideoUploadRef() {
        return pref.getString(VIDEO_UPLOAD_REF, "");
    }

    /**
     * Storage URL for video thumbnails; empty selects the default bucket.
     */
    public String getVideoThumbUploadRef() {
        return pref.getString(VIDEO_THUMB_UPLOAD_REF, "");
    }

    public boolean getLikeNotification() {
        return pref.getBoolean(LIKE_NOTIFICATION, true);
    }

    public void setLikeNotification(boolean enable) {
        pref.edit().putBoolean(LIKE_NOTIFICATION, enable).apply();
    }

    public boolean getCommentNotification() {
        return pref.getBoolean(COMMENT_NOTIFICATION, true);
    }

    public void setCommentNotification(boolean enable) {
        pref.edit().putBoolean(COMMENT_NOTIFICATION, enable).apply();
    }

    public boolean getFollowNotification() {
        return pref.getBoolean(FOLLOW_NOTIFICATION, true);
    }

    public void setFollowNotification(boolean enable) {
        pref.edit().putBoolean(FOLLOW_NOTIFICATION, enable).apply();
    }
}
