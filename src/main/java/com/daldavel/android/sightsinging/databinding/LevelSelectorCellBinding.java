/*
 * Binds the level_selector_cell layout: a ConstraintLayout root holding a StrokedTextView, a plain
 * View and two ImageViews, each exposed as a final public field. inflate reads the layout and
 * delegates to bind. bind resolves the four children by id and either builds the binding with all
 * of them or throws a NullPointerException naming the first id it could not find.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;
import com.daldavel.android.sightsinging.widget.StrokedTextView;

public final class LevelSelectorCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StrokedTextView itemIdLabel;

  /**
   * Typed only as View, so callers get no widget-specific methods on it without a cast.
   */
  @NonNull
  public final View levelCellBackgroundView;

  @NonNull
  public final ImageView medalView;

  @NonNull
  public final ImageView stampView;

  private LevelSelectorCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull StrokedTextView itemIdLabel, @NonNull View levelCellBackgroundView,
      @NonNull ImageView medalView, @NonNull ImageView stampView) {
    this.rootView = rootView;
    this.itemIdLabel = itemIdLabel;
    this.levelCellBackgroundView = levelCellBackgroundView;
    this.medalView = medalView;
    this.stampView = stampView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelSelectorCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent to get its layout params but never lets the inflater attach the root.
   * Attaching is done here with addView only when asked, which needs a non-null parent.
   */
  @NonNull
  public static LevelSelectorCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.level_selector_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LevelSelectorCellBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Lookups run in field order, so when several ids are absent only the first in this order is
    // reported; item_id_label is checked first.
    missingId: {
      id = R.id.item_id_label;
      StrokedTextView itemIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemIdLabel == null) {
        break missingId;
      }

      id = R.id.level_cell_background_view;
      View levelCellBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (levelCellBackgroundView == null) {
        break missingId;
      }

      id = R.id.medal_view;
      ImageView medalView = ViewBindings.findChildViewById(rootView, id);
      if (medalView == null) {
        break missingId;
      }

      id = R.id.stamp_view;
      ImageView stampView = ViewBindings.findChildViewById(rootView, id);
      if (stampView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a ConstraintLayout.
      return new LevelSelectorCellBinding((ConstraintLayout) rootView, itemIdLabel,
          levelCellBackgroundView, medalView, stampView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
