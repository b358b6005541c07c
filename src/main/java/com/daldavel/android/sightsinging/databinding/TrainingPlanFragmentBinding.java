/*
 * Wraps a training_plan_fragment tree whose LinearLayout root holds a single RecyclerView. bind
 * searches for that one id and either returns the binding or throws naming it, and both inflate
 * overloads end in bind.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.training_plan_fragment
 */
public final class TrainingPlanFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView trainingPlanListRecyclerView;

  private TrainingPlanFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView trainingPlanListRecyclerView) {
    this.rootView = rootView;
    this.trainingPlanListRecyclerView = trainingPlanListRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainingPlanFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainingPlanFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the inflated root as the return value, which bind casts to
    // LinearLayout.
    View root = inflater.inflate(R.layout.training_plan_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainingPlanFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // training_plan_list_recycler_view is also the id bound in TrainingStatusFragmentBinding;
      // each binding searches only under its own root, so the two do not clash.
      id = R.id.training_plan_list_recycler_view;
      RecyclerView trainingPlanListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trainingPlanListRecyclerView == null) {
        break missingId;
      }

      return new TrainingPlanFragmentBinding((LinearLayout) rootView, trainingPlanListRecyclerView);
    }
    // With a single lookup, reaching here always means the RecyclerView was not found, so the
    // message always names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
