/*
 * Gives typed access to the two clef buttons of a clef_picker_fragment tree under a LinearLayout
 * root. Inflating and binding both go through bind, which either finds both buttons or throws, so
 * every instance holds non-null views.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

/**
 * A view binding class for R.layout.clef_picker_fragment
 */
public final class ClefPickerFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton clefBass;

  @NonNull
  public final ImageButton clefTreble;

  private ClefPickerFragmentBinding(@NonNull LinearLayout rootView, @NonNull ImageButton clefBass,
      @NonNull ImageButton clefTreble) {
    this.rootView = rootView;
    this.clefBass = clefBass;
    this.clefTreble = clefTreble;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClefPickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent: no container layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ClefPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is left to the next step so that bind
    // runs on the inflated root itself.
    View root = inflater.inflate(R.layout.clef_picker_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClefPickerFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clef_bass;
      // Lookups run in field order, bass before treble, so a missing bass is reported even if
      // treble is missing too.
      ImageButton clefBass = ViewBindings.findChildViewById(rootView, id);
      if (clefBass == null) {
        break missingId;
      }

      id = R.id.clef_treble;
      ImageButton clefTreble = ViewBindings.findChildViewById(rootView, id);
      if (clefTreble == null) {
        break missingId;
      }

      return new ClefPickerFragmentBinding((LinearLayout) rootView, clefBass, clefTreble);
    }
    // getResourceName turns the int id back into a readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
