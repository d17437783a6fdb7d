/*
 * Opens msg_db through DatabaseHelper on a fresh application and checks that getCursor(4) returns
 * an empty cursor rather than null when there are no rows.
 */
package com.valrotec.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void getCursorOnAnEmptyMsgDbIsAnEmptyCursorNotNull() {
		// HelpIntro, NewFavourable, Commend and MineFragment close the cursor without a null test.
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), "msg_db", null, 1);
		Cursor cursor = helper.getCursor(4);
		assertNotNull(cursor);
		assertEquals(0, cursor.getCount());
		// The cursor and the helper are both closed, so the database is released before another
		// test opens it.
		cursor.close();
		helper.close();
	}
}
