package de.mivivo.livewallpaper.image;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * A FileObserver for a folder and its subfolders (none whose name starts with a dot, as the scan
 * in ImageFileContainer). Each folder gets its own observer; every event reaches onEvent with the
 * absolute path of the file. A missing or empty path watches nothing.
 */
public abstract class RecursiveFileObserver extends FileObserver {
	private final String root;
	private final int mask;
	private final List<FileObserver> observers = new ArrayList<FileObserver>();

	public RecursiveFileObserver(String path, int mask) {
		super(path, mask);
		this.root = path;
		this.mask = mask;
	}

	@Override
	public void startWatching() {
		stopWatching();
		watch(new File(root));
	}

	private void watch(File folder) {
		File[] files = folder.listFiles();
		if (files == null)
			return;

		final String folderPath = folder.getAbsolutePath();
		FileObserver observer = new FileObserver(folderPath, mask) {
			@Override
			public void onEvent(int event, String path) {
				if (path != null)
					RecursiveFileObserver.this.onEvent(event, folderPath + File.separator + path);
			}
		};
		observers.add(observer);
		observer.startWatching();

		for (File file : files) {
			if (file.isDirectory() && !file.getName().startsWith("."))
				watch(file);
		}
	}

	@Override
	public void stopWatching() {
		for (FileObserver observer : observers)
			observer.stopWatching();
		observers.clear();
	}
}
