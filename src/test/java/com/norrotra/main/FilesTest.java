/*
 * Drives MainActivity's file features through its JavaScript bridge against the test classroom
 * server and checks the results on disk and in the file browser. The download test puts a file
 * under the server's userFiles folder for the current phone, downloads it, then walks
 * FileMainActivity through listing, opening a file, entering and leaving folders, exiting, and an
 * unmounted card. The recording test reaches the bridge's recorder by reflection to follow the
 * MediaRecorder from recording to release.
 */
package com.norrotra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrotra.R;
import com.norrotra.chatuidemo.DemoModel;
import com.norrotra.filechoose.FileMainActivity;

public class FilesTest extends AppTest {

	@Test
	public void downloadSavesTheUsersFileAndTheBrowserOpensIt() throws Exception {
		// The download folder lives on external storage, so the card must read as mounted before
		// anything is saved or listed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server keeps each user's files under userFiles/<phone>, and the stored name is the
		// requested name "讲 义.PPT" with its characters written as %u escapes and the extension
		// lowercased, as the download call below expects.
		File served = new File(dataDir, "userFiles/13800000000/%u8bb2%20%u4e49.ppt");
		served.getParentFile().mkdirs();
		Files.write(served.toPath(), "slides".getBytes(StandardCharsets.UTF_8));
		launch();
		// download looks the file up under the current user's phone, so the phone must be saved
		// after launch and before the call.
		new DemoModel(main).setCurrentUserphone("13800000000");
		call(() -> bridge().download("讲 义.PPT"));
		File download = new File(Environment.getExternalStorageDirectory(), "download");
		// The saved name is the served name with each % escaped again as %25, so "%20" becomes
		// "%2520".
		File saved = new File(download, "%25u8bb2%2520%25u4e49.ppt");
		assertEquals("slides", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		assertEquals("下载成功,名称" + saved.getName(), toast());
		// A name the server has no file for leaves nothing in the download folder.
		call(() -> bridge().download("missing.doc"));
		assertFalse(new File(download, "missing.doc").exists());

		// An empty subfolder, used below to check entering a folder and the empty hint.
		new File(download, "week1").mkdir();
		call(() -> bridge().acitiveFileChooser(0));
		FileMainActivity browser = Robolectric.buildActivity(FileMainActivity.class, nextStarted(main)).setup().get();
		TextView path = browser.findViewById(R.id.tvPath);
		GridView grid = browser.findViewById(R.id.gvFileChooser);
		assertEquals(download.getPath(), path.getText().toString());
		// Two entries, the folder week1 at position 0 and the saved file at 1; the clicks below
		// rely on this order.
		assertEquals(2, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals(saved.getName(), ((TextView) cell.findViewById(R.id.tvFileName)).getText().toString());
		ImageView icon = cell.findViewById(R.id.imgFileIcon);
		assertEquals(R.drawable.ic_ppt, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Robolectric's MIME map starts empty, so the ppt mapping must exist for the view intent
		// to carry a type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("ppt", "application/vnd.ms-powerpoint");
		grid.performItemClick(null, 1, 1);
		Intent view = nextStarted(browser);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.ms-powerpoint", view.getType());
		assertEquals(saved.getAbsolutePath(), view.getData().getPath());

		View hint = browser.findViewById(R.id.tvEmptyHint);
		assertEquals(View.GONE, hint.getVisibility());
		grid.performItemClick(null, 0, 0);
		assertEquals(new File(download, "week1").getPath(), path.getText().toString());
		assertEquals(View.VISIBLE, hint.getVisibility());
		// From download/week1, the first press goes to download and the second to the storage
		// root; the path check shows the third press doesn't go above the root.
		for (int i = 0; i < 3; i++) {
			browser.findViewById(R.id.imgBackFolder).performClick();
		}
		assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
		browser.findViewById(R.id.btExit).performClick();
		assertTrue(browser.isFinishing());

		// With the card removed, a fresh browser finishes at once and toasts the unmounted hint.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		browser = Robolectric.buildActivity(FileMainActivity.class).setup().get();
		assertTrue(browser.isFinishing());
		assertEquals(browser.getString(R.string.sdcard_unmonted_hint), toast());
	}

	@Test
	public void recordsVoiceToAnAmrFile() {
		launch();
		call(() -> bridge().onrecord());
		// mRecordUtil and its mRecorder are private, so reflection is the way to reach the live
		// MediaRecorder.
		Object recordUtil = ReflectionHelpers.getField(main, "mRecordUtil");
		MediaRecorder recorder = ReflectionHelpers.getField(recordUtil, "mRecorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		// The file goes to /sdcard/norrotra/Record under a 36-character name of hex digits and
		// dashes.
		assertTrue(shadow.getOutputPath().matches("/sdcard/norrotra/Record/[-0-9a-f]{36}\\.amr"));
		call(() -> bridge().offrecord());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
	}
}
