/* Stand-in for the IM cloud SDK (not served by any registry here, and it needs its cloud): only what the app calls. */
package io.rong.imlib.model;

/** The body of an IM message; each type extends it. */
public abstract class MessageContent {
}
