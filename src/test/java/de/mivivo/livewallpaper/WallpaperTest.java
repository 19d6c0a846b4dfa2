package de.mivivo.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import de.mivivo.livewallpaper.image.Image;
import de.mivivo.livewallpaper.image.ImageWall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.WallpaperHost;

/** The wallpaper jobs (W1 to W8), each driven through the engine as the system binds it. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

  @Before
  public void newDevice() {
    WallpaperHost.newDevice();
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

    assertTrue(RuntimeEnvironment.getApplication()
        .getSharedPreferences("fcplwp_settings", 0).contains("key_size"));
    List<Image> visible = visibleImages();
    assertTrue(visible.size() >= 2);
    for (Image image : visible) {
      assertEquals("android.resource", image.getUri().getScheme());
    }
    assertTrue(host.frames >= 20);
    int samples = (540 / 8 + 1) * (960 / 8);
    assertTrue(coveredPixels(host, Color.BLACK) > samples / 2);
  }
}
