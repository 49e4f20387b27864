/*
 * Opens the default camera when the preview surface appears, sends its preview frames one at a
 * time to a background QR decode, and acts on the first text decoded. The mDecoding flag is shared
 * between onPreviewFrame on the main thread and DecodeTask's onPostExecute. It is set before a
 * task starts and cleared only when a frame yields no code, so frames that arrive while a decode
 * runs are dropped. A decoded text ends the screen through onScanned, and the camera is released
 * on pause or when the surface goes.
 */
package com.norrotra.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norrotra.R;
import com.norrotra.chatuidemo.DemoModel;
import com.norrotra.main.MainActivity;

/**
 * Scans a QR code with the back camera. A student (extra "stu") opens the scanned page in MainActivity;
 * for a teacher the scanned text is the page-sync code that MainActivity.pageLoad sends.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Null until surfaceCreated opens it, and null again after releaseCamera; the null check there
	 * relies on this, so a pause followed by surface destruction releases the camera only once.
	 */
	private Camera mCamera;
	private boolean mDecoding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_main);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		findViewById(R.id.id_scanner_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() with no id opens the first back-facing camera and returns null when
			// there is none; that null then fails in setPreviewDisplay and lands in the catch, so
			// the toast covers both a missing camera and one that won't open.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The preview callback is cleared before release so that no onPreviewFrame can arrive
			// for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!mDecoding) {
			mDecoding = true;
			// The size is read for each frame so that DecodeTask treats the bytes as a full
			// width-by-height luminance plane.
			Camera.Size size = camera.getParameters().getPreviewSize();
			new DecodeTask(data, size.width, size.height).execute();
		}
	}

	private void onScanned(String text) {
		// Whether the "stu" extra is present, not its value, picks the branch.
		if (getIntent().hasExtra("stu")) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("stu", text);
			startActivity(intent);
		} else {
			new DemoModel(getApplicationContext()).setCurrentSynCode(text);
			Toast.makeText(this, "同步码已保存:" + text, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/** Decodes one NV21 preview frame off the main thread; null when it holds no QR code. */
	private class DecodeTask extends AsyncTask<Void, Void, String> {
		private final byte[] data;
		private final int width;
		private final int height;

		DecodeTask(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		protected String doInBackground(Void... args) {
			// The crop covers the whole frame (left 0, top 0, full width and height), and the
			// final false means no horizontal flip; only the leading luminance plane of the NV21
			// bytes is read.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			try {
				return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			} catch (ReaderException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String text) {
			// A miss reopens the gate so the next preview frame is tried; a hit never clears it,
			// so no second task starts before finish takes effect.
			if (text == null) {
				mDecoding = false;
			} else {
				onScanned(text);
			}
		}
	}
}
