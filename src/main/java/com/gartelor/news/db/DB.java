/*
 * Wraps DBOpenHelper in a process-wide singleton and offers one method per SQL query or statement
 * on three tables: collect, baokan and shuju. Each data method gets a database from the helper,
 * runs its single query or statement, and closes the helper in a finally block, so no handle stays
 * open between calls and exceptions still reach the caller. Inserts into baokan and shuju write
 * the same nine columns, and reads map them into LocalMagazineBean with every value taken as a
 * String. Most writes to those two tables run inside a transaction, and every update finds its
 * rows by downpath.
 */
package com.gartelor.news.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartelor.news.data.Collect;
import com.gartelor.news.data.LocalMagazineBean;

import java.util.ArrayList;
import java.util.LinkedList;

public class DB {

	private Context cxt;
	private DBOpenHelper helper;
	private static DB instance;
	private static Object mLock = new Object();

	private DB(Context cxt) {
		this.cxt = cxt;
		this.helper = new DBOpenHelper(this.cxt);
	}

	public static DB getInstance(Context cxt) {
		// Returns the cached instance, so only the first creation uses a context and the argument
		// on later calls is ignored.
		if (instance != null) {
			return instance;
		} else {
			synchronized (mLock) {
				instance = new DB(cxt);
			}
			return instance;
		}
	}

	// 收藏
	public boolean insert(Collect bean) {
		// Returns true only when the insert finishes; an SQL error reaches the caller after the
		// helper is closed. The column spelled catetory_id must match the table definition
		// exactly.
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL(
					"INSERT INTO collect(catetory_id,content_id,title,info,image_url)" +
					"VALUES(?,?,?,?,?)",
					new Object[] {
							bean.getCategory_id(),
							bean.getContent_id(),
							bean.getTitle(), 
							bean.getInfo(),
							bean.getImg_url()});
			return true;
		}
		// 関閉 Database
		finally {
			helper.close();
		}
	}

	/**
	 * Counts collect rows, with the same result as countCollect, and returns 0 if the cursor has
	 * no first row.
	 */
	public int count() {
		Cursor c = null;
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			c = db.rawQuery("select count(*) from collect", null);
			if (c.moveToFirst())
				return c.getInt(0);
			else
				return 0;
		}
		// 関閉 Cursor
		finally {
			if (c != null) {
				c.close();
			}
			helper.close();
		}
	}

	/**
	 * True when at least one collect row has this content_id; the id is passed as a bound
	 * parameter rather than concatenated into the SQL.
	 */
	public boolean check(String content_id) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();
			c = db.rawQuery("select * from collect where content_id = ?",
					new String[] { content_id });
			if (c.moveToFirst()) {
				return true;
			}
			return false;
		} finally {
			// 関閉 Database，Cursor
			if (c != null) {
				c.close();
			}
			helper.close();
		}
	}

	/**
	 * Removes every collect row whose content_id equals that of the given Collect; no matching row
	 * is not an error.
	 */
	public void delCollect(Collect collect) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// 刪除指定記錄
			db.execSQL("delete from collect where content_id = ?", new Object[] { collect.getContent_id() });
		} finally {
			// 関閉 Database
			helper.close();
		}
	}

	/**
	 * Runs the same count as count(), so either can be used.
	 */
	public int countCollect() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from collect ", null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
			return 0;
		} finally {
			// 関閉 Cursor，Database
			if (cursor != null) {
				cursor.close();
			}
			helper.close();
		}
	}

	/**
	 * Builds a new list in cursor order, highest _id first, reading each column by name;
	 * getColumnIndexOrThrow throws IllegalArgumentException if a column is missing. An empty table
	 * yields an empty list, not null.
	 */
	public LinkedList<Collect> fetchAll() {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			LinkedList<Collect> forms = new LinkedList<Collect>();
			db = helper.getReadableDatabase();
			// 設置排序方式為按照記錄_id整型排序
			c = db.rawQuery("select * from collect order by _id desc", null);
			while (c.moveToNext()) {
				Collect collect = new Collect();
				collect.setCategory_id(c.getInt(c.getColumnIndexOrThrow("catetory_id")));
				collect.setContent_id(c.getInt(c.getColumnIndexOrThrow("content_id")));
				collect.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
				collect.setInfo(c.getString(c.getColumnIndexOrThrow("info")));
				collect.setImg_url(c.getString(c.getColumnIndexOrThrow("image_url")));
				forms.add(collect);
			}
			return forms;
		} finally {
			// 關閉 Database，Cursor
			if (c != null) {
				c.close();
			}
			helper.close();
		}
	}

	// -----------------------------------------------------------------------------------------------------------------

	/**
	 * Description
	 * save bookshelf by Baokan
	 * */
	public void saveBookshelf(int threadId, String downpath, int downlength,
			int filesize, String imagepath, String magazinepath, int status,
			String title, String date) {
		// Inserts one baokan row inside a transaction. setTransactionSuccessful marks it for
		// commit, and if execSQL throws first, endTransaction rolls the insert back.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("insert into baokan"
					+ "(threadid,downpath,downlength,filesize,imagepath,magazinepath,status,title,date)"
					+ " values(?,?,?,?,?,?,?,?,?)", new Object[] { threadId,
					downpath, downlength, filesize, imagepath, magazinepath,
					status, title, date });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}

	/**
	 * Trims baokan to the newest min(MaxBookshelf, count) rows by date and deletes the rest. For
	 * example, MaxBookshelf 10 and count 15 keep the 10 latest dates and delete 5 rows, while
	 * count 3 keeps 3. The limit is an int joined into the SQL text, and dates are compared as
	 * stored, so text dates sort lexically.
	 */
	public void saveBookshelf(int MaxBookshelf, int count) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql = "delete from baokan where id not in (select id from baokan order by date desc limit "
					+ (MaxBookshelf <= count ? MaxBookshelf : count) + ")";
			db.execSQL(sql);
		} finally {
			Log.i("aaaa", "del succ");
			db.close();
			helper.close();
		}
	}

	/**
	 * @description:save latest bookshelf
	 * */
	public ArrayList<LocalMagazineBean> saveLocalBookshelf(int MaxBookshelf,
			int count) {
		// Only reads, despite its name. It returns the baokan rows outside the newest
		// min(MaxBookshelf, count) by date, which are the rows the two-int saveBookshelf deletes
		// for the same arguments, so calling this first lists what that trim will remove. For
		// example, 10 and 15 return the 5 oldest rows; the order of the result is not defined.
		ArrayList<LocalMagazineBean> mBeanList = new ArrayList<LocalMagazineBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from baokan where id not in (select id from baokan order by date desc limit ?)";
			cursor = db.rawQuery(sql, new String[] { String
					.valueOf(MaxBookshelf < count ? MaxBookshelf : count) });
			while (cursor.moveToNext()) {
				LocalMagazineBean mBean = new LocalMagazineBean();
				mBean.setThreadId(cursor.getString(cursor
						.getColumnIndex("threadid")));
				mBean.setDownpath(cursor.getString(cursor
						.getColumnIndex("downpath")));
				mBean.setDownlength(cursor.getString(cursor
						.getColumnIndex("downlength")));
				// A row whose filesize is null or non-numeric makes setFilesize throw
				// NumberFormatException, which aborts the whole read after the finally block
				// closes everything.
				mBean.setFilesize(cursor.getString(cursor
						.getColumnIndex("filesize")));
				mBean.setImagepath(cursor.getString(cursor
						.getColumnIndex("imagepath")));
				mBean.setMagazinepath(cursor.getString(cursor
						.getColumnIndex("magazinepath")));
				mBean.setStatus(cursor.getString(cursor
						.getColumnIndex("status")));
				mBean.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				mBean.setDate(cursor.getString(cursor
						.getColumnIndex("date")));
				mBeanList.add(mBean);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
			helper.close();
		}
		return mBeanList;
	}

	/**
	 * Description:get local bookshelf
	 * 
	 * @return ArrayList<LocalMagazineBean>
	 * */
	public ArrayList<LocalMagazineBean> getBookshelfData() {
		// Reads every baokan row with no ORDER BY and maps columns by position. Indices 0 to 8
		// follow the select list, so the list and the getString indices must change together.
		ArrayList<LocalMagazineBean> mBeanList = new ArrayList<LocalMagazineBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db
					.rawQuery(
							"select threadid, downpath,downlength,filesize,imagepath, magazinepath,status,title,date from baokan ",
							null);
			while (cursor.moveToNext()) {
				LocalMagazineBean mBean = new LocalMagazineBean();
				mBean.setThreadId(cursor.getString(0));
				mBean.setDownpath(cursor.getString(1));
				mBean.setDownlength(cursor.getString(2));
				mBean.setFilesize(cursor.getString(3));
				mBean.setImagepath(cursor.getString(4));
				mBean.setMagazinepath(cursor.getString(5));
				mBean.setStatus(cursor.getString(6));
				mBean.setTitle(cursor.getString(7));
				mBean.setDate(cursor.getString(8));
				mBeanList.add(mBean);
			}
		} finally {
			cursor.close();
			db.close();
			helper.close();
		}
		return mBeanList;
	}

	/**
	 * @description:get bookshelf data count
	 * @return int
	 * */
	public int CountBookshelfData() {
		// Unlike the collect counters, this also closes the SQLiteDatabase, checking each handle
		// for null in case opening failed.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from baokan ", null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			// 関閉 Cursor，Database
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			helper.close();
		}
	}

	/**
	 * @description:get latest data count
	 * @return int
	 * */
	public int CountDataCount() {
		// Same count as CountBookshelfData, but over the shuju table.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from shuju ", null);
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			} else {
				return 0;
			}
		} finally {
			// 関閉 Cursor，Database
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			helper.close();
		}
	}

	/**
	 * Description:get local bookshelf item by magazinepath
	 * 
	 * @param magazinepath
	 * @return LocalMagazineBean
	 * */
	public LocalMagazineBean getBookshelfDataByMagazinepath(String magazinepath) {
		// Returns null when nothing matches, and otherwise only the first match. threadid is not
		// selected, so the bean's threadId stays null and every index is one lower than in
		// getBookshelfData.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		LocalMagazineBean mBean = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "select downpath,downlength,filesize,imagepath, magazinepath,status,title,date from baokan where magazinepath=?";
			cursor = db.rawQuery(sql, new String[] { magazinepath });
			if (cursor.moveToFirst()) {
				mBean = new LocalMagazineBean();
				mBean.setDownpath(cursor.getString(0));
				mBean.setDownlength(cursor.getString(1));
				mBean.setFilesize(cursor.getString(2));
				mBean.setImagepath(cursor.getString(3));
				mBean.setMagazinepath(cursor.getString(4));
				mBean.setStatus(cursor.getString(5));
				mBean.setTitle(cursor.getString(6));
				mBean.setDate(cursor.getString(7));
			}
		} finally {
			cursor.close();
			db.close();
			helper.close();
		}
		return mBean;
	}

	/**
	 * Description:get local bookshelf item by downpath
	 * 
	 * @param downpath
	 * @return LocalMagazineBean
	 * */
	public LocalMagazineBean getBookshelfDataByDownPath(String downpath) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Starts with an empty bean, so no match returns a bean with all fields null rather than
		// null itself. If several rows share the downpath, the loop overwrites the fields and the
		// last row wins; threadid is not selected here.
		LocalMagazineBean mBean = new LocalMagazineBean();
		try {
			db = helper.getReadableDatabase();
			String sql = "select downpath,downlength,filesize,imagepath, magazinepath,status,title,date from baokan where downpath=?";
			cursor = db.rawQuery(sql, new String[] { downpath });
			while (cursor.moveToNext()) {
				mBean.setDownpath(cursor.getString(0));
				mBean.setDownlength(cursor.getString(1));
				mBean.setFilesize(cursor.getString(2));
				mBean.setImagepath(cursor.getString(3));
				mBean.setMagazinepath(cursor.getString(4));
				mBean.setStatus(cursor.getString(5));
				mBean.setTitle(cursor.getString(6));
				mBean.setDate(cursor.getString(7));
			}
			return mBean;
		} finally {
			cursor.close();
			db.close();
			helper.close();
		}
	}

	/**
	 * Description:update downlength by downpath
	 * */
	public void updateDataDownLength(String downPath, int downLength,
			int fileSize) {
		// Works on shuju, not baokan: every shuju row with this downpath gets the new downlength
		// and filesize, and no matching row leaves the table unchanged.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("update shuju set downlength=?, filesize=? where downpath=?",
					new Object[] { downLength, fileSize, downPath });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}

	/**
	 * Description:update downlength by downpath
	 * */
	public void updateDownLength(String downPath, int downLength, int fileSize) {
		// The baokan counterpart of updateDataDownLength, writing both progress columns in one
		// statement.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL(
					"update baokan set downlength=?, filesize=? where downpath=?",
					new Object[] { downLength, fileSize, downPath });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}

	/**
	 * @description:update status by downpath
	 * */
	public void updateStatus(int status, int downLength, String downPath) {
		// Writes status and downlength in a single UPDATE, so both change together for every row
		// with this downpath.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL(
					"update baokan set status=?, downlength=? where downpath=?",
					new Object[] { status, downLength, downPath });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}

	/**
	 * @description:update status by downpath
	 * */
	public void updateStatus(int status, String downPath) {
		// Changes only status and leaves downlength as stored; the shuju version is
		// updateDataStatus.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("update baokan set status=? where downpath=?",
					new Object[] { status, downPath });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}
	
	
	/**
	 * @description:update status by downpath
	 * */
	public void updateDataStatus(int status, String downPath) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("update shuju set status=? where downpath=?",
					new Object[] { status, downPath });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}
	

	/**
	 * @description:updata thread ID
	 * */
	public void updateThreadId(String threadId, String downPath) {
		// threadId is bound as a String here, while saveBookshelf and updateImagePath bind an int
		// into the same column.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("update baokan set threadid=? where downpath=?",
					new Object[] { threadId, downPath });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}

	/**
	 * @description:update image path
	 * */
	public void updateImagePath(String imagepath, String magazinepath,
			int threadId, String download) {
		// The parameter named download holds the downpath that selects rows; imagepath,
		// magazinepath and threadid are replaced together.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL(
					"update baokan set imagepath=?,magazinepath=?,threadid=? where downpath=?",
					new Object[] { imagepath, magazinepath, threadId, download });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}

	/**
	 * @description:delete download bookshelf item by downpath
	 * @param:path
	 * */
	public void delete(String path) {
		// Deletes every baokan row with this downpath; shuju rows with the same path stay, and
		// delDownloadPdfByDown removes those.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// 刪除指定記錄
			db.execSQL("delete from baokan where downpath=?",
					new Object[] { path });
		} finally {
			// 関閉 Database
			db.close();
			helper.close();
		}
	}

	/**
	 * @description:delete bookshelf table
	 * */
	public void deleteBaoKan() {
		// Removes all rows but keeps the table, so later inserts work unchanged.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// delete bookshelf table
			db.execSQL("delete from baokan ");
		} finally {
			// 関閉 Database
			db.close();
			helper.close();
		}
	}
	
	
	/**
	 * @description:delete shuju table
	 * */
	public void deleteShuJu() {
		// Same as deleteBaoKan but for shuju; the two tables are cleared independently.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// delete shuju table
			db.execSQL("delete from shuju ");
		} finally {
			// 関閉 Database
			db.close();
			helper.close();
		}
	}

	/**
	 * @description:check the down load item
	 * @param: downpath
	 * @return boolean
	 * */
	public boolean isDownload(String downpath) {
		// Looks in shuju, not baokan: true when at least one shuju row has this downpath.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("select * from shuju where downpath=?",
					new String[] { downpath });
			if (c.moveToFirst()) {
				return true;
			}
			return false;
		} finally {
			// 関閉 Database，Cursor
			if (c != null) {
				c.close();
			}
			db.close();
			helper.close();
		}
	}

	/**
	 * @description:delete pdf download item by downpath
	 * @param:downpath
	 * */
	public boolean delDownloadPdfByDown(String downpath) {
		// Returns true whenever the statement runs without throwing, including when no row
		// matched, so the result does not show whether anything was deleted.
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("delete from shuju where downpath=?",
					new Object[] { downpath });
			return true;
		} finally {
			// 関閉 Database
			db.close();
			helper.close();
		}
	}

	/**
	 * @Description:save shuju article
	 * @return :void
	 * */
	public void saveData(int threadid, String downpath, int downlength,
			int filesize, String imagepath, String magazinepath, int status,
			String title, String date) {
		// The shuju counterpart of the first saveBookshelf, with the same nine columns and the
		// same commit-or-rollback transaction.
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 开始事务
		try {
			db.execSQL("insert into shuju"
					+ "(threadid,downpath,downlength,filesize,imagepath,magazinepath,status,title,date)"
					+ " values(?,?,?,?,?,?,?,?,?)", new Object[] { threadid,
					downpath, downlength, filesize, imagepath, magazinepath,
					status, title, date });
			db.setTransactionSuccessful(); // 设置事务成功
		} finally {
			db.endTransaction(); // 结束事务
			db.close();
			helper.close();
		}
	}

	/**
	 * Description:get local latest article item
	 * 
	 * @return ArrayList<LocalMagazineBean>
	 * */
	public ArrayList<LocalMagazineBean> getDataList() {
		// Reads every shuju row in the same positional layout as getBookshelfData; an empty table
		// gives an empty list.
		ArrayList<LocalMagazineBean> mBeanList = new ArrayList<LocalMagazineBean>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db
					.rawQuery(
							"select threadid, downpath,downlength,filesize,imagepath, magazinepath,status,title,date from shuju ",
							null);
			while (cursor.moveToNext()) {
				LocalMagazineBean mBean = new LocalMagazineBean();
				mBean.setThreadId(cursor.getString(0));
				mBean.setDownpath(cursor.getString(1));
				mBean.setDownlength(cursor.getString(2));
				mBean.setFilesize(cursor.getString(3));
				mBean.setImagepath(cursor.getString(4));
				mBean.setMagazinepath(cursor.getString(5));
				mBean.setStatus(cursor.getString(6));
				mBean.setTitle(cursor.getString(7));
				mBean.setDate(cursor.getString(8));
				mBeanList.add(mBean);
			}
		} finally {
			cursor.close();
			db.close();
			helper.close();
		}
		return mBeanList;
	}

	/**
	 * Description:get local article by title
	 * 
	 * @param title
	 * @return LocalMagazineBean
	 * */
	public LocalMagazineBean getDataByTitle(String title) {
		// title is the lookup key but is not selected, so the bean's title stays null and the
		// indices shift, putting status at 6 and date at 7. Returns null when no row matches,
		// otherwise the first match.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		LocalMagazineBean mBean = null;
		try {
			db = helper.getReadableDatabase();
			String sql = "select threadid, downpath,downlength,filesize,imagepath, magazinepath,status,date from shuju where title=? ";
			cursor = db.rawQuery(sql, new String[] { title });
			if (cursor.moveToFirst()) {
				mBean = new LocalMagazineBean();
				mBean.setThreadId(cursor.getString(0));
				mBean.setDownpath(cursor.getString(1));
				mBean.setDownlength(cursor.getString(2));
				mBean.setFilesize(cursor.getString(3));
				mBean.setImagepath(cursor.getString(4));
				mBean.setMagazinepath(cursor.getString(5));
				mBean.setStatus(cursor.getString(6));
				mBean.setDate(cursor.getString(7));
			}
		} finally {
			cursor.close();
			db.close();
			helper.close();
		}
		return mBean;
	}

}
