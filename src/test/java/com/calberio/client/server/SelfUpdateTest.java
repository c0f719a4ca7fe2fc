/*
 * Opens the settings screen, taps update and checks that exactly one update dialog appears,
 * showing version 1.1. It then checks that no second dialog or toast follows while the main looper
 * runs for about two seconds. Pressing OK must download a file whose bytes match the store's apk
 * file. updateDialogs picks the update dialogs out of all shown dialogs by looking for the update
 * OK button.
 */
package com.calberio.client.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.calberio.client.activity.SettingActivity;
import com.calberio.client.data.center.StoreTests;
import com.calberio.client.utils.DownloadHelper;
import com.mozillaonline.providers.DownloadManager;
import com.renmevex.client.R;
import com.renmevex.client.device.DeviceTests;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The self-update from the settings: one offer of the new version, and the dialog downloads it. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void oneOfferOfTheNewVersionAndTheDialogDownloadsIt() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.setting_update_view).performClick();
		// the JSON check (GameGiftManager) and the GB2312 XML one (ApkUpdateBusiness) both offer
		// it; the first answer shows, the second adds nothing
		DeviceTests.waitFor(() -> updateDialogs().size() == 1);
		assertEquals(settings.getString(R.string.update_dialog_title) + "\t 1.1",
				((TextView) updateDialogs().get(0).findViewById(R.id.update_title_txtview)).getText().toString());
		// 100 rounds of a 20 ms sleep plus idling the main looper give the second check about 2000
		// ms to answer and post its result before the count is checked again.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, updateDialogs().size());
		// No toast is expected either, so the second answer adds neither a dialog nor a message.
		assertNull(ShadowToast.getLatestToast());

		updateDialogs().get(0).findViewById(R.id.update_ok_btn).performClick();
		String app = settings.getPackageName();
		// The download runs in the background, so its status is polled until DownloadManager
		// reports success.
		DeviceTests.waitFor(() -> DownloadHelper.getInstance().getStatus(app) == DownloadManager.STATUS_SUCCESSFUL);
		File apk = new File(DownloadHelper.getInstance().getDownloadPath(app));
		// Both files are read in full and compared as UTF-8 text; the expected file's path is
		// relative to the working directory.
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/store/files/renmevex.apk").toPath()), "UTF-8"),
				new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}

	private static List<Dialog> updateDialogs() {
		List<Dialog> dialogs = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only dialogs with the update OK button are kept, so other dialogs do not change the
			// count.
			if (dialog.findViewById(R.id.update_ok_btn) != null) {
				dialogs.add(dialog);
			}
		}
		return dialogs;
	}
}
