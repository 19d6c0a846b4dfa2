/*
 * Launches Settings as the launcher does and drives it as a user would. Preference rows are tapped
 * through the screen's root adapter. FileDialog and MultiPhotoSelect, which Settings starts for a
 * result, are built with their intent, operated, and their result handed back. Checks go to the
 * preferences, Props, the ImageFileManager lists and, where a WallpaperHost runs, the wall.
 */
package de.mivivo.livewallpaper.settings;

import static de.mivivo.livewallpaper.WallpaperTest.photo;
import static de.mivivo.livewallpaper.WallpaperTest.prefs;
import static de.mivivo.livewallpaper.WallpaperTest.storage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.mivivo.livewallpaper.R;
import de.mivivo.livewallpaper.common.Props;
import de.mivivo.livewallpaper.image.Image;
import de.mivivo.livewallpaper.image.ImageFileManager;
import de.mivivo.livewallpaper.image.ImageUrl;
import de.mivivo.livewallpaper.image.ImageWall;
import de.mivivo.livewallpaper.settings.multiphotoselect.MultiPhotoSelect;
import de.mivivo.livewallpaper.settings.preference.CheckboxPreferenceWithButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.WallpaperHost;

/** The settings jobs (S1 to S7, P2), driven from Settings as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @Before
  public void newDevice() {
    WallpaperHost.newDevice();
  }

  private static Settings launch() {
    // The launcher entry must open Settings itself.
    Activity launched = WallpaperHost.launchFromLauncher();
    assertEquals(Settings.class.getName(), launched.getComponentName().getClassName());
    return (Settings) launched;
  }

  private static PreferenceScreen pathScreen(Settings settings) {
    // The nested screen holding the folder slots and the file picker.
    return (PreferenceScreen) settings.findPreference("key_individual_path_prefscreen");
  }

  /** A tap on the row of the preference with this key, as the screen's list hands it on. */
  private static void click(PreferenceScreen screen, String key) {
    // The root adapter lists the screen's preferences in row order; onItemClick with that row
    // index is how a tap reaches a preference.
    ListAdapter rows = screen.getRootAdapter();
    for (int i = 0; i < rows.getCount(); i++) {
      if (key.equals(((Preference) rows.getItem(i)).getKey())) {
        screen.onItemClick(null, null, i, i);
        return;
      }
    }
    throw new AssertionError(key + " is not listed");
  }

  private static List<String> listedPaths(Settings settings) {
    List<String> paths = new ArrayList<>();
    PreferenceScreen screen = pathScreen(settings);
    for (int i = 0; i < screen.getPreferenceCount(); i++) {
      // Only folder slots count, and a slot's title is its folder path; s1 shows that an empty
      // slot is not listed.
      if (screen.getPreference(i).getKey().startsWith("key_path")) {
        paths.add(screen.getPreference(i).getTitle().toString());
      }
    }
    return paths;
  }

  private static View row(Settings settings, String key) {
    // getView builds the preference's row, giving access to the buttons inside it.
    return settings.findPreference(key).getView(null, settings.getListView());
  }

  /** Runs an activity that Settings started for a result, and hands its result back. */
  private static <T extends Activity> T startedForResult(Settings settings, Class<T> type) {
    // The start request Settings made last, with its intent and request code.
    ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
    assertEquals(type.getName(), started.intent.getComponent().getClassName());
    // The activity is created, started and resumed with the very intent Settings sent.
    return Robolectric.buildActivity(type, started.intent).setup().get();
  }

  private static void returnResult(Settings settings, Activity finished) {
    // Only a finished activity has a final result to hand back.
    assertTrue(finished.isFinishing());
    // Hands Settings the request intent, result code and data as the system would, and idling runs
    // any work this posts.
    shadowOf(settings).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
        shadowOf(finished).getResultIntent());
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static FileDialog chooseFolder(Settings settings, File folder) {
    click(pathScreen(settings), "key_filePicker");
    FileDialog dialog = startedForResult(settings, FileDialog.class);
    // FileDialog opens at the storage root.
    assertEquals(storage("").getPath(), ((TextView) dialog.findViewById(R.id.path)).getText().toString());
    // The path below the root, split on "/": storage("Pictures/Trip") gives "Pictures" then
    // "Trip", each tapped in the folder shown.
    for (String name : folder.getPath().substring(storage("").getPath().length() + 1).split("/")) {
      ListView list = dialog.getListView();
      list.performItemClick(null, folderIndex(list, name), 0);
    }
    // Select returns the folder reached.
    dialog.findViewById(R.id.fdButtonSelect).performClick();
    returnResult(settings, dialog);
    return dialog;
  }

  private static int folderIndex(ListView list, String name) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (name.equals(list.getAdapter().getItem(i))) {
        return i;
      }
    }
    throw new AssertionError(name + " is not listed");
  }

  @Test
  public void s1_theScreenShowsEveryPreferenceAndTheSavedFoldersOnly() {
    // Slot 2 holds a path and slot 4 an empty string, which s1 expects not to be listed.
    prefs().edit().putString("key_path2", "/sdcard/Holidays").putString("key_path4", "").commit();
    Settings settings = launch();

    for (String key : new String[] {"key_camera", "key_camera_select", "key_individual_path_prefscreen",
        "key_size", "key_frame_width", "key_x_speed", "key_x_speed_dir", "key_y_speed", "key_linear",
        "key_background_color", "key_color_effect", "key_style", "key_contrast", "key_brightness",
        "key_transparency", "key_shaking", "key_doubleclick"}) {
      assertNotNull(key, settings.findPreference(key));
    }
    assertEquals(List.of("/sdcard/Holidays"), listedPaths(settings));
  }

  @Test
  public void s2_aChosenFolderGoesIntoTheFirstFreeSlotAndTheEngineScansIt() throws IOException {
    File folder = storage("Pictures/Trip");
    String picture = photo(folder, "a.png").getPath();
    WallpaperHost host = new WallpaperHost(540, 960);
    // Slot 1 is taken, so the chosen folder must land in slot 2.
    prefs().edit().putString("key_path1", "/sdcard/Holidays").commit();
    Settings settings = launch();

    chooseFolder(settings, folder);

    assertEquals(folder.getPath(), prefs().getString("key_path2", ""));
    assertEquals(List.of("/sdcard/Holidays", folder.getPath()), listedPaths(settings));
    // Choosing the folder makes the running engine list it at once.
    assertEquals(picture, Props.ImgFileManager.getFileContainer(folder.getPath()).get(0).getObject());
    host.run(Duration.ofMillis(30));
    // After a few frames the picture is the first in the cache.
    assertEquals(picture, ImageWall.imageCache.get(0).getUri().getPath());
  }

  @Test
  public void s2_aListedFolderIsNotAddedTwiceAndASixthShowsTheListFullDialog() throws IOException {
    Settings settings = launch();
    File first = storage("F1");
    first.mkdirs();
    chooseFolder(settings, first);
    // The same folder a second time changes nothing and shows no dialog.
    chooseFolder(settings, first);
    assertEquals(List.of(first.getPath()), listedPaths(settings));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    // F2 to F5 fill slots 2 to 5; F6 finds no free slot, so it is left out and the list-full
    // dialog shows.
    for (int i = 2; i <= 6; i++) {
      File folder = storage("F" + i);
      folder.mkdirs();
      chooseFolder(settings, folder);
    }
    assertEquals(5, listedPaths(settings).size());
    assertFalse(listedPaths(settings).contains(storage("F6").getPath()));
    assertEquals(settings.getString(R.string.dialog_pathListFull_title),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  @Test
  public void s3_aFoldersDeleteButtonAsksAndYesRemovesItNoKeepsIt() {
    prefs().edit().putString("key_path1", "/sdcard/Holidays").commit();
    Settings settings = launch();

    // No is pressed first, then yes, on the same row.
    for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
      row(settings, "key_path1").findViewById(R.id.CustomPreferenceDelete).performClick();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      assertEquals(settings.getString(R.string.dialog_delPath_title), shadowOf(dialog).getTitle().toString());
      // The dialog's button is clicked directly, then the looper idles to run what the click
      // posts.
      dialog.getButton(button).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      if (button == DialogInterface.BUTTON_NEGATIVE) {
        assertEquals("/sdcard/Holidays", prefs().getString("key_path1", null));
        assertEquals(List.of("/sdcard/Holidays"), listedPaths(settings));
      }
    }
    // Yes leaves the slot holding an empty string rather than removing it.
    assertEquals("", prefs().getString("key_path1", null));
    assertEquals(List.of(), listedPaths(settings));
  }

  @Test
  public void s4_choosingTwoPhotosOfAFolderLeavesTheWallWithThoseTwo() throws IOException {
    File folder = storage("Pictures/Trip");
    Set<Object> chosen = new HashSet<>();
    for (String name : new String[] {"a.png", "b.png", "c.png", "d.png"}) {
      photo(folder, name);
    }
    prefs().edit().putString("key_path1", folder.getPath()).commit();
    WallpaperHost host = new WallpaperHost(540, 960);
    Settings settings = launch();

    // The row's own button opens MultiPhotoSelect for that folder, passed as GROUP.
    row(settings, "key_path1").findViewById(R.id.CustomPreferenceButton).performClick();
    MultiPhotoSelect select = startedForResult(settings, MultiPhotoSelect.class);
    assertEquals(folder.getPath(), select.getIntent().getStringExtra(MultiPhotoSelect.GROUP));
    GridView grid = select.findViewById(R.id.gridview);
    assertEquals(4, grid.getAdapter().getCount());
    // Clears every box, then checks positions 1 and 3.
    select.findViewById(R.id.btnUnselectAll).performClick();
    for (int position : new int[] {1, 3}) {
      ((CheckBox) grid.getAdapter().getView(position, null, grid).findViewById(R.id.checkBox1)).setChecked(true);
    }
    select.findViewById(R.id.btnOk).performClick();
    // The toast's text ends with how many pictures were chosen.
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith("2"));

    List<ImageUrl> urls = Props.ImgFileManager.getFileContainer(folder.getPath());
    // The list is in grid order: entries 1 and 3 are stored true under their path, the others
    // false.
    for (int i = 0; i < urls.size(); i++) {
      String path = (String) urls.get(i).getObject();
      assertEquals(i == 1 || i == 3, prefs().getBoolean(path, false));
      if (i == 1 || i == 3) {
        chosen.add(new File(path).getName());
      }
    }
    // Handing back the result must flip key_multiphotoselect from whatever it was.
    boolean flipped = prefs().getBoolean("key_multiphotoselect", false);
    returnResult(settings, select);
    assertEquals(!flipped, prefs().getBoolean("key_multiphotoselect", false));

    host.run(Duration.ofMillis(30));
    // The wall then holds only the two chosen pictures.
    assertEquals(2, Props.ImgFileManager.getSize());
    for (Image image : ImageWall.imageCache) {
      assertTrue(chosen.contains(new File(image.getUri().getPath()).getName()));
    }
  }

  @Test
  public void s4_aFolderTheWallpaperHasNotLoadedGivesAnEmptyGridWhoseButtonsStillWork() {
    // The folder is never created and holds no photos.
    prefs().edit().putString("key_path1", storage("Pictures/Trip").getPath()).commit();
    Settings settings = launch();

    row(settings, "key_path1").findViewById(R.id.CustomPreferenceButton).performClick();
    MultiPhotoSelect select = startedForResult(settings, MultiPhotoSelect.class);
    select.findViewById(R.id.btnSelectAll).performClick();
    select.findViewById(R.id.btnUnselectAll).performClick();
    select.findViewById(R.id.btnOk).performClick();
    // With nothing to select, the count stays 0.
    assertTrue(ShadowToast.getTextOfLatestToast().endsWith("0"));
  }

  @Test
  public void s5_cameraSelectOpensThePhotosOfEveryDcimFolder() throws IOException {
    photo(storage("DCIM/Camera"), "a.png");
    photo(storage("DCIM/Screenshots"), "b.png");
    // A photo outside DCIM, here in Pictures, must not appear among the two.
    photo(storage("Pictures"), "c.png");
    Settings settings = launch();

    click(settings.getPreferenceScreen(), "key_camera_select");
    MultiPhotoSelect select = startedForResult(settings, MultiPhotoSelect.class);
    assertEquals(ImageFileManager.CAMERA, select.getIntent().getStringExtra(MultiPhotoSelect.GROUP));
    // CAMERA as GROUP merges DCIM/Camera and DCIM/Screenshots into one grid of two.
    assertEquals(2, ((GridView) select.findViewById(R.id.gridview)).getAdapter().getCount());
  }

  @Test
  public void s6_eachSettingIsStoredUnderTheTypeTheRunningEngineReads() {
    WallpaperHost host = new WallpaperHost(540, 960);
    Settings settings = launch();
    // Values are given as the list entries hold them: one with a decimal point is stored as a
    // float and any other as an int, except key_style, which the asserts show stays a string.
    String[][] choices = {{"key_size", "0.8"}, {"key_frame_width", "0.4"}, {"key_contrast", "0.3"},
        {"key_brightness", "0.7"}, {"key_transparency", "0.6"}, {"key_background_color", "-1"},
        {"key_style", "3"}, {"key_x_speed", "2.0"}};
    for (String[] choice : choices) {
      click(settings.getPreferenceScreen(), choice[0]);
      // The click opens the list's own dialog, and the wanted value is then tapped by its index.
      ListPreference list = (ListPreference) settings.findPreference(choice[0]);
      ((AlertDialog) list.getDialog()).getListView().performItemClick(null, list.findIndexOfValue(choice[1]), 0);
      // the choice posts the dismiss to the dialog's window, which Robolectric never attaches
      list.getDialog().dismiss();
      shadowOf(Looper.getMainLooper()).idle();
    }
    // key_shaking is a checkbox that is off by default, so one click turns it on.
    click(settings.getPreferenceScreen(), "key_shaking");

    assertEquals(0.8f, prefs().getFloat("key_size", 0), 0f);
    assertEquals(0.8f, Props.RelativeImageHeight, 0f);
    assertEquals(0.4f, Props.ImageFrameWidth, 0f);
    assertEquals(0.3f, Props.Contrast, 0f);
    assertEquals(0.7f, Props.Brightness, 0f);
    assertEquals(0.6f, Props.Alpha, 0f);
    // -1 is 0xFFFFFFFF, opaque white, stored as an int.
    assertEquals(Color.WHITE, prefs().getInt("key_background_color", 0));
    assertEquals(Color.WHITE, Props.BackgroundColor);
    assertEquals("3", prefs().getString("key_style", null));
    assertEquals(Props.Bitmap_Style_Polaroid, Props.Bitmap_Style);
    assertEquals(2.0f, Props._Speed.getXSpeed(), 0f);
    assertTrue(prefs().getBoolean("key_shaking", false));
    assertTrue(Props.Shaking);
    // Frames run afterwards, with the engine reading every value in its stored type.
    host.run(Duration.ofMillis(30));
  }

  @Test
  public void s7_fileDialogOpensAndLeavesFoldersAndReturnsTheChosenOne() {
    // Music, which holds Live, and Pictures are the only folders at the root, so sorted they take
    // rows 0 and 1.
    new File(storage("Music"), "Live").mkdirs();
    storage("Pictures").mkdirs();
    Intent start = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class)
        .putExtra(FileDialog.START_PATH, storage("").getPath()).putExtra(FileDialog.CAN_SELECT_DIR, true);
    // setup runs onCreate, which shows the START_PATH folder.
    ActivityController<FileDialog> controller = Robolectric.buildActivity(FileDialog.class, start).setup();
    FileDialog dialog = controller.get();
    ListView list = dialog.getListView();
    assertEquals(0, folderIndex(list, "Music"));
    assertEquals(1, folderIndex(list, "Pictures"));

    // Opening Music lists its single child, Live.
    list.performItemClick(null, folderIndex(list, "Music"), 0);
    assertEquals("Live", dialog.getListView().getAdapter().getItem(0));
    // Up returns to the root, and the same list view now shows the root's folders again.
    dialog.findViewById(R.id.fdButtonUp).performClick();
    assertEquals(storage("").getPath(), ((TextView) dialog.findViewById(R.id.path)).getText().toString());
    list.performItemClick(null, folderIndex(list, "Pictures"), 0);
    // Pictures is the folder shown when select is pressed, so its path is the result.
    dialog.findViewById(R.id.fdButtonSelect).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    assertEquals(storage("Pictures").getPath(),
        shadowOf(dialog).getResultIntent().getStringExtra(FileDialog.RESULT_PATH));

    FileDialog back = Robolectric.buildActivity(FileDialog.class, start).setup().get();
    // Back never calls setResult, so the result is RESULT_CANCELED with no intent.
    back.onBackPressed();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    assertNull(shadowOf(back).getResultIntent());
  }

  @Test
  public void p2_theCheckboxPreferencesButtonShowsEnabledOnlyWhileChecked() {
    Settings settings = launch();
    List<String> resets = new ArrayList<>();
    // Records each resetToDefault call by key instead of resetting anything.
    CheckboxPreferenceWithButton preference = new CheckboxPreferenceWithButton(settings) {
      @Override
      public void resetToDefault() {
        resets.add(getKey());
      }
    };
    preference.setKey("key_test");
    settings.getPreferenceScreen().addPreference(preference);
    View row = preference.getView(null, settings.getListView());
    android.view.ViewGroup frame = row.findViewById(android.R.id.widget_frame);
    // The button is taken as the last child of the widget frame.
    Button button = (Button) frame.getChildAt(frame.getChildCount() - 1);

    preference.setChecked(true);
    assertTrue(button.isEnabled());
    assertEquals(View.VISIBLE, button.getVisibility());
    button.performClick();
    // A click on the button calls resetToDefault once, for key_test.
    assertEquals(List.of("key_test"), resets);

    preference.setChecked(false);
    assertFalse(button.isEnabled());
    // INVISIBLE, not GONE: while unchecked the button keeps its place in the row.
    assertEquals(View.INVISIBLE, button.getVisibility());
  }
}
