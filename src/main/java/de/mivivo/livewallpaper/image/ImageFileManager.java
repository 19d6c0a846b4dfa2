/*
 * Holds a set of ImageFileContainers and picks the next picture to show from them. These are one
 * container per camera folder found through MediaStore, five user path slots, and a built-in
 * container of drawables used as a backup. checkImages decides whether the backup joins the list,
 * based on whether any active folder has active file pictures. getPath shuffles the containers and
 * asks each in turn for an unused picture. Once all are used, it resets the used flags and returns
 * null, so the next call starts a new round.
 */
package de.mivivo.livewallpaper.image;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import de.mivivo.livewallpaper.R;
import de.mivivo.livewallpaper.common.Props;

import java.util.ArrayList;
import java.util.List;

public class ImageFileManager extends ArrayList<ImageFileContainer> {
	private static final long serialVersionUID = 1L;

	/**
	 * After construction this refers only to the last camera folder that was added.
	 * getFileContainer(CAMERA) instead collects every folder whose path contains DCIM.
	 */
	private ImageFileContainer camera;
	private ImageFileContainer path1;
	private ImageFileContainer path2;
	private ImageFileContainer path3;
	private ImageFileContainer path4;
	private ImageFileContainer path5;
	
	public static final String CAMERA = "CAMERA";
	
	private ImageFileContainer backup;
	

	/**
	 * Queries MediaStore for all external images, newest first, and reduces each path to its
	 * parent folder, keeping the trailing slash. Only folders whose path contains DCIM are kept.
	 * Each folder is kept once, at the place of its newest image.
	 */
	public List<String> getImagePaths() {
		List<String> dirs = null; 
		try {
			String[] projection = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_ADDED };

			Cursor imageCursor = Props.AppContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED+" DESC");
			 
			dirs = new ArrayList<String>(imageCursor.getCount()); 
			
			if (imageCursor.moveToFirst()) {
			    int data = imageCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

			    do {
			        String imagePath = imageCursor.getString(data);
			        // For "/sdcard/DCIM/Camera/a.jpg" this gives "/sdcard/DCIM/Camera/".
			        imagePath = imagePath.substring(0, imagePath.lastIndexOf("/")+1);
			        
			        if (imagePath.contains(Environment.DIRECTORY_DCIM)) {
			        	if (!dirs.contains(imagePath)) {
			        		dirs.add(imagePath);			        				        	
			        	}
			        }

			    } while (imageCursor.moveToNext());
			}

				  
			imageCursor.close();

		} catch (SecurityException e) {
			Toast.makeText(Props.AppContext, Props.AppContext.getString(R.string.ToastWallpaperPermisions),
								   Toast.LENGTH_LONG).show();		
		}
						
		// This is null when the storage permission was refused; the user has already been shown a
		// toast.
		return dirs;
	}
	
	public ImageFileManager() {
		
		/* camera */
		if (camera == null) {
			List<String> imagePaths = getImagePaths();
			
			if (imagePaths != null) {
				for (String s : imagePaths) {
					// Each camera folder gets its own observed container, and all of them are
					// added to this list.
					camera = new ImageFileContainer(s, true);	
					add(camera);
				}			
			}
		}
		
		
		/* other paths */
		if (path1 == null) {
			// Each slot starts with an empty path, so it does not appear in getFileContainer until
			// setPathN gives it one.
			path1 = new ImageFileContainer("", true);
			add(path1);		
		}
		
		if (path2 == null) {
			path2 = new ImageFileContainer("", true);
			add(path2);		
		}
		
		if (path3 == null) {
			path3 = new ImageFileContainer("", true);
			add(path3);		
		}

		if (path4 == null) {
			path4 = new ImageFileContainer("", true);
			add(path4);		
		}

		if (path5 == null) {
			path5 = new ImageFileContainer("", true);
			add(path5);		
		}
		

	}
	
	/**
	 * A folder counts as working only if it is active and holds at least one active entry with a
	 * file path. Resource entries are not counted, so once the backup has been added it cannot
	 * keep itself in the list.
	 */
	public void checkImages() {
	
		backup = getBackup();
		
		if (!Props.NoStoragePermission) {

			int working_path = 0;
			
			for (ImageFileContainer ifc : this) {
				if (ifc.isPathActive()) {
					int activecounter = 0;
					synchronized (ifc) {
						for (ImageUrl iu : ifc) {					
							if (iu.isActive() && iu.getObject() instanceof String)
								activecounter++;
						}
					}
					
					if (activecounter > 0)
						working_path++;
				}
			}
									
			if (working_path == 0) {
				
				// Added only when missing, so repeated checks never put the backup in twice.
				if (!contains(backup))
					add(backup);
				
			} else {
				
				if (contains(backup))
					remove(backup);
				
			}
					
					
		} else { /* no storage permission, use backup */
			
				// Without storage access every folder container is removed and only the backup is
				// left. The path fields still point to the removed slots.
				clear();			
				add(getBackup());
				

		}
	
	}

	/**
	 * Returns a new list holding the entries of the matching container or containers. The result
	 * is null if no slot has exactly this path. CAMERA merges every container whose path contains
	 * DCIM, the camera folders and any user slot inside DCIM alike.
	 */
	public ArrayList<ImageUrl> getFileContainer(String path) {

		ArrayList<ImageUrl> list = new ArrayList<ImageUrl>();

		if (path.equals(CAMERA)) {
			
			for (ImageFileContainer container : this) {
				String s = container.getPath();
				if (s.contains(Environment.DIRECTORY_DCIM)) {
					list.addAll(container);												
				}					
			}
			
			return list;
		} else if (path1.getPath().equals(path)) {
			list.addAll(path1);
			return list;
		} else if (path2.getPath().equals(path)) {
			list.addAll(path2);
			return list;
		} else if (path3.getPath().equals(path)) {
			list.addAll(path3);
			return list;
		} else if (path4.getPath().equals(path)) {
			list.addAll(path4);
			return list;
		} else if (path5.getPath().equals(path)) {
			list.addAll(path5);
			return list;
		}

		// Returned for any path that is neither CAMERA nor one of the five slot paths, including a
		// path only a camera folder has.
		return null;
	}

	public void setUnused() {
		
		for (ImageFileContainer ifc : this)
			ifc.setUnused();
		
	}

	/**
	 * Returns a file path String or a drawable id Integer from the first container, in shuffled
	 * order, that still has an unused active entry.
	 */
	public Object getPath() {
		
		if (size() > 0) {

			// Shuffles this list itself, so the order of containers changes on every call and no
			// folder is always asked first.
			java.util.Collections.shuffle(this);

			Object io_new = null;
			
			for (ImageFileContainer ifc : this) {
				if (ifc.isPathActive() && ifc.size() > 0) {				
					io_new = ifc.getItem();
					if (io_new != null) 
						return io_new;
				}
			}
			// Reached only when every active container is used up. It resets all flags but still
			// returns null for this call.
			setUnused(); /* start from scratch */
		}
		
		return null;
	}

	/**
	 * Counts active entries in active containers, backup resources included.
	 */
	public int getSize() {
		int size = 0;
		
		for (ImageFileContainer ifc : this) {		
			if (ifc.isPathActive()) {
				synchronized (ifc) {
					for (ImageUrl iu : ifc) {
						if (iu.isActive())
							size++;
					}
				}
			}
		}
		
		return size;
	}

	
	/**
	 * setPathActive runs first, on the old path, so a non-empty new path causes a rescan of the
	 * old folder before setPath switches to the new one and scans it. An empty path turns the slot
	 * off and stops its observer.
	 */
	public void setPath1(String path) {
		path1.setPathActive(!path.equals(""));
		path1.setPath(path);
	}

	public void setPath2(String path) {
		path2.setPathActive(!path.equals(""));
		path2.setPath(path);
	}

	public void setPath3(String path) {
		path3.setPathActive(!path.equals(""));
		path3.setPath(path);
	}

	public void setPath4(String path) {
		path4.setPathActive(!path.equals(""));
		path4.setPath(path);
	}

	public void setPath5(String path) {
		path5.setPathActive(!path.equals(""));
		path5.setPath(path);
	}

	public ImageFileContainer getCamera() {
		return camera;
	}
	
	/**
	 * Built once on first use from 24 drawable ids, all active. Later calls return the same
	 * instance, so contains and remove in checkImages can find it.
	 */
	private ImageFileContainer getBackup() {
		
		if (backup == null) {
			backup = new ImageFileContainer(new int[]{R.drawable.l01, 
												 	  R.drawable.l02, 
												 	  R.drawable.l03, 
												 	  R.drawable.l04, 
												 	  R.drawable.l05, 
												 	  R.drawable.l06, 
												 	  R.drawable.l07, 
												 	  R.drawable.l08, 
												 	  R.drawable.l09, 
												 	  R.drawable.l11, 
												 	  R.drawable.l12, 
												 	  R.drawable.l13, 
												 	  R.drawable.l14, 
												 	  R.drawable.l15, 
												 	  R.drawable.l16, 
												 	  R.drawable.l17, 
												 	  R.drawable.l18, 
												 	  R.drawable.l19, 
												 	  R.drawable.l20, 
												 	  R.drawable.l21, 
												 	  R.drawable.l22, 
												 	  R.drawable.l23, 
												 	  R.drawable.l24, 
												 	  R.drawable.l25
												 	  });
		}
		
		return backup;
	}

}
