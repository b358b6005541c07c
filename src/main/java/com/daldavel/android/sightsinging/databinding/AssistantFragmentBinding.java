/*
 * Holds the views of one inflated assistant_fragment tree as typed final fields. Both inflate
 * overloads build the tree and hand it to bind, which looks up every child by id and creates the
 * instance only once all of them are found.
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

/**
 * Binds message_view and ok_button of assistant_fragment; none is null after bind.
 */
public final class AssistantFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final Button okButton;

  private AssistantFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView messageView, @NonNull Button okButton) {
    this.rootView = rootView;
    this.messageView = messageView;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssistantFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssistantFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.assistant_fragment, parent, false);
    if (attachToParent) {
      // The tree was inflated unattached and is added by hand here; attachToParent true with a
      // null parent throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssistantFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.message_view;
      TextView messageView = ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new AssistantFragmentBinding((ConstraintLayout) rootView, messageView, okButton);
    }
    // id still holds the lookup that failed, and message_view is checked before ok_button, so only
    // the first missing view is named, as its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
