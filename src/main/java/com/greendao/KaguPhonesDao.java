/*
 * Maps the KaguPhones entity to the KAGU_PHONES table, which has nine TEXT columns keyed by a
 * string id, for greenDAO's AbstractDao. The Properties ordinals, the column order in createTable,
 * the bind order in bindValues and the cursor offsets in readEntity all follow one sequence. A
 * column added or moved must therefore change in all four places. Keys come from the entity
 * itself, not from SQLite's rowid.
 */
package com.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * KaguPhones 表（主键 id）
 */
public class KaguPhonesDao extends AbstractDao<KaguPhones, String> {

	public static final String TABLENAME = "KAGU_PHONES";

	/**
	 * 各列（DaoConfig 通过反射读取）
	 */
	public static class Properties {
		public final static Property Id = new Property(0, String.class, "id", true, "ID");
		public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
		public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
		public final static Property PhoneNum = new Property(3, String.class, "phoneNum", false, "PHONE_NUM");
		public final static Property PinYin = new Property(4, String.class, "pinYin", false, "PIN_YIN");
		public final static Property Sort_key = new Property(5, String.class, "sort_key", false, "SORT_KEY");
		public final static Property Area = new Property(6, String.class, "area", false, "AREA");
		public final static Property HeaderWord = new Property(7, String.class, "headerWord", false, "HEADER_WORD");
		public final static Property PhoneNumList = new Property(8, String.class, "phoneNumList", false, "PHONE_NUM_LIST");
	}

	public KaguPhonesDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "KAGU_PHONES"
		// (...), so running it against an existing table does nothing instead of failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" //
				+ "\"ID\" TEXT PRIMARY KEY NOT NULL ," //
				+ "\"DISPLAY_NAME\" TEXT," //
				+ "\"NICK_NAME\" TEXT," //
				+ "\"PHONE_NUM\" TEXT," //
				+ "\"PIN_YIN\" TEXT," //
				+ "\"SORT_KEY\" TEXT," //
				+ "\"AREA\" TEXT," //
				+ "\"HEADER_WORD\" TEXT," //
				+ "\"PHONE_NUM_LIST\" TEXT);");
	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, KaguPhones entity) {
		// Bindings are cleared first because the statement may be reused across entities; a null
		// field is then simply left unbound, so it is stored as NULL rather than keeping an
		// earlier entity's value.
		stmt.clearBindings();
		String[] values = { entity.getId(), entity.getDisplayName(), entity.getNickName(), entity.getPhoneNum(),
				entity.getPinYin(), entity.getSort_key(), entity.getArea(), entity.getHeaderWord(),
				entity.getPhoneNumList() };
		// Bind parameters are 1-based, so value i goes to placeholder i + 1: the id at index 0
		// binds to parameter 1 and phoneNumList at index 8 binds to parameter 9.
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null) {
				stmt.bindString(i + 1, values[i]);
			}
		}
	}

	@Override
	protected String readKey(Cursor cursor, int offset) {
		return cursor.isNull(offset) ? null : cursor.getString(offset);
	}

	@Override
	protected KaguPhones readEntity(Cursor cursor, int offset) {
		KaguPhones entity = new KaguPhones();
		readEntity(cursor, entity, offset);
		return entity;
	}

	@Override
	protected void readEntity(Cursor cursor, KaguPhones entity, int offset) {
		// offset is where this entity's columns start in the cursor, so with offset 0 the id is
		// column 0 and phoneNumList is column 8; a NULL column sets that field to null.
		entity.setId(readString(cursor, offset));
		entity.setDisplayName(readString(cursor, offset + 1));
		entity.setNickName(readString(cursor, offset + 2));
		entity.setPhoneNum(readString(cursor, offset + 3));
		entity.setPinYin(readString(cursor, offset + 4));
		entity.setSort_key(readString(cursor, offset + 5));
		entity.setArea(readString(cursor, offset + 6));
		entity.setHeaderWord(readString(cursor, offset + 7));
		entity.setPhoneNumList(readString(cursor, offset + 8));
	}

	private static String readString(Cursor cursor, int index) {
		return cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	protected String updateKeyAfterInsert(KaguPhones entity, long rowId) {
		// The rowid is ignored, and the key stays the id the entity already carried when it was
		// inserted.
		return entity.getId();
	}

	@Override
	protected String getKey(KaguPhones entity) {
		return entity == null ? null : entity.getId();
	}

	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

}
