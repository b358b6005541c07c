/*
 * Binds the minor_scale_picker_fragment layout: a ConstraintLayout root with two TextViews, a
 * SwitchCompat and a Button, all held in final public fields. inflate reads the layout and hands
 * the root to bind. bind looks up the four views by id in turn and builds the binding only when
 * all of them exist; otherwise it throws a NullPointerException with the resource name of the
 * first missing one.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

public final class MinorScalePickerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView harmonicMinorLabel;

  /**
   * This is the AppCompat SwitchCompat, not the framework Switch. If the view with id
   * minor_scale_switch is of another class, the assignment in bind throws ClassCastException
   * instead of reporting the view as missing.
   */
  @NonNull
  public final SwitchCompat minorScaleSwitch;

  @NonNull
  public final TextView naturalMinorLabel;

  @NonNull
  public final Button okButton;

  private MinorScalePickerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView harmonicMinorLabel, @NonNull SwitchCompat minorScaleSwitch,
      @NonNull TextView naturalMinorLabel, @NonNull Button okButton) {
    this.rootView = rootView;
    this.harmonicMinorLabel = harmonicMinorLabel;
    this.minorScaleSwitch = minorScaleSwitch;
    this.naturalMinorLabel = naturalMinorLabel;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MinorScalePickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is inflated without container layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MinorScalePickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.minor_scale_picker_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MinorScalePickerFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // The id ok_button is also used by PickerFragmentBinding. Lookups search only under this root,
    // so the shared name does not clash.
    missingId: {
      id = R.id.harmonic_minor_label;
      TextView harmonicMinorLabel = ViewBindings.findChildViewById(rootView, id);
      if (harmonicMinorLabel == null) {
        break missingId;
      }

      id = R.id.minor_scale_switch;
      SwitchCompat minorScaleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (minorScaleSwitch == null) {
        break missingId;
      }

      id = R.id.natural_minor_label;
      TextView naturalMinorLabel = ViewBindings.findChildViewById(rootView, id);
      if (naturalMinorLabel == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new MinorScalePickerFragmentBinding((ConstraintLayout) rootView, harmonicMinorLabel,
          minorScaleSwitch, naturalMinorLabel, okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
