/*
 * Opens the QR scanner from the home screen's last action item and runs it on Robolectric's
 * camera. The test creates the preview surface by hand and feeds frames through the preview
 * callback. A grey frame must bring no dialog, and a frame whose luminance plane holds a
 * ZXing-made code must bring a dialog with the code's text. Its positive button copies that text
 * to the clipboard. A second test removes the camera and expects the error view.
 */
package com.calberio.client.QRCodeScan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import com.calberio.client.activity.HomeScreen;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renmevex.client.R;

/**
 * The QR scan screen, opened from the home screen, with Robolectric's camera handing it preview frames: a frame without a code
 * is passed over and the next one asked for; a frame with a code shows its text, to be copied.
 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeScanTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Camera 0 is registered and the camera permission granted before each test, so the
		// activity can open a camera; withoutACameraSaysSo clears the camera info again.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
	}

	/**
	 * Polls up to 100 times at 20 ms each, idling the main looper each time. It returns null if no
	 * dialog appeared in about 2 s.
	 */
	private static AlertDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aFrameWithACodeShowsItsText() throws Exception {
		// The home screen's action bar item, added last, opens the scanner.
		HomeScreen home = HomeScreen.open();
		ViewGroup items = (ViewGroup) home.activity.findViewById(R.id.gd_action_item_part);
		// The scanner's item is the last child of the action item row.
		items.getChildAt(items.getChildCount() - 1).performClick();
		Intent scan = shadowOf(home.activity).getNextStartedActivity();
		assertEquals(QrCodeScanActivity.class.getName(), scan.getComponent().getClassName());
		home.close();

		QrCodeScanActivity activity = Robolectric.buildActivity(QrCodeScanActivity.class, scan).setup().get();
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.qr_code_preview_view);
		// Robolectric does not create the surface itself, so each registered callback is told by
		// hand, which is what starts the activity's camera and preview.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		// The activity's camera is read by reflection from its mCamera field.
		Camera camera = ReflectionHelpers.getField(activity, "mCamera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A grey frame holds no code: nothing is shown, and the camera is asked for the next frame.
		byte[] grey = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(grey, (byte) 128);
		shadowOf(camera).invokePreviewCallback(grey);
		assertNull(waitForDialog());

		// The next frame shows a code (its luminance plane: black modules on white).
		BitMatrix code = new QRCodeWriter().encode("http://app.example/", BarcodeFormat.QR_CODE, size.height, size.height);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Only the luminance plane is written: code modules become 0, and all other
				// pixels, including every column right of the code, become 255.
				frame[y * size.width + x] = (byte) (x < code.getWidth() && code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		AlertDialog dialog = waitForDialog();
		assertNotNull(dialog);
		assertEquals("http://app.example/", shadowOf(dialog).getMessage().toString());

		// The positive button copies the decoded text, and idling the looper lets the copy finish
		// before the clipboard is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://app.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void withoutACameraSaysSo() {
		// With no camera registered, the activity shows its error view and the camera-not-found
		// text.
		ShadowCamera.clearCameraInfo();
		QrCodeScanActivity activity = Robolectric.buildActivity(QrCodeScanActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.qr_code_ll_error_info).getVisibility());
		assertEquals(activity.getString(R.string.qr_code_camera_not_found),
				((android.widget.TextView) activity.findViewById(R.id.qr_code_iv_error_info_text)).getText().toString());
	}
}
