/*
 * Wraps the inflated course selector cell layout and holds typed references to its six named child
 * views, so callers reach them without doing their own lookups. Callers either use one of the two
 * inflate overloads, which both end in bind, or pass an already inflated root straight to bind.
 * bind looks up each child in a fixed order and fails on the first id it cannot find, so a
 * finished instance never holds a null field.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.course_selector_cell
 */
public final class CourseSelectorCellBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the view it receives to ConstraintLayout, so a root of any
   * other class fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout found beneath the root by its own id, so it is a separate object from
   * rootView.
   */
  @NonNull
  public final ConstraintLayout courseCell;

  @NonNull
  public final TextView courseTitle;

  @NonNull
  public final TextView greenItemCountLabel;

  @NonNull
  public final ImageView newMarker;

  @NonNull
  public final TextView totalScoreCountLabel;

  @NonNull
  public final ImageView trophyView;

  private CourseSelectorCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout courseCell, @NonNull TextView courseTitle,
      @NonNull TextView greenItemCountLabel, @NonNull ImageView newMarker,
      @NonNull TextView totalScoreCountLabel, @NonNull ImageView trophyView) {
    this.rootView = rootView;
    this.courseCell = courseCell;
    this.courseTitle = courseTitle;
    this.greenItemCountLabel = greenItemCountLabel;
    this.newMarker = newMarker;
    this.totalScoreCountLabel = totalScoreCountLabel;
    this.trophyView = trophyView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseSelectorCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent always false so the parent only supplies layout parameters, then
   * adds the root by hand when asked; parent must be non-null in that case, since addView is
   * called on it.
   */
  @NonNull
  public static CourseSelectorCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.course_selector_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CourseSelectorCellBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before searching, so breaking out of this labeled block leaves id
    // naming the view that was not found; when several are missing, only the earliest in this
    // order is reported.
    missingId: {
      id = R.id.course_cell;
      ConstraintLayout courseCell = ViewBindings.findChildViewById(rootView, id);
      if (courseCell == null) {
        break missingId;
      }

      id = R.id.course_title;
      TextView courseTitle = ViewBindings.findChildViewById(rootView, id);
      if (courseTitle == null) {
        break missingId;
      }

      id = R.id.green_item_count_label;
      TextView greenItemCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (greenItemCountLabel == null) {
        break missingId;
      }

      id = R.id.new_marker;
      ImageView newMarker = ViewBindings.findChildViewById(rootView, id);
      if (newMarker == null) {
        break missingId;
      }

      id = R.id.total_score_count_label;
      TextView totalScoreCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalScoreCountLabel == null) {
        break missingId;
      }

      id = R.id.trophy_view;
      ImageView trophyView = ViewBindings.findChildViewById(rootView, id);
      if (trophyView == null) {
        break missingId;
      }

      return new CourseSelectorCellBinding((ConstraintLayout) rootView, courseCell, courseTitle,
          greenItemCountLabel, newMarker, totalScoreCountLabel, trophyView);
    }
    // getResourceName turns the numeric id into its full resource name, so the exception message
    // shows the view's name rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
