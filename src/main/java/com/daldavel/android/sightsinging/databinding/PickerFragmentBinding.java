/*
 * Binds the picker_fragment layout: a ConstraintLayout root with a Button and a NumberPicker, held
 * in final public fields. The inflate overloads read the layout and pass its root to bind, which
 * finds both views by id and throws a NullPointerException naming the first absent one.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

public final class PickerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button okButton;

  /**
   * Typed as the framework NumberPicker. A view of another class at this id makes bind throw
   * ClassCastException instead of the missing-view message.
   */
  @NonNull
  public final NumberPicker picker;

  private PickerFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Button okButton,
      @NonNull NumberPicker picker) {
    this.rootView = rootView;
    this.okButton = okButton;
    this.picker = picker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.picker_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickerFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // ok_button is checked before picker, so when both are absent only ok_button appears in the
    // message.
    missingId: {
      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.picker;
      NumberPicker picker = ViewBindings.findChildViewById(rootView, id);
      if (picker == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new PickerFragmentBinding((ConstraintLayout) rootView, okButton, picker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
