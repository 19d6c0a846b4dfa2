/*
 * Drives the wallpaper end to end under Robolectric. Each test starts from
 * WallpaperHost.newDevice, puts photos in external storage or values in the preferences, builds a
 * 540 by 960 WallpaperHost and checks shared static state such as ImageWall.imageCache, Props and
 * the preferences. AsyncTasks go to a paused executor, so a test decides when background work
 * runs. The picture-list and settings tests also use the helpers photo, storage and prefs.
 */
package de.mivivo.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import de.mivivo.livewallpaper.common.Props;
import de.mivivo.livewallpaper.image.Image;
import de.mivivo.livewallpaper.image.ImageStrip;
import de.mivivo.livewallpaper.image.ImageUrl;
import de.mivivo.livewallpaper.image.ImageWall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.WallpaperHost;

/** The wallpaper jobs (W1 to W8), each driven through the engine as the system binds it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Tasks sent here wait until runAll, which lets w4 see that a task was queued and lets w6 choose
   * when reloads finish.
   */
  private final PausedExecutorService backgroundTasks = new PausedExecutorService();

  @Before
  public void newDevice() {
    WallpaperHost.newDevice();
    ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
  }

  public static SharedPreferences prefs() {
    // The file named by Props.PREF_NAME; w1 finds the engine's defaults, such as key_size, written
    // there.
    return RuntimeEnvironment.getApplication().getSharedPreferences(Props.PREF_NAME, Context.MODE_PRIVATE);
  }

  /** Writes a small picture file, as a camera or a download would. */
  public static File photo(File folder, String name) throws IOException {
    folder.mkdirs();
    File file = new File(folder, name);
    Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
    // The blue channel follows the name's length, so "a.png" gets 5 × 20 = 100 and "old.png" gets
    // 140; names of equal length give identical pictures.
    bitmap.eraseColor(Color.rgb(200, 40, name.length() * 20));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  public static File storage(String path) {
    // storage("") is the storage root itself, used as the FileDialog start and in the mount
    // broadcast.
    return new File(Environment.getExternalStorageDirectory(), path);
  }

  static List<Image> visibleImages() {
    List<Image> visible = new ArrayList<>();
    for (Image image : ImageWall.imageCache) {
      if (image.getStatus() == Image.STATUS_VISIBLE) {
        visible.add(image);
      }
    }
    return visible;
  }

  static int coveredPixels(WallpaperHost host, int background) {
    int covered = 0;
    // Samples every eighth pixel both ways: on 540 by 960 that is x = 0 to 536, 68 columns, and y
    // = 0 to 952, 120 rows.
    for (int y = 0; y < host.frame.getHeight(); y += 8) {
      for (int x = 0; x < host.frame.getWidth(); x += 8) {
        if (host.frame.getPixel(x, y) != background) {
          covered++;
        }
      }
    }
    return covered;
  }

  @Test
  public void w1_withoutPhotosDrawsTheBackupPicturesInStrips() {
    WallpaperHost host = new WallpaperHost(540, 960);
    host.run(Duration.ofMillis(200));

    assertTrue(prefs().contains("key_size"));
    List<Image> visible = visibleImages();
    assertTrue(visible.size() >= 2);
    for (Image image : visible) {
      assertEquals("android.resource", image.getUri().getScheme());
    }
    assertTrue(host.frames >= 20);
    // (540 / 8 + 1) × (960 / 8) = 68 × 120 = 8160 samples, as coveredPixels takes them; over half
    // must differ from the black background.
    int samples = (540 / 8 + 1) * (960 / 8);
    assertTrue(coveredPixels(host, Color.BLACK) > samples / 2);
  }

  @Test
  public void w1_photosInADcimFolderMakeTheWall() throws IOException {
    File camera = storage("DCIM/Camera");
    photo(camera, "a.png");
    photo(camera, "b.png");
    WallpaperHost host = new WallpaperHost(540, 960);
    host.run(Duration.ofMillis(100));

    assertEquals(2, Props.ImgFileManager.getSize());
    for (Image image : visibleImages()) {
      assertEquals(camera.getAbsolutePath(), new File(image.getUri().getPath()).getParent());
    }
  }

  @Test
  public void w2_aChangedSettingShowsTheMessageThenRebuildsTheWall() {
    WallpaperHost host = new WallpaperHost(540, 960);
    ImageStrip strip = host.wall().get(0);

    prefs().edit().putString("key_style", String.valueOf(Props.Bitmap_Style_Circle)).commit();
    // The first frame after the change only shows the rebuild message and keeps the old strip; the
    // second frame builds a new wall in the chosen style, and the third clears the message.
    host.nextFrame();
    assertEquals(List.of(app.getString(R.string.reinit_bitmap_cache)), host.texts);
    assertSame(strip, host.wall().get(0));

    host.nextFrame();
    assertNotSame(strip, host.wall().get(0));
    assertEquals(Props.Bitmap_Style_Circle, Props.Bitmap_Style);
    // a circle leaves the corners of each picture transparent
    assertEquals(0, Color.alpha(visibleImages().get(0).getBitmap().getPixel(0, 0)));
    host.nextFrame();
    assertTrue(host.texts.isEmpty());
  }

  private static void doubleTap(WallpaperHost host, float x, float y) {
    long t = SystemClock.uptimeMillis();
    // Two taps at one point, each held 50 ms, the second pressed 150 ms after the first.
    host.engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    host.engine.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    host.engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
    host.engine.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    host.run(Duration.ofMillis(100));
  }

  @Test
  public void w3_doubleTapOpensThePhotoOnlyWhileDoubleClickIsOn() throws IOException {
    for (String name : new String[] {"a.png", "b.png", "c.png", "d.png"}) {
      photo(storage("DCIM/Camera"), name);
    }
    WallpaperHost host = new WallpaperHost(540, 960);
    // The same host is used both times: double click off, then on, each applied by running frames
    // before the tap.
    for (boolean doubleClick : new boolean[] {false, true}) {
      prefs().edit().putBoolean("key_doubleclick", doubleClick).commit();
      host.run(Duration.ofMillis(20));
      // the middle of the widest on-screen part of a picture in a row on screen
      Image image = null;
      float x = 0;
      float widest = 0;
      for (Image visible : visibleImages()) {
        // Clips the picture's horizontal span to the screen: one at x = -100 and 300 wide gives
        // left 0 and right 200, so 200 of it shows and the tap goes at x = 100.
        float left = Math.max(visible.getX(), 0);
        float right = Math.min(visible.getX() + visible.getWidth(), 540);
        if (right - left > widest && visible.getY() > 0 && visible.getY() <= 960) {
          image = visible;
          x = (left + right) / 2;
          widest = right - left;
        }
      }
      // With getY taken as the picture's lower edge, getY minus half the height is its vertical
      // middle.
      doubleTap(host, x, image.getY() - image.getHeight() / 2f);

      // Null when nothing was started, since the tap must start nothing while double click is off.
      Intent viewer = shadowOf(app).getNextStartedActivity();
      if (!doubleClick) {
        assertNull(viewer);
      } else {
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(image.getUri(), viewer.getData());
        assertEquals("image/png", viewer.getType());
      }
    }
  }

  private static void shake() {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    // 30 m/s² along x is about 3.06 g, above the 2.3 g that ShakeDetectorTest shows is counted.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(accelerometer).setValues(new float[] {30f, 0f, 0f}).build());
  }

  @Test
  public void w4_aShakeRebuildsTheWallOnlyWhileShakingIsOn() {
    WallpaperHost host = new WallpaperHost(540, 960);
    // Moves the clock past the detector's slop time, as ShakeDetectorTest also does before its
    // first shake.
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    ImageStrip strip = host.wall().get(0);
    shake();
    assertSame(strip, host.wall().get(0));

    prefs().edit().putBoolean("key_shaking", true).commit();
    host.run(Duration.ofMillis(20));
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    strip = host.wall().get(0);
    shake();
    assertNotSame(strip, host.wall().get(0));
    assertTrue(backgroundTasks.hasQueuedTasks());

    // with a second engine made, as a preview makes one, hiding the wallpaper still stops its shakes
    host.service.onCreateEngine().onCreate(null);
    // host.engine still holds the first engine, because the new one is not stored there, so this
    // hides the first.
    host.engine.onVisibilityChanged(false);
    ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    strip = host.wall().get(0);
    shake();
    assertSame(strip, host.wall().get(0));
  }

  @Test
  public void w5_swipingBetweenHomeScreensShiftsTheStrips() {
    WallpaperHost host = new WallpaperHost(540, 960);
    // The expected jump is 540 × OffsetChangedFactor, cut to an int; each compared image must also
    // have taken one XSpeed step.
    int shift = (int) (540 * Props.OffsetChangedFactor);
    float speed = Props._Speed.getXSpeed();

    for (float offset : new float[] {0.5f, 0.25f}) {
      // Offset 0.5 expects a move of minus shift and 0.25 a move of plus shift, so an image at x
      // must land at x − shift + speed, then at x + shift + speed.
      float direction = offset == 0.5f ? -1 : 1;
      Map<Image, Float> before = new HashMap<>();
      // images past an edge may be released and taken up again in the same frame
      for (Image image : host.wall().get(0)) {
        // Only images overlapping the screen, with the right edge past 0 and the left edge before
        // 540, are compared.
        if (image.getX() + image.getWidth() > 0 && image.getX() < 540) {
          before.put(image, image.getX());
        }
      }
      assertFalse(before.isEmpty());
      host.engine.onOffsetsChanged(offset, 0f, 0.25f, 0f, 0, 0);
      for (Map.Entry<Image, Float> entry : before.entrySet()) {
        assertEquals(entry.getValue() + direction * shift + speed, entry.getKey().getX(), 0.001f);
      }
    }
  }

  private static Map<Image, Bitmap> bitmapsOffScreen() {
    Map<Image, Bitmap> bitmaps = new HashMap<>();
    for (Image image : ImageWall.imageCache) {
      if (image.getStatus() != Image.STATUS_VISIBLE) {
        bitmaps.put(image, image.getBitmap());
      }
    }
    return bitmaps;
  }

  @Test
  public void w6_hidingReloadsInTheBackgroundAndShowingStopsItAndResumesFrames() {
    WallpaperHost host = new WallpaperHost(540, 960);
    Map<Image, Bitmap> bitmaps = bitmapsOffScreen();
    assertFalse(bitmaps.isEmpty());

    host.engine.onVisibilityChanged(false);
    int frames = host.frames;
    // While the wallpaper is hidden no frame is drawn, so the count stays the same over 100 ms.
    host.run(Duration.ofMillis(100));
    assertEquals(frames, host.frames);
    // Running the queued work gives each off-screen picture a new bitmap object.
    backgroundTasks.runAll();
    for (Map.Entry<Image, Bitmap> entry : bitmaps.entrySet()) {
      assertNotSame(entry.getValue(), entry.getKey().getBitmap());
    }

    // Shows, hides and shows again: once run after the show, the work queued by the second hide
    // must leave every off-screen bitmap as it was.
    host.engine.onVisibilityChanged(true);
    host.engine.onVisibilityChanged(false);
    host.engine.onVisibilityChanged(true);
    bitmaps = bitmapsOffScreen();
    backgroundTasks.runAll();
    assertEquals(bitmaps, bitmapsOffScreen());
    host.run(Duration.ofMillis(100));
    assertTrue(host.frames >= frames + 10);

    // every sixth hide rebuilds the wall; this is the third
    ImageStrip strip = host.wall().get(0);
    // Hides one and two came earlier, so this loop makes hides three to five and the strip
    // survives them; the hide after the loop is the sixth.
    for (int hide = 3; hide <= 5; hide++) {
      host.engine.onVisibilityChanged(false);
      host.engine.onVisibilityChanged(true);
    }
    assertSame(strip, host.wall().get(0));
    host.engine.onVisibilityChanged(false);
    assertNotSame(strip, host.wall().get(0));
  }

  @Test
  public void w7_storageMountedRebuildsTheWallWithNewPictures() {
    WallpaperHost host = new WallpaperHost(540, 960);
    ImageStrip strip = host.wall().get(0);
    List<Image> pictures = new ArrayList<>(ImageWall.imageCache);

    // A mount of the storage root; idling the main looper delivers the broadcast before the
    // checks.
    app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(storage(""))));
    shadowOf(Looper.getMainLooper()).idle();

    assertNotSame(strip, host.wall().get(0));
    for (Image image : ImageWall.imageCache) {
      assertFalse(pictures.contains(image));
    }
  }

  private static List<Object> folderList(File folder) {
    List<Object> paths = new ArrayList<>();
    // Looks the folder up by its exact path, as ImageFileTest shows, and collects each entry's
    // object, which is the file path.
    for (ImageUrl url : Props.ImgFileManager.getFileContainer(folder.getPath())) {
      paths.add(url.getObject());
    }
    return paths;
  }

  private static void await(File folder, String path, boolean listed) throws InterruptedException {
    // Polls for up to 100 × 50 ms = 5 s, as the watcher reports on its own thread; on timeout it
    // returns quietly and leaves the failure to the assert that follows.
    for (int i = 0; i < 100 && folderList(folder).contains(path) != listed; i++) {
      Thread.sleep(50);
    }
  }

  @Test
  public void w8_picturesCreatedAndDeletedInAWatchedFolderAreAddedAndRemoved() throws Exception {
    File folder = storage("Pictures/Trip");
    String old = photo(folder, "old.png").getPath();
    // day2 exists before the engine starts, so it is already there when the folder is first
    // watched.
    new File(folder, "day2").mkdirs();
    prefs().edit().putString("key_path1", folder.getPath()).commit();
    WallpaperHost host = new WallpaperHost(540, 960);
    assertTrue(prefs().contains(old));

    String added = photo(folder, "new.png").getPath();
    await(folder, added, true);
    // Draws frames until the rebuild message for the added picture shows, for up to 5 s.
    for (int i = 0; i < 100 && host.texts.isEmpty(); i++) {
      Thread.sleep(50);
      host.nextFrame();
    }
    assertEquals(List.of(app.getString(R.string.reinit_bitmap_cache)), host.texts);

    String addedInSubfolder = photo(new File(folder, "day2"), "sub.png").getPath();
    await(folder, addedInSubfolder, true);
    assertTrue(folderList(folder).contains(added));
    assertTrue(folderList(folder).contains(addedInSubfolder));

    new File(old).delete();
    await(folder, old, false);
    assertFalse(folderList(folder).contains(old));
    assertFalse(prefs().contains(old));
  }

  @Test
  public void w2_aSlotSwitchedToAnotherFolderListsAndWatchesTheNewFolderOnly() throws Exception {
    File first = storage("Pictures/Trip");
    File second = storage("Pictures/Home");
    photo(first, "a.png");
    String b = photo(second, "b.png").getPath();
    prefs().edit().putString("key_path1", first.getPath()).commit();
    WallpaperHost host = new WallpaperHost(540, 960);

    prefs().edit().putString("key_path1", second.getPath()).commit();
    host.nextFrame();
    // a picture made in the previous folder, with time for a watcher to see it, is not listed
    photo(first, "c.png");
    Thread.sleep(500);
    String d = photo(second, "d.png").getPath();
    await(second, d, true);
    // Exactly b and d, in that order: c, made in the old folder, was never added here.
    assertEquals(List.of(b, d), folderList(second));
  }
}
