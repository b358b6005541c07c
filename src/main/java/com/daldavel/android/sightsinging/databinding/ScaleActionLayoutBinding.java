/*
 * Binds the scale_action_layout layout, a LinearLayout root carrying an SSSwitch under
 * scale_switch and a TextView under switch_switch_text. The two inflate overloads build the view
 * tree and pass it to bind. bind fetches both children by id and refuses to construct the holder
 * if either is absent.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;
import com.daldavel.android.sightsinging.widget.SSSwitch;

public final class ScaleActionLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as SSSwitch. If the view under scale_switch is another class, the assignment in bind
   * throws ClassCastException rather than yielding null.
   */
  @NonNull
  public final SSSwitch scaleSwitch;

  @NonNull
  public final TextView switchSwitchText;

  private ScaleActionLayoutBinding(@NonNull LinearLayout rootView, @NonNull SSSwitch scaleSwitch,
      @NonNull TextView switchSwitchText) {
    this.rootView = rootView;
    this.scaleSwitch = scaleSwitch;
    this.switchSwitchText = switchSwitchText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScaleActionLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScaleActionLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scale_action_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScaleActionLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.scale_switch;
      SSSwitch scaleSwitch = ViewBindings.findChildViewById(rootView, id);
      if (scaleSwitch == null) {
        break missingId;
      }

      // Reached only after scale_switch was found, so a NullPointerException naming
      // switch_switch_text means only that child is absent.
      id = R.id.switch_switch_text;
      TextView switchSwitchText = ViewBindings.findChildViewById(rootView, id);
      if (switchSwitchText == null) {
        break missingId;
      }

      return new ScaleActionLayoutBinding((LinearLayout) rootView, scaleSwitch, switchSwitchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
