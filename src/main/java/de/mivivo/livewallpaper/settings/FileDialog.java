/*
 * Lets the user walk the folder tree and pick one folder. onCreate takes the start folder from
 * START_PATH, or else the external storage root, wires the up and select buttons and shows that
 * folder. Every move, by a list tap or by up, goes through showFolder, which resets current and
 * the folders list that the tap and select handlers read.
 */
package de.mivivo.livewallpaper.settings;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.mivivo.livewallpaper.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses a folder: lists the folders of the folder shown, opens one on a tap, goes up, and
 * finishes with RESULT_OK and RESULT_PATH, the folder shown, when the select button is pressed.
 * Back finishes with no result.
 */
public class FileDialog extends ListActivity {

	public static final String START_PATH = "START_PATH";
	public static final String CAN_SELECT_DIR = "CAN_SELECT_DIR";
	public static final String RESULT_PATH = "RESULT_PATH";

	private File current;
	/**
	 * Names backing the adapter, so a list position indexes straight into it; each showFolder
	 * clears and refills it.
	 */
	private final List<String> folders = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);

		String start = getIntent().getStringExtra(START_PATH);
		current = new File(start != null ? start : Environment.getExternalStorageDirectory().getPath());

		findViewById(R.id.fdButtonUp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the filesystem root getParentFile is null, so up does nothing there.
				if (current.getParentFile() != null) {
					showFolder(current.getParentFile());
				}
			}
		});

		Button select = (Button) findViewById(R.id.fdButtonSelect);
		select.setVisibility(getIntent().getBooleanExtra(CAN_SELECT_DIR, false) ? View.VISIBLE : View.GONE);
		select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, current.getPath()));
				finish();
			}
		});

		showFolder(current);
	}

	private void showFolder(File folder) {
		current = folder;
		((TextView) findViewById(R.id.path)).setText(folder.getPath());

		folders.clear();
		// listFiles gives null for an unreadable or missing folder, which then shows as an empty
		// list.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					folders.add(file.getName());
				}
			}
		}
		// Plain String order is case-sensitive: "Music" comes before "Pictures", but any uppercase
		// name sorts before a lowercase one.
		Collections.sort(folders);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		showFolder(new File(current, folders.get(position)));
	}
}
