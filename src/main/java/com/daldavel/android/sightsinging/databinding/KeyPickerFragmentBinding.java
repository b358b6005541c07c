/*
 * Turns the key_picker_fragment layout into one object holding typed references to its root
 * ConstraintLayout, twelve ImageButtons and two LinearLayouts. Callers either inflate the layout
 * through one of the two inflate overloads, both of which end in bind, or call bind on a view tree
 * they already have. bind looks up each view by id and passes them all to the private constructor,
 * so an instance exists only when every required view was found. Otherwise bind throws a
 * NullPointerException naming the first absent id. The fields are final and set once, so the
 * references never change for the life of the binding.
 */
package com.daldavel.android.sightsinging.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldavel.android.sightsinging.R;

public final class KeyPickerFragmentBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot; it is the view bind was called on, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton keyFlat1;

  @NonNull
  public final ImageButton keyFlat2;

  @NonNull
  public final ImageButton keyFlat3;

  @NonNull
  public final ImageButton keyFlat4;

  @NonNull
  public final ImageButton keyFlat5;

  @NonNull
  public final ImageButton keyFlat6;

  @NonNull
  public final ImageButton keyNatural;

  @NonNull
  public final LinearLayout keyRow1;

  @NonNull
  public final LinearLayout keyRow2;

  @NonNull
  public final ImageButton keySharp1;

  @NonNull
  public final ImageButton keySharp2;

  @NonNull
  public final ImageButton keySharp3;

  @NonNull
  public final ImageButton keySharp4;

  @NonNull
  public final ImageButton keySharp5;

  /**
   * Private so that instances come only from bind, which has already checked every argument
   * against null.
   */
  private KeyPickerFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton keyFlat1,
      @NonNull ImageButton keyFlat2, @NonNull ImageButton keyFlat3, @NonNull ImageButton keyFlat4,
      @NonNull ImageButton keyFlat5, @NonNull ImageButton keyFlat6,
      @NonNull ImageButton keyNatural, @NonNull LinearLayout keyRow1,
      @NonNull LinearLayout keyRow2, @NonNull ImageButton keySharp1,
      @NonNull ImageButton keySharp2, @NonNull ImageButton keySharp3,
      @NonNull ImageButton keySharp4, @NonNull ImageButton keySharp5) {
    this.rootView = rootView;
    this.keyFlat1 = keyFlat1;
    this.keyFlat2 = keyFlat2;
    this.keyFlat3 = keyFlat3;
    this.keyFlat4 = keyFlat4;
    this.keyFlat5 = keyFlat5;
    this.keyFlat6 = keyFlat6;
    this.keyNatural = keyNatural;
    this.keyRow1 = keyRow1;
    this.keyRow2 = keyRow2;
    this.keySharp1 = keySharp1;
    this.keySharp2 = keySharp2;
    this.keySharp3 = keySharp3;
    this.keySharp4 = keySharp4;
    this.keySharp5 = keySharp5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and stays
   * detached; the caller must add getRoot to a hierarchy itself.
   */
  @NonNull
  public static KeyPickerFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only so the root gets layout params that suit it, always with
   * attach set to false. It then adds the root itself when attachToParent is true, so parent must
   * be non-null in that case because addView is called on it.
   */
  @NonNull
  public static KeyPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.key_picker_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first stores its id in id, so when a lookup returns null the break leaves id
   * holding that view's id. The check order therefore decides which id is reported when several
   * are missing.
   */
  @NonNull
  public static KeyPickerFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.key_flat1;
      ImageButton keyFlat1 = ViewBindings.findChildViewById(rootView, id);
      if (keyFlat1 == null) {
        break missingId;
      }

      id = R.id.key_flat2;
      ImageButton keyFlat2 = ViewBindings.findChildViewById(rootView, id);
      if (keyFlat2 == null) {
        break missingId;
      }

      id = R.id.key_flat3;
      ImageButton keyFlat3 = ViewBindings.findChildViewById(rootView, id);
      if (keyFlat3 == null) {
        break missingId;
      }

      id = R.id.key_flat4;
      ImageButton keyFlat4 = ViewBindings.findChildViewById(rootView, id);
      if (keyFlat4 == null) {
        break missingId;
      }

      id = R.id.key_flat5;
      ImageButton keyFlat5 = ViewBindings.findChildViewById(rootView, id);
      if (keyFlat5 == null) {
        break missingId;
      }

      id = R.id.key_flat6;
      ImageButton keyFlat6 = ViewBindings.findChildViewById(rootView, id);
      if (keyFlat6 == null) {
        break missingId;
      }

      id = R.id.key_natural;
      ImageButton keyNatural = ViewBindings.findChildViewById(rootView, id);
      if (keyNatural == null) {
        break missingId;
      }

      // The two row containers are required just like the buttons, so a layout without either row
      // fails to bind.
      id = R.id.key_row1;
      LinearLayout keyRow1 = ViewBindings.findChildViewById(rootView, id);
      if (keyRow1 == null) {
        break missingId;
      }

      id = R.id.key_row_2;
      LinearLayout keyRow2 = ViewBindings.findChildViewById(rootView, id);
      if (keyRow2 == null) {
        break missingId;
      }

      id = R.id.key_sharp1;
      ImageButton keySharp1 = ViewBindings.findChildViewById(rootView, id);
      if (keySharp1 == null) {
        break missingId;
      }

      id = R.id.key_sharp2;
      ImageButton keySharp2 = ViewBindings.findChildViewById(rootView, id);
      if (keySharp2 == null) {
        break missingId;
      }

      id = R.id.key_sharp3;
      ImageButton keySharp3 = ViewBindings.findChildViewById(rootView, id);
      if (keySharp3 == null) {
        break missingId;
      }

      id = R.id.key_sharp4;
      ImageButton keySharp4 = ViewBindings.findChildViewById(rootView, id);
      if (keySharp4 == null) {
        break missingId;
      }

      id = R.id.key_sharp5;
      ImageButton keySharp5 = ViewBindings.findChildViewById(rootView, id);
      if (keySharp5 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root of the given tree is not a
      // ConstraintLayout, even when all fourteen children were found.
      return new KeyPickerFragmentBinding((ConstraintLayout) rootView, keyFlat1, keyFlat2, keyFlat3,
          keyFlat4, keyFlat5, keyFlat6, keyNatural, keyRow1, keyRow2, keySharp1, keySharp2,
          keySharp3, keySharp4, keySharp5);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message, for example one ending in id/key_flat3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
