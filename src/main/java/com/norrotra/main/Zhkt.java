package com.norrotra.main;

/** The settings that MainActivity reads. */
public class Zhkt {
	/** The classroom server's base URL; the stand-in server in stubs/ listens on 8080 by default. */
	public static String zhkt_url = "http://localhost:8080";
	/** The app's version, sent to the server and shown at start. */
	public static String zhkt_version = "1.0";
	/** Appended to the install id, model and release in the start URL; empty for the default place. */
	public static String ver_placeid = "";
	/** Whether the IM service is logged in. */
	public static boolean zhkt_huanxin_islogin = false;
}
