/*
 * Binds the initial intro content layout, whose only referenced child is one description TextView
 * under a ConstraintLayout root. bind throws a NullPointerException naming that id when the
 * TextView is absent.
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
 * A view binding class for R.layout.intro_content_initial_fragment
 */
public final class IntroContentInitialFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView contentInitialDescriptionView;

  private IntroContentInitialFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView contentInitialDescriptionView) {
    this.rootView = rootView;
    this.contentInitialDescriptionView = contentInitialDescriptionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is passed, so the inflated root is neither attached nor given layout parameters from
   * a container.
   */
  @NonNull
  public static IntroContentInitialFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used for layout parameters during inflation; the root is added to it only when
   * attachToParent is true, and then parent must be non-null.
   */
  @NonNull
  public static IntroContentInitialFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.intro_content_initial_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroContentInitialFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, id can only name this view when the error path below runs.
      id = R.id.content_initial_description_view;
      TextView contentInitialDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (contentInitialDescriptionView == null) {
        break missingId;
      }

      return new IntroContentInitialFragmentBinding((ConstraintLayout) rootView,
          contentInitialDescriptionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
