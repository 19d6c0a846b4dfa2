/*
 * Supplies the live wallpaper's engine, built entirely on the shared AnimationEngine base. If
 * building the engine throws, the message appears as a toast, the stack trace goes to log.txt at
 * the external storage root, and null is returned instead of an engine.
 */
package de.mivivo.livewallpaper;

import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.widget.Toast;

import de.mivivo.livewallpaper.common.AnimationWallpaper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class MiviVoLiveWallpaper extends AnimationWallpaper {
    
    @Override
    public WallpaperService.Engine onCreateEngine() {
    	try {
			return new LWEngine();
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			PrintWriter pw = null;
			try {
				pw = new PrintWriter(
						new FileOutputStream(
								Environment.getExternalStorageDirectory()
										.getAbsolutePath() + "/log.txt"));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			// The writer stays null when the log file cannot be opened, so only the console trace
			// is left.
			if (pw != null) {
				e.printStackTrace(pw);
				pw.close();
			}
		}
		return null;
	}

    private class LWEngine extends AnimationEngine{
		private LWEngine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
	        super.onCreate(surfaceHolder);
		}
	}
}
