/*
 * Subclasses reach the shared writable database through getDatabase, which passes the application
 * instance to DatabaseHelper.
 */
package com.solvizo.healthmate.dao;

import android.database.sqlite.SQLiteDatabase;

import app.base.App;

import com.solvizo.healthmate.db.DatabaseHelper;

public abstract class BaseDao {

    protected static SQLiteDatabase getDatabase() {
        return DatabaseHelper.getDatabase(App.getInstance());
    }
}
