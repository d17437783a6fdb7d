/*
 * Edits a user's profile on the profile screen: nickname, sex, birthday and avatar. It then checks
 * what the server stored and what a reopened screen shows. Helpers log a user in through Common,
 * answer the camera, gallery and crop requests by writing a JPEG to the output Uri each request
 * names, and download stored avatars to compare their bytes with Common.iHeadPath. Each step that
 * waits on the network is waited for, and the avatar download a reopened screen starts must finish
 * before a save, because that save uploads the file.
 */
package com.valrotec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valsavo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		// Marks external storage as mounted so that code checking the storage state before it
		// writes picture files sees storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// FileProvider caches its roots per JVM; each Robolectric test has a new external storage folder
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Logged in as BangDingActivity leaves it, opened as MineFragment's head opens it, the profile loaded. */
	private UserInfoActivity open(String mobile) {
		// The number, uid and saved user info are all set before the screen is built, because the
		// screen reads them as it starts.
		Common.iMyPhoneNumber = mobile;
		Common.iUID = "" + StandIn.user(mobile, "pw");
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup().get();
		// The name field fills in only when the profile reply arrives.
		StandIn.waitFor(() -> ((TextView) screen.findViewById(R.id.ed_name)).length() > 0);
		return screen;
	}

	private static JsonObject stored(String mobile) {
		return JsonParser.parseString(StandIn.get("/standin/user?mobile=" + mobile)).getAsJsonObject();
	}

	/** Answers the app's next request for a picture (camera or crop): writes one to its output, as that app does. */
	private static Uri answer(Activity screen, String outputExtra, Intent result) throws Exception {
		// The request must already be queued; a null here means the screen started no picture
		// activity.
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		Uri out = asked.intent.getParcelableExtra(outputExtra);
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff336699);
		// The file is written before the result is delivered, so the screen finds the picture when
		// it handles RESULT_OK.
		try (OutputStream o = screen.getContentResolver().openOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
		// The Uri is returned so the caller can check that the next request, the crop, is made on
		// this same file.
		return out;
	}

	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void choose(Activity screen, int row, int option) {
		// Checking the option is all that is done to choose it; no confirm button in the dialog is
		// pressed.
		screen.findViewById(row).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(option)).setChecked(true);
	}

	@Test
	public void savesNicknameSexBirthdayAndGalleryAvatarThenAReloadShowsThemAndANicknameSaveKeepsSexAndAvatar() throws Exception {
		UserInfoActivity screen = open("13900001301");
		((EditText) screen.findViewById(R.id.ed_name)).setText("小王");
		choose(screen, R.id.btn_sex, R.id.select_op2);
		screen.findViewById(R.id.btn_birthday).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((NumberPicker) wheel.findViewById(R.id.loopView_year)).setValue(1990);
		((NumberPicker) wheel.findViewById(R.id.loopView_mooth)).setValue(5);
		((NumberPicker) wheel.findViewById(R.id.loopView_day)).setValue(17);
		wheel.findViewById(R.id.tv_selectOK).performClick();
		// Option 2 on the avatar row is the gallery. The screen answers it with a pick request,
		// then asks to crop the chosen picture into an "output" Uri.
		choose(screen, R.id.btn_head, R.id.select_op2);
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		answer(screen, "output", new Intent());
		screen.findViewById(R.id.btn_save).performClick();

		// The nickname in Common changes only after the save reply, so the stored user is read
		// after that.
		StandIn.waitFor(() -> "小王".equals(Common.iNickName));
		JsonObject user = stored("13900001301");
		// The second sex option is stored as 1, and the birthday picked as 1990, 5 and 17 is
		// stored zero-padded as "1990-05-17".
		assertEquals(1, user.get("sex").getAsInt());
		assertEquals("1990-05-17", user.get("birthday").getAsString());
		String head = user.get("head").getAsString();
		// The stored avatar must be byte for byte the cropped file the screen kept at
		// Common.iHeadPath.
		assertArrayEquals(Files.readAllBytes(Paths.get(Common.iHeadPath)), download(head));

		UserInfoActivity again = open("13900001301");
		assertEquals("小王", ((TextView) again.findViewById(R.id.ed_name)).getText().toString());
		assertEquals("男", ((TextView) again.findViewById(R.id.tv_sex_desc)).getText().toString());
		assertEquals("1990-05-17", ((TextView) again.findViewById(R.id.tv_birthday_desc)).getText().toString());
		// the reopened screen downloads the avatar to Common.iHeadPath, which a save without a new picture uploads
		byte[] avatar = download(head);
		// Waiting for the full length avoids a save uploading a file that is still half
		// downloaded.
		StandIn.waitFor(() -> new File(Common.iHeadPath).length() == avatar.length);
		((EditText) again.findViewById(R.id.ed_name)).setText("老王");
		again.findViewById(R.id.btn_save).performClick();
		StandIn.waitFor(() -> "老王".equals(Common.iNickName));
		user = stored("13900001301");
		assertEquals(1, user.get("sex").getAsInt());
		// A save with only a new nickname keeps both the stored sex and the same avatar bytes.
		assertArrayEquals(avatar, download(user.get("head").getAsString()));
		assertArrayEquals(avatar, Files.readAllBytes(Paths.get(Common.iHeadPath)));
	}

	@Test
	public void aCameraPhotoIsCroppedAndUploaded() throws Exception {
		UserInfoActivity screen = open("13900001302");
		choose(screen, R.id.btn_head, R.id.select_op1);
		// Option 1 is the camera. Its request names its file in MediaStore.EXTRA_OUTPUT and gets
		// no result intent back, and the crop that follows must be asked on that photo.
		Uri photo = answer(screen, MediaStore.EXTRA_OUTPUT, null);
		assertEquals(photo, shadowOf(screen).peekNextStartedActivityForResult().intent.getData());
		answer(screen, "output", new Intent());
		screen.findViewById(R.id.btn_save).performClick();

		// the app keeps the uploaded file as its avatar once its own save answer arrives, after the stand-in stored it
		StandIn.waitFor(() -> screen.getString(R.string.save_succeed).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(Files.readAllBytes(Paths.get(Common.iHeadPath)), download(stored("13900001302").get("head").getAsString()));
	}

	@Test
	public void aCancelledCameraCanBeAskedAgainAndBackSavesTheNicknameWithTheKeptAvatarThenCloses() throws Exception {
		UserInfoActivity screen = open("13900001303");
		// The avatar this user already has is kept as a reference, to show that cancelling the
		// camera leaves it unchanged.
		byte[] avatar = download(stored("13900001303").get("head").getAsString());
		StandIn.waitFor(() -> new File(Common.iHeadPath).length() == avatar.length);
		// Running the choice twice checks that a cancelled camera does not keep the option from
		// starting the camera again.
		for (int i = 0; i < 2; i++) { // the same option twice, the camera cancelled each time
			choose(screen, R.id.btn_head, R.id.select_op1);
			IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
			assertNotNull(camera);
			shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		}
		((EditText) screen.findViewById(R.id.ed_name)).setText("小张");
		screen.findViewById(R.id.btn_back).performClick();
		// Back with an edited nickname asks whether to save, and the positive button starts the
		// save.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) // up to the button's handler, before any answer
			shadowOf(Looper.getMainLooper()).runOneTask();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The screen must stay open while the progress dialog waits for the save reply.
		assertFalse(screen.isFinishing()); // not before the save is answered

		StandIn.waitFor(() -> screen.isFinishing());
		// After the reply the progress dialog is gone, the success toast is shown and the screen
		// finishes.
		assertFalse(progress.isShowing());
		assertEquals(screen.getString(R.string.save_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals("小张", stored("13900001303").get("nickname").getAsString());
		assertArrayEquals(avatar, download(stored("13900001303").get("head").getAsString()));
	}
}
