package com.norrotra.voice.util;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;

/** Records the microphone to one AMR file. */
public class RecordUtil {
	private final String mPath;
	private MediaRecorder mRecorder;

	public RecordUtil(String path) {
		mPath = path;
	}

	/** Makes the file's folder and starts recording into it. */
	public void start() throws IOException {
		File folder = new File(mPath).getParentFile();
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("cannot make " + folder);
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mPath);
		mRecorder.prepare();
		mRecorder.start();
	}

	/** Stops the recording and releases the recorder. */
	public void stop() throws IOException {
		if (mRecorder == null) {
			throw new IOException("not recording");
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			throw new IOException(e);
		} finally {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
