/*
 * Binds a diagnostic report list item whose ConstraintLayout root is itself the cell, plus one
 * title TextView found beneath it. bind needs the root to be that ConstraintLayout and the title
 * to be present, and throws otherwise.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.diagnostic_report_list_item
 */
public final class DiagnosticReportListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView: bind fills both fields from one cast of the root.
   */
  @NonNull
  public final ConstraintLayout diagnosticReportCell;

  @NonNull
  public final TextView diagnosticReportTitle;

  private DiagnosticReportListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout diagnosticReportCell,
      @NonNull TextView diagnosticReportTitle) {
    this.rootView = rootView;
    this.diagnosticReportCell = diagnosticReportCell;
    this.diagnosticReportTitle = diagnosticReportTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticReportListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached so the parent only provides layout parameters, and adds the root to parent
   * afterwards only when attachToParent is true; parent must then be non-null.
   */
  @NonNull
  public static DiagnosticReportListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.diagnostic_report_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticReportListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cell is the root view itself, and findChildViewById searches only below the root, so
      // it is taken by casting rather than by lookup; a root of another class throws
      // ClassCastException here.
      ConstraintLayout diagnosticReportCell = (ConstraintLayout) rootView;

      id = R.id.diagnostic_report_title;
      TextView diagnosticReportTitle = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticReportTitle == null) {
        break missingId;
      }

      return new DiagnosticReportListItemBinding((ConstraintLayout) rootView,
          diagnosticReportCell, diagnosticReportTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
