/* Stand-in for the IM cloud SDK (not served by any registry here, and it needs its cloud): only what the app calls. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
	private final String extra;
	private final int duration;

	public VoiceMessage(String extra, int duration) {
		this.extra = extra;
		this.duration = duration;
	}

	public String getExtra() {
		return extra;
	}

	public int getDuration() {
		return duration;
	}
}
