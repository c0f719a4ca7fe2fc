/*
 * Runs a QR scan one frame at a time. The preview starts only when the camera is open and the
 * surface exists, whichever happens second. Each one-shot preview frame goes to a HandlerThread
 * that decodes it with zxing and posts success or failure to mHandler on the main thread. Either
 * result asks for one more frame, but a showing result dialog holds scanning until it is
 * dismissed. onResume builds the decode thread and opens the camera, after a permission request if
 * needed; onPause releases both.
 */
package com.calberio.client.QRCodeScan;

import java.io.IOException;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renmevex.client.R;
import com.calberio.client.QRCodeScan.decode.DecodeImageCallback;

import greendroid.app.GDActivity;

/**
 * Scans QR codes with the camera: each preview frame is decoded with zxing on a thread of its
 * own, until one holds a code. Its text is then shown, to be copied; closing it scans on.
 */
public class QrCodeScanActivity extends GDActivity implements DecodeImageCallback, SurfaceHolder.Callback,
		Camera.PreviewCallback {
	/** decodeFail type of a camera frame with no readable code in it. */
	public static final int DECODE_FROM_SCANNER = 0;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; openCamera reads it to decide whether
	 * the preview can start now.
	 */
	private boolean mHasSurface;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private View mErrorPart;
	private TextView mErrorText;
	/**
	 * While it is showing, requestFrame asks the camera for no frame.
	 */
	private AlertDialog mResultDialog;

	/** Takes the decode results back to this screen's thread. */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				decodeSucceed((Result) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				decodeFail(msg.arg1, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_activity_scan_qr_code);
		setActionBarContentView(R.layout.activity_qr_code);
		mErrorPart = findViewById(R.id.qr_code_ll_error_info);
		mErrorText = (TextView) findViewById(R.id.qr_code_iv_error_info_text);
		mHolder = ((SurfaceView) findViewById(R.id.qr_code_preview_view)).getHolder();
		mHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh thread is made on each resume, because onPause quits the previous one and a
		// finished thread cannot be started again.
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (result != null) {
						mHandler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
					} else {
						mHandler.obtainMessage(R.id.decode_failed, DECODE_FROM_SCANNER, 0,
								getString(R.string.qr_code_could_not_read_qr_code_from_scanner)).sendToTarget();
					}
				}
			}
		};
		if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			// The answer arrives in onRequestPermissionsResult, which then opens the camera.
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the camera was requested, so grantResults[0] is its answer; an empty array, given
		// when the request is interrupted, counts as a refusal.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			showError(R.string.qr_code_camera_not_open);
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared first so no further frame arrives. A decode result still in
			// flight afterwards finds mCamera null, and requestFrame asks for nothing.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Frames still queued on the decode thread are dropped.
		mDecodeThread.quit();
		super.onPause();
	}

	private void openCamera() {
		// Both onResume and onRequestPermissionsResult can reach this, and opening a camera that
		// is already held would fail.
		if (mCamera != null) {
			return;
		}
		if (Camera.getNumberOfCameras() == 0) {
			showError(R.string.qr_code_camera_not_found);
			return;
		}
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			showError(R.string.qr_code_camera_not_open);
			return;
		}
		mErrorPart.setVisibility(View.GONE);
		if (mHasSurface) {
			startPreview();
		}
	}

	private void showError(int messageResId) {
		mErrorText.setText(messageResId);
		mErrorPart.setVisibility(View.VISIBLE);
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			showError(R.string.qr_code_camera_not_open);
			return;
		}
		// Rotates only the on-screen preview for portrait; the frames given to onPreviewFrame keep
		// the sensor's orientation.
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
		requestFrame();
	}

	/** Asks the camera for its next frame, unless a result is showing. */
	private void requestFrame() {
		if (mCamera != null && (mResultDialog == null || !mResultDialog.isShowing())) {
			// One-shot: the camera delivers a single frame and then drops the callback, so at most
			// one frame is being decoded at a time.
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// arg1 and arg2 carry the preview width and height that decode needs to read the raw
		// bytes.
		mDecodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	/** The QR code in a frame (its first width x height bytes are the luminance), or null. */
	private static Result decode(byte[] frame, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// Any ReaderException, whether no code was found or its checksum or format is bad,
			// gives null.
			return null;
		}
	}

	@Override
	public void decodeSucceed(Result result) {
		final String text = result.getText();
		mResultDialog = new AlertDialog.Builder(this).setTitle(R.string.qr_code_notification).setMessage(text)
				.setPositiveButton(R.string.qr_code_text_copy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
					}
				}).setNegativeButton(R.string.qr_code_positive_button_confirm, null).create();
		mResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs for both buttons and for back, since each of them dismisses the dialog, so
				// scanning always resumes.
				requestFrame();
			}
		});
		mResultDialog.show();
	}

	/** A frame without a code: the next one is scanned. */
	@Override
	public void decodeFail(int type, String reason) {
		requestFrame();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}
}
