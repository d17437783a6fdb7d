// Stand-in for the phone's contacts provider (authority "com.android.contacts") and call-log provider
// (authority "call_log"), which live on the phone, not in the app. A plain ContentProvider over an
// in-memory SQLite database, covering only the URIs, columns and operations the app uses:
//   contacts      query (_id, display_name, sort_key), delete
//   raw_contacts  insert (account_name, account_type), delete (_id, contact_id)
//   data          insert (raw_contact_id, mimetype, data1, data2), delete (_id, raw_contact_id, contact_id)
//   data/phones   query (_id, contact_id, raw_contact_id, display_name, data1 = number, data2 = type,
//                 sort_key, photo_id)
//   calls         query, insert, delete (_id, number, date, duration, type, new, name, numbertype,
//                 numberlabel)
// A contact is one raw contact (contact _id = raw contact _id); its name is the data1 of its name row and
// its sort key is that name. No photos: photo_id is always null. Like the phone's provider, a batch runs in one
// transaction and sends its change notices once, at its end.
package standin.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PhoneProvider extends ContentProvider {

	public static final String CONTACTS_AUTHORITY = "com.android.contacts";
	public static final String CALL_LOG_AUTHORITY = "call_log";

	private static final Uri CONTACTS_URI = Uri.parse("content://" + CONTACTS_AUTHORITY + "/contacts");
	private static final Uri CALLS_URI = Uri.parse("content://" + CALL_LOG_AUTHORITY + "/calls");
	private static final String NAME_TYPE = "vnd.android.cursor.item/name";
	private static final String PHONE_TYPE = "vnd.android.cursor.item/phone_v2";

	private static final int CONTACTS = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4, CALLS = 5;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CONTACTS_AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(CONTACTS_AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(CONTACTS_AUTHORITY, "data", DATA);
		MATCHER.addURI(CONTACTS_AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(CALL_LOG_AUTHORITY, "calls", CALLS);
	}

	// per match: the table written to, and the view read (and selected on) for query and delete
	private static final String[] TABLE = { null, "raw_contacts", "raw_contacts", "data", "data", "calls" };
	private static final String[] VIEW = { null, "v_contacts", "v_raw_contacts", "v_data", "v_phones", "calls" };

	private SQLiteOpenHelper helper;
	// the change notices held back by the batch running on this thread
	private final ThreadLocal<Set<Uri>> batch = new ThreadLocal<>();

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " account_name TEXT, account_type TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT)");
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
						+ " date INTEGER, duration INTEGER, type INTEGER, new INTEGER, name TEXT,"
						+ " numbertype INTEGER, numberlabel TEXT)");
				db.execSQL("CREATE VIEW v_raw_contacts AS SELECT r._id AS _id, r._id AS contact_id,"
						+ " r.account_name AS account_name, r.account_type AS account_type,"
						+ " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
						+ NAME_TYPE + "' ORDER BY n._id LIMIT 1) AS display_name FROM raw_contacts r");
				db.execSQL("CREATE VIEW v_contacts AS SELECT _id, display_name, display_name AS sort_key,"
						+ " NULL AS photo_id FROM v_raw_contacts");
				db.execSQL("CREATE VIEW v_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
						+ " r.contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
						+ " r.display_name AS display_name, r.display_name AS sort_key, NULL AS photo_id"
						+ " FROM data d JOIN v_raw_contacts r ON r._id = d.raw_contact_id");
				db.execSQL("CREATE VIEW v_phones AS SELECT * FROM v_data WHERE mimetype = '" + PHONE_TYPE + "'");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return m;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int m = match(uri);
		// Raw contacts and data cannot be queried here, while the phone's provider answers queries
		// on both.
		if (m == RAW_CONTACTS || m == DATA) {
			throw new UnsupportedOperationException("query " + uri);
		}
		Cursor c = helper.getReadableDatabase().query(VIEW[m], projection, selection, selectionArgs, null, null,
				sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		if (m == CONTACTS || m == PHONES) {
			throw new UnsupportedOperationException("insert " + uri);
		}
		long id = helper.getWritableDatabase().insertOrThrow(TABLE[m], "_id", values);
		changed(uri, m);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String ids = "_id IN (SELECT _id FROM " + VIEW[m]
				+ (selection == null || selection.isEmpty() ? "" : " WHERE " + selection) + ")";
		int count;
		db.beginTransaction();
		try {
			// Rows are removed at once here, while the phone's provider, for a caller that is not
			// a sync adapter, only marks a raw contact as deleted.
			if (TABLE[m].equals("raw_contacts")) {
				// a contact or raw contact goes with its data rows
				db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + ids + ")", selectionArgs);
			}
			count = db.delete(TABLE[m], ids, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		if (count > 0) {
			changed(uri, m);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Always throws here, while the phone's provider updates rows.
		throw new UnsupportedOperationException("update " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI here, while the phone's provider returns a MIME type for each
		// URI.
		return null;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		Set<Uri> changes = new LinkedHashSet<>();
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentProviderResult[] results;
		batch.set(changes);
		db.beginTransaction();
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			batch.remove();
		}
		for (Uri uri : changes) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return results;
	}

	@Override
	public void shutdown() {
		helper.close();
	}

	private void changed(Uri uri, int m) {
		Uri whole = m == CALLS ? CALLS_URI : CONTACTS_URI;
		Set<Uri> held = batch.get();
		if (held != null) {
			held.add(whole);
			held.add(uri);
			return;
		}
		getContext().getContentResolver().notifyChange(whole, null);
		if (!uri.equals(whole)) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}
}
