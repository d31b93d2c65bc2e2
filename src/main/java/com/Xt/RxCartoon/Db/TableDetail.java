/*
 * Keeps chapters in an SQLite database with two tables of the same shape, chosen by the caller
 * through the table name. A row is keyed by the chapter's detail_id, which is UNIQUE, and holds
 * the book and the chapter as Java-serialized blobs. replace uses SQLite's REPLACE: an existing
 * row with that detail_id is deleted and a new one inserted with a fresh, higher AUTOINCREMENT
 * _id. That is what puts a rewritten chapter last in selectAll's _id order. One instance serves
 * the process, built on the application context.
 */
package com.Xt.RxCartoon.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.Xt.RxCartoon.Model.BriefItem;
import com.Xt.RxCartoon.Model.DetailItem;
import com.Xt.RxCartoon.Model.DetailRecord;
import com.Xt.RxCartoon.util.ConstantsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored chapters, one table for the collection and one for the history. A row holds a
 * chapter (with its pictures) and its book, serialized; rows keep the order they were last
 * written in.
 */
public class TableDetail extends SQLiteOpenHelper {
	private static TableDetail instance;

	/**
	 * Synchronized so two threads can't each build a helper; the application context keeps the
	 * singleton from holding an activity.
	 */
	public static synchronized TableDetail getInstance(Context context) {
		if (instance == null)
			instance = new TableDetail(context.getApplicationContext());
		return instance;
	}

	private TableDetail(Context context) {
		// Raising this version would run onUpgrade, which does nothing, so existing tables would
		// keep their old columns.
		super(context, "rxcartoon.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : new String[] { ConstantsUtil.TABLE_COLLECTTION_DETAIL, ConstantsUtil.TABLE_HISTORY_DETAIL })
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " detail_id INTEGER UNIQUE, brief BLOB, detail BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Adds the chapter, or replaces it and moves it last. */
	public void replace(String table, BriefItem brief, DetailItem detail) {
		ContentValues values = new ContentValues();
		// The UNIQUE constraint on detail_id is what makes the replace below overwrite the
		// chapter's row instead of adding a second one.
		values.put("detail_id", detail.m_iDetailId);
		values.put("brief", toBytes(brief));
		values.put("detail", toBytes(detail));
		getWritableDatabase().replace(table, null, values);
	}

	/** The stored chapter, or null. */
	public DetailItem select(String table, int detailId) {
		Cursor cursor = getReadableDatabase().query(table, new String[] { "detail" }, "detail_id = ?",
				new String[] { String.valueOf(detailId) }, null, null, null);
		try {
			// Only the detail column is queried, so it is index 0.
			return cursor.moveToFirst() ? (DetailItem) fromBytes(cursor.getBlob(0)) : null;
		} finally {
			cursor.close();
		}
	}

	/** Every stored chapter, grouped by book; within a book the last written chapter comes last. */
	public List<DetailRecord> selectAll(String table) {
		// The LinkedHashMap keeps books in the order of their earliest remaining row. For example,
		// rows in _id order (book 7, ch 1), (book 9, ch 4), (book 7, ch 2) give [book 7: ch 1, ch
		// 2], [book 9: ch 4].
		Map<Integer, DetailRecord> records = new LinkedHashMap<Integer, DetailRecord>();
		Cursor cursor = getReadableDatabase().query(table, new String[] { "brief", "detail" }, null, null, null,
				null, "_id");
		try {
			while (cursor.moveToNext()) {
				BriefItem brief = (BriefItem) fromBytes(cursor.getBlob(0));
				DetailRecord record = records.get(brief.m_iBriefId);
				if (record == null) {
					record = new DetailRecord();
					records.put(brief.m_iBriefId, record);
				}
				// Overwritten by each later row, so a record carries its book as it was last
				// written.
				record.m_BriefItem = brief;
				record.m_lDetailItem.add((DetailItem) fromBytes(cursor.getBlob(1)));
			}
		} finally {
			cursor.close();
		}
		return new ArrayList<DetailRecord>(records.values());
	}

	private static byte[] toBytes(Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream's buffered data into bytes; without it the array
			// could be incomplete.
			out.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Object fromBytes(byte[] data) {
		try {
			// Read errors are rethrown unchecked, so a row that can't be read back makes select or
			// selectAll throw rather than skip it.
			return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
