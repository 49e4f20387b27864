/* Stand-in for the IM cloud SDK (not served by any registry here, and it needs its cloud): only what the app calls. */
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
	public AnnotationNotFoundException(String message) {
		super(message);
	}
}
