/*
 * Runs a live wallpaper that scrolls a wall of photos and rebuilds it when settings, the SD card,
 * a shake or the screen offset change. Each engine drives a frame loop on its Handler: mIteration
 * reposts itself every 10 ms while the engine is visible, and draw() paints the background and
 * lets ImageWall.update move the photos by Props._Speed. Settings are copied into the static Props
 * fields once, in getInitialSettings, and later edits arrive through onSharedPreferenceChanged.
 * That listener only raises the flags prefChanged and newBitmapCache, which draw() consumes over
 * two frames. The wall, the flags and the visible size are fields of the service, so every engine
 * of one service shares them.
 */
package de.mivivo.livewallpaper.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.webkit.MimeTypeMap;

import java.lang.reflect.Method;

import de.mivivo.livewallpaper.R;
import de.mivivo.livewallpaper.image.Image;
import de.mivivo.livewallpaper.image.ImageFileManager;
import de.mivivo.livewallpaper.image.ImageWall;
import de.mivivo.livewallpaper.image.Speed;

public abstract class AnimationWallpaper extends WallpaperService {

    /**
     * Gesture listener behind onTouchEvent; it only sees events while Props.DoubleClick is set. A
     * double tap opens the photo under the finger in a viewer app, and a confirmed single tap is
     * only logged.
     */
    private class GestureTap extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // The coordinates are copied into final locals so the delayed anonymous Runnable can
            // capture them without keeping the event.
            final float xDisp = e.getX();
            final float yDisp = e.getY();
            if (ImageWall.imageCache != null) {
                // The handler binds to the looper of the thread delivering the touch, and the
                // lookup and launch run there about 50 ms later.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if(Build.VERSION.SDK_INT >= 24){
                                    try{
                                        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                                        m.invoke(null);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                // isTouched maps the tap point to an image of the cache, or null
                                // when no image is there; on null nothing is launched.
                                Image img = ImageWall.imageCache.isTouched(xDisp, yDisp);
                                if (img != null) {
                                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                                    // The type falls back to the wildcard when the extension is
                                    // unknown. For a Uri ending in ".jpg", getFileExtensionFromUrl
                                    // gives "jpg", and if MimeTypeMap knows it the type becomes
                                    // "image/jpeg".
                                    String type = "*/*";
                                    if(mime.hasExtension(MimeTypeMap.getFileExtensionFromUrl(img.getUri().toString())))
                                    {
                                        type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(img.getUri().toString()));
                                    }
                                    // The data passed here is replaced by setDataAndType below, so
                                    // the viewer receives the image's own Uri with the type worked
                                    // out above.
                                    Intent mIntent = new Intent(Intent.ACTION_VIEW,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    mIntent.setDataAndType(img.getUri(), type);
                                    // The activity is started from the application context, not
                                    // from an activity, and Android requires
                                    // FLAG_ACTIVITY_NEW_TASK in that case.
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Props.AppContext.startActivity(mIntent);

                                }
                            }
                        }, 50);

            }

            // Returning true marks the double tap as consumed, whether or not an image was hit.
            Log.i("onDoubleTap :", "" + e.getAction());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("onSingleTap :", "" + e.getAction());
            return true;
        }

    }

    /**
     * Created lazily by the first onSurfaceChanged. Because it lives in the service, later engines
     * reuse it instead of building their own.
     */
    private ImageWall imageWall = null;
    /**
     * Last horizontal offset reported to onOffsetsChanged; only the direction of change from it is
     * used.
     */
    private float offset = 0.0f;
    private int visibleWidth;
    private int visibleHeight;
    /**
     * Set by every preference change, and cleared by the second frame that draw() renders after
     * it.
     */
    private boolean prefChanged = false;
    /**
     * Tells that second frame whether reinitWall must rebuild the bitmap cache (true) or only
     * re-lay out the wall (false).
     */
    private boolean newBitmapCache = false;
    /**
     * Marks that the "rebuilding" message frame has already been shown for the pending change.
     */
    private boolean oneTime = false;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;


    /**
     * Engine that owns the frame loop, the shake sensor, the SD card receiver and the touch
     * handling, and that also listens for preference changes.
     */
    protected abstract class AnimationEngine extends Engine implements
            OnSharedPreferenceChangeListener {

        /**
         * Created when the engine is constructed, so the loop, drawing and delayed callbacks all
         * run on that thread's looper.
         */
        private Handler mHandler = new Handler();
        private boolean mVisible;
        // Each engine, the wallpaper's and a preview's alike, registers its own shake detector.
        private SensorManager mSensorManager;
        private Sensor mAccelerometer;
        private ShakeDetector mShakeDetector;

        /**
         * iteration() runs before drawFrame(), so the next frame is scheduled first. Because
         * iteration() only reposts while mVisible is true, the loop ends by itself once the engine
         * is hidden.
         */
        private Runnable mIteration = new Runnable() {
            public void run() {
                iteration();
                drawFrame();
            }
        };


        /**
         * Registered in onCreate for media-mounted broadcasts; a mounted card triggers a full
         * rebuild with a new bitmap cache.
         */
        private BroadcastReceiver broadcastReceiver_sdcard = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (imageWall != null) {
                    imageWall.reinitWall(true);
                }

            }
        };

        /**
         * Counts hide events. Each hide starts an async rebuild, and every sixth one also re-lays
         * out the wall.
         */
        private int startRebuildCount=0;


        protected AnimationEngine() {
            super();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {

            // Each branch copies one setting into Props. Changes to size, frame, colour effect,
            // style, contrast, brightness, transparency, camera, paths, finished download or
            // multi-select also ask for a new bitmap cache. List settings are stored as strings,
            // so a stored value that is not numeric makes parseFloat or parseInt throw. Android
            // passes a null key when preferences are cleared; then only the background colour is
            // reread and prefChanged is set.
            if (key != null && key.equals(getString(R.string.key_size))) {
                Props.RelativeImageHeight = prefs.getFloat(key,
                        Props.RelativeImageHeight);
                newBitmapCache = true;
            }
            if (key != null && key.equals(getString(R.string.key_frame_width))) {
                Props.ImageFrameWidth = prefs.getFloat(key,
                        Props.ImageFrameWidth);
                newBitmapCache = true;
            }
            if (key != null && key.equals(getString(R.string.key_x_speed))) {
                Props._Speed.setXSpeed(Float.parseFloat(prefs.getString(
                        getString(R.string.key_x_speed),
                        String.valueOf(Speed.XSpeed))));
            }
            if (key != null && key.equals(getString(R.string.key_x_speed_dir))) {
                Props._Speed.setXDirection(Integer.parseInt(prefs.getString(
                        getString(R.string.key_x_speed_dir),
                        String.valueOf(Props._Speed.getXDirection()))));
            }
            if (key != null && key.equals(getString(R.string.key_y_speed))) {
                Props._Speed.setYSpeed(Float.parseFloat(prefs.getString(
                        getString(R.string.key_y_speed),
                        String.valueOf(Speed.YSpeed))));
            }
            // The stored boolean chooses the speed factor: true gives 0.5, false gives 0.0. When
            // the key is absent, Props.NonLinearXSpeed is the default.
            if (key != null && key.equals(getString(R.string.key_linear))) {
                if (prefs.getBoolean(key, Props.NonLinearXSpeed)) {
                    Props.NonLinearXSpeedFactor = 0.5f;
                } else {
                    Props.NonLinearXSpeedFactor = 0.0f;
                }
            }
            // handle user selecting color (Background color always
            // changeable)
            Props.BackgroundColor = prefs.getInt(
                    getString(R.string.key_background_color),
                    Props.BackgroundColor);

            if (key != null && key.equals(getString(R.string.key_color_effect))) {
                Props.Color_Effect = Integer.parseInt(prefs.getString(key,
                        String.valueOf(Props.Color_Effect)));
                newBitmapCache = true;
            }
            if (key != null && key.equals(getString(R.string.key_style))) {
                Props.Bitmap_Style = Integer.parseInt(prefs.getString(key,
                        String.valueOf(Props.Bitmap_Style)));
                newBitmapCache = true;
            }

            if (key != null && key.equals(getString(R.string.key_contrast))) {
                Props.Contrast = prefs.getFloat(key, Props.Contrast);
                newBitmapCache = true;

            }
            if (key != null && key.equals(getString(R.string.key_brightness))) {
                Props.Brightness = prefs.getFloat(key, Props.Brightness);
                newBitmapCache = true;

            }

            if (key != null && key.equals(getString(R.string.key_transparency))) {
                Props.Alpha = prefs.getFloat(key, Props.Alpha);
                newBitmapCache = true;

            }

            if (key != null && key.equals(getString(R.string.key_shaking))) {
                Props.Shaking = prefs.getBoolean(getString(R.string.key_shaking), Props.Shaking);
            }

            if (key != null && key.equals(getString(R.string.key_doubleclick))) {
                Props.DoubleClick = prefs.getBoolean(getString(R.string.key_doubleclick), Props.DoubleClick);
            }

            // The camera setting is applied only when the file manager has a camera path.
            // Otherwise the change is ignored and no new cache is requested.
            if (key != null && key.equals(getString(R.string.key_camera)) && Props.ImgFileManager.getCamera() != null) {
                Props.ImgFileManager.getCamera().setPathActive(
                        prefs.getBoolean(getString(R.string.key_camera),
                                false));
                newBitmapCache = true;

            }
            // The five photo folder keys are literal strings rather than resources. A missing
            // value is read as an empty path.
            if (key != null && key.equals("key_path1")) {
                String path = prefs.getString(key, "");
                Props.ImgFileManager.setPath1(path);
                newBitmapCache = true;

            }
            if (key != null && key.equals("key_path2")) {
                String path = prefs.getString(key, "");
                Props.ImgFileManager.setPath2(path);
                newBitmapCache = true;

            }
            if (key != null && key.equals("key_path3")) {
                String path = prefs.getString(key, "");
                Props.ImgFileManager.setPath3(path);
                newBitmapCache = true;

            }
            if (key != null && key.equals("key_path4")) {
                String path = prefs.getString(key, "");
                Props.ImgFileManager.setPath4(path);
                newBitmapCache = true;

            }
            if (key != null && key.equals("key_path5")) {
                String path = prefs.getString(key, "");
                Props.ImgFileManager.setPath5(path);
                newBitmapCache = true;

            }

            // Only a change to true counts. Props.editor then commits whatever edits are pending
            // on it, and the next rebuild uses a new cache. A change to false does nothing here.
            if (key != null
                    && key.equals(getString(R.string.key_download_finished))) {

                if (prefs.getBoolean(
                        getString(R.string.key_download_finished), false)) {
                    Props.editor.commit();
                    newBitmapCache = true;
                }

            }

            // multi-photo-selection
            if (key != null && key.equals(getString(R.string.key_multiphotoselect))) {
                newBitmapCache = true;
            }


            // Set for every key, even the speed ones. A speed change alone therefore passes
            // through the two-frame rebuild, using reinitWall(false).
            prefChanged = true;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            // Props.AppContext is filled only once, from the first engine, with the application
            // context. The double-tap launch uses it later.
            if (Props.AppContext == null) {
                Props.AppContext = getApplicationContext();

            }

            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mShakeDetector = new ShakeDetector();
            // A shake acts only when the detector reports a count of 1 and shaking is enabled. It
            // then starts the async rebuild of the cache's image array and re-lays out the wall
            // without a new bitmap cache.
            mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

                @Override
                public void onShake(int count) {
                    if (count == 1 && Props.Shaking) {
                        if (ImageWall.imageCache != null) {
                            ImageWall.imageCache.startRebuildImageArrayAsync();
                            imageWall.reinitWall(false);
                        }
                    }
                }
            });

            // release Bitmap-memory
            if (ImageWall.imageCache != null) {
                // Before this engine draws anything, the images left in the shared cache by an
                // earlier engine drop their bitmap memory; null entries are skipped.
                for (Image img : ImageWall.imageCache) {
                    if (img != null) {
                        img.clear();
                    }
                }
            }

            // Media-mounted broadcasts carry a file: data Uri, and an IntentFilter with no data
            // scheme would not match them.
            IntentFilter intentFilter_sdcard = new IntentFilter(
                    Intent.ACTION_MEDIA_MOUNTED);
            intentFilter_sdcard.addDataScheme("file");
            registerReceiver(broadcastReceiver_sdcard, intentFilter_sdcard);


            // Without this call the engine's onTouchEvent is never called, so double taps would
            // not reach the detector.
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops the frame loop and undoes the registrations made in onCreate and
            // onVisibilityChanged.
            mHandler.removeCallbacks(mIteration);
            unregisterReceiver(broadcastReceiver_sdcard);

            mSensorManager.unregisterListener(mShakeDetector);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // mVisible must be set before iteration() runs, since iteration() reposts only when it
            // is true.
            mVisible = visible;
            if (visible) {
                // Back on screen, the async rebuild started on hiding is stopped, and a frame is
                // scheduled and drawn at once.
                if (ImageWall.imageCache != null) {
                    ImageWall.imageCache
                            .stopRebuildImageArrayAsync();
                }

                iteration();
                drawFrame();

                // The accelerometer listener is active only while visible, and it is removed again
                // in the else branch and in onDestroy.
                mSensorManager.registerListener(
                        mShakeDetector,
                        mAccelerometer,
                        SensorManager.SENSOR_DELAY_UI
                );
            } else {
                // Hiding stops the loop and starts rebuilding the image array in the background,
                // so the next showing can use the new array.
                mHandler.removeCallbacks(mIteration);
                if (ImageWall.imageCache != null) {

                    Log.i("DEV@Home","onVisibilityChanged 2");
                    ImageWall.imageCache.startRebuildImageArrayAsync();
                }

                // Hides one to five only count up. The sixth makes the count 6, which is above 5,
                // so the wall is re-laid out and the count returns to 0.
                startRebuildCount++;
                if(startRebuildCount>5) {
                    Log.i("DEV@Home","onVisibilityChanged 1");
                    imageWall.reinitWall(false);
                    startRebuildCount=0;
                }

                mSensorManager.unregisterListener(mShakeDetector);
            }

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            // One frame is scheduled and drawn at the old size before the new size is stored.
            mIteration.run();

            // The size goes into both the engine-shared fields and Props, where other classes read
            // it.
            if (visibleWidth != width || visibleHeight != height) {
                visibleWidth = width;
                Props.VisibleWidth = width;

                visibleHeight = height;
                Props.VisibleHeight = height;
            }

            // First surface of the service: the preferences are opened and this engine is
            // registered as listener. Later engines find imageWall set, so they neither register
            // nor reload settings. Settings are copied into Props before the ImageWall is
            // constructed.
            if (imageWall == null) {
                Props.sharedPreferences = AnimationWallpaper.this
                        .getSharedPreferences(Props.PREF_NAME,
                                Context.MODE_PRIVATE);

                sharedPreferences = Props.sharedPreferences;
                sharedPreferences.registerOnSharedPreferenceChangeListener(this);

                Props.editor = Props.sharedPreferences.edit();
                editor = Props.editor;
                if (Props.ImgFileManager == null) {
                    Props.ImgFileManager = new ImageFileManager();
                }

                getInitialSettings();
                imageWall = new ImageWall();

            } else {
                // When the wall already exists, a size change only re-lays it out and keeps the
                // bitmap cache.
                imageWall.reinitWall(false);
            }

            iteration();
            drawFrame();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);

            // Clearing mVisible keeps iteration() from reposting, and removeCallbacks drops the
            // frame that is already pending.
            mVisible = false;
            mHandler.removeCallbacks(mIteration);
        }

        @Override
        public void onOffsetsChanged(float xOffset,
                                     float yOffset, float xOffsetStep, float yOffsetStep,
                                     int xPixelOffset, int yPixelOffset) {

            // Only the direction of the swipe is used, not its size. An xOffset larger than the
            // last one shifts the wall left by visibleWidth times Props.OffsetChangedFactor, and
            // any other change shifts it right. An unchanged offset takes the else branch. The int
            // cast truncates toward zero; with a width of 1080, the shift is (int)(-1080 *
            // factor).
            if (xOffset > offset) {

                imageWall.setOffsetX((int) (-1 * visibleWidth * Props.OffsetChangedFactor));
            } else {
                imageWall.setOffsetX((int) (visibleWidth * Props.OffsetChangedFactor));
            }
            offset = xOffset;
            iteration();

            drawFrame();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {

            // Touches reach the gesture detector only while double-click is enabled in settings.
            if(Props.DoubleClick){
                detector.onTouchEvent(event);
            }

            super.onTouchEvent(event);
        }

        /**
         * Initialized when the engine object is constructed, and fed only from onTouchEvent.
         */
        GestureDetector detector = new GestureDetector(Props.AppContext, new GestureTap());

        @Override
        public Bundle onCommand(String action, int x, int y, int z,
                                Bundle extras, boolean resultRequested) {

            return super
                    .onCommand(action, x, y, z, extras, resultRequested);
        }

        /**
         * lockCanvas can return null when the surface is not ready, and that frame is then
         * skipped. An IllegalStateException from locking, and an IllegalArgumentException from
         * posting, are swallowed. The canvas is unlocked only when it was actually locked.
         */
        protected void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    draw(c);
                }

            } catch (IllegalStateException ex) {
            } finally {
                if (c != null) {
                    try {
                        holder.unlockCanvasAndPost(c);
                    } catch (IllegalArgumentException ex) {
                    }
                }
            }
        }

        /**
         * After a setting changes, frames alternate. The first frame paints the message on black
         * and sets oneTime. The next calls reinitWall with the pending cache flag and clears all
         * three flags, and only later frames draw photos again. For example, a contrast change
         * shows the message, then calls reinitWall(true), then resumes normal drawing.
         */
        void draw(Canvas canvas) {
            canvas.save();

            if (prefChanged) {

                if (!oneTime) {
                    // render settings message (first page) and clear memory as
                    // a second task
                    canvas.drawColor(Color.BLACK);
                    drawText(canvas, getResources().getString(R.string.reinit_bitmap_cache));
                    oneTime = true;
                } else {
                    // clear memory in another task and render photos, once
                    // they are loaded
                    imageWall.reinitWall(newBitmapCache);
                    prefChanged = false;
                    newBitmapCache = false;
                    oneTime = false;
                }

            } else {
                // speed is set inside a method drawing the frame
                canvas.drawColor(Props.BackgroundColor);
                // imageWall is null until the first onSurfaceChanged, and such frames show only
                // the background colour.
                if (imageWall != null) {
                    imageWall.update(canvas, Props._Speed);
                }

                canvas.restore();
            }

        }

        /**
         * Removing the pending callback first keeps at most one mIteration queued, however many
         * callers reschedule.
         */
        protected void iteration(){
            mHandler.removeCallbacks(mIteration);
            if (mVisible) {
                // Roughly a 10 ms frame interval, plus the time each frame takes to draw.
                mHandler.postDelayed(mIteration, 10);
            }
        }

        private void drawText(Canvas c, String message) {
            Paint txtPaint = new Paint();
            txtPaint.setAntiAlias(true);
            txtPaint.setTextSize(40);
            txtPaint.setTypeface(Typeface.create(Typeface.DEFAULT,
                    Typeface.NORMAL));
            txtPaint.setColor(Color.WHITE);
            // The text is centred horizontally by its measured width. With a 1080-pixel canvas and
            // a 400-pixel message, x is 340. The baseline sits at half the visible height, divided
            // as an int.
            float width = txtPaint.measureText(message);

            c.drawText(message, ((c.getWidth() - width) / 2f), visibleHeight / 2,
                    txtPaint);

        }

        /**
         * For each setting, a missing key gets the current Props default written into the editor,
         * and a present key is read into Props. List settings are stored as strings and parsed
         * back. The listener is already registered when this runs, so the commit at the end
         * reports each newly written key to onSharedPreferenceChanged, and prefChanged is raised
         * on a first run.
         */
        private void getInitialSettings() {
            // frame size (called: size in settings view)
            if (!sharedPreferences.contains(getString(R.string.key_size))) {
                editor.putFloat(getString(R.string.key_size),
                        Props.RelativeImageHeight);
            } else {
                Props.RelativeImageHeight = sharedPreferences.getFloat(
                        getString(R.string.key_size),
                        Props.RelativeImageHeight);
            }

            // frame width
            if (!sharedPreferences.contains(getString(R.string.key_frame_width))) {
                editor.putFloat(getString(R.string.key_frame_width),
                        Props.ImageFrameWidth);
            } else {
                Props.ImageFrameWidth = sharedPreferences.getFloat(
                        getString(R.string.key_frame_width),
                        Props.ImageFrameWidth);
            }

            // xSpeed
            if (!sharedPreferences.contains(getString(R.string.key_x_speed))) {
                editor.putString(getString(R.string.key_x_speed),
                        String.valueOf(Speed.XSpeed));
            } else {
                Props._Speed.setXSpeed(Float.parseFloat(sharedPreferences
                        .getString(getString(R.string.key_x_speed),
                                String.valueOf(Speed.XSpeed))));
            }

            // xSpeed Direction
            if (!sharedPreferences
                    .contains(getString(R.string.key_x_speed_dir))) {
                editor.putString(getString(R.string.key_x_speed_dir),
                        String.valueOf(Props._Speed.getXDirection()));
            } else {
                Props._Speed.setXDirection(Integer.parseInt(sharedPreferences
                        .getString(getString(R.string.key_x_speed_dir),
                                String.valueOf(Props._Speed.getXDirection()))));
            }

            // ySpeed
            if (!sharedPreferences.contains(getString(R.string.key_y_speed))) {
                editor.putString(getString(R.string.key_y_speed),
                        String.valueOf(Speed.YSpeed));
            } else {
                Props._Speed.setYSpeed(Float.parseFloat(sharedPreferences
                        .getString(getString(R.string.key_y_speed),
                                String.valueOf(Speed.YSpeed))));
            }

            if (!sharedPreferences.contains(getString(R.string.key_linear))) {
                editor.putBoolean(getString(R.string.key_linear),
                        Props.NonLinearXSpeed);
            } else {
                if (sharedPreferences.getBoolean(getString(R.string.key_linear),
                        Props.NonLinearXSpeed)) {
                    Props.NonLinearXSpeedFactor = 0.5f;
                } else {
                    Props.NonLinearXSpeedFactor = 0.0f;
                }
            }

            // background color
            if (!sharedPreferences
                    .contains(getString(R.string.key_background_color))) {
                editor.putInt(getString(R.string.key_background_color),
                        Props.BackgroundColor);
            } else {
                Props.BackgroundColor = sharedPreferences.getInt(
                        getString(R.string.key_background_color),
                        Props.BackgroundColor);
            }

            // color effect
            if (!sharedPreferences
                    .contains(getString(R.string.key_color_effect))) {
                editor.putString(getString(R.string.key_color_effect),
                        String.valueOf(Props.Color_Effect));
            } else {
                Props.Color_Effect = Integer.parseInt(sharedPreferences
                        .getString(getString(R.string.key_color_effect),
                                String.valueOf(Props.Color_Effect)));
            }

            // bitmap style
            if (!sharedPreferences.contains(getString(R.string.key_style))) {
                editor.putString(getString(R.string.key_style),
                        String.valueOf(Props.Bitmap_Style));
            } else {
                Props.Bitmap_Style = Integer.parseInt(sharedPreferences
                        .getString(getString(R.string.key_style),
                                String.valueOf(Props.Bitmap_Style)));
            }

            // contrast
            if (!sharedPreferences.contains(getString(R.string.key_contrast))) {
                editor.putFloat(getString(R.string.key_contrast),
                        Props.Contrast);
            } else {
                Props.Contrast = sharedPreferences.getFloat(
                        getString(R.string.key_contrast), Props.Contrast);
            }

            // brightness
            if (!sharedPreferences
                    .contains(getString(R.string.key_brightness))) {
                editor.putFloat(getString(R.string.key_brightness),
                        Props.Brightness);
            } else {
                Props.Brightness = sharedPreferences.getFloat(
                        getString(R.string.key_brightness), Props.Brightness);
            }

            // transparency
            if (!sharedPreferences
                    .contains(getString(R.string.key_transparency))) {
                editor.putFloat(getString(R.string.key_transparency),
                        Props.Alpha);
            } else {
                Props.Alpha = sharedPreferences.getFloat(
                        getString(R.string.key_transparency), Props.Alpha);
            }

            // Shaking
            if (!sharedPreferences
                    .contains(getString(R.string.key_shaking))) {
                editor.putBoolean(getString(R.string.key_shaking),
                        Props.Shaking);
            } else {
                Props.Shaking= sharedPreferences.getBoolean(
                        getString(R.string.key_shaking), Props.Shaking);
            }

            // DoubleClick
            if (!sharedPreferences
                    .contains(getString(R.string.key_doubleclick))) {
                editor.putBoolean(getString(R.string.key_doubleclick),
                        Props.DoubleClick);
            } else {
                Props.DoubleClick= sharedPreferences.getBoolean(
                        getString(R.string.key_doubleclick), Props.DoubleClick);
            }

            // camera used
            if (Props.ImgFileManager.getCamera() != null) {
                if (!sharedPreferences
                        .contains(getString(R.string.key_camera))) {
                    editor.putBoolean(getString(R.string.key_camera), true);
                    Props.ImgFileManager.getCamera().setPathActive(true);
                } else {
                    Props.ImgFileManager.getCamera().setPathActive(
                            sharedPreferences.getBoolean(
                                    getString(R.string.key_camera), true));
                }
            }

            // path 1
            if (sharedPreferences.contains("key_path1")) {
                String path = sharedPreferences.getString("key_path1", "");
                Props.ImgFileManager.setPath1(path);
            }

            // path 2
            if (sharedPreferences.contains("key_path2")) {
                String path = sharedPreferences.getString("key_path2", "");
                Props.ImgFileManager.setPath2(path);
            }

            // path 3
            if (sharedPreferences.contains("key_path3")) {
                String path = sharedPreferences.getString("key_path3", "");
                Props.ImgFileManager.setPath3(path);
            }

            // path 4
            if (sharedPreferences.contains("key_path4")) {
                String path = sharedPreferences.getString("key_path4", "");
                Props.ImgFileManager.setPath4(path);
            }

            // path 5
            if (sharedPreferences.contains("key_path5")) {
                String path = sharedPreferences.getString("key_path5", "");
                Props.ImgFileManager.setPath5(path);
            }

            // set finished download
            if (!sharedPreferences
                    .contains(getString(R.string.key_download_finished))) {
                editor.putBoolean(getString(R.string.key_download_finished),
                        true);
            }

            // One synchronous commit writes every default collected above; its boolean result is
            // not checked.
            editor.commit();
        }

    }
}
