/*
 * Binds the store_ui_all_plans_fragment layout, a ConstraintLayout root with a back Button, a
 * title TextView and three plan entries: one month, onetime payment and twelve months. Each entry
 * has a ConstraintLayout field named as its button, plus title and price TextViews. Both inflate
 * overloads funnel into bind. bind checks all eleven ids in the order the fields are declared and
 * either returns a complete holder or throws NullPointerException naming the first id it could not
 * find.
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

public final class StoreUiAllPlansFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  /**
   * Typed as a ConstraintLayout even though named a button, as are the onetime payment and twelve
   * months entries; only backButton is a real Button.
   */
  @NonNull
  public final ConstraintLayout oneMonthButton;

  @NonNull
  public final TextView oneMonthPrice;

  @NonNull
  public final TextView oneMonthTitle;

  @NonNull
  public final ConstraintLayout onetimePaymentButton;

  @NonNull
  public final TextView onetimePaymentPrice;

  @NonNull
  public final TextView onetimePaymentTitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout twelveMonthsButton;

  @NonNull
  public final TextView twelveMonthsPrice;

  @NonNull
  public final TextView twelveMonthsTitle;

  private StoreUiAllPlansFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button backButton, @NonNull ConstraintLayout oneMonthButton,
      @NonNull TextView oneMonthPrice, @NonNull TextView oneMonthTitle,
      @NonNull ConstraintLayout onetimePaymentButton, @NonNull TextView onetimePaymentPrice,
      @NonNull TextView onetimePaymentTitle, @NonNull TextView title,
      @NonNull ConstraintLayout twelveMonthsButton, @NonNull TextView twelveMonthsPrice,
      @NonNull TextView twelveMonthsTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.oneMonthButton = oneMonthButton;
    this.oneMonthPrice = oneMonthPrice;
    this.oneMonthTitle = oneMonthTitle;
    this.onetimePaymentButton = onetimePaymentButton;
    this.onetimePaymentPrice = onetimePaymentPrice;
    this.onetimePaymentTitle = onetimePaymentTitle;
    this.title = title;
    this.twelveMonthsButton = twelveMonthsButton;
    this.twelveMonthsPrice = twelveMonthsPrice;
    this.twelveMonthsTitle = twelveMonthsTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StoreUiAllPlansFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment, so the returned root is left
    // detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StoreUiAllPlansFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value the new root, so bind receives this
    // layout and not the parent. The parent is added to afterwards only when attachToParent is
    // true, and it must then be non-null.
    View root = inflater.inflate(R.layout.store_ui_all_plans_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StoreUiAllPlansFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Example: if only one_month_price and twelve_months_title were absent, the lookups would
      // stop at one_month_price, third in line, and the message would name it. twelve_months_title
      // is never checked in that case.
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.one_month_button;
      ConstraintLayout oneMonthButton = ViewBindings.findChildViewById(rootView, id);
      if (oneMonthButton == null) {
        break missingId;
      }

      id = R.id.one_month_price;
      TextView oneMonthPrice = ViewBindings.findChildViewById(rootView, id);
      if (oneMonthPrice == null) {
        break missingId;
      }

      id = R.id.one_month_title;
      TextView oneMonthTitle = ViewBindings.findChildViewById(rootView, id);
      if (oneMonthTitle == null) {
        break missingId;
      }

      id = R.id.onetime_payment_button;
      ConstraintLayout onetimePaymentButton = ViewBindings.findChildViewById(rootView, id);
      if (onetimePaymentButton == null) {
        break missingId;
      }

      id = R.id.onetime_payment_price;
      TextView onetimePaymentPrice = ViewBindings.findChildViewById(rootView, id);
      if (onetimePaymentPrice == null) {
        break missingId;
      }

      id = R.id.onetime_payment_title;
      TextView onetimePaymentTitle = ViewBindings.findChildViewById(rootView, id);
      if (onetimePaymentTitle == null) {
        break missingId;
      }

      // The title id is searched for only within this rootView, so another layout using the same
      // id does not interfere.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.twelve_months_button;
      ConstraintLayout twelveMonthsButton = ViewBindings.findChildViewById(rootView, id);
      if (twelveMonthsButton == null) {
        break missingId;
      }

      id = R.id.twelve_months_price;
      TextView twelveMonthsPrice = ViewBindings.findChildViewById(rootView, id);
      if (twelveMonthsPrice == null) {
        break missingId;
      }

      id = R.id.twelve_months_title;
      TextView twelveMonthsTitle = ViewBindings.findChildViewById(rootView, id);
      if (twelveMonthsTitle == null) {
        break missingId;
      }

      // All eleven lookups have succeeded by this point. The root cast throws ClassCastException
      // if the layout root is not a ConstraintLayout.
      return new StoreUiAllPlansFragmentBinding((ConstraintLayout) rootView, backButton,
          oneMonthButton, oneMonthPrice, oneMonthTitle, onetimePaymentButton, onetimePaymentPrice,
          onetimePaymentTitle, title, twelveMonthsButton, twelveMonthsPrice, twelveMonthsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
