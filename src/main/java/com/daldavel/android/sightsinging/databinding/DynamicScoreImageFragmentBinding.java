/*
 * Binds the dynamic score image fragment layout: a DynamicScoreImageContainerView, an ImageView, a
 * LinearLayout and an OK button under a ConstraintLayout root. Callers inflate through the
 * overloads, which pass the new tree to bind, or bind an existing tree directly. bind fails with a
 * NullPointerException naming the first id it could not find.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;
import com.daldavel.android.sightsinging.dynamicscoreimage.DynamicScoreImageContainerView;

/**
 * A view binding class for R.layout.dynamic_score_image_fragment
 */
public final class DynamicScoreImageFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the app's own container view class; the view found under this id must be of that
   * class, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final DynamicScoreImageContainerView dynamicScoreContainerView;

  @NonNull
  public final ImageView dynamicScoreImageView;

  @NonNull
  public final LinearLayout fragmentContainer;

  @NonNull
  public final Button okButton;

  private DynamicScoreImageFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull DynamicScoreImageContainerView dynamicScoreContainerView,
      @NonNull ImageView dynamicScoreImageView, @NonNull LinearLayout fragmentContainer,
      @NonNull Button okButton) {
    this.rootView = rootView;
    this.dynamicScoreContainerView = dynamicScoreContainerView;
    this.dynamicScoreImageView = dynamicScoreImageView;
    this.fragmentContainer = fragmentContainer;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DynamicScoreImageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated detached so it picks up the parent's layout parameters, then added
   * explicitly only when attachToParent is true; parent must not be null in that case.
   */
  @NonNull
  public static DynamicScoreImageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dynamic_score_image_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DynamicScoreImageFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.dynamic_score_container_view;
      // findChildViewById is generic, so the target type comes from this declaration; a view of
      // another class under this id fails at this assignment rather than later.
      DynamicScoreImageContainerView dynamicScoreContainerView =
          ViewBindings.findChildViewById(rootView, id);
      if (dynamicScoreContainerView == null) {
        break missingId;
      }

      id = R.id.dynamic_score_image_view;
      ImageView dynamicScoreImageView = ViewBindings.findChildViewById(rootView, id);
      if (dynamicScoreImageView == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      LinearLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new DynamicScoreImageFragmentBinding((ConstraintLayout) rootView,
          dynamicScoreContainerView, dynamicScoreImageView, fragmentContainer, okButton);
    }
    // Only reached by a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
