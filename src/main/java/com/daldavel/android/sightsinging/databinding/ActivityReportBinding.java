/*
 * Holds final references to the report screen's statistics labels, bar chart, level switch
 * controls and toolbar, built from the inflated layout. Inflation goes through either inflate
 * overload, which inflates without attaching, adds the root to a parent when asked, and passes it
 * to bind. bind looks up each required id in sequence and returns a binding only when all are
 * found; otherwise it throws, naming the first missing id.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;
import com.daldavel.android.sightsinging.libraries.barchart.view.BarChartView;

/**
 * A view binding class for R.layout.activity_report
 */
public final class ActivityReportBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView averageScoreLabel;

  /**
   * BarChartView is an app class, so the view under bar_chart must be that class or a subclass, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final BarChartView barChart;

  @NonNull
  public final TextView exerciseCountLabel;

  @NonNull
  public final TextView recentLabel;

  @NonNull
  public final TextView recentNumber;

  @NonNull
  public final TextView reportLevel;

  @NonNull
  public final Button reportLevelChangeButton;

  /**
   * AppCompat SwitchCompat; a view of an unrelated switch class under report_switch would fail the
   * cast in bind.
   */
  @NonNull
  public final SwitchCompat reportSwitch;

  @NonNull
  public final TextView todayLabel;

  @NonNull
  public final TextView todayNumber;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView totalLabel;

  @NonNull
  public final TextView totalNumber;

  /**
   * Only bind calls this, with views already checked for null. Most parameters are TextView, so
   * swapping two of them compiles and wires the labels to the wrong fields.
   */
  private ActivityReportBinding(@NonNull LinearLayout rootView, @NonNull TextView averageScoreLabel,
      @NonNull BarChartView barChart, @NonNull TextView exerciseCountLabel,
      @NonNull TextView recentLabel, @NonNull TextView recentNumber, @NonNull TextView reportLevel,
      @NonNull Button reportLevelChangeButton, @NonNull SwitchCompat reportSwitch,
      @NonNull TextView todayLabel, @NonNull TextView todayNumber, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView totalLabel, @NonNull TextView totalNumber) {
    this.rootView = rootView;
    this.averageScoreLabel = averageScoreLabel;
    this.barChart = barChart;
    this.exerciseCountLabel = exerciseCountLabel;
    this.recentLabel = recentLabel;
    this.recentNumber = recentNumber;
    this.reportLevel = reportLevel;
    this.reportLevelChangeButton = reportLevelChangeButton;
    this.reportSwitch = reportSwitch;
    this.todayLabel = todayLabel;
    this.todayNumber = todayNumber;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.totalLabel = totalLabel;
    this.totalNumber = totalNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent no LayoutParams are built for the root, so its layout_ attributes are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root for bind; a given parent
    // still provides the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_report, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReportBinding bind(@NonNull View rootView) {
    int id;
    // Only id outlives the block; each view local is discarded on a break.
    missingId: {
      id = R.id.average_score_label;
      TextView averageScoreLabel = ViewBindings.findChildViewById(rootView, id);
      if (averageScoreLabel == null) {
        break missingId;
      }

      id = R.id.bar_chart;
      // The cast to BarChartView happens on assignment, before the null check, so a view of the
      // wrong class throws instead of being reported as missing.
      BarChartView barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.exercise_count_label;
      TextView exerciseCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (exerciseCountLabel == null) {
        break missingId;
      }

      id = R.id.recent_label;
      TextView recentLabel = ViewBindings.findChildViewById(rootView, id);
      if (recentLabel == null) {
        break missingId;
      }

      id = R.id.recent_number;
      TextView recentNumber = ViewBindings.findChildViewById(rootView, id);
      if (recentNumber == null) {
        break missingId;
      }

      id = R.id.report_level;
      TextView reportLevel = ViewBindings.findChildViewById(rootView, id);
      if (reportLevel == null) {
        break missingId;
      }

      id = R.id.report_level_change_button;
      Button reportLevelChangeButton = ViewBindings.findChildViewById(rootView, id);
      if (reportLevelChangeButton == null) {
        break missingId;
      }

      id = R.id.report_switch;
      SwitchCompat reportSwitch = ViewBindings.findChildViewById(rootView, id);
      if (reportSwitch == null) {
        break missingId;
      }

      id = R.id.today_label;
      TextView todayLabel = ViewBindings.findChildViewById(rootView, id);
      if (todayLabel == null) {
        break missingId;
      }

      id = R.id.today_number;
      TextView todayNumber = ViewBindings.findChildViewById(rootView, id);
      if (todayNumber == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Worked case: if the labels and switch are present but toolbar is absent, id is
      // R.id.toolbar when the block exits, and toolbar_title is never searched.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.total_label;
      TextView totalLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalLabel == null) {
        break missingId;
      }

      id = R.id.total_number;
      TextView totalNumber = ViewBindings.findChildViewById(rootView, id);
      if (totalNumber == null) {
        break missingId;
      }

      // The LinearLayout cast is applied only after every lookup succeeded, so a wrong root type
      // surfaces as ClassCastException here.
      return new ActivityReportBinding((LinearLayout) rootView, averageScoreLabel, barChart,
          exerciseCountLabel, recentLabel, recentNumber, reportLevel, reportLevelChangeButton,
          reportSwitch, todayLabel, todayNumber, toolbar, toolbarTitle, totalLabel, totalNumber);
    }
    // The readable name ends in id/ plus the entry, for example id/total_number when that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
