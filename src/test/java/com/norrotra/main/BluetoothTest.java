/*
 * Drives the three Bluetooth bridge calls against Robolectric's adapter. start() turns the adapter
 * on, launches the app, signs in stu1, runs the call and checks that discovery began. found() and
 * discoveryEnds() send the broadcasts a real scan would. Each check is on what the user sees: the
 * URL loaded into the WebView, a toast or a dialog. The first three tests run start twice,
 * relaunching the app for the second case.
 */
package com.norrotra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.norrotra.chatuidemo.DemoModel;

public class BluetoothTest extends AppTest {
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	private void start(Runnable bridgeCall) {
		shadowOf(adapter).setEnabled(true);
		launch();
		new DemoModel(main).setCurrentUserName("stu1");
		call(bridgeCall);
		assertTrue(adapter.isDiscovering());
	}

	private void found(String address, String name) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		// ACTION_FOUND carries the device in EXTRA_DEVICE as the system broadcast does, and idle()
		// lets the receiver run on the main thread before the assertions.
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		idle();
	}

	private void discoveryEnds() {
		main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
	}

	@Test
	public void identifyHandsTheNamedDevicesAddressToThePage() {
		start(() -> bridge().identify("T-Box"));
		found("AA:BB:CC:DD:EE:02", "Other");
		found("AA:BB:CC:DD:EE:01", "T-Box");
		// Only the device whose name matches the identify argument is reported; the "Other" device
		// found first is passed over.
		assertEquals("javascript:document.getElementById('topframe').contentWindow.android('AA:BB:CC:DD:EE:01')", loadedUrl());

		start(() -> bridge().identify("T-Box"));
		found("AA:BB:CC:DD:EE:02", "Other");
		discoveryEnds();
		assertEquals("未找到老师...", toast());
	}

	@Test
	public void signInToAnOpenSession() {
		// Session 7 signs in even though the found address differs from the one passed; session 8
		// with the exact address gets the not-started dialog instead.
		start(() -> bridge().acitiveBluetooth(7, "AA:BB:CC:DD:EE:FF", "t100"));
		found("11:22:33:44:55:66", "Other");
		found("AA:BB:CC:DD:EE:01", "box");
		assertEquals("签到成功", dialog());
		clickDialog();
		assertEquals("javascript:$('#topframe').attr('src','" + Zhkt.zhkt_url + "/clqaa/adm?pagesign=test');", loadedUrl());

		start(() -> bridge().acitiveBluetooth(8, "AA:BB:CC:DD:EE:FF", "t100"));
		found("AA:BB:CC:DD:EE:FF", "box");
		assertEquals("还没开始", dialog());
	}

	@Test
	public void signInToAClassNeedsTheExactAddress() {
		// Here the address must match: the device ending in 01 changes nothing, and only the one
		// ending in FF loads the class page with clid=3.
		start(() -> bridge().acitiveBluetooth2class(3, "AA:BB:CC:DD:EE:FF", "t100"));
		found("AA:BB:CC:DD:EE:01", "box");
		found("AA:BB:CC:DD:EE:FF", "box");
		assertEquals("javascript:$('#topframe').attr('src','" + Zhkt.zhkt_url + "/clqaa/adm?clid=3&pagesign=test');", loadedUrl());

		start(() -> bridge().acitiveBluetooth2class(3, "AA:BB:CC:DD:EE:FF", "t100"));
		discoveryEnds();
		assertEquals("未找到老师...", toast());
	}

	@Test
	public void withBluetoothOffEachAsksToTurnItOn() {
		shadowOf(adapter).setEnabled(false);
		launch();
		Runnable[] calls = { () -> bridge().identify("T-Box"), () -> bridge().acitiveBluetooth(7, "AA:BB:CC:DD:EE:FF", "t100"),
				() -> bridge().acitiveBluetooth2class(3, "AA:BB:CC:DD:EE:FF", "t100") };
		for (Runnable c : calls) {
			call(c);
			// With the adapter off, each of the three calls asks the system to enable Bluetooth
			// instead of scanning.
			assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextStarted(main).getAction());
		}
	}
}
