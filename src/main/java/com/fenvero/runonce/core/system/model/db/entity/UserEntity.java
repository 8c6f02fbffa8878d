/*
 * Room maps this class to the user table, one row per id, and reads and writes its private fields
 * through the matching getters and setters.
 */
package com.fenvero.runonce.core.system.model.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 当前登录用户，由页面的 setUserInfo 写入，getUserInfo 原样返回
 */
@Entity(tableName = "user")
public class UserEntity {

    /**
     * Without autoGenerate, Room stores whatever id the caller set, so an entity whose id was
     * never set is stored with id 0.
     */
    @PrimaryKey
    private long id;

    private String token;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return "UserEntity{id=" + id + ", token='" + token + "'}";
    }
}
