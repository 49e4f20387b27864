/*
 * Browses external storage in a grid, starting in its "download" folder when that exists and at
 * the storage root otherwise. show() sets mCurrent, refills the shared mFiles list, sorts it,
 * updates the path label and tells FileAdapter to redraw, so these change together. open() either
 * descends into a folder through show() or hands a file to another app by MIME type. The back
 * button climbs to the parent folder but stops at mRoot.
 */
package com.norrotra.filechoose;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrotra.R;

/** The phone's file browser, opened on the folder where MainActivity.download saves. */
public class FileMainActivity extends Activity {
	private final List<File> mFiles = new ArrayList<File>();
	private File mRoot;
	private File mCurrent;
	private TextView mPath;
	private TextView mEmptyHint;
	private FileAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without mounted storage the screen finishes at once, before any view is set; the return
		// keeps the rest of onCreate, which needs the layout, from running.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, R.string.sdcard_unmonted_hint, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		setContentView(R.layout.filechooser_show);
		mPath = findViewById(R.id.tvPath);
		mEmptyHint = findViewById(R.id.tvEmptyHint);
		mAdapter = new FileAdapter();
		GridView grid = findViewById(R.id.gvFileChooser);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(mFiles.get(position));
			}
		});
		findViewById(R.id.imgBackFolder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comparing with mRoot stops the climb at the storage root, so getParentFile never
				// leads the browser above it.
				if (!mCurrent.equals(mRoot)) {
					show(mCurrent.getParentFile());
				}
			}
		});
		findViewById(R.id.btExit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRoot = Environment.getExternalStorageDirectory();
		File download = new File(mRoot, "download");
		show(download.isDirectory() ? download : mRoot);
	}

	private void show(File folder) {
		mCurrent = folder;
		mFiles.clear();
		// listFiles returns null for an unreadable folder or an I/O error; the list then stays
		// empty and the empty hint shows.
		File[] files = folder.listFiles();
		if (files != null) {
			mFiles.addAll(Arrays.asList(files));
		}
		Collections.sort(mFiles, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Folders sort before files, and within each group names compare
				// case-insensitively, so "b.txt" comes before "C.pdf".
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		mPath.setText(folder.getPath());
		mEmptyHint.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	private void open(File file) {
		if (file.isDirectory()) {
			show(file);
			return;
		}
		// getMimeTypeFromExtension returns null for an unknown extension; the wildcard type then
		// lets any app that views files be offered.
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(file));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		try {
			// When no app handles the type, startActivity throws and a toast is shown instead.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
		}
	}

	private static String extension(File file) {
		String name = file.getName();
		// Takes what follows the last dot, lower-cased with a fixed locale. With no dot,
		// lastIndexOf gives -1, so the whole name is returned: "README" gives "readme" and
		// "Slides.PPTX" gives "pptx".
		return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
	}

	private static int iconOf(File file) {
		if (file.isDirectory()) {
			return R.drawable.ex_folder;
		}
		String ext = extension(file);
		// matches needs the whole string to fit the pattern, so "pptx?" accepts only "ppt" and
		// "pptx".
		if (ext.matches("pptx?")) {
			return R.drawable.ic_ppt;
		}
		if (ext.matches("docx?|txt|pdf|xlsx?|wps")) {
			return R.drawable.ex_doc;
		}
		return R.drawable.ic_file_unknown;
	}

	private class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFiles.size();
		}

		@Override
		public File getItem(int position) {
			return mFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row handed back by the grid is reused, so both the icon and the name are set on
			// every call.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.filechooser_gridview_item, parent, false);
			((ImageView) view.findViewById(R.id.imgFileIcon)).setImageResource(iconOf(getItem(position)));
			((TextView) view.findViewById(R.id.tvFileName)).setText(getItem(position).getName());
			return view;
		}
	}
}
