package de.mivivo.livewallpaper.settings.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose value is stored as a number, since the wallpaper engine reads these
 * settings with getFloat and getInt: a value with a decimal point ("0.5") is stored as a float,
 * any other ("-16777216") as an int.
 */
public class NumberListPreference extends ListPreference {

  public NumberListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected boolean persistString(String value) {
    if (value.contains(".")) {
      return persistFloat(Float.parseFloat(value));
    }
    return persistInt(Integer.parseInt(value));
  }

  @Override
  protected String getPersistedString(String defaultReturnValue) {
    Object value = shouldPersist() ? getSharedPreferences().getAll().get(getKey()) : null;
    return value == null ? defaultReturnValue : String.valueOf(value);
  }
}
