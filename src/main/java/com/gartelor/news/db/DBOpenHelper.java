/*
 * Opens the SQLite file carnews.db through SQLiteOpenHelper and defines its schema: one table for
 * saved favourites (collect) and two tables, baokan and shuju, that have the same download-record
 * columns. SQLiteOpenHelper calls onCreate on the first open and calls onUpgrade when DB_VERSION
 * is higher than the version stored in the file.
 */
package com.gartelor.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "carnews.db";
	/**
	 * Raising this value makes the next open of an existing file run onUpgrade, which rebuilds all
	 * three tables; onCreate alone runs only for a new file.
	 */
	private static final int DB_VERSION = 1;

	// 创建 收藏夹 数据表
	private static final String DATABASE_CREATE_TABLE_COLLECT = "create table collect (_id integer primary key autoincrement , "
			+ "catetory_id integer not null,content_id integer not null,"
			+ "title text,info text ,image_url text )";
	
	private static final String DATABASE_CREATE_TABLE_BAOKAN = "CREATE TABLE baokan" +
	"(id integer primary key autoincrement,threadid INTEGER,downpath varchar(300)," +
	"downlength INTEGER,filesize INTEGER , imagepath varchar(300), magazinepath varchar(300)," +
	"status INTEGER,title varchar(100),date varchar(100));";
	
	/**
	 * Same columns as baokan, where status holds a numeric state code and downlength and filesize
	 * hold the progress.
	 */
	private static final String DATABASE_CREATE_TABLE_SHUJU = "CREATE TABLE shuju" +
	"(id integer primary key autoincrement,threadid INTEGER,downpath varchar(300)," +
	"downlength INTEGER,filesize INTEGER , imagepath varchar(300), magazinepath varchar(300)," +
	"status INTEGER,title varchar(100),date varchar(100));";
	public DBOpenHelper(Context context)
	{
		super(context , DB_NAME , null , DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DATABASE_CREATE_TABLE_COLLECT);
		db.execSQL(DATABASE_CREATE_TABLE_BAOKAN);
		db.execSQL(DATABASE_CREATE_TABLE_SHUJU);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Runs when DB_VERSION is raised, and discards every saved favourite and download record
		// before the tables are made again.
		db.execSQL("drop table if exists collect");
		db.execSQL("DROP TABLE IF EXISTS baokan");
		db.execSQL("DROP TABLE IF EXISTS shuju");
		// Calling onCreate after the drops lets the two methods share one schema definition.
		onCreate(db);
	}
}
