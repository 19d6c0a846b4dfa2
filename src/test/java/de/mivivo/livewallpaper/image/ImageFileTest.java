/*
 * Exercises ImageFileContainer and ImageFileManager on their own. Before each test, Props is
 * filled with the application and its preferences. Containers are built from int arrays or from
 * photos written to storage. Rounds of getItem and getPath are checked for which entries come out
 * and when null ends a round.
 */
package de.mivivo.livewallpaper.image;

import static de.mivivo.livewallpaper.WallpaperTest.photo;
import static de.mivivo.livewallpaper.WallpaperTest.prefs;
import static de.mivivo.livewallpaper.WallpaperTest.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import de.mivivo.livewallpaper.common.Props;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import standin.WallpaperHost;

/** The rules by which the picture lists hand out pictures. */
@RunWith(RobolectricTestRunner.class)
public class ImageFileTest {

  @Before
  public void newDevice() {
    WallpaperHost.newDevice();
    Props.AppContext = RuntimeEnvironment.getApplication();
    Props.sharedPreferences = prefs();
    Props.editor = prefs().edit();
  }

  /**
   * Takes exactly items entries and then demands null, so a round hands out no more; a duplicate
   * would make the set smaller than items.
   */
  private static Set<Object> round(ImageFileContainer container, int items) {
    Set<Object> round = new HashSet<>();
    for (int i = 0; i < items; i++) {
      round.add(container.getItem());
    }
    assertNull(container.getItem());
    return round;
  }

  @Test
  public void getItemHandsOutEachActiveUnusedEntryOncePerRoundWrappingToTheFront() {
    ImageFileContainer container = new ImageFileContainer(new int[] {1, 2, 3, 4, 5});
    assertEquals(Set.of(1, 2, 3, 4, 5), round(container, 5));
    // setUnused starts a new round with all five entries free again.
    container.setUnused();
    assertEquals(Set.of(1, 2, 3, 4, 5), round(container, 5));

    // whatever index the search starts at, it wraps to the front to find the free entries
    container.get(0).setActive(false);
    // Entry 0 inactive and entries 3 and 4 used leave the values 2 and 3; fifty rounds give the
    // search many start indexes.
    for (int i = 0; i < 50; i++) {
      container.setUnused();
      container.get(3).setUsed(true);
      container.get(4).setUsed(true);
      assertEquals(Set.of(2, 3), round(container, 2));
    }

    assertEquals(Set.of(7), round(new ImageFileContainer(new int[] {7}), 1));
  }

  @Test
  public void aPhotoSoughtAmongResourceEntriesIsNotFound() {
    ImageFileContainer backup = new ImageFileContainer(new int[] {1});
    // A resource container holds no file path, so a file ImageUrl is not in it.
    assertFalse(backup.contains(new ImageUrl(storage("a.png").getPath(), true)));
  }

  @Test
  public void checkImagesTakesTheBackupInOnlyWhileNoFolderHasActivePhotos() throws IOException {
    photo(storage("DCIM/Camera"), "a.png");
    ImageFileManager manager = new ImageFileManager();
    ImageFileContainer camera = manager.getCamera();

    manager.checkImages();
    assertEquals(1, manager.getSize());

    camera.get(0).setActive(false);
    manager.checkImages();
    // With the one photo inactive, getSize reports the 24 backup pictures after two checks.
    manager.checkImages();
    assertEquals(24, manager.getSize());

    camera.get(0).setActive(true);
    manager.checkImages();
    assertEquals(1, manager.getSize());

    // An inactive path hides its photos just as an inactive photo does, which brings the backup
    // back.
    camera.setPathActive(false);
    manager.checkImages();
    assertEquals(24, manager.getSize());

    camera.setPathActive(true);
    // Without storage permission the backup is used even with an active photo: getSize reports 24
    // while size() stays 1.
    Props.NoStoragePermission = true;
    manager.checkImages();
    assertEquals(24, manager.getSize());
    assertEquals(1, manager.size());
  }

  @Test
  public void getSizeAndGetPathCountAndHandOutActivePhotosOnly() throws IOException {
    String a = photo(storage("DCIM/Camera"), "a.png").getPath();
    String b = photo(storage("DCIM/Camera"), "b.png").getPath();
    String c = photo(storage("DCIM/Camera"), "c.png").getPath();
    ImageFileManager manager = new ImageFileManager();
    manager.checkImages();
    for (ImageUrl url : manager.getCamera()) {
      // Every photo but b is active, so getSize counts a and c.
      url.setActive(!url.getObject().equals(b));
    }
    assertEquals(2, manager.getSize());

    for (int round = 0; round < 2; round++) {
      // a and c come out once each, in either order.
      assertEquals(Set.of(a, c), Set.of(manager.getPath(), manager.getPath()));
      // a used-up round ends with null and starts the next one
      assertNull(manager.getPath());
    }
  }

  @Test
  public void getFileContainerMergesEveryDcimFolderForCameraAndFindsSlotsByExactPath() throws IOException {
    String camera = photo(storage("DCIM/Camera"), "a.png").getPath();
    String screenshot = photo(storage("DCIM/Screenshots"), "b.png").getPath();
    String trip = photo(storage("Pictures/Trip"), "c.png").getPath();
    ImageFileManager manager = new ImageFileManager();
    // Pictures/Trip goes into slot 3 and is found by that exact path.
    manager.setPath3(storage("Pictures/Trip").getPath());

    Set<Object> cameraPhotos = new HashSet<>();
    for (ImageUrl url : manager.getFileContainer(ImageFileManager.CAMERA)) {
      cameraPhotos.add(url.getObject());
    }
    // CAMERA merges every DCIM subfolder, here Camera and Screenshots.
    assertEquals(Set.of(camera, screenshot), cameraPhotos);
    assertEquals(trip, manager.getFileContainer(storage("Pictures/Trip").getPath()).get(0).getObject());
    // Neither a parent folder nor a trailing slash matches a slot.
    assertNull(manager.getFileContainer(storage("Pictures").getPath()));
    assertNull(manager.getFileContainer(storage("DCIM/Camera").getPath() + "/"));
  }
}
