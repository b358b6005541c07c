/*
 * Binds the restore_manage_fragment layout, a ConstraintLayout root with two required Buttons,
 * manage_button and restore_button. inflate creates the view tree, optionally adds it to a parent,
 * then defers to bind. bind locates each button and either returns a holder with both or throws
 * naming the first absent id.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

public final class RestoreManageFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button manageButton;

  @NonNull
  public final Button restoreButton;

  private RestoreManageFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button manageButton, @NonNull Button restoreButton) {
    this.rootView = rootView;
    this.manageButton = manageButton;
    this.restoreButton = restoreButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RestoreManageFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RestoreManageFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false here and the request is honoured by the explicit addView
    // below. That way inflate returns this layout's root rather than the parent it was attached
    // to, and bind receives the right view.
    View root = inflater.inflate(R.layout.restore_manage_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RestoreManageFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Checked first, so a layout missing both buttons reports manage_button.
      id = R.id.manage_button;
      Button manageButton = ViewBindings.findChildViewById(rootView, id);
      if (manageButton == null) {
        break missingId;
      }

      id = R.id.restore_button;
      Button restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      // Reached only when both lookups succeed. The root cast throws ClassCastException if the
      // layout root is some other view type.
      return new RestoreManageFragmentBinding((ConstraintLayout) rootView, manageButton,
          restoreButton);
    }
    // The name has the form "com.daldavel.android.sightsinging:id/restore_button", which the
    // message below carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
