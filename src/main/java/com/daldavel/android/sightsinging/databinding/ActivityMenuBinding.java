/*
 * Collects the menu screen's option rows, counters, flag and checkmark images, FAQ button and
 * toolbar into one object of final view references. Either inflate overload inflates the layout
 * without attaching, optionally adds it to a parent, and hands the root to bind, which can also be
 * used on a root inflated elsewhere. bind searches for each required id in turn and constructs the
 * binding only if all are present; the first absent id ends the search and is named in the message
 * of the thrown exception.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.activity_menu
 */
public final class ActivityMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * appInfoOption, diagnosticButton and the other option rows are typed ConstraintLayout, so the
   * layout must use ConstraintLayout or a subclass for them even where the name suggests a button.
   */
  @NonNull
  public final ConstraintLayout appInfoOption;

  @NonNull
  public final ConstraintLayout diagnosticButton;

  @NonNull
  public final ImageView diagnosticButtonImage;

  /**
   * A real Button, unlike diagnosticButton, which is a ConstraintLayout.
   */
  @NonNull
  public final Button diagnosticFaqButton;

  @NonNull
  public final ConstraintLayout diagnosticOption;

  @NonNull
  public final TextView featuredLabel;

  @NonNull
  public final ConstraintLayout featuredOption;

  @NonNull
  public final TextView greenItemCountLabel;

  /**
   * The flag container, its count and its image are three separate fields, each found by its own
   * id rather than through this container.
   */
  @NonNull
  public final ConstraintLayout sightsingingFlag;

  @NonNull
  public final TextView sightsingingFlagCount;

  @NonNull
  public final ImageView sightsingingFlagImage;

  @NonNull
  public final ConstraintLayout sightsingingOption;

  @NonNull
  public final ConstraintLayout stepsOption;

  @NonNull
  public final ImageView todaysTrainingCheckmark;

  @NonNull
  public final ConstraintLayout todaysTrainingOption;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView totalItemCountLabel;

  /**
   * Only bind calls this, after every lookup succeeded, so each field is non-null. Parameters of
   * equal type sit next to each other, so their order must follow the field order or views land in
   * the wrong fields with no compile error.
   */
  private ActivityMenuBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout appInfoOption, @NonNull ConstraintLayout diagnosticButton,
      @NonNull ImageView diagnosticButtonImage, @NonNull Button diagnosticFaqButton,
      @NonNull ConstraintLayout diagnosticOption, @NonNull TextView featuredLabel,
      @NonNull ConstraintLayout featuredOption, @NonNull TextView greenItemCountLabel,
      @NonNull ConstraintLayout sightsingingFlag, @NonNull TextView sightsingingFlagCount,
      @NonNull ImageView sightsingingFlagImage, @NonNull ConstraintLayout sightsingingOption,
      @NonNull ConstraintLayout stepsOption, @NonNull ImageView todaysTrainingCheckmark,
      @NonNull ConstraintLayout todaysTrainingOption, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle, @NonNull TextView totalItemCountLabel) {
    this.rootView = rootView;
    this.appInfoOption = appInfoOption;
    this.diagnosticButton = diagnosticButton;
    this.diagnosticButtonImage = diagnosticButtonImage;
    this.diagnosticFaqButton = diagnosticFaqButton;
    this.diagnosticOption = diagnosticOption;
    this.featuredLabel = featuredLabel;
    this.featuredOption = featuredOption;
    this.greenItemCountLabel = greenItemCountLabel;
    this.sightsingingFlag = sightsingingFlag;
    this.sightsingingFlagCount = sightsingingFlagCount;
    this.sightsingingFlagImage = sightsingingFlagImage;
    this.sightsingingOption = sightsingingOption;
    this.stepsOption = stepsOption;
    this.todaysTrainingCheckmark = todaysTrainingCheckmark;
    this.todaysTrainingOption = todaysTrainingOption;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.totalItemCountLabel = totalItemCountLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no LayoutParams are generated for the root, so its layout_ attributes
    // are ignored until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaching inside the inflater keeps the returned view the layout root that bind
    // expects, not the parent.
    View root = inflater.inflate(R.layout.activity_menu, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMenuBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search and survives the break, so after a miss it holds the id
    // that failed; views found before that are discarded.
    missingId: {
      id = R.id.app_info_option;
      // If rootView is not a ViewGroup, findChildViewById finds nothing and bind fails on this
      // first id.
      ConstraintLayout appInfoOption = ViewBindings.findChildViewById(rootView, id);
      if (appInfoOption == null) {
        break missingId;
      }

      id = R.id.diagnostic_button;
      ConstraintLayout diagnosticButton = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticButton == null) {
        break missingId;
      }

      id = R.id.diagnostic_button_image;
      ImageView diagnosticButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticButtonImage == null) {
        break missingId;
      }

      id = R.id.diagnostic_faq_button;
      Button diagnosticFaqButton = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticFaqButton == null) {
        break missingId;
      }

      id = R.id.diagnostic_option;
      ConstraintLayout diagnosticOption = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticOption == null) {
        break missingId;
      }

      id = R.id.featured_label;
      TextView featuredLabel = ViewBindings.findChildViewById(rootView, id);
      if (featuredLabel == null) {
        break missingId;
      }

      id = R.id.featured_option;
      ConstraintLayout featuredOption = ViewBindings.findChildViewById(rootView, id);
      if (featuredOption == null) {
        break missingId;
      }

      id = R.id.green_item_count_label;
      TextView greenItemCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (greenItemCountLabel == null) {
        break missingId;
      }

      id = R.id.sightsinging_flag;
      // Worked case: if both sightsinging_flag and toolbar are absent, the block exits here and
      // only sightsinging_flag is named.
      ConstraintLayout sightsingingFlag = ViewBindings.findChildViewById(rootView, id);
      if (sightsingingFlag == null) {
        break missingId;
      }

      id = R.id.sightsinging_flag_count;
      TextView sightsingingFlagCount = ViewBindings.findChildViewById(rootView, id);
      if (sightsingingFlagCount == null) {
        break missingId;
      }

      id = R.id.sightsinging_flag_image;
      ImageView sightsingingFlagImage = ViewBindings.findChildViewById(rootView, id);
      if (sightsingingFlagImage == null) {
        break missingId;
      }

      id = R.id.sightsinging_option;
      ConstraintLayout sightsingingOption = ViewBindings.findChildViewById(rootView, id);
      if (sightsingingOption == null) {
        break missingId;
      }

      id = R.id.steps_option;
      ConstraintLayout stepsOption = ViewBindings.findChildViewById(rootView, id);
      if (stepsOption == null) {
        break missingId;
      }

      id = R.id.todays_training_checkmark;
      ImageView todaysTrainingCheckmark = ViewBindings.findChildViewById(rootView, id);
      if (todaysTrainingCheckmark == null) {
        break missingId;
      }

      id = R.id.todays_training_option;
      ConstraintLayout todaysTrainingOption = ViewBindings.findChildViewById(rootView, id);
      if (todaysTrainingOption == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.total_item_count_label;
      // This is the last check; past it every required view exists.
      TextView totalItemCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalItemCountLabel == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all lookups, so a root of another type passes every
      // lookup and then throws ClassCastException here.
      return new ActivityMenuBinding((LinearLayout) rootView, appInfoOption, diagnosticButton,
          diagnosticButtonImage, diagnosticFaqButton, diagnosticOption, featuredLabel,
          featuredOption, greenItemCountLabel, sightsingingFlag, sightsingingFlagCount,
          sightsingingFlagImage, sightsingingOption, stepsOption, todaysTrainingCheckmark,
          todaysTrainingOption, toolbar, toolbarTitle, totalItemCountLabel);
    }
    // getResourceName gives the name as package:type/entry, so when that view is absent the
    // message ends in, for example, id/total_item_count_label.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so a returned binding is always complete.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
