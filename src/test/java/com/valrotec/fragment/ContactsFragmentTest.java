/*
 * Runs the dashboard's contacts tab against contacts added through Phone. setUp builds
 * DashBoardActivityNew and selects the contacts tab. add inserts the contacts and waits until the
 * tab's list has reloaded them. The first test checks pinyin order, the letter bar jump, the
 * numbers on the detail screen and the add button's insert intent. The second test checks that
 * opening a contact from search does not change which contact the tab's detail shows afterwards.
 * The list always holds one row more than the added contacts: the dashboard's own line contact.
 */
package com.valrotec.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrotec.Common;
import com.valrotec.ContactDetail;
import com.valrotec.ContactSearchActivity;
import com.valrotec.ContactsActivityTest;
import com.valrotec.activity.DashBoardActivityNew;
import com.valsavo.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

	private DashBoardActivityNew dash;
	private ListView list;

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
		Common.iMyPhoneNumber = "";
		dash = Robolectric.buildActivity(DashBoardActivityNew.class).setup().get();
		dash.findViewById(R.id.main_tab_txl).performClick();
		list = dash.findViewById(R.id.contactsView);
	}

	/** Adds the contacts and waits for the tab's list to hold them and the dashboard's own line contact. */
	private void add(String... names) {
		// Each number is "1380000100" followed by the index, so the name at index 2 gets
		// 13800001002; this scheme only holds for fewer than ten names.
		for (int i = 0; i < names.length; i++)
			Phone.addContact(names[i], "1380000100" + i);
		// Both waits expect the added count plus one for the line contact. With six names, the
		// list must reach 7 rows.
		ContactsActivityTest.reloaded(names.length + 1);
		StandIn.waitFor(() -> list.getAdapter().getCount() == names.length + 1);
	}

	private String name(int child) {
		return ((TextView) list.getChildAt(child).findViewById(R.id.tv_name)).getText().toString();
	}

	private ContactDetail openChild(int child) {
		// getChildAt indexes only the rows on screen, so the adapter position is the first visible
		// position plus the child index. After the jump to L, child 0 is position 2.
		int position = list.getFirstVisiblePosition() + child;
		list.performItemClick(list.getChildAt(child), position, position);
		return Robolectric.buildActivity(ContactDetail.class, shadowOf(dash).getNextStartedActivity()).setup().get();
	}

	@Test
	public void tabListsByPinyinLetterBarJumpsRowOpensDetailAddOpensInsert() {
		add("张三", "Tom", "李四", "Alice", "Bob", "王五");
		// the dashboard's own line contact (专线) sorts among the Z names
		assertEquals(Arrays.asList("Alice", "Bob", "李四", "Tom", "王五"), ContactsActivityTest.names(list).subList(0, 5));

		View bar = dash.findViewById(R.id.MyLetterListView01);
		long now = SystemClock.uptimeMillis();
		// The touch y is the centre of the twelfth of 27 equal slots on the bar (11.5 / 27 of its
		// height), which is the slot for "L".
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 11.5f / 27, 0)); // "L"
		// Alice and Bob sort ahead of 李四, so jumping to L brings position 2 to the top.
		StandIn.waitFor(() -> list.getFirstVisiblePosition() == 2);
		assertEquals("李四", name(0));
		// The first row under a letter shows the letter header (linearLayout8) with that letter.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.linearLayout8).getVisibility());
		assertEquals("L", ((TextView) list.getChildAt(0).findViewById(R.id.tv_letters)).getText().toString());

		ContactDetail detail = openChild(0);
		ListView numbers = detail.findViewById(R.id.contact_detail_lv);
		assertEquals(1, numbers.getAdapter().getCount());
		// 李四 was added at index 2, so its only number is 13800001002.
		assertEquals("13800001002", numbers.getAdapter().getItem(0));

		dash.findViewById(R.id.btn_add_contact).performClick();
		Intent insert = shadowOf(dash).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
	}

	@Test
	public void detailFromTheTabShowsItsOwnContactAfterASearchedOne() {
		add("Tom", "Alice");
		dash.findViewById(R.id.btn_contact_search).performClick();
		ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class,
				shadowOf(dash).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.ev_search)).setText("Tom");
		ListView found = search.findViewById(R.id.contactsView);
		StandIn.waitFor(() -> found.getChildCount() == 1);
		found.performItemClick(found.getChildAt(0), 0, 0);
		// The detail opened from search is only set up and never read; what matters is what it
		// leaves behind for the tab.
		Robolectric.buildActivity(ContactDetail.class, shadowOf(search).getNextStartedActivity()).setup();

		// Alice sorts before Tom, so she is child 0; she was added at index 1, so her number must
		// be 13800001001 and not Tom's.
		assertEquals("Alice", name(0));
		ListView numbers = openChild(0).findViewById(R.id.contact_detail_lv);
		assertEquals(1, numbers.getAdapter().getCount());
		assertEquals("13800001001", numbers.getAdapter().getItem(0));
	}
}
