/*
 * Persisted per-user settings: an id, a music-listen counter, the time of the last listen and an
 * indexed HiId string, all written through UserConfigCursor.put.
 */
package works.vlog.db;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Index;

/**
 * 用户配置信息
 */
@Entity
public class UserConfig {
    /**
     * Assignable, so the id set by the caller is handed to the store by UserConfigCursor.put,
     * which then writes the resulting id back through setId.
     */
    @Id(assignable = true)
    private long id;
    /**
    * 保存用户的听音乐的次数
    * */
    private int listenMusicCount;


    @Index
    private String HiId; // 用户的云ID
    /**
     * 最后一次听音乐的时间
     * **/
    private long lastListenTime;

    public UserConfig() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public int getListenMusicCount() {
        return listenMusicCount;
    }


    public void setListenMusicCount(int listenMusicCount) {
        this.listenMusicCount = listenMusicCount;
    }

    public String getHiId() {
        return HiId;
    }

    public void setHiId(String hiId) {
        HiId = hiId;
    }

    public long getLastListenTime() {
        return lastListenTime;
    }

    public void setLastListenTime(long lastListenTime) {
        this.lastListenTime = lastListenTime;
    }

}
