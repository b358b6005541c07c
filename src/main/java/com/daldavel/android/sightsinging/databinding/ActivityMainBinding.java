/*
 * Turns the exercise screen's inflated view tree into one object whose final fields point at its
 * controls, labels, score views, scroll area and toolbar, so callers reach each view without
 * searching. Both inflate overloads inflate the layout and pass its root to bind, and bind may
 * also be called directly on a tree inflated elsewhere. bind checks the required views one by one
 * and builds the binding only when every one is present; otherwise it throws with the name of the
 * first id it could not find. Once built, the binding keeps its references and never searches
 * again.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;
import com.daldavel.android.sightsinging.scorecontainer.ScoreBeginningView;
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView;
import com.daldavel.android.sightsinging.scorecontainer.ScoreView;

/**
 * A view binding class for R.layout.activity_main, the exercise screen. The octave and mode
 * controls are included layouts that the activity looks up with findViewById, so they have no
 * field here.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field is the AppCompat SwitchCompat, so the view under flag_switch must be that class or a
   * subclass, or the assignment in bind throws ClassCastException before the null check is
   * reached.
   */
  @NonNull
  public final SwitchCompat flagSwitch;

  @NonNull
  public final ImageView flagSwitchImage;

  @NonNull
  public final TextView gradeNotStoredLabel;

  /**
   * Typed as plain View, so the lookup accepts any widget class under this id, and callers must
   * cast to use anything beyond View methods.
   */
  @NonNull
  public final View indicator;

  @NonNull
  public final TextView instrumentShiftIndicator;

  @NonNull
  public final TextView keyLabel1;

  @NonNull
  public final TextView keyLabel2;

  @NonNull
  public final TextView levelAverageScoreLabel;

  @NonNull
  public final TextView levelAverageScoreTitleLabel;

  @NonNull
  public final LinearLayout levelInfoContainer;

  @NonNull
  public final TextView levelLabel;

  @NonNull
  public final TextView levelPassMarkScoreTitleLabel;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ImageView medalImage;

  @NonNull
  public final ImageView micImage;

  @NonNull
  public final SeekBar micSeekBar;

  @NonNull
  public final LinearLayout minorScaleContainer;

  @NonNull
  public final Button minorScaleEditButton;

  @NonNull
  public final TextView minorScaleLabel;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ImageButton nextItemButton;

  @NonNull
  public final Button playButton;

  @NonNull
  public final ImageButton prevItemButton;

  @NonNull
  public final Button resetButton;

  /**
   * The three score fields use app view classes, so the layout must declare these classes or
   * subclasses under their ids, or bind throws ClassCastException at the assignment.
   */
  @NonNull
  public final ScoreBeginningView scoreBeginningView;

  @NonNull
  public final ScoreContainerView scoreContainerView;

  @NonNull
  public final TextView scoreLabel;

  @NonNull
  public final ScoreView scoreView;

  /**
   * A second ConstraintLayout, separate from the root; unlike mainLayout it is found by its own
   * id.
   */
  @NonNull
  public final ConstraintLayout scrollContentView;

  @NonNull
  public final HorizontalScrollView scrollView;

  @NonNull
  public final Button startButton;

  /**
   * Plain View like indicator, so its lookup can fail only on absence, never on the view's class.
   */
  @NonNull
  public final View startHelper;

  @NonNull
  public final LinearLayout tempoContainer;

  @NonNull
  public final Button tempoEditButton;

  @NonNull
  public final TextView tempoLabel;

  @NonNull
  public final RecyclerView todaysTrainingRecyclerViewSmall;

  @NonNull
  public final Button tonicButton;

  /**
   * AppCompat Toolbar rather than the framework one; the same cast rule as the other typed fields
   * applies to the view under toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final Button transposeButton;

  /**
   * Private, so bind is the only way to build an instance, and it passes only views it has checked
   * for null. Many parameters share a type (TextView, Button, ConstraintLayout), so swapping two
   * arguments of the same type still compiles and silently wires the wrong view to a field; the
   * order must follow the field list.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull SwitchCompat flagSwitch,
      @NonNull ImageView flagSwitchImage, @NonNull TextView gradeNotStoredLabel,
      @NonNull View indicator, @NonNull TextView instrumentShiftIndicator,
      @NonNull TextView keyLabel1, @NonNull TextView keyLabel2,
      @NonNull TextView levelAverageScoreLabel, @NonNull TextView levelAverageScoreTitleLabel,
      @NonNull LinearLayout levelInfoContainer, @NonNull TextView levelLabel,
      @NonNull TextView levelPassMarkScoreTitleLabel, @NonNull ConstraintLayout mainLayout,
      @NonNull ImageView medalImage, @NonNull ImageView micImage, @NonNull SeekBar micSeekBar,
      @NonNull LinearLayout minorScaleContainer, @NonNull Button minorScaleEditButton,
      @NonNull TextView minorScaleLabel, @NonNull Button nextButton,
      @NonNull ImageButton nextItemButton, @NonNull Button playButton,
      @NonNull ImageButton prevItemButton, @NonNull Button resetButton,
      @NonNull ScoreBeginningView scoreBeginningView,
      @NonNull ScoreContainerView scoreContainerView, @NonNull TextView scoreLabel,
      @NonNull ScoreView scoreView, @NonNull ConstraintLayout scrollContentView,
      @NonNull HorizontalScrollView scrollView, @NonNull Button startButton,
      @NonNull View startHelper, @NonNull LinearLayout tempoContainer,
      @NonNull Button tempoEditButton, @NonNull TextView tempoLabel,
      @NonNull RecyclerView todaysTrainingRecyclerViewSmall, @NonNull Button tonicButton,
      @NonNull Toolbar toolbar, @NonNull TextView toolbarTitle, @NonNull Button transposeButton) {
    this.rootView = rootView;
    this.flagSwitch = flagSwitch;
    this.flagSwitchImage = flagSwitchImage;
    this.gradeNotStoredLabel = gradeNotStoredLabel;
    this.indicator = indicator;
    this.instrumentShiftIndicator = instrumentShiftIndicator;
    this.keyLabel1 = keyLabel1;
    this.keyLabel2 = keyLabel2;
    this.levelAverageScoreLabel = levelAverageScoreLabel;
    this.levelAverageScoreTitleLabel = levelAverageScoreTitleLabel;
    this.levelInfoContainer = levelInfoContainer;
    this.levelLabel = levelLabel;
    this.levelPassMarkScoreTitleLabel = levelPassMarkScoreTitleLabel;
    this.mainLayout = mainLayout;
    this.medalImage = medalImage;
    this.micImage = micImage;
    this.micSeekBar = micSeekBar;
    this.minorScaleContainer = minorScaleContainer;
    this.minorScaleEditButton = minorScaleEditButton;
    this.minorScaleLabel = minorScaleLabel;
    this.nextButton = nextButton;
    this.nextItemButton = nextItemButton;
    this.playButton = playButton;
    this.prevItemButton = prevItemButton;
    this.resetButton = resetButton;
    this.scoreBeginningView = scoreBeginningView;
    this.scoreContainerView = scoreContainerView;
    this.scoreLabel = scoreLabel;
    this.scoreView = scoreView;
    this.scrollContentView = scrollContentView;
    this.scrollView = scrollView;
    this.startButton = startButton;
    this.startHelper = startHelper;
    this.tempoContainer = tempoContainer;
    this.tempoEditButton = tempoEditButton;
    this.tempoLabel = tempoLabel;
    this.todaysTrainingRecyclerViewSmall = todaysTrainingRecyclerViewSmall;
    this.tonicButton = tonicButton;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.transposeButton = transposeButton;
  }

  /**
   * The covariant return type lets callers use ConstraintLayout methods on the root without a
   * cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater creates no LayoutParams for the root, so layout_ attributes
    // on the root element are not applied until a container assigns its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout root that bind needs; with
    // true it would return the parent instead. A given parent still supplies the LayoutParams for
    // the root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // Attaching is done by hand after inflation; attachToParent true with a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the views in field order and stops at the first missing one. Views nested in the
   * toolbar, the containers and the score container are found too, since each child is searched
   * with findViewById.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    // Every view local is scoped inside this block, so only id survives a break and reaches the
    // error path below.
    missingId: {
      id = R.id.flag_switch;
      // findChildViewById searches the root's children rather than the root itself and returns the
      // first match in child order. If the root is not a ViewGroup every lookup returns null, so
      // bind fails here naming flag_switch.
      SwitchCompat flagSwitch = ViewBindings.findChildViewById(rootView, id);
      if (flagSwitch == null) {
        break missingId;
      }

      id = R.id.flag_switch_image;
      ImageView flagSwitchImage = ViewBindings.findChildViewById(rootView, id);
      if (flagSwitchImage == null) {
        break missingId;
      }

      id = R.id.grade_not_stored_label;
      TextView gradeNotStoredLabel = ViewBindings.findChildViewById(rootView, id);
      if (gradeNotStoredLabel == null) {
        break missingId;
      }

      id = R.id.indicator;
      // Because the local is a View, this check guards only against absence; no class mismatch can
      // occur.
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.instrument_shift_indicator;
      TextView instrumentShiftIndicator = ViewBindings.findChildViewById(rootView, id);
      if (instrumentShiftIndicator == null) {
        break missingId;
      }

      id = R.id.key_label1;
      // key_label1 and key_label2 are separate lookups; if both are absent only key_label1 is
      // reported, because the block exits at the first miss.
      TextView keyLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (keyLabel1 == null) {
        break missingId;
      }

      id = R.id.key_label2;
      TextView keyLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (keyLabel2 == null) {
        break missingId;
      }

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

      id = R.id.level_info_container;
      // Finding a container does not narrow later searches: the views inside it are still looked
      // up again from the root's children.
      LinearLayout levelInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (levelInfoContainer == null) {
        break missingId;
      }

      id = R.id.level_label;
      TextView levelLabel = ViewBindings.findChildViewById(rootView, id);
      if (levelLabel == null) {
        break missingId;
      }

      id = R.id.level_pass_mark_score_title_label;
      TextView levelPassMarkScoreTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (levelPassMarkScoreTitleLabel == null) {
        break missingId;
      }

      id = R.id.medal_image;
      ImageView medalImage = ViewBindings.findChildViewById(rootView, id);
      if (medalImage == null) {
        break missingId;
      }

      id = R.id.mic_image;
      ImageView micImage = ViewBindings.findChildViewById(rootView, id);
      if (micImage == null) {
        break missingId;
      }

      id = R.id.mic_seek_bar;
      // Assigning to SeekBar inserts a cast, so a view of another class under mic_seek_bar throws
      // ClassCastException instead of reaching the null check.
      SeekBar micSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (micSeekBar == null) {
        break missingId;
      }

      id = R.id.minor_scale_container;
      LinearLayout minorScaleContainer = ViewBindings.findChildViewById(rootView, id);
      if (minorScaleContainer == null) {
        break missingId;
      }

      id = R.id.minor_scale_edit_button;
      Button minorScaleEditButton = ViewBindings.findChildViewById(rootView, id);
      if (minorScaleEditButton == null) {
        break missingId;
      }

      id = R.id.minor_scale_label;
      TextView minorScaleLabel = ViewBindings.findChildViewById(rootView, id);
      if (minorScaleLabel == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.next_item_button;
      ImageButton nextItemButton = ViewBindings.findChildViewById(rootView, id);
      if (nextItemButton == null) {
        break missingId;
      }

      id = R.id.play_button;
      Button playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.prev_item_button;
      ImageButton prevItemButton = ViewBindings.findChildViewById(rootView, id);
      if (prevItemButton == null) {
        break missingId;
      }

      id = R.id.reset_button;
      Button resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.score_beginning_view;
      // Custom score classes are resolved exactly like framework widgets; only the cast on
      // assignment ties this id to ScoreBeginningView.
      ScoreBeginningView scoreBeginningView = ViewBindings.findChildViewById(rootView, id);
      if (scoreBeginningView == null) {
        break missingId;
      }

      id = R.id.score_container_view;
      ScoreContainerView scoreContainerView = ViewBindings.findChildViewById(rootView, id);
      if (scoreContainerView == null) {
        break missingId;
      }

      id = R.id.score_label;
      TextView scoreLabel = ViewBindings.findChildViewById(rootView, id);
      if (scoreLabel == null) {
        break missingId;
      }

      id = R.id.score_view;
      ScoreView scoreView = ViewBindings.findChildViewById(rootView, id);
      if (scoreView == null) {
        break missingId;
      }

      id = R.id.scroll_content_view;
      ConstraintLayout scrollContentView = ViewBindings.findChildViewById(rootView, id);
      if (scrollContentView == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.start_button;
      Button startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.start_helper;
      View startHelper = ViewBindings.findChildViewById(rootView, id);
      if (startHelper == null) {
        break missingId;
      }

      id = R.id.tempo_container;
      LinearLayout tempoContainer = ViewBindings.findChildViewById(rootView, id);
      if (tempoContainer == null) {
        break missingId;
      }

      id = R.id.tempo_edit_button;
      Button tempoEditButton = ViewBindings.findChildViewById(rootView, id);
      if (tempoEditButton == null) {
        break missingId;
      }

      id = R.id.tempo_label;
      TextView tempoLabel = ViewBindings.findChildViewById(rootView, id);
      if (tempoLabel == null) {
        break missingId;
      }

      id = R.id.todays_training_recycler_view_small;
      RecyclerView todaysTrainingRecyclerViewSmall = ViewBindings.findChildViewById(rootView, id);
      if (todaysTrainingRecyclerViewSmall == null) {
        break missingId;
      }

      id = R.id.tonic_button;
      Button tonicButton = ViewBindings.findChildViewById(rootView, id);
      if (tonicButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // toolbar and toolbar_title are each searched from the root, so the binding does not check
      // that the title lies inside the toolbar.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.transpose_button;
      // This is the last lookup; getting past this check means every required view was found and
      // the constructor call below receives no null.
      Button transposeButton = ViewBindings.findChildViewById(rootView, id);
      if (transposeButton == null) {
        break missingId;
      }

      // The root is used as mainLayout without a lookup, so getRoot() and this field always
      // return the same view.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      // A root that is not a ConstraintLayout has already thrown ClassCastException at the
      // mainLayout cast just above, so the cast here cannot fail.
      return new ActivityMainBinding((ConstraintLayout) rootView, flagSwitch, flagSwitchImage,
          gradeNotStoredLabel, indicator, instrumentShiftIndicator, keyLabel1, keyLabel2,
          levelAverageScoreLabel, levelAverageScoreTitleLabel, levelInfoContainer, levelLabel,
          levelPassMarkScoreTitleLabel, mainLayout, medalImage, micImage, micSeekBar,
          minorScaleContainer, minorScaleEditButton, minorScaleLabel, nextButton, nextItemButton,
          playButton, prevItemButton, resetButton, scoreBeginningView, scoreContainerView,
          scoreLabel, scoreView, scrollContentView, scrollView, startButton, startHelper,
          tempoContainer, tempoEditButton, tempoLabel, todaysTrainingRecyclerViewSmall, tonicButton,
          toolbar, toolbarTitle, transposeButton);
    }
    // Reached only through a break. getResourceName turns the numeric id into a readable name of
    // the form package:type/entry; for example, if tempo_label is absent the message ends in
    // id/tempo_label.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means each bind call either yields a fully populated
    // binding or does not return at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
