/*
 * Binds the octave_segmented_control layout: a RadioGroup root with three RadioButtons kept in
 * final public fields. Both inflate overloads end in bind. bind resolves radioButton15ma,
 * radioButton8va and radioButtonOriginal in that order and either builds the binding or throws a
 * NullPointerException carrying the resource name of the first id it could not find.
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

public final class OctaveSegmentedControlBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioButton radioButton15ma;

  @NonNull
  public final RadioButton radioButton8va;

  @NonNull
  public final RadioButton radioButtonOriginal;

  private OctaveSegmentedControlBinding(@NonNull RadioGroup rootView,
      @NonNull RadioButton radioButton15ma, @NonNull RadioButton radioButton8va,
      @NonNull RadioButton radioButtonOriginal) {
    this.rootView = rootView;
    this.radioButton15ma = radioButton15ma;
    this.radioButton8va = radioButton8va;
    this.radioButtonOriginal = radioButtonOriginal;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static OctaveSegmentedControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the root is added with addView after inflation, so a null parent
   * at that point throws NullPointerException.
   */
  @NonNull
  public static OctaveSegmentedControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.octave_segmented_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OctaveSegmentedControlBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Example: with radioButton8va absent, id holds R.id.radioButton8va when the break fires, and
    // radioButtonOriginal is never looked up.
    missingId: {
      id = R.id.radioButton15ma;
      RadioButton radioButton15ma = ViewBindings.findChildViewById(rootView, id);
      if (radioButton15ma == null) {
        break missingId;
      }

      id = R.id.radioButton8va;
      RadioButton radioButton8va = ViewBindings.findChildViewById(rootView, id);
      if (radioButton8va == null) {
        break missingId;
      }

      id = R.id.radioButtonOriginal;
      RadioButton radioButtonOriginal = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonOriginal == null) {
        break missingId;
      }

      // Reached only when all three lookups returned a view; the cast of the root to RadioGroup
      // must also succeed.
      return new OctaveSegmentedControlBinding((RadioGroup) rootView, radioButton15ma,
          radioButton8va, radioButtonOriginal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
