/* Stand-in for the IM cloud SDK (not served by any registry here, and it needs its cloud): only what the app calls. */
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		PRIVATE
	}
}
