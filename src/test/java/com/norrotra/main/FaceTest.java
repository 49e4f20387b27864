/*
 * Runs the face bridge calls end to end. A bridge call starts CameraActivity, a shadowed camera
 * hands it a fixed photo, the test server takes or refuses it, and the intent CameraActivity
 * starts is relaunched as MainActivity to check which page loads. PhotoCamera's static photo is
 * how a test picks the picture, so each test sets it before capturing.
 */
package com.norrotra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import android.hardware.Camera;
import android.webkit.CookieManager;

import com.norrotra.R;
import com.norrotra.chatuidemo.DemoModel;

@Config(shadows = FaceTest.PhotoCamera.class)
public class FaceTest extends AppTest {

	/** Robolectric's camera takes an empty picture: this one takes {@link #photo}. */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		/**
		 * Static because Robolectric creates the shadow itself; tests set it before the capture
		 * click.
		 */
		static byte[] photo;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// Calls the JPEG callback at once with no camera, so the upload begins inside the
			// click.
			jpeg.onPictureTaken(photo, null);
		}
	}

	private CameraActivity capture(Runnable bridgeCall) {
		call(bridgeCall);
		// The intent the bridge call started launches CameraActivity, and its preview surface is
		// created by hand so the camera opens.
		CameraActivity camera = openCamera(CameraActivity.class, nextStarted(main), R.id.id_area_sv);
		camera.findViewById(R.id.id_capture_btn).performClick();
		// AppTest runs AsyncTask work on the calling thread, so the upload is done and idle() only
		// has to run onPostExecute.
		idle();
		return camera;
	}

	@Test
	public void eachFaceCallComesBackOnItsPage() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A real 64 by 64 JPEG, so the upload has a valid image; the refusal test sends two bytes
		// instead.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		PhotoCamera.photo = jpeg.toByteArray();
		// Each row holds a bridge call, the path the reloaded page must start with, and the name
		// of the face file the server must have written.
		Object[][] calls = {
				{ (Runnable) () -> bridge().acitiveFaceDetective(9), "/clqaa/adm?clid=9&pagesign=test&", "stu1_9__" },
				{ (Runnable) () -> bridge().acitiveFace2Scanner(5, 9), "/clqaa/usr_sel?qaid=5", "stu1_9_5_" },
				{ (Runnable) () -> bridge().acitiveFaceLoc(6, 9), "/check/baostu?qaid=6", "stu1_9_6_" },
				{ (Runnable) () -> bridge().acitiveFaceLocNg(7, 9), "/check/baostu2class?clid=7", "stu1_9_7_" },
				{ (Runnable) () -> bridge().acitiveFaceCheck(4, 3), "/check/facestu?qaid=4", "stu1_3_4_" },
				{ (Runnable) () -> bridge().acitiveFaceCheckDai(0, 3, "12"), "/stu?clid=3", "stu1_3_0_12" } };
		for (Object[] c : calls) {
			launch();
			new DemoModel(main).setCurrentUserName("stu1");
			CameraActivity camera = capture((Runnable) c[0]);
			assertTrue(camera.isFinishing());
			CookieManager.getInstance().setCookie(Zhkt.zhkt_url, "sid=1");
			launch(nextStarted(camera));
			assertTrue(loadedUrl(), loadedUrl().startsWith(Zhkt.zhkt_url + c[1]));
			assertTrue(new File(dataDir, "faces/" + c[2] + ".jpg").isFile());
		}
	}

	@Test
	public void aRefusedPhotoStaysOnTheFrontCamera() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Camera 0 faces back and camera 1 faces front, so opening the front camera must pick id
		// 1.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// Two bytes that aren't an image, so the upload fails and the screen stays open.
		PhotoCamera.photo = new byte[] { 'n', 'o' };
		launch();
		CameraActivity camera = capture(() -> bridge().acitiveFaceDetective(9));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertFalse(camera.isFinishing());
		assertEquals("上传失败，请重新拍照", toast());
		// Switching releases the front camera and opens the back one, id 0.
		camera.findViewById(R.id.id_switch_camera_btn).performClick();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		camera.findViewById(R.id.id_camera_exit).performClick();
		assertTrue(camera.isFinishing());
	}
}
