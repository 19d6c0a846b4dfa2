/*
 * A checkbox preference whose row also carries a reset button, shown and enabled only while the
 * box is checked. BasicUtils adds the button to the created view. The visibility is then refreshed
 * on view creation, on binding and on every setChecked, so any of these paths keeps the button in
 * step. The two click methods forward to a listener that must be set before they are called.
 */
package de.mivivo.livewallpaper.settings.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class CheckboxPreferenceWithButton extends CheckBoxPreference implements PreferenceManager.OnActivityDestroyListener, BasicUtils.PreferenceWithResetToDefault {

  public interface CheckboxPreferenceWithButtonEventListener {
    public void onMainWidgetClicked();

    public void onButtonClicked();
  }

  private Button mResetButton;
  private CheckboxPreferenceWithButtonEventListener eListener;

  protected void onClick() {
    super.onClick();
  }

  public void mainWidgetClicked() {
    eListener.onMainWidgetClicked();
  }

  public void resetButtonClicked() {
    eListener.onButtonClicked();
  }

  public void setCheckboxPreferenceWithButtonEventListener(CheckboxPreferenceWithButtonEventListener eListener) {
    this.eListener = eListener;
  }

  /**
   * The button is null until onCreateView has run, and setChecked can be called before that.
   * INVISIBLE keeps the button's space in the row, so the layout does not shift when the box is
   * toggled.
   */
  private void updateResetButtonEnabled() {
    if (mResetButton == null) {
      return;
    }
    if (isChecked()) {
      mResetButton.setEnabled(true);
      mResetButton.setVisibility(View.VISIBLE);
    } else {
      mResetButton.setEnabled(false);
      mResetButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void setChecked(boolean checked) {
    super.setChecked(checked);
    updateResetButtonEnabled();
  }

  @Override
  public void resetToDefault() {
  }

  @Override
  protected View onCreateView(ViewGroup parent) {
    View createView = super.onCreateView(parent);

    // The view, the value 0 and this preference are handed to BasicUtils, which returns the button
    // it added.
    mResetButton = BasicUtils.setUpPreferenceViewToHaveResetButton(getContext(), createView, 0, this);
    updateResetButtonEnabled();

    return createView;
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    updateResetButtonEnabled();
  }

  public CheckboxPreferenceWithButton(Context context) {
    super(context);
  }

  public CheckboxPreferenceWithButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onActivityDestroy() {
    // nothing
  }
}
