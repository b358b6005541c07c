/*
 * Binds the stave_container_view_fragment layout, whose ConstraintLayout root contains a
 * ScoreBeginningView, a ScoreView and an inner ConstraintLayout under scroll_content_view. bind
 * looks up those three by id and stops at the first missing one. The fourth field,
 * staveContainerView, is not searched for but is the root itself, so getRoot() and
 * staveContainerView return the same object.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;
import com.daldavel.android.sightsinging.scorecontainer.ScoreBeginningView;
import com.daldavel.android.sightsinging.scorecontainer.ScoreView;

public final class StaveContainerViewFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScoreBeginningView scoreBeginningView;

  @NonNull
  public final ScoreView scoreView;

  @NonNull
  public final ConstraintLayout scrollContentView;

  /**
   * Same reference as rootView; bind sets it by casting the root, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout staveContainerView;

  private StaveContainerViewFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScoreBeginningView scoreBeginningView, @NonNull ScoreView scoreView,
      @NonNull ConstraintLayout scrollContentView,
      @NonNull ConstraintLayout staveContainerView) {
    this.rootView = rootView;
    this.scoreBeginningView = scoreBeginningView;
    this.scoreView = scoreView;
    this.scrollContentView = scrollContentView;
    this.staveContainerView = staveContainerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StaveContainerViewFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StaveContainerViewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since addView is then called on it
    // directly.
    View root = inflater.inflate(R.layout.stave_container_view_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StaveContainerViewFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.score_beginning_view;
      ScoreBeginningView scoreBeginningView = ViewBindings.findChildViewById(rootView, id);
      if (scoreBeginningView == null) {
        break missingId;
      }

      id = R.id.score_view;
      ScoreView scoreView = ViewBindings.findChildViewById(rootView, id);
      if (scoreView == null) {
        break missingId;
      }

      // scroll_content_view must also be a ConstraintLayout. The generic lookup casts on
      // assignment, so another view type fails with ClassCastException.
      id = R.id.scroll_content_view;
      ConstraintLayout scrollContentView = ViewBindings.findChildViewById(rootView, id);
      if (scrollContentView == null) {
        break missingId;
      }

      // The root is cast directly rather than searched for, so this field needs no id check. If
      // the root is not a ConstraintLayout, the cast throws ClassCastException.
      ConstraintLayout staveContainerView = (ConstraintLayout) rootView;

      return new StaveContainerViewFragmentBinding((ConstraintLayout) rootView,
          scoreBeginningView, scoreView, scrollContentView, staveContainerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
