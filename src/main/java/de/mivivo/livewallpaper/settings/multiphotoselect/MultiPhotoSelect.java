/*
 * Shows the images of one group as a checkable grid and writes the choices back as active flags.
 * onCreate takes the group name from the launching intent and asks the shared ImageFileManager for
 * that group's ImageUrl list. It wraps the list in an ImageAdapter that copies each entry's active
 * flag into a SparseBooleanArray keyed by grid position. The checkboxes and the select-all and
 * unselect-all buttons change only that array. Pressing OK copies the array back onto the ImageUrl
 * objects, commits Props.editor and finishes with MPS_RESULT.
 */
package de.mivivo.livewallpaper.settings.multiphotoselect;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.mivivo.livewallpaper.R;
import de.mivivo.livewallpaper.common.Props;
import de.mivivo.livewallpaper.image.ImageFileManager;
import de.mivivo.livewallpaper.image.ImageUrl;

import java.util.ArrayList;

public class MultiPhotoSelect extends BaseActivity {

  public static final String GROUP = "GROUP";
  public static final int MPS_RESULT = 1979;

  /**
   * Loader options shared by every grid cell: a placeholder while loading and for empty URIs, with
   * memory and disc caching.
   */
  private DisplayImageOptions options;
  /**
   * The group's entries; a grid position is an index into this list, in the adapter and in the
   * write-back alike.
   */
  private ArrayList<ImageUrl> imageUrls;
  private ImageAdapter imageAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ac_image_grid);
    // Creates the file manager on first use, so this screen also works when nothing else has built
    // it.
    String imgGroup = getIntent().getStringExtra(GROUP);
    if (Props.ImgFileManager == null) {
      Props.ImgFileManager = new ImageFileManager();
    }
    imageUrls = Props.ImgFileManager.getFileContainer(imgGroup);
    // With no list for the group, the adapter stays null and the grid stays empty. The button
    // handlers check for that, so OK then reports 0 and still finishes.
    if (imageUrls == null) {
      return;
    }

    options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory()
        .cacheOnDisc().build();

    imageAdapter = new ImageAdapter(this, imageUrls);
    GridView gridView = (GridView) findViewById(R.id.gridview);
    gridView.setAdapter(imageAdapter);
  }

  @Override
  protected void onStop() {
    // Halts pending loads once the grid is no longer visible.
    imageLoader.stop();
    super.onStop();
  }

  /**
   * Copies the checkbox state onto the entries, shows the count and returns the launching intent
   * with MPS_RESULT.
   */
  public void btnChoosePhotosClickOk(View v) {
    int selectedItems = 0;
    if (imageAdapter != null) {
      selectedItems = imageAdapter.handleCheckedItems();
    }
    Toast.makeText(MultiPhotoSelect.this, getString(R.string.total_photos_select) + selectedItems, Toast.LENGTH_SHORT).show();

    setResult(MultiPhotoSelect.MPS_RESULT, getIntent());
    finish();
  }

  public void btnChoosePhotosClickSelectAll(View v) {
    if (imageAdapter == null) {
      return;
    }
    // Changes only the adapter's array, and notifyDataSetChanged redraws the visible checkboxes
    // from it. The entries change only when OK is pressed.
    imageAdapter.setSelectedItems(true);
    imageAdapter.notifyDataSetChanged();
  }

  public void btnChoosePhotosClickUnselectAll(View v) {
    if (imageAdapter == null) {
      return;
    }
    imageAdapter.setSelectedItems(false);
    imageAdapter.notifyDataSetChanged();
  }

  public class ImageAdapter extends BaseAdapter {

    /**
     * Holds the grid's working selection, separate from the entries until handleCheckedItems
     * writes it back.
     */
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<String> mList;
    /**
     * Position to checked flag. It is filled for every index in the constructor, so a lookup never
     * falls back to the default false for a listed item.
     */
    SparseBooleanArray mSparseBooleanArray;

    public ImageAdapter(Context context, ArrayList<ImageUrl> arrayList) {
      mContext = context;
      mInflater = LayoutInflater.from(mContext);
      mSparseBooleanArray = new SparseBooleanArray();
      mList = new ArrayList<String>();

      for (int i = 0; i < arrayList.size(); i++) {
        mSparseBooleanArray.put(i, arrayList.get(i).isActive());
        String url = (String) arrayList.get(i).getObject();
        mList.add(url);
      }
    }

    public void setSelectedItems(boolean active) {
      for (int i = 0; i < mList.size(); i++) {
        mSparseBooleanArray.put(i, active);
      }
    }

    /**
     * For example, flags true, false, true followed by select-all give three entries set active
     * and a return value of 3. Unchecked positions are set inactive, so earlier choices are
     * replaced, not merged.
     */
    public int handleCheckedItems() {
      int selectedItems = 0;
      for (int i = 0; i < mList.size(); i++) {
        if (mSparseBooleanArray.get(i) == true) {
          imageUrls.get(i).setActive(true);
          selectedItems++;
        } else {
          imageUrls.get(i).setActive(false);
        }
      }
      Props.editor.commit();
      return selectedItems;
    }

    CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // the tag holds the grid position of the checkbox
        mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
      }
    };

    @Override
    public int getCount() {
      return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
      // Items are not exposed; the grid works by position only.
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
        // A new row is inflated only when there is no recycled view. Otherwise the old row's
        // checkbox and image view are reused for this position.
        convertView = mInflater.inflate(R.layout.row_multiphoto_item, null);

      }

      CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox1);
      final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
      imageLoader.displayImage("file://" + imageUrls.get(position).getObject(), imageView, options, new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
          Animation anim = AnimationUtils.loadAnimation(MultiPhotoSelect.this, R.anim.fade_in);
          imageView.setAnimation(anim);
          anim.start();
        }
      });

      // The tag is updated before setChecked. If a recycled checkbox's listener fires, it then
      // writes this position's own stored value back to this position, not to the row's previous
      // one.
      mCheckBox.setTag(position);
      mCheckBox.setChecked(mSparseBooleanArray.get(position));
      mCheckBox.setOnCheckedChangeListener(mCheckedChangeListener);

      return convertView;
    }
  }

}
