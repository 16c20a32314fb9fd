/*
 * Opens the camera only once the permission is granted and the preview surface exists, then feeds
 * each preview frame to a ZXing reader limited to QR codes. Each frame is decoded on its own
 * worker thread, and the volatile decoding flag keeps the shared reader to one decode at a time. A
 * found text is posted to the main thread, which releases the camera and returns the text. Pause
 * or a lost surface releases the camera, and resume opens it again.
 */
package com.pelsano.activity.obsessive;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.dorroro.dialog.DialogUtil;
import com.dorroro.permissions.RxPermissions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.TopActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.Consumer;

/**
 * 扫一扫: a camera preview that reads QR codes from the preview frames (ZXing). The text found
 * goes back to the caller with result code 1 and the extra "result".
 */
public class CaptureActivity extends TopActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SurfaceHolder holder;
	private Camera camera;
	private boolean permitted;
	private boolean surfaceReady;
	/** A frame is being decoded; frames that come meanwhile are skipped. */
	private volatile boolean decoding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.head_title)).setText("扫一扫");
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the formats to QR_CODE keeps the reader from trying every other barcode format
		// on each frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
		new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean granted) throws Exception {
				if (granted) {
					permitted = true;
					startCamera();
				} else {
					DialogUtil.showPermissionDeniedDialog(CaptureActivity.this, "相机权限");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		stopCamera();
	}

	private void startCamera() {
		// Called from the permission result, onResume and surfaceCreated in whatever order they
		// come. Only the call that finds both the permission and the surface opens the camera, and
		// a camera already open is left alone rather than opened twice.
		if (!permitted || !surfaceReady || camera != null) {
			return;
		}
		try {
			// Camera.open returns null when there is no back-facing camera; a null here fails at
			// getParameters and ends in the catch below.
			camera = Camera.open();
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Turns only the shown preview to portrait; the frame bytes given to onPreviewFrame
			// keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that opened but failed later. When open itself threw, camera is
			// still null, this does nothing, and the next onResume tries again.
			stopCamera();
			showToast("相机打开失败");
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The callback is removed before release, so that no frame arrives for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// A frame that comes while a decode is running is dropped. After a successful decode the
		// flag is never cleared, so no later frame is decoded before the screen closes.
		if (decoding) {
			return;
		}
		decoding = true;
		// Read here on the callback thread so that the worker never touches the Camera, which the
		// main thread may release meanwhile.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				final String text = decode(data, size.width, size.height);
				if (text == null) {
					decoding = false;
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleDecode(text);
					}
				});
			}
		}.start();
	}

	/**
	 * Reads a QR code from one preview frame (NV21: the luminance plane comes first). Returns its
	 * text, or null when the frame holds none.
	 */
	public String decode(byte[] data, int width, int height) {
		// The crop covers the whole frame, and only its first width × height bytes, the luminance
		// plane, are read; e.g. a 1280 × 720 frame uses 921,600 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			// decodeWithState keeps the QR-only hints set in onCreate; plain decode would clear
			// them before reading.
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	/** Hands the scanned text back to the caller and closes the scanner. */
	public void handleDecode(String result) {
		stopCamera();
		// Result code 1 is not RESULT_OK, so the caller must check for 1 to read the extra.
		setResult(1, new Intent().putExtra("result", result));
		finish();
	}
}
