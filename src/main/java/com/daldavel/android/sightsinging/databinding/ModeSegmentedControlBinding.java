/*
 * Binds the mode_segmented_control layout, whose root is a RadioGroup holding two RadioButtons
 * exposed as final public fields. inflate passes the root to bind, which finds both buttons by id
 * and throws a NullPointerException naming the first one that is absent.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

public final class ModeSegmentedControlBinding implements ViewBinding {
  /**
   * The root is the RadioGroup itself, so getRoot gives callers the group directly for its
   * checked-button state and listeners.
   */
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioButton radioButtonPractice;

  @NonNull
  public final RadioButton radioButtonReal;

  private ModeSegmentedControlBinding(@NonNull RadioGroup rootView,
      @NonNull RadioButton radioButtonPractice, @NonNull RadioButton radioButtonReal) {
    this.rootView = rootView;
    this.radioButtonPractice = radioButtonPractice;
    this.radioButtonReal = radioButtonReal;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static ModeSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModeSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false so the root can be bound and returned here. The layout
    // params still come from parent when one is given.
    View root = inflater.inflate(R.layout.mode_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModeSegmentedControlBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.radioButtonPractice;
      RadioButton radioButtonPractice = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonPractice == null) {
        break missingId;
      }

      id = R.id.radioButtonReal;
      RadioButton radioButtonReal = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonReal == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RadioGroup; otherwise ClassCastException is
      // thrown even when both buttons exist.
      return new ModeSegmentedControlBinding((RadioGroup) rootView, radioButtonPractice,
          radioButtonReal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
