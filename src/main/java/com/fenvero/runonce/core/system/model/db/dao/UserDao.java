/*
 * Room access to the user table: an observed list, a synchronous list, clearing every row, and
 * inserting with replace, so inserting a row whose id already exists overwrites that row.
 */
package com.fenvero.runonce.core.system.model.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvero.runonce.core.system.model.db.entity.UserEntity;

import java.util.List;

@Dao
public interface UserDao {

    @Query("SELECT * FROM user")
    LiveData<List<UserEntity>> findAll();

    // 同步查询，须在 IO 线程调用
    @Query("SELECT * FROM user")
    List<UserEntity> findAllSync();

    @Query("DELETE FROM user")
    void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserEntity user);
}
