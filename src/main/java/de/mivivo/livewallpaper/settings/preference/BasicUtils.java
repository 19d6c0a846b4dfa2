package de.mivivo.livewallpaper.settings.preference;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import de.mivivo.livewallpaper.R;

public class BasicUtils {

  public interface PreferenceWithResetToDefault {
    public void resetToDefault();
  }

  /**
   * Adds a button to the preference's row, in its widget frame where it has one, and returns it.
   * The button shows the string textResId, or "Reset" for 0; a click calls resetToDefault.
   */
  public static Button setUpPreferenceViewToHaveResetButton(Context context, View view, int textResId,
      final PreferenceWithResetToDefault preference) {
    Button button = new Button(context);
    button.setText(textResId != 0 ? textResId : R.string.reset);
    button.setFocusable(false);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        preference.resetToDefault();
      }
    });

    View frame = view.findViewById(android.R.id.widget_frame);
    ViewGroup row = (ViewGroup) (frame instanceof ViewGroup ? frame : view);
    row.addView(button);
    return button;
  }
}
