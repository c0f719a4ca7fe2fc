package com.calberio.client.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.WindowManager;

import com.calberio.client.CalberioApplication;
import com.calberio.client.data.center.StoreTests;
import com.calberio.client.entity.RenmeVexUpdateEntity;
import com.calberio.client.utils.DownloadHelper;
import com.calberio.client.view.UpdateAlertDialog;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's self-update, as the settings screen runs it: both checks, then the dialog's download. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
	@Rule
	public final StoreTests services = new StoreTests();

	@Test
	public void bothChecksFindTheNewVersionAndTheDialogDownloadsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		final List<RenmeVexUpdateEntity> found = new ArrayList<RenmeVexUpdateEntity>();
		GameGiftManager.getInstance().requestPackageUpdate(CalberioApplication.APK_UPDATE_MYSELF_URL,
				app.getPackageName(), "android", new GameGiftManager.PackageUpdateListener() {
					@Override
					public void onPackageUpdate(int state, RenmeVexUpdateEntity entity) {
						assertEquals(GameGiftManager.SERVER_RESPONSE_SUCCESSED, state);
						found.add(entity);
					}
				});
		DeviceTests.waitFor(() -> !found.isEmpty());
		RenmeVexUpdateEntity json = found.get(0);
		assertEquals("1.1", json.getApkVersion());
		assertTrue(ApkUpdateBusiness.shouldUpdate(app, json.getApkVersion()));

		// the GB2312 XML twin, fetched without parameters
		RenmeVexUpdateEntity xml = ApkUpdateBusiness.checkUpdate(app);
		assertNotNull(xml);
		assertEquals(json.getApkUrl(), xml.getApkUrl());
		assertEquals(json.getApkDesc(), xml.getApkDesc());

		UpdateAlertDialog dialog = new UpdateAlertDialog(app);
		dialog.setCancelable(false);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		dialog.setRenmeVexUpdateEntity(xml);
		dialog.findViewById(R.id.update_ok_btn).performClick();
		DeviceTests.waitFor(() -> DownloadHelper.getInstance().getStatus(app.getPackageName()) == DownloadManager.STATUS_SUCCESSFUL);
		File apk = new File(DownloadHelper.getInstance().getDownloadPath(app.getPackageName()));
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/store/files/renmevex.apk").toPath()), "UTF-8"),
				new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}
}
