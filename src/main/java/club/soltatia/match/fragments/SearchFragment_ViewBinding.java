/*
 * Binds SearchFragment's four annotated view fields to views looked up by id in the given root
 * view, and clears them again on unbind.
 */
package club.soltatia.match.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;

import club.soltatia.match.R;

import butterknife.internal.Utils;

public final class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  /**
   * Each lookup fails at once if the id is absent or the view has another type, naming the field
   * in the message.
   */
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.mCheckboxGenderMale = Utils.findRequiredViewAsType(source, R.id.checkbox_gender_male, "field 'mCheckboxGenderMale'", CheckBox.class);
    target.mCheckboxGenderFemale = Utils.findRequiredViewAsType(source, R.id.checkbox_gender_female, "field 'mCheckboxGenderFemale'", CheckBox.class);
    target.mEditTextMinAge = Utils.findRequiredViewAsType(source, R.id.edit_text_min_age, "field 'mEditTextMinAge'", EditText.class);
    target.mEditTextMaxAge = Utils.findRequiredViewAsType(source, R.id.edit_text_max_age, "field 'mEditTextMaxAge'", EditText.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckboxGenderMale = null;
    target.mCheckboxGenderFemale = null;
    target.mEditTextMinAge = null;
    target.mEditTextMaxAge = null;
  }
}
