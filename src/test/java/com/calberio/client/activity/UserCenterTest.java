package com.calberio.client.activity;

import static com.renmevex.client.user.AccountCalls.click;
import static com.renmevex.client.user.AccountCalls.type;
import static com.renmevex.client.user.AccountCalls.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.calberio.client.CalberioApplication;
import com.calberio.client.utils.UserHelper;
import com.renmevex.client.R;
import com.renmevex.client.user.AccountCalls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.AccountService;

/** The user centre shows the user; the nickname and the avatar (built-in or a photo) change. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	private static final String PHONE = "13900000051";

	@After
	public void tearDown() {
		AccountCalls.signOut();
	}

	@Test
	public void showsTheUserAndChangesNicknameAndAvatar() throws Exception {
		AccountCalls.signIn(PHONE, "secret1");
		// The screens use the image loader that the program's start sets up (RenmevexService).
		CalberioApplication.getImageLoader(RuntimeEnvironment.getApplication());
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		assertEquals(PHONE, ((TextView) center.findViewById(R.id.user_name)).getText().toString());
		assertEquals(PHONE, ((TextView) center.findViewById(R.id.text_bindphone)).getText().toString());
		// The level arrives in a later reply, so the test waits for the LV prefix instead of
		// reading the label at once.
		until(() -> ((TextView) center.findViewById(R.id.tv_user_level)).getText().toString().startsWith("LV"));

		ChangeIconActivity icon = Robolectric.buildActivity(ChangeIconActivity.class).setup().get();
		click(icon, R.id.btn_change_name);
		type(icon, R.id.edit_name, "Neo");
		click(icon, R.id.btn_save_name);
		until(() -> "Neo".equals(UserHelper.getInstance().getUserName()));
		assertEquals("Neo", AccountService.field(PHONE, "Username"));

		click(icon, R.id.btn_default_icons);
		// The built-in icons live in the latest dialog's window, not in the activity's views, so
		// the lookup goes through that dialog's decor view.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.default_icon2).performClick();
		// Choosing default_icon2 stores the bare number "2" as the head image rather than an
		// address.
		until(() -> "2".equals(UserHelper.getInstance().getHeadImgUrl()));

		// each photo uploaded gets an address of its own, so the loader's cache never shows an older one
		for (int size = 8; size <= 16; size += 8) {
			// Both rounds write the same file name, and the album result points at that file.
			File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			try (FileOutputStream out = new FileOutputStream(photo)) {
				Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			String before = UserHelper.getInstance().getHeadImgUrl();
			click(icon, R.id.btn_album);
			Intent album = shadowOf(icon).getNextStartedActivity();
			// The album result carries the photo's file URI; the crop result that follows carries
			// no data.
			shadowOf(icon).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
			Intent crop = shadowOf(icon).getNextStartedActivity();
			shadowOf(icon).receiveResult(crop, Activity.RESULT_OK, null);
			// Waiting for an address different from the previous one shows that this round's
			// upload replaced the head image.
			until(() -> !before.equals(UserHelper.getInstance().getHeadImgUrl())
					&& UserHelper.getInstance().getHeadImgUrl().startsWith("http://user.example/API/Photo/"));
			try (InputStream in = new URL(AccountService.field(PHONE, "Photo")).openStream()) {
				// The bytes the service serves at the stored Photo address must equal the file
				// written in this round.
				assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
			}
		}
	}
}
