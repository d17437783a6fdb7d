/*
 * Checks the QR-code screen, which compares the URL in `Common.iQrcode` with `Common.iOldqrcode`.
 * A new URL is downloaded, saved as `iAgentId.jpg` under `iQrcodefilePath` and shown, after which
 * `iOldqrcode` takes that URL. A second screen for the same URL must show the saved file as soon
 * as it is created. A stored value that is no URL closes the screen.
 */
package com.valrotec.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valrotec.Common;
import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.server.StandInServer;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class TwoDimensionActivityTest {

	@Test
	public void downloadsCachesAndShowsTheQrCodeThenShowsTheCachedFileAtOnce() {
		StandIn.start();
		Common.iQrcode = StandInServer.base() + "/img/qrcode.png";
		Common.iOldqrcode = "";
		TwoDimensionActivity screen = Robolectric.buildActivity(TwoDimensionActivity.class, new Intent()).setup().get();
		final ImageView image = (ImageView) screen.findViewById(R.id.mImageView);
		StandIn.waitFor(() -> image.getDrawable() != null);
		File cached = new File(Common.iQrcodefilePath, Common.iAgentId + ".jpg");
		// The served image is 48 pixels wide, so decoding the saved file to that width proves the
		// download was written to disk.
		assertEquals(48, BitmapFactory.decodeFile(cached.getPath()).getWidth());
		assertEquals(Common.iQrcode, Common.iOldqrcode);

		// the same code again: the cached file, before any download could answer
		TwoDimensionActivity again = Robolectric.buildActivity(TwoDimensionActivity.class, new Intent()).create().get();
		assertNotNull(((ImageView) again.findViewById(R.id.mImageView)).getDrawable());
	}

	@Test
	public void aStoredCodeThatIsNoUrlClosesTheScreenAsAFailedDownloadDoes() {
		// Not a URL at all, so nothing can be fetched and the screen is expected to finish just as
		// it does after a failed download.
		Common.iQrcode = "qrcode.png";
		Common.iOldqrcode = "";
		TwoDimensionActivity screen = Robolectric.buildActivity(TwoDimensionActivity.class, new Intent()).setup().get();
		StandIn.waitFor(() -> screen.isFinishing());
	}
}
