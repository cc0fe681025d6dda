/*
 * Builds a ContentValues row for BaseDao.insert and update through chained put calls that each
 * return this, for example new DbValue().put("name", "a").put("age", 3).
 */
package cn.com.veltanix.oasis.evolution1.mobile.dao;

import android.content.ContentValues;

public class DbValue {
    /**
     * getValues hands out this same object, so later puts still change what a caller already
     * holds.
     */
    private ContentValues values;

    public DbValue() {
        this.values = new ContentValues();
    }

    public ContentValues getValues() {
        return this.values;
    }

    /**
     * A later put with the same field name replaces the earlier value.
     */
    public DbValue put(String fieldName, String value) {
        this.values.put(fieldName, value);
        return this;
    }

    public DbValue put(String fieldName, Boolean value) {
        this.values.put(fieldName, value);
        return this;
    }

    public DbValue put(String fieldName, Byte value) {
        this.values.put(fieldName, value);
        return this;
    }

    public DbValue put(String fieldName, byte[] value) {
        this.values.put(fieldName, value);
        return this;
    }

    public DbValue put(String fieldName, Double value) {
        this.values.put(fieldName, value);
        return this;
    }

    public DbValue put(String fieldName, Float value) {
        this.values.put(fieldName, value);
        return this;
    }

    public DbValue put(String fieldName, Integer value) {
        this.values.put(fieldName, value);
        return this;
    }

    public DbValue put(String fieldName, Long value) {
        this.values.put(fieldName, value);
        return this;
    }

    public DbValue put(String fieldName, Short value) {
        this.values.put(fieldName, value);
        return this;
    }

    /**
     * Copies every entry of the given set, overwriting fields already present.
     */
    public DbValue putAll(ContentValues values) {
        this.values.putAll(values);
        return this;
    }

}
