/*
 * Binds the diagnostic report screen layout: a close button, an indicator container, two text
 * views and a ViewPager, all located under a ConstraintLayout root. inflate creates the view tree
 * and hands it to bind, and bind can also be called directly with a root inflated elsewhere. bind
 * resolves the five children in a fixed order and throws on the first missing one, so every public
 * field of a returned instance is non-null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.diagnostic_report_fragment
 */
public final class DiagnosticReportFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView title;

  @NonNull
  public final ViewPager viewPager;

  private DiagnosticReportFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button closeButton, @NonNull LinearLayout indicatorContainer,
      @NonNull TextView name, @NonNull TextView title, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.indicatorContainer = indicatorContainer;
    this.name = name;
    this.title = title;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiagnosticReportFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so layout parameters come from parent without adding the
   * root yet; the manual addView afterwards makes attaching optional and requires parent to be
   * non-null when attachToParent is true.
   */
  @NonNull
  public static DiagnosticReportFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.diagnostic_report_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiagnosticReportFragmentBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; it is assigned before each search so that the code after the
    // labeled block can report exactly which view was missing.
    int id;
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.indicator_container;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast fails with ClassCastException if
      // the root is not a ConstraintLayout.
      return new DiagnosticReportFragmentBinding((ConstraintLayout) rootView, closeButton,
          indicatorContainer, name, title, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
