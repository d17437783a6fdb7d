package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.greendao.KaguPhones;
import com.valrotec.contacts.MyLetterListView;
import com.valrotec.fragment.ContactsFragment;
import com.valsavo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
	}

	/**
	 * Reads every adapter item, not just the laid-out rows, so entries scrolled off screen count
	 * too; each item must be a KaguPhones or the cast fails.
	 */
	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((KaguPhones) list.getAdapter().getItem(i)).getDisplayName());
		return names;
	}

	/** Waits until the app has reloaded its contacts n times in all (a "refreshcontacts" broadcast each). */
	public static void reloaded(int n) {
		StandIn.waitFor(() -> Phone.contactLoads() == n);
	}

	/** Opens the detail of a contact the way its row on the * key's list does. */
	static ContactDetail openFromList(String name) {
		return detailFromList(name).get();
	}

	/**
	 * Returns the controller rather than the activity, so a caller can still drive ContactDetail's
	 * lifecycle, for example to recreate or destroy it.
	 */
	static ActivityController<ContactDetail> detailFromList(String name) {
		ContactsActivity screen = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.contactsView);
		StandIn.waitFor(() -> list.getChildCount() > 0);
		int row = names(list).indexOf(name);
		list.performItemClick(list.getChildAt(row), row, row);
		return Robolectric.buildActivity(ContactDetail.class, shadowOf(screen).getNextStartedActivity()).setup();
	}

	@Test
	public void starKeyListReloadsByPinyinWhenTheContactsChange() {
		// the dial pad's * starts it with a plain intent; on a first start the app holds no contacts yet
		ContactsActivity screen = Robolectric.buildActivity(ContactsActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.contactsView);
		assertNull(list.getAdapter());

		Phone.addContact("张三", "13800000001");
		Phone.addContact("Tom", "13800000002");
		// The adapter is null until contacts exist, so the wait checks for null before it counts.
		StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		Phone.addContact("李四", "13900000003");
		reloaded(3);

		// The expected order follows the first pinyin letter: L, T, Z.
		assertEquals(Arrays.asList("李四", "Tom", "张三"), names(list));
		assertEquals(View.GONE, screen.findViewById(R.id.contacts_progressbar).getVisibility());
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(View.VISIBLE, row.findViewById(R.id.linearLayout8).getVisibility());
			// Every row shows its own header here because the three first letters differ; LTZ
			// holds them in row order.
			assertEquals("LTZ".substring(i, i + 1), ((TextView) row.findViewById(R.id.tv_letters)).getText().toString());
		}

		screen.findViewById(R.id.btn_add_contact).performClick();
		Intent insert = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
	}

	@Test
	public void contactsStartingWithTheSameSymbolCompareEqualInEachContactOrder() {
		// Each name starts with a symbol and differs only in the next character, so an order that
		// compared past the first character would return a nonzero result.
		KaguPhones a = new KaguPhones("#1", "1", "1", "", "#1"), b = new KaguPhones("#2", "2", "2", "", "#2");
		KaguPhones c = new KaguPhones("@1", "3", "3", "", "@1"), d = new KaguPhones("@2", "4", "4", "", "@2");
		VIVOApplication app = (VIVOApplication) RuntimeEnvironment.getApplication();
		for (Comparator<KaguPhones> order : Arrays.<Comparator<KaguPhones>>asList(new ContactsActivity().new PinyinComparator(),
				new ContactsFragment(), app.new PinyinComparator()))
			assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(order.compare(a, b), order.compare(b, a), order.compare(c, d), order.compare(d, c)));
	}

	@Test
	public void aLetterBarMadeInCodeDraws() {
		// A 40 by 540 bitmap gives the bar a real surface, and the test passes as long as neither
		// draw throws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 540, Bitmap.Config.ARGB_8888));
		new MyLetterListView(RuntimeEnvironment.getApplication()).draw(canvas);
		new MyLetterListView(RuntimeEnvironment.getApplication(), null, 0).draw(canvas);
	}
}
