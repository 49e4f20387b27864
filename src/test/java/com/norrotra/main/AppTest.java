package com.norrotra.main;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.norrotra.R;

import zhkt.stub.ClassroomServer;

/** Starts the stand-in classroom server and the app as its manifest launches it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ClassroomServer server;
	protected File dataDir;
	protected MainActivity main;

	@Before
	public void startServer() throws Exception {
		dataDir = Files.createTempDirectory("zhkt").toFile();
		server = new ClassroomServer(0, dataDir, new File("stubs/sessions.txt"));
		server.start();
		Zhkt.zhkt_url = "http://localhost:" + server.getPort();
		Zhkt.zhkt_huanxin_islogin = false;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		ShadowPausedAsyncTask.reset();
		server.stop();
	}

	/** The launcher activity from the manifest, started with these extras (key, value, ...). */
	protected MainActivity launch(String... extras) {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.norrotra");
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return launch(intent);
	}

	protected MainActivity launch(Intent intent) {
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return main;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	protected WebView webView() {
		return main.findViewById(R.id.webView1);
	}

	protected String loadedUrl() {
		return shadowOf(webView()).getLastLoadedUrl();
	}

	protected MainActivity.InJavaScriptFaceModel bridge() {
		return (MainActivity.InJavaScriptFaceModel) shadowOf(webView()).getJavascriptInterface("zhktAndroidApp");
	}

	/** Runs a bridge call as the page's JavaScript does, then lets the main thread catch up. */
	protected void call(Runnable js) {
		js.run();
		idle();
	}

	/** Runs a bridge call on a looper thread of its own, as a phone's JavaBridge thread does; the main thread waits for idle(). */
	protected static void callOnBridgeThread(Runnable js) throws InterruptedException {
		HandlerThread bridgeThread = new HandlerThread("JavaBridge");
		bridgeThread.start();
		new Handler(bridgeThread.getLooper()).post(js);
		bridgeThread.quitSafely();
		bridgeThread.join();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Presses the latest dialog's positive button. */
	protected static void clickDialog() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** pageLoad sends with a 1 ms read timeout and doesn't wait for the answer: wait for the server. */
	protected String awaitAct(String code) throws InterruptedException {
		for (int i = 0; i < 100 && server.lastAct(code) == null; i++) {
			Thread.sleep(20);
		}
		return server.lastAct(code);
	}

	/** Starts a camera screen and creates its preview surface, as the window does on a phone. */
	protected static <T extends Activity> T openCamera(Class<T> type, Intent intent, int surfaceId) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(surfaceId)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	protected static Camera cameraOf(Activity activity) {
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
