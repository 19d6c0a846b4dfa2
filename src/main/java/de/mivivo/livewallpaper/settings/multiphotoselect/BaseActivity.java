/*
 * Gives every subclassing activity a shared ImageLoader instance through a protected field.
 */
package de.mivivo.livewallpaper.settings.multiphotoselect;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
}
