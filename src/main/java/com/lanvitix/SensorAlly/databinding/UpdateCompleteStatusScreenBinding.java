/*
 * Binds the update_complete_status_screen layout, rooted in a ConstraintLayout, to a button, a
 * completion text and two Guideline views. inflate builds the tree, attaches it only when asked,
 * and passes it to bind, which looks up the four children in field order. The binding is built
 * only when every lookup succeeds; otherwise a NullPointerException names the first missing ID.
 */
package com.lanvitix.SensorAlly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvitix.SensorAlly.R;

public final class UpdateCompleteStatusScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final TextView completeMessage;

  /**
   * Guidelines are views too, so they need an ID in the layout and are required like the others:
   * removing one makes bind throw.
   */
  @NonNull
  public final Guideline guidelineHorizontal;

  @NonNull
  public final Guideline guidelineVertical;

  private UpdateCompleteStatusScreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button button, @NonNull TextView completeMessage,
      @NonNull Guideline guidelineHorizontal, @NonNull Guideline guidelineVertical) {
    this.rootView = rootView;
    this.button = button;
    this.completeMessage = completeMessage;
    this.guidelineHorizontal = guidelineHorizontal;
    this.guidelineVertical = guidelineVertical;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateCompleteStatusScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateCompleteStatusScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false even when the caller asks to attach, so the addView below
    // is the only attachment and happens at most once.
    View root = inflater.inflate(R.layout.update_complete_status_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateCompleteStatusScreenBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Uses the plain ID R.id.button, resolved only against the rootView passed to this bind.
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.completeMessage;
      TextView completeMessage = ViewBindings.findChildViewById(rootView, id);
      if (completeMessage == null) {
        break missingId;
      }

      id = R.id.guidelineHorizontal;
      Guideline guidelineHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (guidelineHorizontal == null) {
        break missingId;
      }

      id = R.id.guidelineVertical;
      Guideline guidelineVertical = ViewBindings.findChildViewById(rootView, id);
      if (guidelineVertical == null) {
        break missingId;
      }

      // The two Guidelines share a type, so keeping guidelineHorizontal before guidelineVertical
      // here matters; a swap would compile but cross the fields.
      return new UpdateCompleteStatusScreenBinding((ConstraintLayout) rootView, button,
          completeMessage, guidelineHorizontal, guidelineVertical);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
