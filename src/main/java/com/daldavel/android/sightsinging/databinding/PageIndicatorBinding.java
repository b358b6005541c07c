/*
 * Binds the page_indicator layout, whose root is a lone ImageView with no children to look up, so
 * bind only checks for null and casts.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.daldavel.android.sightsinging.R;

public final class PageIndicatorBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  /**
   * Refers to the same ImageView as rootView: the layout root is also the named view, so both
   * fields are set from one object.
   */
  @NonNull
  public final ImageView pageIndicator;

  private PageIndicatorBinding(@NonNull ImageView rootView, @NonNull ImageView pageIndicator) {
    this.rootView = rootView;
    this.pageIndicator = pageIndicator;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.page_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageIndicatorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here. There is no missing-id message
    // because no child lookup happens.
    ImageView pageIndicator = (ImageView) rootView;

    return new PageIndicatorBinding((ImageView) rootView, pageIndicator);
  }
}
