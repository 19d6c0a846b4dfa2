/*
 * A plain preference whose row holds two image buttons, an action button and a delete button. The
 * constructors set the widget layout that provides them. Each bind looks them up and attaches
 * click handlers, and each handler passes this preference to the registered listener. Either
 * button may be missing from the bound view, in which case only the present one is wired.
 */
package de.mivivo.livewallpaper.settings.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.mivivo.livewallpaper.R;

public class PreferenceWithButton extends Preference implements PreferenceManager.OnActivityDestroyListener {

  public interface PreferenceWithButtonEventListener {
    public void onButtonClicked(PreferenceWithButton preference);

    public void onDeleteClicked(PreferenceWithButton preference);
  }

  /**
   * Receives both button clicks. It is called without a null check, so it must be set before a
   * button can be pressed.
   */
  private PreferenceWithButtonEventListener eListener;

  public PreferenceWithButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setUpOnConstruct(context);
  }

  public PreferenceWithButton(Context context) {
    super(context);
    setUpOnConstruct(context);
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    return super.onCreateView(parent);
  }

  @Override
  protected void onBindView(View view) {
    // Handlers are attached on every bind, so a recycled row view always reports clicks for the
    // preference currently bound to it.
    super.onBindView(view);

    ImageView button = (ImageView) view.findViewById(R.id.CustomPreferenceButton);
    if (button != null) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          eListener.onButtonClicked(PreferenceWithButton.this);
        }
      });
    }
    ImageView deleteButton = (ImageView) view.findViewById(R.id.CustomPreferenceDelete);
    if (deleteButton != null) {
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          eListener.onDeleteClicked(PreferenceWithButton.this);
        }
      });
    }
  }

  @Override
  public void onActivityDestroy() {
    // nothing
  }

  /**
   * The widget layout must be set before the view is created, which is why both constructors call
   * this method.
   */
  private void setUpOnConstruct(Context context) {
    setWidgetLayoutResource(R.layout.bfl_custom_buttonpreference);
  }

  public void setPreferenceWithButtonEventListener(PreferenceWithButtonEventListener eListener) {
    this.eListener = eListener;
  }
}
