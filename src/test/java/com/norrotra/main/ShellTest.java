/*
 * Checks MainActivity as a WebView shell: the start URL it builds, the page each set of launch
 * extras opens, the offline fallback page and its retry dialog, link handling and the back key,
 * the file chooser and geolocation prompt of its WebChromeClient, and bridge calls that start
 * other apps or the second page screen. Bridge calls made on their own thread are checked before
 * and after idling the main looper, showing their WebView and dialog work is posted to the UI
 * thread.
 */
package com.norrotra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrotra.R;

public class ShellTest extends AppTest {

	@Test
	public void startsOnTheClassroomPage() {
		launch();
		System.out.println("URL loaded: " + loadedUrl() + "\ntoast: " + toast() + "\ndialog: " + dialog());
		// The start URL is the base URL, m=2 and the version, then install id, model and release
		// joined by commas with each "." turned to "-", then ver_placeid; a release of "9.0"
		// appears as "9-0".
		assertEquals(Zhkt.zhkt_url + "?m=2&v=" + Zhkt.zhkt_version + "&n=" + Installation.id(main) + ","
				+ Build.MODEL.replace(".", "-") + "," + Build.VERSION.RELEASE.replace(".", "-") + Zhkt.ver_placeid, loadedUrl());
		assertEquals("当前版本:" + Zhkt.zhkt_version, toast());
		assertEquals("获取数据中...", dialog());
		// The install id is the same whether read through the activity or the application context.
		assertEquals(Installation.id(main), Installation.id(main.getApplicationContext()));
	}

	@Test
	public void returnRoutesOpenTheirPages() {
		String u = Zhkt.zhkt_url;
		// Each row holds the expected path, then extras as key and value pairs. The face-check
		// rows show the choice: qaid 0 opens /stu with the clid, clid 0 opens usr_sel with the
		// qaid, and both set opens facestu with the qaid.
		String[][] routes = {
				{ "/clqaa/usr_sel?qaid=5", "scanone", "5" },
				{ "/check/baostu?qaid=6", "scanloc", "6" },
				{ "/check/baostu2class?clid=7", "scanlocNg", "7" },
				{ "/stu?clid=3", "facecheckqaid", "0", "facecheckclid", "3" },
				{ "/clqaa/usr_sel?qaid=4", "facecheckqaid", "4", "facecheckclid", "0" },
				{ "/check/facestu?qaid=4", "facecheckqaid", "4", "facecheckclid", "3" },
				{ "/stu?x=1", "stu", u + "/stu?x=1" } };
		for (String[] route : routes) {
			String[] extras = new String[route.length - 1];
			System.arraycopy(route, 1, extras, 0, extras.length);
			// Each launch builds a new activity, and loadedUrl reads the newest one.
			launch(extras);
			assertEquals(u + route[0], loadedUrl());
		}
		CookieManager.getInstance().setCookie(u, "sid=42");
		// zhktfaceauth opens the adm page for that clid with pagesign=test ahead of the start
		// query, and a sid cookie set before launch survives.
		launch("zhktfaceauth", "9");
		assertTrue(loadedUrl().startsWith(u + "/clqaa/adm?clid=9&pagesign=test&m=2&v="));
		assertTrue(CookieManager.getInstance().getCookie(loadedUrl()).contains("sid=42"));

		// A page off the server goes to an outside activity, while the shell loads its start page.
		launch("stu", "http://example.org/quiz");
		assertEquals(Uri.parse("http://example.org/quiz"), nextStarted(main).getData());
		assertTrue(loadedUrl().startsWith(u + "?m=2"));
	}

	@Test
	public void offlineShowsTheFallbackPageAndRetries() throws Exception {
		launch();
		String home = loadedUrl();
		String offline = new String(main.getAssets().open("index.html").readAllBytes(), "UTF-8");
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; a failed home page is replaced by the bundled
		// index.html.
		client.onReceivedError(webView(), -2, "offline", home);
		assertEquals("file:///android_asset/index.html", loadedUrl());

		// The fallback page's own source changes nothing and toasts nothing, while a foreign page
		// such as a proxy login brings up the retry dialog.
		call(() -> bridge().showSource(offline));
		assertEquals("file:///android_asset/index.html", loadedUrl());
		assertNotEquals("无网络...", toast());
		callOnBridgeThread(() -> bridge().showSource("<head><title>Proxy login</title></head>"));
		assertNotEquals("无法连接网络", dialog()); // the WebView and its dialogs belong to the UI thread
		idle();
		assertEquals("无法连接网络", dialog());
		clickDialog();
		// Retrying reloads the home URL that failed.
		assertEquals(home, loadedUrl());

		// Clearing the dialogs lets dialog() see only new ones.
		ShadowAlertDialog.reset();
		// Finishing the home page shows no dialog; finishing the fallback page does.
		client.onPageFinished(webView(), home);
		assertNull(dialog());
		client.onPageFinished(webView(), "file:///android_asset/index.html");
		assertEquals("无法连接网络", dialog());
	}

	@Test
	public void serverLinksStayAndTheBackKeyReloads() {
		launch();
		WebViewClient client = shadowOf(webView()).getWebViewClient();
		// Server URLs load in the WebView; others go to an outside activity while the WebView
		// stays on its page, and both are reported as handled.
		assertTrue(client.shouldOverrideUrlLoading(webView(), Zhkt.zhkt_url + "/stu"));
		assertEquals(Zhkt.zhkt_url + "/stu", loadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(webView(), "http://example.org/"));
		assertEquals(Uri.parse("http://example.org/"), nextStarted(main).getData());
		assertEquals(Zhkt.zhkt_url + "/stu", loadedUrl());

		shadowOf(webView()).setCanGoBack(true);
		// With history, the back key is consumed and the page reloads once.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView()).getReloadInvocations());
	}

	@Test
	public void aFileInputGetsThePickedImageOrNull() throws Exception {
		launch();
		WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
		// openFileChooser(ValueCallback) isn't part of WebChromeClient's public API, so it is
		// found by reflection on the client's own class.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		List<Uri> got = new ArrayList<>();
		ValueCallback<Uri> page = got::add;

		Uri picked = Uri.parse("content://gallery/images/1");
		ShadowContentResolver resolver = shadowOf(main.getContentResolver());
		resolver.registerInputStream(picked, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		// A provider row with a _data path makes the page receive a file URI of that path.
		resolver.setCursor(picked, dataColumn("/sdcard/DCIM/face.jpg"));
		open.invoke(chrome, page);
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(Uri.parse("file:///sdcard/DCIM/face.jpg"), got.get(0));

		// a documents provider has no file path: the page gets the content URI
		Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/7");
		resolver.registerInputStream(document, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		resolver.setCursor(document, dataColumn(null));
		open.invoke(chrome, page);
		chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
		// Removing the entry frees index 1 for the cancel case.
		assertEquals(document, got.remove(1));

		open.invoke(chrome, page);
		chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		// A cancel still answers the page, with null.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertEquals(2, got.size());
		assertNull(got.get(1));

		boolean[] granted = new boolean[1];
		// Any origin's location request is allowed.
		chrome.onGeolocationPermissionsShowPrompt("http://x", (origin, allow, retain) -> granted[0] = allow);
		assertTrue(granted[0]);
	}

	/** A provider's one row: its file path, or no _data column at all where path is null. */
	private static BaseCursor dataColumn(String path) {
		// Both lookups report the missing column, -1 from getColumnIndex and an exception from
		// getColumnIndexOrThrow, so either style sees it.
		return new BaseCursor() {
			@Override
			public int getColumnIndex(String column) {
				return path == null ? -1 : 0;
			}

			@Override
			public int getColumnIndexOrThrow(String column) {
				if (path == null) throw new IllegalArgumentException("column '" + column + "' does not exist");
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return path;
			}
		};
	}

	@Test
	public void smsCallBrowserRefreshQuitAndSecondScreen() throws Exception {
		launch();
		call(() -> bridge().sms("10086", "老师"));
		Intent sms = nextStarted(main);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		// The body is "你好" put before the name passed in.
		assertEquals("你好老师", sms.getStringExtra("sms_body"));
		call(() -> bridge().tel("10086"));
		assertEquals("tel:10086", nextStarted(main).getDataString());
		call(() -> bridge().browser("http://example.org/a"));
		assertEquals("http://example.org/a", nextStarted(main).getDataString());

		// refresh from the bridge thread loads the base URL only after idle().
		callOnBridgeThread(() -> bridge().refresh());
		assertNotEquals(Zhkt.zhkt_url, loadedUrl());
		idle();
		assertEquals(Zhkt.zhkt_url, loadedUrl());

		// shutdown asks first; confirming starts the home screen.
		call(() -> bridge().shutdown());
		assertEquals("是否退出程序", dialog());
		clickDialog();
		assertTrue(nextStarted(main).hasCategory(Intent.CATEGORY_HOME));

		// pageto opens Page2Activity, whose own WebView loads the page and keeps server links
		// inside itself.
		call(() -> bridge().pageto(Zhkt.zhkt_url + "/clqaa/adm"));
		Intent page = nextStarted(main);
		Page2Activity second = Robolectric.buildActivity(Page2Activity.class, page).setup().get();
		WebView web2 = second.findViewById(R.id.webView2);
		assertEquals(Zhkt.zhkt_url + "/clqaa/adm", shadowOf(web2).getLastLoadedUrl());
		assertTrue(shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2, Zhkt.zhkt_url + "/stu"));
		assertEquals(Zhkt.zhkt_url + "/stu", shadowOf(web2).getLastLoadedUrl());
	}
}
