/*
 * Stand-in for the system's side of a live wallpaper, which Robolectric does not play. newDevice()
 * starts a fresh process on a device with the MediaStore stand-in, an accelerometer and the MIME
 * types of pictures. A new host
 * binds MiviVoLiveWallpaper as the wallpaper picker does (onCreateEngine, then the engine's
 * onCreate, onSurfaceChanged and onVisibilityChanged(true)) and hands the engine a surface whose
 * frames land in one bitmap; the texts drawn on the last frame are kept.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.webkit.MimeTypeMap;

import com.android.internal.view.BaseSurfaceHolder;

import de.mivivo.livewallpaper.MiviVoLiveWallpaper;
import de.mivivo.livewallpaper.common.Props;
import de.mivivo.livewallpaper.image.ImageCache;
import de.mivivo.livewallpaper.image.ImageWall;
import de.mivivo.livewallpaper.image.Speed;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMimeTypeMap;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WallpaperHost {
  public final MiviVoLiveWallpaper service;
  public final WallpaperService.Engine engine;
  public final Bitmap frame;
  public final List<String> texts = new ArrayList<>();
  public int frames;

  /** A fresh process: the app's static state as a new process has it, and the device's parts. */
  public static void newDevice() {
    Props.AppContext = null;
    Props.ImgFileManager = null;
    Props.sharedPreferences = null;
    Props.editor = null;
    Props.NoStoragePermission = false;
    Props.VisibleWidth = 0;
    Props.VisibleHeight = 0;
    Props.ImageFrameWidth = 0.2f;
    Props.RelativeImageHeight = 0.5f;
    Props._Speed = new Speed();
    Props.NonLinearXSpeedFactor = 0.5f;
    Props.BackgroundColor = Color.BLACK;
    Props.Contrast = 0.0f;
    Props.Brightness = 0.5f;
    Props.Alpha = 1.0f;
    Props.Shaking = false;
    Props.DoubleClick = false;
    Props.Color_Effect = Props.Color_Effect_Normal;
    Props.Bitmap_Style = Props.Bitmap_Style_Normal;
    ImageWall.imageCache = null;
    ImageCache.LOCK = false;

    MediaStoreStandIn.register();
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.SENSOR_SERVICE);
    shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    ShadowMimeTypeMap mimeTypes = shadowOf(MimeTypeMap.getSingleton());
    mimeTypes.addExtensionMimeTypeMapping("jpg", "image/jpeg");
    mimeTypes.addExtensionMimeTypeMapping("png", "image/png");
    mimeTypes.addExtensionMimeTypeMapping("gif", "image/gif");
  }

  public WallpaperHost(int width, int height) {
    service = Robolectric.setupService(MiviVoLiveWallpaper.class);
    engine = service.onCreateEngine();
    frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    FrameHolder holder = new FrameHolder();
    ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mSurfaceHolder", holder);
    engine.onCreate(holder);
    engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
    engine.onVisibilityChanged(true);
  }

  /** Launches the app as the launcher does, from the manifest's launcher entry. */
  public static Activity launchFromLauncher() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    try {
      return Robolectric.buildActivity(
          Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
          .setup().get();
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The wall the engine draws. */
  public ImageWall wall() {
    return ReflectionHelpers.getField(service, "imageWall");
  }

  /** Lets the main looper run the engine's frames for this long. */
  public void run(Duration duration) {
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  /** Runs the frame the engine has scheduled next. */
  public void nextFrame() {
    run(Duration.ofMillis(10));
  }

  private class FrameHolder extends BaseSurfaceHolder {
    @Override
    public Canvas lockCanvas() {
      texts.clear();
      return new Canvas(frame) {
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
          texts.add(text);
          super.drawText(text, x, y, paint);
        }
      };
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
      frames++;
    }

    @Override
    public void onUpdateSurface() {}

    @Override
    public void onRelayoutContainer() {}

    @Override
    public boolean onAllowLockCanvas() {
      return true;
    }

    @Override
    public boolean isCreating() {
      return false;
    }

    @Override
    public void setFixedSize(int width, int height) {}

    @Override
    public void setKeepScreenOn(boolean screenOn) {}
  }
}
