/*
 * Binds the store_ui_fragment layout, a ConstraintLayout root with a back Button, a one-month
 * Button, and TextViews for title, description, note and view_all_plans. The inflate overloads
 * create the tree, optionally attach it to a parent, and hand it to bind. bind checks that all six
 * children exist before the private constructor runs.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

public final class StoreUiFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView note;

  /**
   * A Button here, whereas the same one_month_button id in the all-plans layout is bound as a
   * ConstraintLayout. Each binding class casts to its own layout's type.
   */
  @NonNull
  public final Button oneMonthButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView viewAllPlans;

  private StoreUiFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull Button backButton,
      @NonNull TextView description, @NonNull TextView note, @NonNull Button oneMonthButton,
      @NonNull TextView title, @NonNull TextView viewAllPlans) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.description = description;
    this.note = note;
    this.oneMonthButton = oneMonthButton;
    this.title = title;
    this.viewAllPlans = viewAllPlans;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreUiFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root is detached and its layout params are built without
    // one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreUiFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the explicit addView below, so the returned view is always this
    // layout's root. attachToParent true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.store_ui_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreUiFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Lookups follow field order, back_button first. A layout missing both description and note
      // reports description.
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.one_month_button;
      Button oneMonthButton = ViewBindings.findChildViewById(rootView, id);
      if (oneMonthButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_all_plans;
      TextView viewAllPlans = ViewBindings.findChildViewById(rootView, id);
      if (viewAllPlans == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the root is not a ConstraintLayout.
      return new StoreUiFragmentBinding((ConstraintLayout) rootView, backButton, description, note,
          oneMonthButton, title, viewAllPlans);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
