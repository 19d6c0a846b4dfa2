/*
 * Keeps one folder's pictures, or a fixed list of drawable resource ids, as ImageUrl entries and
 * hands them out one at a time. A scan walks the folder tree and adds every picture not already
 * held. An optional observer then adds pictures when files are created and drops them when files
 * are deleted. getItem gives out active entries that are not yet used and marks them as used,
 * until setUnused clears the flags. The path, the active flag and the list are shared by the scan,
 * the observer and the callers.
 */
package de.mivivo.livewallpaper.image;

import android.os.FileObserver;

import de.mivivo.livewallpaper.R;
import de.mivivo.livewallpaper.common.Props;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public class ImageFileContainer extends ArrayList<ImageUrl> {
	private static final long serialVersionUID = 1L;

	private String path = null;
	/**
	 * When false, ImageFileManager skips this container for picking and counting, but its entries
	 * stay in the list.
	 */
	private boolean pathActive = false;
	private FileObserver fileObserver;
	private Random random;

	public ImageFileContainer(String path, boolean observe) {
		random = new Random();
		
		this.path = path;
		this.pathActive = true;

		// The scan runs before the observer starts, so files created between the two steps are not
		// seen by either.
		findImagesInFolder(new File(path));
	
		if (observe)
			addFileObserver(path);

	}
	
	/**
	 * Resource entries hold an Integer id and are always active; with an empty path,
	 * areImagesInPath can never find files for them.
	 */
	public ImageFileContainer(int[] resid) {
		random = new Random();
		for (int i : resid)
			add(new ImageUrl(Integer.valueOf(i), true));
		
		this.path = "";
		this.pathActive = true;

	}

	private void addFileObserver(String p) {
		// Only DELETE and CREATE events are asked for; any other event falls through the switch
		// and does nothing.
		fileObserver = new RecursiveFileObserver(p,
				FileObserver.DELETE | FileObserver.CREATE) {
			public void onEvent(int event, String path) {
				// The list is changed under the container's lock, which the wallpaper's reads take too.
				synchronized (ImageFileContainer.this) {
					switch (event) {
					case FileObserver.CREATE:
						// This filter is looser than the scan's: it matches ".jpg" or ".png" anywhere
						// in the name, case-insensitive, and it does not match ".gif".
						if (!path.toLowerCase().contains(".jpg") && !path.toLowerCase().contains(".png"))
							return;
					
						ImageUrl iu = new ImageUrl(path, true);
						if (!contains(iu)) {
							add(iu);						
						}
						// Flips the stored boolean, so every accepted creation changes that key's
						// value whatever it was before.
						Props.editor.putBoolean(Props.AppContext.getString(R.string.key_fileobserver), !Props.sharedPreferences.getBoolean(Props.AppContext.getString(R.string.key_fileobserver), false)).commit();
						break;
					
					case FileObserver.DELETE:
						if (!path.toLowerCase().contains(".jpg") && !path.toLowerCase().contains(".png"))
							return;
					
						ImageUrl match = null;
						// Matches by suffix, so the first entry whose full path ends with the event
						// path is removed; resource entries are never matched.
						for (ImageUrl entry : ImageFileContainer.this) {
							Object o = entry.getObject();
							if (o instanceof String) {
								String s = o.toString();
								if (s.endsWith(path)) {
									match = entry;
									break;
								}
							} 
						}
					
						if (match != null)						
							remove(match);
					
						// Drops the stored active flag kept under this path key.
						Props.editor.remove(path).commit();
					
						break;
					}
				}
			}
		};
		fileObserver.startWatching();
	}

	public String getPath() {
		return path;
	}

	public synchronized void setPath(String path) {
		// An empty path turns the container off and stops the current observer, but entries
		// already found are kept.
		if (path.equals("")) {
			this.path = path;
			this.pathActive = false;
			fileObserver.stopWatching();

		} else {
			this.path = path;
			this.pathActive = true;
			// The previous path's observer and entries are dropped; the new path is scanned and
			// gets a new observer.
			fileObserver.stopWatching();
			clear();
			findImagesInFolder(new File(path));
			addFileObserver(path);

		}
	}

	public boolean isPathActive() {
		return pathActive;
	}

	public void setPathActive(boolean pathActive) {
		// Turning the container on rescans the current path, so files added while it was off are
		// picked up.
		if (pathActive) {
			findImagesInFolder(new File(path));

		}
		this.pathActive = pathActive;
	}

	public synchronized void setUnused() {
		for (int i = 0; i < size(); i++)
			get(i).setUsed(false);
	}

	/**
	 * Recurses into every directory except those whose names start with a dot, and keeps files
	 * ending in .jpg, .png or .gif in any case. A null listing, for a missing or unreadable
	 * folder, is skipped.
	 */
	private synchronized void findImagesInFolder(File f) {
		File[] files = f.listFiles();
		if (files == null)
			return;

		for (File file : files) {

			/* folders starting with . are not searched */
			if (file.isDirectory() && !file.getName().startsWith(".")) {
				findImagesInFolder(file);

			} else {
				String name = file.getAbsolutePath();
				String lc = name.toLowerCase();
				if (lc.endsWith(".jpg") || lc.endsWith(".png")
						|| lc.endsWith(".gif")) {
					// A new file is active by default; a stored flag keyed by its absolute path
					// overrides that.
					ImageUrl iu = new ImageUrl(name, Props.sharedPreferences.getBoolean(name, true));
					// contains relies on ImageUrl.equals, so the same path is never added twice.
					if (!contains(iu)) {
						add(iu);
					}
				}
			}
		}
	}

	public void sort() {
		try {
			java.util.Collections.sort(this,
					new CompImageUrl());
		} catch (StackOverflowError soe) {
			
		}
	}

	public synchronized Object getItem() {
		int start, end;

		
		try {
			// With size 0 or 1 the bound is not positive, so nextInt throws and the start falls
			// back to 0. With size 0 the loop then never runs and null comes back. The start is
			// drawn from 0 to size-2, so it is never the last index.
			start = random.nextInt(size() - 1);

		} catch (IllegalArgumentException iae) {
			start = 0;

		}

		end = size() - 1;

		for (int i = start; i <= end; i++) {
			ImageUrl iu = get(i);

			if (iu.isActive() && !iu.isUsed()) {
				iu.setUsed(true);
				return iu.getObject();
			}

			// Wraps once to the front. For example, with size 5 and start 3, indexes 3 and 4 are
			// checked, then 0, 1 and 2; i is set to -1 so that the loop's i++ makes it 0.
			if (i == end && start > 0) { /* walk through whole array */
				end = start - 1;
				i = -1;
				start = 0;
			}

		}

		return null;
	}

	/**
	 * Counts only the direct children of the path, without recursing, and matches the suffixes
	 * without the dot, so a name like "xpng" also counts.
	 */
	public boolean areImagesInPath() {
		File dir = new File(path);
		String[] list = dir.list();
		if (list == null)
			return false;

		int counter = 0;

		for (String file : list) {
			String lc = file.toLowerCase();
			if (lc.endsWith("jpg") || lc.endsWith("png")
					|| lc.endsWith("gif")) {
				counter++;
			}
		}

		if (counter > 0)
			return true;

		return false;
	}
}
