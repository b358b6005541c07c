/*
 * Exposes the LinearLayout root of training_status_fragment with its day and stage labels, a
 * percent text, a PieChartView from the app's widget package and a RecyclerView. inflate builds
 * and optionally attaches the tree, then bind finds the five children by id, in field order, and
 * constructs the binding only when none is null.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;
import com.daldavel.android.sightsinging.widget.PieChartView;

/**
 * A view binding class for R.layout.training_status_fragment
 */
public final class TrainingStatusFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dayLabel;

  @NonNull
  public final TextView percentView;

  @NonNull
  public final PieChartView pieChartView;

  @NonNull
  public final TextView stageLabel;

  @NonNull
  public final RecyclerView trainingPlanListRecyclerView;

  private TrainingStatusFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView dayLabel,
      @NonNull TextView percentView, @NonNull PieChartView pieChartView,
      @NonNull TextView stageLabel, @NonNull RecyclerView trainingPlanListRecyclerView) {
    this.rootView = rootView;
    this.dayLabel = dayLabel;
    this.percentView = percentView;
    this.pieChartView = pieChartView;
    this.stageLabel = stageLabel;
    this.trainingPlanListRecyclerView = trainingPlanListRecyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainingStatusFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is neither attached nor given layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrainingStatusFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.training_status_fragment, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainingStatusFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.day_label;
      TextView dayLabel = ViewBindings.findChildViewById(rootView, id);
      if (dayLabel == null) {
        break missingId;
      }

      // percent_view is also bound by TodaysTrainingFragmentBinding; lookups are limited to this
      // root, so the two layouts do not interfere.
      id = R.id.percent_view;
      TextView percentView = ViewBindings.findChildViewById(rootView, id);
      if (percentView == null) {
        break missingId;
      }

      id = R.id.pie_chart_view;
      // The PieChartView type is checked by the cast at this assignment, so a different view class
      // under pie_chart_view throws ClassCastException.
      PieChartView pieChartView = ViewBindings.findChildViewById(rootView, id);
      if (pieChartView == null) {
        break missingId;
      }

      id = R.id.stage_label;
      TextView stageLabel = ViewBindings.findChildViewById(rootView, id);
      if (stageLabel == null) {
        break missingId;
      }

      id = R.id.training_plan_list_recycler_view;
      RecyclerView trainingPlanListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (trainingPlanListRecyclerView == null) {
        break missingId;
      }

      // Casting rootView to LinearLayout matches getRoot's return type and fails if the layout's
      // root is something else.
      return new TrainingStatusFragmentBinding((LinearLayout) rootView, dayLabel, percentView,
          pieChartView, stageLabel, trainingPlanListRecyclerView);
    }
    // id holds whichever of the five lookups failed first, turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
