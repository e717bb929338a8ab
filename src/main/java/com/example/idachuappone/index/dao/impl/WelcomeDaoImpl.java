/*
 * Caches raw JSON text under a name in the single initdata table of idachu.db. add inserts a row,
 * update rewrites the init text of the row with a given name, and selectByName reads that row back
 * or returns null. Each method opens the database through DBHelper and closes it before returning.
 * name is the primary key, so add on an existing name does not replace the row (insert reports the
 * conflict by returning -1), and update on a missing name changes nothing.
 */
package com.example.idachuappone.index.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.idachuappone.index.dao.WelcomeDao;
import com.example.idachuappone.index.entity.InitData;

public class WelcomeDaoImpl implements WelcomeDao {
	private DBHelper helper;

	public WelcomeDaoImpl(Context context) {
		helper = new DBHelper(context);
	}

	@Override
	public void add(InitData initData) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", initData.getName());
		values.put("init", initData.getInit());
		db.insert("initdata", null, values);
		db.close();
	}

	@Override
	public void update(InitData initData) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("init", initData.getInit());
		// Only init is written; the name is the selection argument, matched exactly.
		db.update("initdata", values, "name=?", new String[] { initData.getName() });
		db.close();
	}

	@Override
	public InitData selectByName(String name) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("initdata", new String[] { "name", "init" }, "name=?", new String[] { name }, null, null, null);
		InitData initData = null;
		// The primary key allows at most one row. When moveToFirst finds none, the method returns
		// null.
		if (cursor.moveToFirst()) {
			// Column indexes follow the projection order: 0 is name and 1 is init.
			initData = new InitData(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		db.close();
		return initData;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// The schema is version 1. onUpgrade is empty, so raising the version would keep the
			// existing table unchanged.
			super(context, "idachu.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE initdata (name TEXT PRIMARY KEY, init TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
