/*
 * Holds process-wide static state that the wallpaper classes read and write directly: the app
 * context, the image file manager, the visible surface size, and display settings such as image
 * height, frame width, speed, color effect, bitmap style, contrast, brightness and alpha. Color
 * effects and bitmap styles are plain int codes compared with the constants here. Both restart
 * routines end the current process after arranging for a new one to start.
 */
package de.mivivo.livewallpaper.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.jakewharton.processphoenix.ProcessPhoenix;

import de.mivivo.livewallpaper.MiviVoLiveWallpaper;
import de.mivivo.livewallpaper.image.ImageFileManager;
import de.mivivo.livewallpaper.image.Speed;

public class Props {
	public static SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;

	public static final String TAG = "MiviVo";
	public static final boolean DEBUG = false;

	public static String PREF_NAME = "fcplwp_settings";

    /**
     * ImageCache uses this to open resources, and both restart routines need it, so it must be set
     * before any of them runs.
     */
    public static Context AppContext;
	
    public static ImageFileManager ImgFileManager; 
	
	public static int iconApp;
	
	public static boolean NoStoragePermission = false;

	public static boolean isSDCardMounted(){
		return (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED));
	}
	
	/**
	 * ImageCache sizes pictures from the larger of these two sides, and keeps its default height
	 * while VisibleHeight is zero.
	 */
	public static int VisibleWidth;
	public static int VisibleHeight;
	
	/**
	 * Multiplied by 20 and truncated, this gives the pixels Image adds to its width and height, 4
	 * at the default.
	 */
	public static float ImageFrameWidth = 0.2f;
    /**
     * In ImageCache.reinitImageArray a larger value gives fewer, taller pictures.
     */
    public static float RelativeImageHeight = 0.5f;	
	public static Speed _Speed = new Speed();
	
	public static boolean NonLinearXSpeed = true;
	public static float NonLinearXSpeedFactor = 0.5f;
	public static boolean Accelerometer = false;
	public static float OffsetChangedFactor = 0.005f ;

	public static final int Color_Effect_Normal = 1;
	public static final int Color_Effect_Grayscale = 2;
	public static final int Color_Effect_Sepia = 3;
	public static final int Color_Effect_Red = 4;
	public static final int Color_Effect_Yellow = 5;
	public static final int Color_Effect_Magenta = 6;
	

	
	public static final int Bitmap_Style_Normal = 1;
	public static final int Bitmap_Style_RoundedCorner = 2;
	public static final int Bitmap_Style_Polaroid = 3;
	public static final int Bitmap_Style_Circle = 4;
	
	public static int BackgroundColor = Color.BLACK;
	
	public static float Contrast = 0.0f;
	public static float Brightness = 0.5f;
	public static float Alpha = 1.0f;
	
	public static boolean Shaking = false;
	public static boolean DoubleClick = false;
	
	/**
	 * Image.draw and ImageCache.setImageStyle branch on this, and the Polaroid style draws the
	 * second, rotated bitmap.
	 */
	public static int Color_Effect=Color_Effect_Normal;
	public static int Bitmap_Style=Bitmap_Style_Normal;
	
	
    /**
     * Only the first slot count, since ImageCache.reinitImageArray overwrites its own copy.
     */
    public static int MAX_IMAGE_CACHE = 30;
    /**
     * Caps how many non-visible slots one background reload pass refreshes.
     */
    public static int MAX_IMAGE_RELOAD = 10;    
	public static final int MAX_FILE_CACHE = 120;
	
	
	
	public static void doRestart(){
		Context c = AppContext;
		if (c != null) {
			try {
				if (c != null) {
					PackageManager pm = c.getPackageManager();
					if (pm != null) {
						Intent mStartActivity = pm.getLaunchIntentForPackage(
								c.getPackageName()
								);
						if (mStartActivity != null) {
					        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this
							// request code.
							int mPendingIntentId = 223344;
							PendingIntent mPendingIntent = PendingIntent
									.getActivity(c, mPendingIntentId, mStartActivity,
											PendingIntent.FLAG_CANCEL_CURRENT
											);
							AlarmManager mgr = (AlarmManager) c
									.getSystemService(Context.ALARM_SERVICE);
							// The alarm fires 100 ms later, after the exit below, and reopens the
							// launch activity in a fresh process.
							mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
									mPendingIntent
									);
							Runtime.getRuntime().exit(0);
						} else {
							Log.e(TAG,
									"Was not able to restart application, mStartActivity null"
									);
						}
					} else {
						Log.e(TAG, "Was not able to restart application, PM null");
					}
				} else {
					Log.e(TAG, "Was not able to restart application, Context null");
				}
			} catch (Exception ex) {
				Log.e(TAG, "Was not able to restart application");
			}
		}
	}
	
	public static void triggerRebirth(){
		// ProcessPhoenix starts a new process that fires this intent, opening the system live
		// wallpaper chooser with this wallpaper preselected, and the exit then ends the old
		// process.
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		ComponentName current_lwp = new ComponentName(AppContext, MiviVoLiveWallpaper.class);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, current_lwp);
		ProcessPhoenix.triggerRebirth(AppContext, intent);
		Runtime.getRuntime().exit(0);
	}
}
