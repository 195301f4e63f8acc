/*
 * Presents one directory at a time as a list and returns the picked file to the calling activity.
 * onCreate starts at Preferences.browseDefaultDirectory, and fill rebuilds the adapter for a given
 * directory. onListItemClick calls fill again for a folder or the parent row, or else finishes
 * with the file's path, name and size text as result extras.
 */
package com.solmeno.flashimagegui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the folders and files of a directory, starting at the default directory of the settings.
 * A folder opens, ".." goes up, and a file is returned to the caller with its path, name and size.
 */
public class FileChooser extends ListActivity {

	private File currentDir;
	private FileChooserAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentDir = new File(Preferences.browseDefaultDirectory);
		fill(currentDir);
	}

	/** Shows the folders, then the files of dir, each sorted by name, below the parent entry. */
	private void fill(File dir) {
		setTitle(dir.getAbsolutePath());
		List<SortableEntry> folders = new ArrayList<SortableEntry>();
		List<SortableEntry> files = new ArrayList<SortableEntry>();
		// listFiles gives null for an unreadable path or a non-directory, and the list then holds
		// only the parent row.
		File[] entries = dir.listFiles();
		if (entries != null) {
			for (File entry : entries) {
				if (entry.isDirectory()) {
					folders.add(new SortableEntry(entry.getName(), "Folder", entry.getAbsolutePath()));
				} else {
					// FlashImageGUI reads the count after the 11 characters of "File Size: ".
					files.add(new SortableEntry(entry.getName(), "File Size: " + entry.length(), entry.getAbsolutePath()));
				}
			}
		}
		Collections.sort(folders);
		Collections.sort(files);
		folders.addAll(files);
		// At the root getParent is null, so no ".." row is added.
		if (dir.getParent() != null) {
			folders.add(0, new SortableEntry("..", "Parent Directory", dir.getParent()));
		}
		adapter = new FileChooserAdapter(this, folders);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		SortableEntry entry = adapter.getEntry(position);
		// entry.extra holds an absolute path for every row, including "..", whose path is the
		// parent, so going up takes the same directory branch.
		File file = new File(entry.extra);
		if (file.isDirectory()) {
			currentDir = file;
			fill(currentDir);
		} else {
			Intent intent = new Intent();
			intent.putExtra("filePath", file.getAbsolutePath());
			intent.putExtra("fileName", file.getName());
			// fileSize carries the whole "File Size: N" text, not just the number.
			intent.putExtra("fileSize", entry.value);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
