/*
 * Per-table create and upgrade callbacks, tied to the database version at which each table
 * appeared.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * 单表的创建与升级，由数据库的使用者实现
 */
public interface TableHelper<T> {

	/**
	 * 本表加入时的数据库版本
	 */
	int getVersion();

	void onCreate(SQLiteDatabase db);

	void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
