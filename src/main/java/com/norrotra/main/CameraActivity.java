/*
 * Shows a camera preview, starting on the front camera, and on the capture button takes a JPEG.
 * UploadTask posts that JPEG to the server's /face/up with the user id and ids taken from the
 * launching intent's extras. The surface callbacks and onPause open and release the single
 * mCamera, and the switch button flips mFacing and reopens. When the server's JSON field vl is
 * "succ", route() builds a MainActivity intent and this screen finishes. Otherwise a toast asks
 * for another photo and the preview restarts.
 */
package com.norrotra.main;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.norrotra.R;
import com.norrotra.chatuidemo.DemoModel;

/**
 * Takes a face photo, sends it to the classroom server and, once the server takes it,
 * brings MainActivity back on the page that the bridge call's extras ask for.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
		Camera.PictureCallback {
	private SurfaceHolder mHolder;
	private Camera mCamera;
	/**
	 * openCamera looks for the first camera facing this way.
	 */
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		mHolder = ((SurfaceView) findViewById(R.id.id_area_sv)).getHolder();
		mHolder.addCallback(this);
		findViewById(R.id.id_capture_btn).setOnClickListener(this);
		findViewById(R.id.id_switch_camera_btn).setOnClickListener(this);
		findViewById(R.id.id_camera_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_capture_btn) {
			if (mCamera != null) {
				// takePicture stops the preview and only the JPEG callback is given; a failed
				// upload restarts the preview in onPostExecute.
				mCamera.takePicture(null, null, this);
			}
		} else if (id == R.id.id_switch_camera_btn) {
			mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			// The current camera is released before the other one is opened.
			releaseCamera();
			openCamera();
		} else if (id == R.id.id_camera_exit) {
			finish();
		}
	}

	private void openCamera() {
		// If no camera faces mFacing, id 0 is opened. With a back camera at 0 and a front camera
		// at 1, the loop first picks 1, and picks 0 after a switch.
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == mFacing) {
				cameraId = i;
				break;
			}
		}
		try {
			mCamera = Camera.open(cameraId);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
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

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		new UploadTask(data).execute();
	}

	/** The first of these extras that the bridge call passed, or "". */
	private String extra(String... names) {
		for (String name : names) {
			if (getIntent().getStringExtra(name) != null) {
				return getIntent().getStringExtra(name);
			}
		}
		return "";
	}

	/** MainActivity with the route that this screen's extras ask for. */
	private Intent route() {
		Intent in = getIntent();
		Intent back = new Intent(this, MainActivity.class);
		back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Only the first extra present in this chain is carried back. With none of the four, the
		// class id goes under "zhktfaceauth", and it is null when that extra is absent too.
		if (in.hasExtra("zhktAndroidQaid")) {
			back.putExtra("scanone", in.getStringExtra("zhktAndroidQaid"));
		} else if (in.hasExtra("zhktAndroidQaidLoc")) {
			back.putExtra("scanloc", in.getStringExtra("zhktAndroidQaidLoc"));
		} else if (in.hasExtra("zhktAndroidQaidLocNg")) {
			back.putExtra("scanlocNg", in.getStringExtra("zhktAndroidQaidLocNg"));
		} else if (in.hasExtra("faceCheckQaid")) {
			back.putExtra("facecheckqaid", in.getStringExtra("faceCheckQaid"));
			back.putExtra("facecheckclid", in.getStringExtra("faceCheckClassid"));
		} else {
			back.putExtra("zhktfaceauth", in.getStringExtra("zhktAndroidAppclid"));
		}
		return back;
	}

	private static String param(String value) throws UnsupportedEncodingException {
		// Null becomes an empty parameter and the value is form-encoded, so "a b" becomes "a+b".
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private class UploadTask extends AsyncTask<Void, Void, Boolean> {
		private final byte[] photo;

		UploadTask(byte[] photo) {
			this.photo = photo;
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			try {
				String uid = new DemoModel(getApplicationContext()).getCurrentUsernName();
				// Each id is the first present among its extras, so one that is absent is sent
				// empty; with only a class id passed, the query is uid=stu1&clid=9&qaid=&stunum=.
				String uriAPI = Zhkt.zhkt_url + "/face/up?uid=" + param(uid)
						+ "&clid=" + param(extra("zhktAndroidAppclid", "faceCheckClassid"))
						+ "&qaid=" + param(extra("zhktAndroidQaid", "zhktAndroidQaidLoc", "zhktAndroidQaidLocNg", "faceCheckQaid"))
						+ "&stunum=" + param(extra("faceCheckStunum"));
				HttpPost httpRequest = new HttpPost(uriAPI);
				// The JPEG bytes are the raw request body, not a multipart form.
				httpRequest.setEntity(new ByteArrayEntity(photo));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// A non-200 status, an I/O error, a body that isn't JSON, or JSON without vl all
				// end in the catch or fall through to false.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					JSONObject json = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
					return json.getString("vl").equals("succ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// route() runs on the main thread after the upload and reads the same extras that the
			// upload used.
			if (ok) {
				startActivity(route());
				finish();
			} else {
				Toast.makeText(CameraActivity.this, "上传失败，请重新拍照", Toast.LENGTH_LONG).show();
				// mCamera is null if the screen was paused during the upload; the restart is
				// needed because takePicture stopped the preview.
				if (mCamera != null) {
					mCamera.startPreview();
				}
			}
		}
	}
}
