/*
 * Gives the app a phone-like contacts and call-log store. `install` registers a new
 * `PhoneProvider` under both authorities, and the add methods write through the app's
 * ContentResolver the way the system apps would. `contactLoads` and `awaitContactLoads` watch the
 * app react to contact changes, by counting broadcasts and by watching its worker threads.
 * `install` must run first in each test, because the other methods reach whatever provider is
 * registered.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ContentProviderController;
import standin.provider.PhoneProvider;

/** The phone's contacts and call log for tests: the stand-in provider, and entries added the way a phone adds them. */
public final class Phone {

	/**
	 * The current test's provider, kept so the next `install` can shut it down.
	 */
	private static ContentProviderController<PhoneProvider> last;

	private Phone() {
	}

	/** Registers a fresh, empty stand-in for "com.android.contacts" and "call_log". Call once per test, before the app reads them. */
	public static void install() {
		if (last != null) {
			last.shutdown(); // closes the previous test's database
		}
		ProviderInfo info = new ProviderInfo();
		// Joining both authorities with ';' registers one provider instance for contacts and the
		// call log alike.
		info.authority = PhoneProvider.CONTACTS_AUTHORITY + ";" + PhoneProvider.CALL_LOG_AUTHORITY;
		last = Robolectric.buildContentProvider(PhoneProvider.class).create(info);
	}

	/** How often the app has re-read the contacts so far (a "refreshcontacts" broadcast each). */
	public static int contactLoads() {
		while (true) {
			try {
				// The broadcast list can be appended to by other threads while the stream reads
				// it, so a ConcurrentModificationException just starts another pass until one
				// completes.
				return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
						.filter(i -> "refreshcontacts".equals(i.getAction())).count();
			} catch (ConcurrentModificationException e) {
				// a re-read thread is broadcasting right now: read the list again
			}
		}
	}

	/** Waits until the app's contact re-read threads (one per contacts change) have ended, before the provider goes. */
	public static void awaitContactLoads() {
		// Matches threads by class name, since the app's re-read threads are nested or anonymous
		// classes of `VIVOApplication` and their names contain '$'. It polls until none is alive.
		StandIn.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.valrotec.VIVOApplication$")));
	}

	/** Adds a contact with one mobile number per given number; returns its contact id. */
	public static long addContact(String name, String... numbers) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		// Op 0 creates the raw contact with no account. The later ops point at it by
		// back-reference to op 0, so they all land on the same contact in one batch.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
		for (String number : numbers) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					.build());
		}
		try {
			// Result 0 belongs to the RawContacts insert, so the id parsed is that row's id. Any
			// batch failure becomes an AssertionError that fails the test.
			return ContentUris.parseId(resolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Adds a call-log row; type is CallLog.Calls.INCOMING_TYPE (1), OUTGOING_TYPE (2) or MISSED_TYPE (3). Like a
	 * phone, it caches the name of a contact holding that exact number (add contacts first).
	 */
	public static void addCall(String number, int type, long date, int durationSeconds) {
		ContentValues values = new ContentValues();
		// Looks for an exact number match and caches the first matching row's display name on the
		// call; with no match, CACHED_NAME stays unset.
		try (Cursor c = resolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				ContactsContract.CommonDataKinds.Phone.NUMBER + "=?", new String[] { number }, null)) {
			if (c.moveToFirst()) {
				values.put(CallLog.Calls.CACHED_NAME, c.getString(0));
			}
		}
		values.put(CallLog.Calls.NUMBER, number);
		values.put(CallLog.Calls.TYPE, type);
		values.put(CallLog.Calls.DATE, date);
		values.put(CallLog.Calls.DURATION, durationSeconds);
		// Marks the call as new, that is, not yet seen.
		values.put(CallLog.Calls.NEW, 1);
		resolver().insert(CallLog.Calls.CONTENT_URI, values);
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}
}
