/*
 * Binds the tempo_picker_fragment layout, a ConstraintLayout root with an ok_button Button and a
 * tempo_picker NumberPicker. inflate builds the view tree, adds it to the parent when asked, and
 * calls bind. bind finds both children by id and returns a holder only when both exist.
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

public final class TempoPickerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button okButton;

  @NonNull
  public final NumberPicker tempoPicker;

  private TempoPickerFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Button okButton,
      @NonNull NumberPicker tempoPicker) {
    this.rootView = rootView;
    this.okButton = okButton;
    this.tempoPicker = tempoPicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TempoPickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TempoPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching means the returned view is this layout's root. When
    // attachToParent is true, the parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.tempo_picker_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TempoPickerFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // Reached only once ok_button was found, so an error naming tempo_picker means only the
      // picker is missing.
      id = R.id.tempo_picker;
      NumberPicker tempoPicker = ViewBindings.findChildViewById(rootView, id);
      if (tempoPicker == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
      return new TempoPickerFragmentBinding((ConstraintLayout) rootView, okButton, tempoPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
