package com.norrotra.rong.imlib.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** The app's own IM message: a friend request was agreed to. */
@MessageTag("zhkt:AgreedFriendRequest")
public class AgreedFriendRequestMessage extends MessageContent {
	private final String message;

	public AgreedFriendRequestMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
