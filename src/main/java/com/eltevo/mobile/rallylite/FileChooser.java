/*
 * Shows a folder's parent, subfolders and files as a list and returns the path of the file the
 * user taps. fill rebuilds two parallel lists, the File objects in entries and the adapter's
 * display rows, so a list position maps straight to its File. A tap on a folder or on the parent
 * row calls fill again in place. A tap on a file sets the result and finishes.
 */
package com.eltevo.mobile.rallylite;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the folder given in HOME_DIRECTORY_LIST (its parent, its folders, its files), opens a
 * tapped folder and returns a tapped file in the extra "filepath" with RESULT_OK.
 */
public class FileChooser extends ListActivity {

	/**
	 * Row i of the adapter built in fill is entries[i]; onListItemClick depends on that alignment.
	 */
	private List<File> entries = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// new File(null) throws, so the launching intent must carry HOME_DIRECTORY_LIST.
		fill(new File(getIntent().getStringExtra("HOME_DIRECTORY_LIST")));
	}

	private void fill(File dir) {
		setTitle(getString(R.string.strCurrentDir) + " " + dir.getAbsolutePath());

		// listFiles gives null for an unreadable or missing folder; the list then holds only the
		// parent row.
		File[] files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		// File compares pathnames lexically, so each group comes out in name order.
		Arrays.sort(files);

		entries.clear();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		// At the root getParentFile is null, so no ".." row is added.
		if (dir.getParentFile() != null) {
			entries.add(dir.getParentFile());
			rows.add(row("..", getString(R.string.strCurrentParentFolder)));
		}
		// Two passes put every folder before every file and keep the sorted order within each
		// group.
		for (File f : files) {
			if (f.isDirectory()) {
				entries.add(f);
				rows.add(row(f.getName(), getString(R.string.strCurrentFolder)));
			}
		}
		for (File f : files) {
			if (!f.isDirectory()) {
				entries.add(f);
				// File.length is the size in bytes.
				rows.add(row(f.getName(), f.length() + " " + getString(R.string.strCurrentFileSize)));
			}
		}

		setListAdapter(new SimpleAdapter(this, rows, R.layout.file_view,
				new String[] { "name", "info" }, new int[] { R.id.TextView01, R.id.TextView02 }));
	}

	private Map<String, String> row(String name, String info) {
		Map<String, String> row = new HashMap<String, String>();
		row.put("name", name);
		row.put("info", info);
		return row;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File chosen = entries.get(position);
		if (chosen.isDirectory()) {
			fill(chosen);
		} else {
			Intent data = new Intent();
			data.putExtra("filepath", chosen.getAbsolutePath());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
