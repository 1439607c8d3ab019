/*
 * Drives a schema version change over the table helpers a subclass returns, between subclass hooks
 * run before and after. On an upgrade each table is upgraded, created or skipped according to its
 * own version; on a downgrade or equal versions, every helper's onUpgrade runs.
 */
package com.priravan.common.persist.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.TableHelper;

/**
 * 数据库相关操作类
 */
public abstract class AbstractDBHelper extends SQLiteOpenHelper {

	/**
	 * Reassigned from getHelpers() on every upgrade or downgrade call.
	 */
	private TableHelper<?>[] helpers;

	protected AbstractDBHelper() {
		super(null, null, null, 1);
	}

	/**
	 * 升级数据库
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		helpers = getHelpers();
		// With no helpers, neither hook runs.
		if (helpers != null) {

			// do something before upgrade
			beforeUpgrade(db, oldVersion, newVersion);

			for (int i = 0; i < helpers.length; i++) {
				TableHelper<?> t = helpers[i];
				int tableVersion = t.getVersion();
				// Example going from 2 to 5: a table of version 2 is upgraded, a table of version
				// 4 is created, and a table of version 6 is skipped.
				if (oldVersion < newVersion) {
					if (oldVersion >= tableVersion) {
						// 老版本本表已存在，更新表
						t.onUpgrade(db, oldVersion, newVersion);

					} else if (newVersion >= tableVersion) {
						// 老版本本表不存在，且在升级版本范围内，创建表
						t.onCreate(db);
					}
				} else {
					t.onUpgrade(db, oldVersion, newVersion);
				}
			}

			// do something after upgrade
			afterUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * 降级数据库
	 */
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	protected abstract void beforeUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	protected abstract void afterUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);

	protected abstract TableHelper<?>[] getHelpers();
}
