/*
 * Wraps the course selector divider layout, which references no child views, so bind only checks
 * the root for null and casts it to ConstraintLayout.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.course_selector_divider
 */
public final class CourseSelectorDividerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private CourseSelectorDividerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseSelectorDividerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so the parent only lends layout parameters, then adds the root
   * itself when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static CourseSelectorDividerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.course_selector_divider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CourseSelectorDividerBinding bind(@NonNull View rootView) {
    // With no child lookups, this check is the only guard before the cast, and its message names
    // the argument instead of a view id.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CourseSelectorDividerBinding((ConstraintLayout) rootView);
  }
}
