/*
 * Reads and writes the signed-in user's fields and the page-sync code as strings in the default
 * SharedPreferences, with one fixed key per field. Each instance is a thin view over the same
 * shared store, so a value set through one instance, such as the sync code CaptureActivity saves,
 * is seen by any instance created later. Getters return null for a key that was never set.
 */
package com.norrotra.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The signed-in user, kept in the app's SharedPreferences. */
public class DemoModel {
	private static final String USER_NAME = "current_user_name";
	private static final String USER_TYPE = "current_user_type";
	private static final String USER_PASS = "current_user_pass";
	private static final String USER_NUMBER = "current_user_number";
	private static final String USER_PHONE = "current_user_phone";
	private static final String SYN_CODE = "current_syn_code";

	private final SharedPreferences preferences;

	public DemoModel(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getCurrentUsernName() {
		return preferences.getString(USER_NAME, null);
	}

	public void setCurrentUserName(String name) {
		put(USER_NAME, name);
	}

	public String getCurrentUsertype() {
		return preferences.getString(USER_TYPE, null);
	}

	public void setCurrentUsertype(String type) {
		put(USER_TYPE, type);
	}

	public void setCurrentUserpass(String pass) {
		put(USER_PASS, pass);
	}

	public String getCurrentUsernumber() {
		return preferences.getString(USER_NUMBER, null);
	}

	public void setCurrentUsernumber(String number) {
		put(USER_NUMBER, number);
	}

	public String getCurrentUserphone() {
		return preferences.getString(USER_PHONE, null);
	}

	public void setCurrentUserphone(String phone) {
		put(USER_PHONE, phone);
	}

	public String getCurrentSynCode() {
		return preferences.getString(SYN_CODE, null);
	}

	/** The teacher's page-sync code; null clears it. */
	public void setCurrentSynCode(String code) {
		put(SYN_CODE, code);
	}

	private void put(String key, String value) {
		// commit writes synchronously, so a getter called right after sees the new value;
		// putString with a null value removes the key, which is how setCurrentSynCode(null) clears
		// the code.
		preferences.edit().putString(key, value).commit();
	}
}
