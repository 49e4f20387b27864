/*
 * Feeds generated camera preview frames to CaptureActivity and checks what a scan hands back.
 * frame draws a QR code into an NV21 buffer; scan opens the scanner from a bridge call, sizes the
 * preview to match, and checks that a blank frame leaves it open while a coded frame finishes it.
 * A student gets the scanned page back as the "stu" extra, while a teacher keeps the scanned text
 * as the sync code.
 */
package com.norrotra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norrotra.R;
import com.norrotra.Zxing.CaptureActivity;
import com.norrotra.chatuidemo.DemoModel;

public class ScanTest extends AppTest {
	/**
	 * Width and height of every frame; the camera's preview size is set to it so the decoder reads
	 * the buffer with these dimensions.
	 */
	private static final int SIZE = 240;

	/** An NV21 preview frame: the QR code's dots in the luminance plane, or a blank one for null. */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full luminance plane and a chroma plane half its size: 240 × 240 = 57600
		// plus 28800 gives 86400 bytes.
		byte[] nv21 = new byte[SIZE * SIZE * 3 / 2];
		// 128 is neutral chroma; the luminance plane is overwritten below.
		Arrays.fill(nv21, (byte) 128);
		BitMatrix code = text == null ? new BitMatrix(SIZE) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				nv21[y * SIZE + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return nv21;
	}

	private CaptureActivity scan(Runnable bridgeCall, String text) throws Exception {
		call(bridgeCall);
		CaptureActivity scanner = openCamera(CaptureActivity.class, nextStarted(main), R.id.preview_view);
		Camera camera = cameraOf(scanner);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(SIZE, SIZE);
		camera.setParameters(parameters);
		// A blank frame must leave the scanner open, so only the coded frame finishes it.
		shadowOf(camera).invokePreviewCallback(frame(null));
		idle();
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(text));
		idle();
		assertTrue(scanner.isFinishing());
		return scanner;
	}

	@Test
	public void aStudentOpensTheScannedPage() throws Exception {
		launch();
		String page = Zhkt.zhkt_url + "/clqaa/usr_sel?qaid=12";
		Intent back = nextStarted(scan(() -> bridge().acitiveQrcodeDetectiveStu(1), page));
		assertEquals(page, back.getStringExtra("stu"));
		// Relaunching with the returned extra loads the scanned page.
		launch("stu", back.getStringExtra("stu"));
		assertEquals(page, loadedUrl());
	}

	@Test
	public void aTeacherKeepsTheSyncCode() throws Exception {
		launch();
		new DemoModel(main).setCurrentUsertype("teacher");
		scan(() -> bridge().acitiveQrcodeDetective(1), "SYN-778");
		// For a teacher the scanned text becomes the sync code, and later pages are sent under it.
		assertEquals("SYN-778", new DemoModel(main).getCurrentSynCode());
		call(() -> bridge().pageLoad("http://x.cn/stu"));
		assertEquals("x,cn--stu", awaitAct("SYN-778"));
	}
}
