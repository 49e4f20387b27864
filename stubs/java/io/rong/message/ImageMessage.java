/* Stand-in for the IM cloud SDK (not served by any registry here, and it needs its cloud): only what the app calls. */
package io.rong.message;

import android.net.Uri;
import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
	private final Uri thumUri;

	public ImageMessage(Uri thumUri) {
		this.thumUri = thumUri;
	}

	public Uri getThumUri() {
		return thumUri;
	}
}
