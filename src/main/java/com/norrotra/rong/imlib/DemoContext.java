/*
 * Keeps a context set by init and, after registerReceiveMessageListener, shows each received IM
 * message as a long toast. init must run first, because the posted toast uses mContext.
 */
package com.norrotra.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.norrotra.rong.imlib.message.AgreedFriendRequestMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/** Holds the app's context for the IM connection and shows the messages it receives. */
public class DemoContext {
	private Context mContext;

	public void init(Context context) {
		mContext = context;
	}

	public void registerReceiveMessageListener() {
		RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public boolean onReceived(Message message, int left) {
				MessageContent content = message.getContent();
				// The app's own message type shows its text; any other content falls back to its
				// toString, or to "null" when there is no content.
				final String text = content instanceof AgreedFriendRequestMessage
						? ((AgreedFriendRequestMessage) content).getMessage() : String.valueOf(content);
				// Posting to the main looper lets the toast show whatever thread delivers the
				// message.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
					}
				});
				return true;
			}
		});
	}
}
