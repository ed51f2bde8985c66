/*
 * Wraps single SQLite statements on the exam database and Java serialization of objects to files.
 * Each database method creates a new ExamDbHelper, opens a writable database, runs one insert,
 * update, delete or query, and closes the database before returning, so no connection stays open
 * between calls. query turns every row into a map from column name to string value.
 */
package com.valrora.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbManager {

	private Context context;
	private ExamDbHelper helper;

	public DbManager(Context context) {
		this.context = context;
	}

	public long insert(String tableName, ContentValues values) {
		helper = new ExamDbHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// insert returns the new row id, or -1 when SQLite rejects the row, for example on a
		// duplicate primary key.
		long ret = db.insert(tableName, null, values);
		db.close();

		return ret;
	}

	public long update(String tableName, ContentValues values,
			String whereClause, String[] whereArgs) {
		helper = new ExamDbHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();
		long ret = db.update(tableName, values, whereClause, whereArgs);
		db.close();

		return ret;
	}

	public long delete(String tableName, String whereClause, String[] whereArgs) {
		helper = new ExamDbHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();
		long ret = db.delete(tableName, whereClause, whereArgs);
		db.close();

		return ret;
	}

	public Object loadObject(String fileName) {

		// obj stays null when the file is missing or unreadable or names a class that cannot be
		// loaded, so callers must check for null.
		Object obj = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(
					fileName));
			obj = ois.readObject();
			ois.close();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return obj;

	}

	public List query(String tableName, String selection,
			String[] selectArg, String orderBy) {
		helper = new ExamDbHelper(this.context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(tableName, null, selection, selectArg, null,
				null, orderBy);
		List list = new ArrayList();
		while (cursor.moveToNext()) {

			int cols_len = cursor.getColumnCount();
			Map map = new HashMap();

			for (int i = 0; i < cols_len; i++) {
				// Every column is read with getString, so numbers come back as text (project_id 5
				// as "5") and SQL NULL comes back as null.
				map.put(cursor.getColumnName(i), cursor.getString(i));
			}

			list.add(map);
		}
		cursor.close();
		db.close();
		return list;
	}

	public boolean saveObject(Object obj, String filename) {
		// Returns true only if writing and closing both succeed. An object that is not
		// Serializable throws NotSerializableException, which is an IOException, so the result is
		// false.
		boolean success = false;
		try {
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(filename));
			oos.writeObject(obj);
			oos.close();
			success = true;
		} catch (FileNotFoundException e) {
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		}

		return success;
	}

}
