/*
 * Holds one SQLiteDatabase in a static field shared by all instances, and each constructor call
 * replaces it with the writable database of the given helper. The static insert and update write
 * through that field, so a BaseDao must be constructed or setDb called before either is used.
 */
package cn.com.veltanix.oasis.evolution1.mobile.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 基本dao，包括提供数据库连接，数据库添加和更新的功能。
 */
public class BaseDao {
    private static final String NAME = "NAME";
    private SQLiteOpenHelper dbHelp;
    private static SQLiteDatabase db;

    public BaseDao(SQLiteOpenHelper dbHelp) {
        this.dbHelp = dbHelp;
        db = dbHelp.getWritableDatabase();
    }

    public SQLiteOpenHelper getDbHelp() {
        return dbHelp;
    }

    /**
     * Swapping the helper leaves the static database unchanged.
     */
    public void setDbHelp(SQLiteOpenHelper dbHelp) {
        this.dbHelp = dbHelp;
    }

    public static SQLiteDatabase getDb() {
        return BaseDao.db;
    }

    public static void setDb(SQLiteDatabase db) {
        BaseDao.db = db;
    }

    public static long insert(String tableName, DbValue dbValue) {
        return BaseDao.db.insert(tableName, null, dbValue.getValues());
    }

    public static void update(String tableName, DbValue dbValue, String where) {
        // The empty argument array means where must contain no ? placeholders.
        BaseDao.db.update(tableName, dbValue.getValues(), where, new String[] {});
    }
}
