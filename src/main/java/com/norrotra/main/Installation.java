/*
 * Returns a per-install id. The first call writes a random UUID to the INSTALLATION file in the
 * app's files dir, and every call reads the whole file back, so the id stays the same until app
 * data is cleared. Because the method is synchronized on the class, two first calls can't both
 * write the file.
 */
package com.norrotra.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import android.content.Context;

/** This install's id: a UUID made on first call and kept in the app's files dir. */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";

	public synchronized static String id(Context context) {
		File installation = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			// I/O failures come out as an unchecked exception, so callers get no fallback id.
			throw new RuntimeException(e);
		}
	}
}
