/*
 * Wraps the report_level_picker_fragment layout, a ConstraintLayout root holding an ok_button
 * Button and a report_level_picker NumberPicker, in a holder with one typed field per child.
 * Callers either inflate the layout, optionally adding it to a parent, or hand an existing view to
 * bind. Both paths check every required child before an instance exists, so the fields are never
 * null.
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

public final class ReportLevelPickerFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button okButton;

  @NonNull
  public final NumberPicker reportLevelPicker;

  private ReportLevelPickerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button okButton, @NonNull NumberPicker reportLevelPicker) {
    this.rootView = rootView;
    this.okButton = okButton;
    this.reportLevelPicker = reportLevelPicker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportLevelPickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent, so the new root gets no parent-derived layout params and
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportLevelPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.report_level_picker_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportLevelPickerFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // Lookups run in field order, so if both children are missing the error names ok_button, the
      // first one checked.
      id = R.id.report_level_picker;
      NumberPicker reportLevelPicker = ViewBindings.findChildViewById(rootView, id);
      if (reportLevelPicker == null) {
        break missingId;
      }

      return new ReportLevelPickerFragmentBinding((ConstraintLayout) rootView, okButton,
          reportLevelPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
