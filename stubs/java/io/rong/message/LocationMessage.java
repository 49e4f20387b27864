/* Stand-in for the IM cloud SDK (not served by any registry here, and it needs its cloud): only what the app calls. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {
	private final String poi;

	public LocationMessage(String poi) {
		this.poi = poi;
	}

	public String getPoi() {
		return poi;
	}
}
