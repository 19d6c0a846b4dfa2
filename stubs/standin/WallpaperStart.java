/*
 * The start, in place of a phone: runs the live wallpaper under Robolectric and does the system's
 * part. It copies the photos of the folder given as -Dphotos=FOLDER, if any, into emulated storage
 * under DCIM/Camera as a camera would, binds MiviVoLiveWallpaper through WallpaperHost, lets its
 * frames run for a few seconds and saves one as target/wallpaper.png, then launches the app as the
 * launcher does (settings.Settings) and saves its window as target/settings.png.
 * Run it with: mvn test -Dtest=WallpaperStart -Dphotos=FOLDER
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import de.mivivo.livewallpaper.common.Props;
import de.mivivo.livewallpaper.image.Image;
import de.mivivo.livewallpaper.image.ImageStrip;
import de.mivivo.livewallpaper.image.ImageWall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

  @Test
  public void start() throws IOException {
    WallpaperHost.newDevice();
    String photos = System.getProperty("photos");
    if (photos != null && !photos.isEmpty()) {
      File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
      camera.mkdirs();
      File[] files = new File(photos).listFiles();
      for (File file : files != null ? files : new File[0]) {
        if (file.isFile()) {
          Files.copy(file.toPath(), new File(camera, file.getName()).toPath());
        }
      }
      System.out.println("copied " + camera.list().length + " files from " + photos + " to " + camera);
    }

    WallpaperHost host = new WallpaperHost(1080, 1920);
    System.out.println("photos found: " + Props.ImgFileManager.getSize()
        + (Props.ImgFileManager.getCamera() == null ? " (built-in backup pictures)" : " (camera folders)"));
    host.run(Duration.ofSeconds(3));
    ImageWall wall = host.wall();
    int images = 0;
    for (ImageStrip strip : wall) {
      images += strip.size();
    }
    System.out.println("wall: " + wall.size() + " strips, " + images + " images, " + host.frames + " frames drawn");
    Image first = wall.get(1).get(0);
    System.out.println("first image on screen: " + first.getUri());
    save(host.frame, "target/wallpaper.png");

    Activity settings = WallpaperHost.launchFromLauncher();
    shadowOf(Looper.getMainLooper()).idle();
    View window = settings.getWindow().getDecorView();
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screen));
    System.out.println("launched " + settings.getLocalClassName());
    save(screen, "target/settings.png");
  }

  private static void save(Bitmap bitmap, String name) throws IOException {
    try (FileOutputStream out = new FileOutputStream(name)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("saved " + new File(name).getAbsolutePath() + " (" + bitmap.getWidth() + "x"
        + bitmap.getHeight() + ")");
  }
}
