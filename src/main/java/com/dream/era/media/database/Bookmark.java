/*
 * Room entity whose five public fields map one-to-one to Bookmark columns. id is @PrimaryKey
 * without autoGenerate, so callers choose it, and the DAO's upsert updates a row whose id already
 * exists.
 */
package com.dream.era.media.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 书签：录音文件 pathName 中 positionMs 处的标记，mark 为书签名称
 */
@Entity
public class Bookmark {
    @PrimaryKey
    public long id;
    public String pathName;
    public long positionMs;
    public String mark;
    public long addTimeMs;

    public Bookmark(String pathName, String mark, long id, long positionMs, long addTimeMs) {
        this.pathName = pathName;
        this.mark = mark;
        this.id = id;
        this.positionMs = positionMs;
        this.addTimeMs = addTimeMs;
    }
}
