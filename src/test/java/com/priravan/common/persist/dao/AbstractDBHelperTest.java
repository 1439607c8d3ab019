/*
 * Robolectric tests of AbstractDBHelper's upgrade and downgrade paths. Each Table records its
 * create and upgrade calls in the shared calls list and really changes the schema. Helper records
 * the before and after hooks, so one list shows the exact call order, while tables() reads the
 * resulting columns back from SQLite. Tests create the tables that already exist by hand, because
 * Helper.onCreate does nothing.
 */
package com.priravan.common.persist.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.TableHelper;

@RunWith(RobolectricTestRunner.class)
public class AbstractDBHelperTest {

	private final List<String> calls = new ArrayList<String>();

	/** A table added at its version: created with column a, upgraded by adding column b. */
	private class Table implements TableHelper<Object> {
		private final String name;
		private final int version;

		Table(String name, int version) {
			this.name = name;
			this.version = version;
		}

		public int getVersion() {
			return version;
		}

		public void onCreate(SQLiteDatabase db) {
			calls.add("create " + name);
			db.execSQL("CREATE TABLE " + name + " (a INTEGER)");
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			calls.add("upgrade " + name);
			db.execSQL("ALTER TABLE " + name + " ADD COLUMN b INTEGER");
		}
	}

	private class Helper extends AbstractDBHelper {
		private final TableHelper<?>[] helpers;

		Helper(TableHelper<?>... helpers) {
			this.helpers = helpers;
		}

		public void onCreate(SQLiteDatabase db) {
		}

		protected void beforeUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			calls.add("before " + oldVersion + "-" + newVersion);
		}

		protected void afterUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			calls.add("after " + oldVersion + "-" + newVersion);
		}

		protected TableHelper<?>[] getHelpers() {
			return helpers;
		}
	}

	@Test
	public void upgradeUpgradesOldTablesCreatesNewOnesAndLeavesLaterOnes() {
		Helper helper = new Helper(new Table("t2", 2), new Table("t3", 3), new Table("t4", 4));
		SQLiteDatabase db = helper.getWritableDatabase();
		// Stands in for a database already at version 2: t2 exists with column a only.
		db.execSQL("CREATE TABLE t2 (a INTEGER)");

		// From 2 to 3, the expected order upgrades t2 (added at 2), creates t3 (added at 3) and
		// leaves t4 (added at 4) alone, all between the two hooks.
		helper.onUpgrade(db, 2, 3);

		assertEquals("[before 2-3, upgrade t2, create t3, after 2-3]", calls.toString());
		assertEquals("[t2 a b, t3 a]", tables(db));
	}

	@Test
	public void downgradeUpgradesEveryTable() {
		Helper helper = new Helper(new Table("t2", 2), new Table("t4", 4));
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("CREATE TABLE t2 (a INTEGER)");
		db.execSQL("CREATE TABLE t4 (a INTEGER)");

		// A downgrade from 4 to 3 is expected to upgrade every table, including t4, whose version
		// is above the new one.
		helper.onDowngrade(db, 4, 3);

		assertEquals("[before 4-3, upgrade t2, upgrade t4, after 4-3]", calls.toString());
		assertEquals("[t2 a b, t4 a b]", tables(db));
	}

	@Test
	public void nullHelpersRunNoHook() {
		// With a null helper array, not even the before and after hooks are expected to run.
		Helper helper = new Helper((TableHelper<?>[]) null);
		helper.onUpgrade(helper.getWritableDatabase(), 2, 3);
		assertEquals("[]", calls.toString());
	}

	/** Each table of the database with its columns. */
	private static String tables(SQLiteDatabase db) {
		List<String> tables = new ArrayList<String>();
		// The LIKE 't%' filter keeps only the test tables and skips Android's own
		// android_metadata.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name LIKE ? ORDER BY name",
				new String[] { "table", "t%" });
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder(c.getString(0));
			Cursor columns = db.rawQuery("PRAGMA table_info(" + c.getString(0) + ")", null);
			while (columns.moveToNext()) {
				sb.append(' ').append(columns.getString(1));
			}
			columns.close();
			tables.add(sb.toString());
		}
		c.close();
		return tables.toString();
	}
}
