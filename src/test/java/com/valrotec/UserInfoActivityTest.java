package com.valrotec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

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
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// FileProvider caches its roots per JVM; each Robolectric test has a new external storage folder
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Logs a new user in as BangDingActivity does and opens the profile as MineFragment's head does. */
	private UserInfoActivity open(String mobile) {
		Common.iMyPhoneNumber = mobile;
		Common.iUID = "" + StandIn.user(mobile, "pw");
		Common.iHeadPath = "";
		Common.saveUserInfo(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup().get();
	}

	private static JsonObject stored(String mobile) {
		return JsonParser.parseString(StandIn.get("/standin/user?mobile=" + mobile)).getAsJsonObject();
	}

	/** Plays the camera or crop app: writes a picture to the output the app passed. */
	private static void writePicture(Activity screen, Uri out, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (OutputStream o = screen.getContentResolver().openOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	private static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void editsNicknameSexBirthdayAndGalleryAvatarThenAReloadShowsThemAndASecondSaveKeepsSexAndAvatar() throws Exception {
		UserInfoActivity screen = open("13900001301");
		final EditText name = (EditText) screen.findViewById(R.id.ed_name);
		StandIn.waitFor(() -> name.getText().length() > 0);
		name.setText("小王");
		screen.findViewById(R.id.btn_sex).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_op2)).setChecked(true);
		screen.findViewById(R.id.btn_birthday).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((NumberPicker) wheel.findViewById(R.id.loopView_year)).setValue(1990);
		((NumberPicker) wheel.findViewById(R.id.loopView_mooth)).setValue(5);
		((NumberPicker) wheel.findViewById(R.id.loopView_day)).setValue(17);
		wheel.findViewById(R.id.tv_selectOK).performClick();
		// avatar: gallery, then the system crop writes to the app's output
		screen.findViewById(R.id.btn_head).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_op2)).setChecked(true);
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		writePicture(screen, (Uri) crop.intent.getParcelableExtra("output"), 0xff336699);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		screen.findViewById(R.id.btn_save).performClick();
		StandIn.waitFor(() -> "小王".equals(Common.iNickName));
		JsonObject user = stored("13900001301");
		assertEquals("小王", user.get("nickname").getAsString());
		assertEquals(1, user.get("sex").getAsInt());
		assertEquals("1990-05-17", user.get("birthday").getAsString());
		String head = user.get("head").getAsString();
		assertArrayEquals(Files.readAllBytes(Paths.get(Common.iHeadPath)), download(head));

		// reload: the screen shows what was saved
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, new Intent()).setup().get();
		final EditText name2 = (EditText) again.findViewById(R.id.ed_name);
		StandIn.waitFor(() -> name2.getText().toString().equals("小王"));
		assertEquals("男", ((TextView) again.findViewById(R.id.tv_sex_desc)).getText().toString());
		assertEquals("1990-05-17", ((TextView) again.findViewById(R.id.tv_birthday_desc)).getText().toString());

		// a save that changes only the nickname keeps sex 1 and sends the local avatar again
		name2.setText("老王");
		again.findViewById(R.id.btn_save).performClick();
		StandIn.waitFor(() -> "老王".equals(Common.iNickName));
		user = stored("13900001301");
		assertEquals(1, user.get("sex").getAsInt());
		assertNotEquals("", Common.iHeadPath);
		assertNotEquals(head, user.get("head").getAsString());
		assertArrayEquals(download(head), download(user.get("head").getAsString()));
	}

	@Test
	public void aCameraPhotoIsCroppedAndUploaded() throws Exception {
		UserInfoActivity screen = open("13900001302");
		final EditText name = (EditText) screen.findViewById(R.id.ed_name);
		StandIn.waitFor(() -> name.getText().length() > 0);
		screen.findViewById(R.id.btn_head).performClick();
		((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.select_op1)).setChecked(true);
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePicture(screen, photo, 0xffcc0000);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(photo, crop.intent.getData());
		writePicture(screen, (Uri) crop.intent.getParcelableExtra("output"), 0xff00cc00);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		screen.findViewById(R.id.btn_save).performClick();
		StandIn.waitFor(() -> stored("13900001302").get("head").getAsString().contains("/head/"));
		assertArrayEquals(Files.readAllBytes(Paths.get(Common.iHeadPath)),
				download(stored("13900001302").get("head").getAsString()));
	}
}
