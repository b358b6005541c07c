/*
 * Binds the intro content fragment layout, holding its description TextView and its ImageView
 * under a ConstraintLayout root. Both inflate overloads end in bind, which finds the two children
 * by id and throws if either is absent, naming the first missing one.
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
 * A view binding class for R.layout.intro_content_fragment
 */
public final class IntroContentFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentDescriptionView;

  @NonNull
  public final ImageView contentImageView;

  private IntroContentFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentDescriptionView, @NonNull ImageView contentImageView) {
    this.rootView = rootView;
    this.contentDescriptionView = contentDescriptionView;
    this.contentImageView = contentImageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroContentFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so parent only supplies layout parameters, then attaches by hand
   * when requested; passing attachToParent true with a null parent fails at addView.
   */
  @NonNull
  public static IntroContentFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.intro_content_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroContentFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the shared error code below, and
    // id is updated before each search so that the error names the right view.
    missingId: {
      id = R.id.content_description_view;
      TextView contentDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (contentDescriptionView == null) {
        break missingId;
      }

      id = R.id.content_image_view;
      ImageView contentImageView = ViewBindings.findChildViewById(rootView, id);
      if (contentImageView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new IntroContentFragmentBinding((ConstraintLayout) rootView, contentDescriptionView,
          contentImageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
