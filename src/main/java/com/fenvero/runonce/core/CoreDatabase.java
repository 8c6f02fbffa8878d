/*
 * Defines a Room database with one user table and keeps a single process-wide instance of it.
 * CoreModule.onCreate creates the instance, and callers fetch it through the static accessor. init
 * must run before getInstance, because the accessor only returns whatever init last stored, which
 * is null until then.
 */
package com.fenvero.runonce.core;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvero.runonce.core.system.model.db.dao.UserDao;
import com.fenvero.runonce.core.system.model.db.entity.UserEntity;

@Database(
    entities = {UserEntity.class},
    version = 1,
    exportSchema = false
)
@TypeConverters(CoreTypeConverter.class)
public abstract class CoreDatabase extends RoomDatabase {

    private static CoreDatabase sInstance;
    static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        }
    };

    // Passes the application context so the database is not tied to the caller's activity. Calling
    // init again replaces the stored instance with a newly built one.
    public static void init(Context context){
        sInstance= Room.databaseBuilder(context.getApplicationContext(), CoreDatabase.class,
            "database-core").build();
    }

    public static CoreDatabase getInstance(){
        return sInstance;
    }

    public abstract UserDao getUserDao();

}
