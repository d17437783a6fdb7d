/*
 * Robolectric test of MediaPlayService. It registers a 3000 ms media info for the ring resource
 * with ShadowMediaPlayer, starts the service, and reads the private mPlayer field by reflection.
 * The player must be playing and looping. Destroying the service must leave the player in its END
 * state.
 */
package com.valrotec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.valsavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayServiceTest {

	@Test
	public void ringsInALoopUntilStopped() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The info is keyed by this exact resource uri, built from the package name and
		// R.raw.ring, so it applies only if the service opens the same uri.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("android.resource://" + pkg + "/" + R.raw.ring)), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ServiceController<MediaPlayService> controller = Robolectric.buildService(MediaPlayService.class, new Intent());
		// startCommand(0, 1) delivers one start with no flags and start id 1.
		MediaPlayService service = controller.create().startCommand(0, 1).get();
		MediaPlayer player = (MediaPlayer) ReflectionHelpers.getField(service, "mPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());

		controller.destroy();
		// END is the state a MediaPlayer reaches after release, so destroying the service must
		// release the player, not only stop it.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}
}
