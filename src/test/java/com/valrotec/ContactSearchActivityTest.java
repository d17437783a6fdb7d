package com.valrotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavo.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Phone;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactSearchActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
		Phone.install();
	}

	@Test
	public void findsByNamePinyinAndAnyNumberAsTypedAndOpensTheDetail() {
		Phone.addContact("张三", "13800000001");
		Phone.addContact("Tom", "13800000002", "13800000012");
		Phone.addContact("李四", "13900000003");
		// Each added contact triggers one reload, so three additions give three reloads in all,
		// and searching before the third would query an incomplete list.
		ContactsActivityTest.reloaded(3);

		ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		EditText box = search.findViewById(R.id.ev_search);
		ListView list = search.findViewById(R.id.contactsView);
		box.setText("ZHANG");
		assertEquals(Collections.singletonList("张三"), ContactsActivityTest.names(list));
		box.setText("13800000012"); // Tom's second number
		assertEquals(Collections.singletonList("Tom"), ContactsActivityTest.names(list));
		box.setText("138");
		// The prefix 138 matches both contacts whose numbers start with it, and Tom comes before
		// the Chinese name because T sorts before Z.
		assertEquals(Arrays.asList("Tom", "张三"), ContactsActivityTest.names(list));
		box.setText("王");
		assertEquals(0, list.getAdapter().getCount());

		box.setText("Tom");
		// Rows are laid out asynchronously, so the click waits until exactly one child view
		// exists; before that, getChildAt(0) has no row to click.
		StandIn.waitFor(() -> list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		ContactDetail detail = Robolectric.buildActivity(ContactDetail.class, open).setup().get();
		ListView numbers = detail.findViewById(R.id.contact_detail_lv);
		assertEquals("Tom", ((TextView) detail.findViewById(R.id.contact_detail_dispname)).getText().toString());
		assertEquals(Arrays.asList("13800000002", "13800000012"),
				Arrays.asList(numbers.getAdapter().getItem(0), numbers.getAdapter().getItem(1)));
	}
}
