/*
 * Checks the IM side of MainActivity's bridge. saveUser saves the user in DemoModel and connects
 * RongIMClient, and the first user saved locks the device to them. A message the connected user
 * sends to themself comes back to the app's receive listener, which toasts its text. The teacher
 * test checks that pageLoad forwards pages to the server only for a teacher holding a sync code,
 * and that logout clears that code.
 */
package com.norrotra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.norrotra.chatuidemo.DemoModel;
import com.norrotra.rong.imlib.message.AgreedFriendRequestMessage;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class ImTest extends AppTest {

	@Test
	public void savingTheUserConnectsAndLocksThePhone() throws Exception {
		launch();
		call(() -> bridge().saveUser("stu1", "pw", "student", "S001", "13800000000"));
		DemoModel dm = new DemoModel(main);
		assertEquals("stu1", dm.getCurrentUsernName());
		assertEquals("13800000000", dm.getCurrentUserphone());
		assertEquals("通讯连接成功！", toast());

		List<Message> sent = new ArrayList<>();
		// RongIMClient reports success only for a registered type and echoes to the receive
		// listener only when the target is the connected user, here stu1; one success plus the
		// toast of the message text show the app both registered AgreedFriendRequestMessage and
		// listens.
		RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "stu1",
				new AgreedFriendRequestMessage("老师同意了"), null, null, new IRongCallback.ISendMessageCallback() {
					public void onAttached(Message message) {
					}

					public void onSuccess(Message message) {
						sent.add(message);
					}

					public void onError(Message message, RongIMClient.ErrorCode errorCode) {
					}
				});
		idle();
		assertEquals(1, sent.size());
		assertEquals("老师同意了", toast());

		// Saving the same user again reconnects instead of hitting the lock.
		call(() -> bridge().saveUser("stu1", "pw", "student", "S001", "13800000000"));
		assertEquals("通讯连接成功！", toast());

		// A second user, saved from the bridge thread, meets the lock dialog, which shows only
		// once the main looper runs.
		callOnBridgeThread(() -> bridge().saveUser("stu2", "pw", "student", "S002", "13900000000"));
		assertNotEquals("本机已锁定用户", dialog()); // its button uses the WebView: the dialog belongs to the UI thread
		idle();
		assertEquals("本机已锁定用户", dialog());
		CookieManager.getInstance().setCookie(Zhkt.zhkt_url, "sid=1");
		// Confirming replaces the cookies with zhkt_app=2, dropping sid, and reloads the start
		// page, while stu1 stays the saved user.
		clickDialog();
		assertEquals("zhkt_app=2", CookieManager.getInstance().getCookie(Zhkt.zhkt_url));
		assertTrue(loadedUrl().startsWith(Zhkt.zhkt_url + "?m=2"));
		assertEquals("stu1", dm.getCurrentUsernName());
	}

	@Test
	public void aFailedTokenAnswerSaysSo() {
		launch();
		// With an empty user name the token answer fails and the app toasts the failure.
		call(() -> bridge().saveUser("", "pw", "student", "S001", "1"));
		assertEquals("通讯连接失败！！", toast());
	}

	@Test
	public void aTeachersPagesAreSentToTheSyncCode() throws Exception {
		launch();
		DemoModel dm = new DemoModel(main);
		dm.setCurrentUsertype("teacher");
		call(() -> bridge().pageLoad("http://x.cn/clqaa/adm?clid=3&a=b"));
		// Without a sync code nothing is sent.
		assertNull(server.lastAct("C9"));

		dm.setCurrentSynCode("C9");
		call(() -> bridge().pageLoad("http://x.cn/clqaa/adm?clid=3&a=b"));
		assertEquals("x,cn--clqaa--adm---clid-3----a-b", awaitAct("C9"));
		assertTrue(CookieManager.getInstance().getCookie(Zhkt.zhkt_url).contains("zhkt_syn_code=C9"));

		dm.setCurrentUsertype("student");
		// A student's page isn't sent, so the last act is still the teacher's.
		call(() -> bridge().pageLoad("http://x.cn/stu"));
		assertEquals("x,cn--clqaa--adm---clid-3----a-b", server.lastAct("C9"));

		// Logout from the bridge thread changes the WebView only after idle(); then caching is
		// off, the sync code is gone and the cookies are back to zhkt_app=2.
		callOnBridgeThread(() -> bridge().acitiveLogout());
		assertNotEquals(WebSettings.LOAD_NO_CACHE, webView().getSettings().getCacheMode());
		idle();
		assertEquals(WebSettings.LOAD_NO_CACHE, webView().getSettings().getCacheMode());
		assertNull(dm.getCurrentSynCode());
		assertEquals("zhkt_app=2", CookieManager.getInstance().getCookie(Zhkt.zhkt_url));
	}
}
