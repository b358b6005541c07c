/*
 * Binds the views of the app info screen layout to typed fields. The inflate overloads inflate the
 * layout and pass its root to bind, which looks up eight child views by id in a fixed order and
 * builds the binding only when all of them are found. The first missing view ends the search and
 * throws an exception naming its resource. The fields are final and are set once by the private
 * constructor.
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
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.activity_app_info
 */
public final class ActivityAppInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appTitleLabel;

  @NonNull
  public final TextView appVersionLabel;

  @NonNull
  public final Button privacyPolicyButton;

  @NonNull
  public final Button rateButton;

  @NonNull
  public final Button requestButton;

  @NonNull
  public final Button termsAndConditionsButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarTitle;

  private ActivityAppInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView appTitleLabel,
      @NonNull TextView appVersionLabel, @NonNull Button privacyPolicyButton,
      @NonNull Button rateButton, @NonNull Button requestButton,
      @NonNull Button termsAndConditionsButton, @NonNull Toolbar toolbar,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.appTitleLabel = appTitleLabel;
    this.appVersionLabel = appVersionLabel;
    this.privacyPolicyButton = privacyPolicyButton;
    this.rateButton = rateButton;
    this.requestButton = requestButton;
    this.termsAndConditionsButton = termsAndConditionsButton;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
  }

  /**
   * Returns the root view passed to bind, typed as the layout's LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout parameters are not generated from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root rather than the parent,
    // which is what bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_app_info, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the resource that was not
    // found.
    missingId: {
      id = R.id.app_title_label;
      TextView appTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (appTitleLabel == null) {
        break missingId;
      }

      id = R.id.app_version_label;
      TextView appVersionLabel = ViewBindings.findChildViewById(rootView, id);
      if (appVersionLabel == null) {
        break missingId;
      }

      id = R.id.privacy_policy_button;
      Button privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.rate_button;
      Button rateButton = ViewBindings.findChildViewById(rootView, id);
      if (rateButton == null) {
        break missingId;
      }

      id = R.id.request_button;
      Button requestButton = ViewBindings.findChildViewById(rootView, id);
      if (requestButton == null) {
        break missingId;
      }

      id = R.id.terms_and_conditions_button;
      Button termsAndConditionsButton = ViewBindings.findChildViewById(rootView, id);
      if (termsAndConditionsButton == null) {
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

      // The root is cast to LinearLayout, so a layout with another root type throws
      // ClassCastException here.
      return new ActivityAppInfoBinding((LinearLayout) rootView, appTitleLabel, appVersionLabel,
          privacyPolicyButton, rateButton, requestButton, termsAndConditionsButton, toolbar,
          toolbarTitle);
    }
    // getResourceName gives the full package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
