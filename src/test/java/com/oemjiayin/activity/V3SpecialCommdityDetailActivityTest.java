/*
 * Builds the special-goods detail screen from an intent that carries only a goods id, and checks
 * the title and price texts it fills in for that goods.
 */
package com.oemjiayin.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valrotec.Common;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class V3SpecialCommdityDetailActivityTest {

	@Test
	public void featuredGoodsOfTheHomePageShowsItsDetail() {
		StandIn.start();
		Common.iMyPhoneNumber = "13900001301";
		// as HomepageFragment's featured slider opens it: the goods id only
		Intent intent = new Intent().putExtra("id", 101);
		V3SpecialCommdityDetailActivity screen = Robolectric
				.buildActivity(V3SpecialCommdityDetailActivity.class, intent).setup().get();

		final TextView title = (TextView) screen.findViewById(R.id.commdity_detail_title_tv);
		// The texts are filled in later, so the test waits until the title is non-empty before
		// comparing.
		StandIn.waitFor(() -> title.getText().length() > 0);
		assertEquals("纯棉连衣裙", title.getText().toString());
		assertEquals("天猫价：129.00",
				((TextView) screen.findViewById(R.id.commdity_detail_price_tv)).getText().toString());
	}
}
