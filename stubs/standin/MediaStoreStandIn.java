/*
 * Stand-in for the platform's MediaStore (authority "media"), which Robolectric lacks: its query on
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI gives null there. This provider answers that query
 * from the files on external storage: every .jpg, .png and .gif under
 * Environment.getExternalStorageDirectory(), DATA the absolute path, DATE_ADDED the file's time in
 * seconds, sorted by the column the sort order names, DESC reversing it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Selection and selectionArgs are ignored here, unlike the platform's MediaStore, which filters by
 * them; only DATA and DATE_ADDED get values, and other columns stay null.
 */
public class MediaStoreStandIn extends ContentProvider {

  public static void register() {
    Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
      return null;
    }
    List<Object[]> rows = new ArrayList<>();
    collect(Environment.getExternalStorageDirectory(), projection, rows);

    if (sortOrder != null) {
      // Only the first column and a DESC after it are used, unlike the platform, which applies the
      // whole ORDER BY clause.
      String[] order = sortOrder.trim().split("\\s+");
      int column = indexOf(projection, order[0]);
      if (column >= 0) {
        Comparator<Object[]> byColumn =
            Comparator.comparing(row -> String.valueOf(row[column]), this::compareValues);
        rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? byColumn.reversed() : byColumn);
      }
    }
    MatrixCursor cursor = new MatrixCursor(projection);
    for (Object[] row : rows) {
      cursor.addRow(row);
    }
    return cursor;
  }

  private int compareValues(String a, String b) {
    try {
      return Long.compare(Long.parseLong(a), Long.parseLong(b));
    } catch (NumberFormatException e) {
      return a.compareTo(b);
    }
  }

  private static int indexOf(String[] projection, String column) {
    for (int i = 0; i < projection.length; i++) {
      if (projection[i].equals(column)) {
        return i;
      }
    }
    return -1;
  }

  private static void collect(File folder, String[] projection, List<Object[]> rows) {
    File[] files = folder.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      String name = file.getName().toLowerCase();
      if (file.isDirectory()) {
        collect(file, projection, rows);
      } else if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif")) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
          if (projection[i].equals(MediaStore.Images.Media.DATA)) {
            row[i] = file.getAbsolutePath();
          } else if (projection[i].equals(MediaStore.Images.Media.DATE_ADDED)) {
            row[i] = file.lastModified() / 1000;
          }
        }
        rows.add(row);
      }
    }
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("read-only stand-in");
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("read-only stand-in");
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("read-only stand-in");
  }
}
