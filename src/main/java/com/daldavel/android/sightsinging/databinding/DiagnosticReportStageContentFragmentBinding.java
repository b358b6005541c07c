/*
 * Binds the diagnostic report stage content layout, holding thirteen TextViews under a
 * ConstraintLayout root. Ten of them form five pairs, each a ...TitleView beside a view of the
 * same stem, for achievement test, bars count, key signature, level and time signature, and the
 * other three are stageView, menu1View and menu2View. inflate produces the view tree and passes it
 * to bind, which resolves every TextView in a fixed order and throws on the first missing id, so
 * no field of a returned instance is null.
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
 * A view binding class for R.layout.diagnostic_report_stage_content_fragment
 */
public final class DiagnosticReportStageContentFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Paired with achievementTestView; like every ...TitleView field here, it sits beside a field of
   * the same stem without Title, and bind requires both.
   */
  @NonNull
  public final TextView achievementTestTitleView;

  @NonNull
  public final TextView achievementTestView;

  @NonNull
  public final TextView barsCountTitleView;

  @NonNull
  public final TextView barsCountView;

  @NonNull
  public final TextView keySignatureTitleView;

  @NonNull
  public final TextView keySignatureView;

  @NonNull
  public final TextView levelTitleView;

  @NonNull
  public final TextView levelView;

  /**
   * menu1View and menu2View have no title counterpart; bind looks them up between levelView and
   * stageView.
   */
  @NonNull
  public final TextView menu1View;

  @NonNull
  public final TextView menu2View;

  @NonNull
  public final TextView stageView;

  @NonNull
  public final TextView timeSignatureTitleView;

  @NonNull
  public final TextView timeSignatureView;

  /**
   * Private so that instances come only from bind, after every lookup has returned a non-null
   * view.
   */
  private DiagnosticReportStageContentFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView achievementTestTitleView, @NonNull TextView achievementTestView,
      @NonNull TextView barsCountTitleView, @NonNull TextView barsCountView,
      @NonNull TextView keySignatureTitleView, @NonNull TextView keySignatureView,
      @NonNull TextView levelTitleView, @NonNull TextView levelView, @NonNull TextView menu1View,
      @NonNull TextView menu2View, @NonNull TextView stageView,
      @NonNull TextView timeSignatureTitleView, @NonNull TextView timeSignatureView) {
    this.rootView = rootView;
    this.achievementTestTitleView = achievementTestTitleView;
    this.achievementTestView = achievementTestView;
    this.barsCountTitleView = barsCountTitleView;
    this.barsCountView = barsCountView;
    this.keySignatureTitleView = keySignatureTitleView;
    this.keySignatureView = keySignatureView;
    this.levelTitleView = levelTitleView;
    this.levelView = levelView;
    this.menu1View = menu1View;
    this.menu2View = menu2View;
    this.stageView = stageView;
    this.timeSignatureTitleView = timeSignatureTitleView;
    this.timeSignatureView = timeSignatureView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attaching, so the inflated root gets no layout
   * parameters from a container.
   */
  @NonNull
  public static DiagnosticReportStageContentFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false, so parent only supplies layout parameters, and adds the
   * root by hand when attachToParent is true; that case needs a non-null parent.
   */
  @NonNull
  public static DiagnosticReportStageContentFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.diagnostic_report_stage_content_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticReportStageContentFragmentBinding bind(@NonNull View rootView) {
    // Set before every search; after a break out of the labeled block it still holds the id that
    // failed, for example R.id.level_view when the first seven views were found but the eighth was
    // not.
    int id;
    missingId: {
      id = R.id.achievement_test_title_view;
      TextView achievementTestTitleView = ViewBindings.findChildViewById(rootView, id);
      if (achievementTestTitleView == null) {
        break missingId;
      }

      id = R.id.achievement_test_view;
      TextView achievementTestView = ViewBindings.findChildViewById(rootView, id);
      if (achievementTestView == null) {
        break missingId;
      }

      id = R.id.bars_count_title_view;
      TextView barsCountTitleView = ViewBindings.findChildViewById(rootView, id);
      if (barsCountTitleView == null) {
        break missingId;
      }

      id = R.id.bars_count_view;
      TextView barsCountView = ViewBindings.findChildViewById(rootView, id);
      if (barsCountView == null) {
        break missingId;
      }

      id = R.id.key_signature_title_view;
      TextView keySignatureTitleView = ViewBindings.findChildViewById(rootView, id);
      if (keySignatureTitleView == null) {
        break missingId;
      }

      id = R.id.key_signature_view;
      TextView keySignatureView = ViewBindings.findChildViewById(rootView, id);
      if (keySignatureView == null) {
        break missingId;
      }

      id = R.id.level_title_view;
      TextView levelTitleView = ViewBindings.findChildViewById(rootView, id);
      if (levelTitleView == null) {
        break missingId;
      }

      id = R.id.level_view;
      TextView levelView = ViewBindings.findChildViewById(rootView, id);
      if (levelView == null) {
        break missingId;
      }

      id = R.id.menu1_view;
      TextView menu1View = ViewBindings.findChildViewById(rootView, id);
      if (menu1View == null) {
        break missingId;
      }

      id = R.id.menu2_view;
      TextView menu2View = ViewBindings.findChildViewById(rootView, id);
      if (menu2View == null) {
        break missingId;
      }

      id = R.id.stage_view;
      TextView stageView = ViewBindings.findChildViewById(rootView, id);
      if (stageView == null) {
        break missingId;
      }

      id = R.id.time_signature_title_view;
      TextView timeSignatureTitleView = ViewBindings.findChildViewById(rootView, id);
      if (timeSignatureTitleView == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all thirteen views were found.
      id = R.id.time_signature_view;
      TextView timeSignatureView = ViewBindings.findChildViewById(rootView, id);
      if (timeSignatureView == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; since all thirteen are TextView,
      // swapping two would still compile and would mix up the fields without any error.
      return new DiagnosticReportStageContentFragmentBinding((ConstraintLayout) rootView,
          achievementTestTitleView, achievementTestView, barsCountTitleView, barsCountView,
          keySignatureTitleView, keySignatureView, levelTitleView, levelView, menu1View, menu2View,
          stageView, timeSignatureTitleView, timeSignatureView);
    }
    // getResourceName gives the readable resource name for the failing id, which becomes the
    // suffix of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
