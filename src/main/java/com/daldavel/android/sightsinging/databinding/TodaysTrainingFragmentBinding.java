/*
 * Gives typed access to the root LinearLayout of todays_training_fragment and nine views inside
 * it: a nested button layout, three buttons, four text views and a RecyclerView. inflate creates
 * the tree and may add it to a parent; bind then looks the nine ids up one by one and builds the
 * object only when every lookup succeeds. Because the fields are final and set once in the private
 * constructor, a binding always reflects the tree it was created from.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.todays_training_fragment
 */
public final class TodaysTrainingFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final Button challengeButton;

  @NonNull
  public final TextView completedView;

  @NonNull
  public final TextView dataView;

  @NonNull
  public final Button infoButton;

  @NonNull
  public final Button laterButton;

  @NonNull
  public final TextView percentMessageView;

  @NonNull
  public final TextView percentView;

  @NonNull
  public final RecyclerView todaysTrainingRecyclerView;

  /**
   * Private, so instances come only from bind, which has checked every argument for null.
   */
  private TodaysTrainingFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull Button challengeButton,
      @NonNull TextView completedView, @NonNull TextView dataView, @NonNull Button infoButton,
      @NonNull Button laterButton, @NonNull TextView percentMessageView,
      @NonNull TextView percentView, @NonNull RecyclerView todaysTrainingRecyclerView) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.challengeButton = challengeButton;
    this.completedView = completedView;
    this.dataView = dataView;
    this.infoButton = infoButton;
    this.laterButton = laterButton;
    this.percentMessageView = percentMessageView;
    this.percentView = percentView;
    this.todaysTrainingRecyclerView = todaysTrainingRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodaysTrainingFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TodaysTrainingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach so it returns the inflated root; with true it would return
    // parent, which bind could not treat as this layout's root.
    View root = inflater.inflate(R.layout.todays_training_fragment, parent, false);
    if (attachToParent) {
      // parent is @Nullable, yet attachToParent true with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodaysTrainingFragmentBinding bind(@NonNull View rootView) {
    int id;
    // The nine lookups run in the order the fields are declared; the first one that comes back
    // null breaks out with id naming it, so later ids are never checked.
    missingId: {
      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.challenge_button;
      Button challengeButton = ViewBindings.findChildViewById(rootView, id);
      if (challengeButton == null) {
        break missingId;
      }

      id = R.id.completed_view;
      TextView completedView = ViewBindings.findChildViewById(rootView, id);
      if (completedView == null) {
        break missingId;
      }

      id = R.id.data_view;
      TextView dataView = ViewBindings.findChildViewById(rootView, id);
      if (dataView == null) {
        break missingId;
      }

      id = R.id.info_button;
      Button infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.later_button;
      Button laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.percent_message_view;
      TextView percentMessageView = ViewBindings.findChildViewById(rootView, id);
      if (percentMessageView == null) {
        break missingId;
      }

      id = R.id.percent_view;
      TextView percentView = ViewBindings.findChildViewById(rootView, id);
      if (percentView == null) {
        break missingId;
      }

      id = R.id.todays_training_recycler_view;
      // The generic result is cast to RecyclerView at this assignment, so a view of another type
      // under this id throws ClassCastException instead of being returned.
      RecyclerView todaysTrainingRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (todaysTrainingRecyclerView == null) {
        break missingId;
      }

      return new TodaysTrainingFragmentBinding((LinearLayout) rootView, buttonsLayout,
          challengeButton, completedView, dataView, infoButton, laterButton, percentMessageView,
          percentView, todaysTrainingRecyclerView);
    }
    // If several views are missing, only the first in lookup order appears in the message; once
    // that one is found, the next missing one is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
