/* Stand-in for the IM cloud SDK (not served by any registry here, and it needs its cloud): only what the app calls. */
package io.rong.imlib;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import android.content.Context;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * The IM client. A token is "im:" + user id in URL-safe Base64, as the stand-in
 * classroom server's /gtk issues it; connect reads the user id back out of it.
 */
public class RongIMClient {
	private static final String TOKEN_PREFIX = "im:";

	private static Context context;
	private static RongIMClient instance;
	private static OnReceiveMessageListener receiveListener;
	private static final Set<Class<?>> registeredTypes = new HashSet<Class<?>>();

	private final String userId;

	private RongIMClient(String userId) {
		this.userId = userId;
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	/** Connects as the token's user: onSuccess(userId), or onTokenIncorrect for a token it can't read. */
	public static RongIMClient connect(String token, ConnectCallback callback) {
		if (context == null) {
			callback.onError(ErrorCode.NOT_INIT);
			return null;
		}
		String decoded;
		try {
			decoded = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			decoded = "";
		}
		if (!decoded.startsWith(TOKEN_PREFIX) || decoded.length() == TOKEN_PREFIX.length()) {
			callback.onTokenIncorrect();
			return null;
		}
		instance = new RongIMClient(decoded.substring(TOKEN_PREFIX.length()));
		callback.onSuccess(instance.userId);
		return instance;
	}

	/** Only message types carrying {@link MessageTag} can be registered. */
	public static void registerMessageType(Class<? extends MessageContent> type) throws AnnotationNotFoundException {
		if (type.getAnnotation(MessageTag.class) == null) {
			throw new AnnotationNotFoundException(type.getName() + " has no @MessageTag");
		}
		registeredTypes.add(type);
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	/** Sends content of a registered type; a message to the connected user comes back to the receive listener. */
	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
		Message message = new Message(content);
		callback.onAttached(message);
		if (!registeredTypes.contains(content.getClass())) {
			callback.onError(message, ErrorCode.UNREGISTERED_MESSAGE_TYPE);
			return;
		}
		callback.onSuccess(message);
		if (userId.equals(targetId) && receiveListener != null) {
			receiveListener.onReceived(message, 0);
		}
	}

	public abstract static class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public enum ErrorCode {
		NOT_INIT(1), UNREGISTERED_MESSAGE_TYPE(2);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
