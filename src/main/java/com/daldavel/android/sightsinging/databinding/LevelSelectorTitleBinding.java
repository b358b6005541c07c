/*
 * Binds the level_selector_title layout to a ConstraintLayout root and five TextViews held in
 * final public fields. Both inflate overloads read the layout and pass its root to bind. bind
 * fetches each TextView by id and stops at the first one that cannot be found, reporting it in a
 * NullPointerException; otherwise it hands all five to the private constructor. A returned binding
 * therefore always has every field set.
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

public final class LevelSelectorTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView levelAverageScoreLabel;

  @NonNull
  public final TextView levelAverageScoreTitleLabel;

  @NonNull
  public final TextView levelDescription;

  @NonNull
  public final TextView levelPassMarkScoreTitleLabel;

  @NonNull
  public final TextView levelTitle;

  /**
   * Only bind calls this, after each argument has passed its null check.
   */
  private LevelSelectorTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView levelAverageScoreLabel, @NonNull TextView levelAverageScoreTitleLabel,
      @NonNull TextView levelDescription, @NonNull TextView levelPassMarkScoreTitleLabel,
      @NonNull TextView levelTitle) {
    this.rootView = rootView;
    this.levelAverageScoreLabel = levelAverageScoreLabel;
    this.levelAverageScoreTitleLabel = levelAverageScoreTitleLabel;
    this.levelDescription = levelDescription;
    this.levelPassMarkScoreTitleLabel = levelPassMarkScoreTitleLabel;
    this.levelTitle = levelTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LevelSelectorTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent serves two roles: the inflater uses it to build the root's layout params, and addView
   * attaches the root only when attachToParent is true. In that case a null parent fails with
   * NullPointerException.
   */
  @NonNull
  public static LevelSelectorTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.level_selector_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LevelSelectorTitleBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Example: if level_description is missing, the first two lookups succeed and id is set to
    // R.id.level_description. The null check then breaks out and the message names that id; the
    // last two views are never looked up.
    missingId: {
      id = R.id.level_average_score_label;
      TextView levelAverageScoreLabel = ViewBindings.findChildViewById(rootView, id);
      if (levelAverageScoreLabel == null) {
        break missingId;
      }

      id = R.id.level_average_score_title_label;
      TextView levelAverageScoreTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (levelAverageScoreTitleLabel == null) {
        break missingId;
      }

      id = R.id.level_description;
      TextView levelDescription = ViewBindings.findChildViewById(rootView, id);
      if (levelDescription == null) {
        break missingId;
      }

      id = R.id.level_pass_mark_score_title_label;
      TextView levelPassMarkScoreTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (levelPassMarkScoreTitleLabel == null) {
        break missingId;
      }

      id = R.id.level_title;
      TextView levelTitle = ViewBindings.findChildViewById(rootView, id);
      if (levelTitle == null) {
        break missingId;
      }

      // Casting rootView ties this binding to layouts whose root is a ConstraintLayout; any other
      // root type throws ClassCastException here.
      return new LevelSelectorTitleBinding((ConstraintLayout) rootView, levelAverageScoreLabel,
          levelAverageScoreTitleLabel, levelDescription, levelPassMarkScoreTitleLabel, levelTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
