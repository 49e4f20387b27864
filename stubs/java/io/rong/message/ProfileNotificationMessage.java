/* Stand-in for the IM cloud SDK (not served by any registry here, and it needs its cloud): only what the app calls. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ProfileNotificationMessage extends MessageContent {
	private final String data;

	public ProfileNotificationMessage(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
