/*
 * Binds the scan_and_update_activity layout, rooted in a ConstraintLayout, to two message texts, a
 * progress spinner with its label, and a RelativeLayout named noResultsProgressSpinner. inflate
 * creates the tree without attaching it, adds it to parent only on request, and hands it to bind.
 * bind resolves the five children in field order and builds the binding only when all are found.
 * Otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.lanvitix.SensorAlly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvitix.SensorAlly.R;

public final class ScanAndUpdateActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Checked first in bind, so if several IDs are missing, this one is reported ahead of the
   * others.
   */
  @NonNull
  public final TextView bottomMessage;

  /**
   * A RelativeLayout, while progressSpinner below is the ProgressBar. If the layout gives this ID
   * another view type, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final RelativeLayout noResultsProgressSpinner;

  @NonNull
  public final ProgressBar progressSpinner;

  @NonNull
  public final TextView progressSpinnerText;

  @NonNull
  public final TextView topMessage;

  private ScanAndUpdateActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bottomMessage, @NonNull RelativeLayout noResultsProgressSpinner,
      @NonNull ProgressBar progressSpinner, @NonNull TextView progressSpinnerText,
      @NonNull TextView topMessage) {
    this.rootView = rootView;
    this.bottomMessage = bottomMessage;
    this.noResultsProgressSpinner = noResultsProgressSpinner;
    this.progressSpinner = progressSpinner;
    this.progressSpinnerText = progressSpinnerText;
    this.topMessage = topMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScanAndUpdateActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScanAndUpdateActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here; attaching is left to the next step.
    View root = inflater.inflate(R.layout.scan_and_update_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScanAndUpdateActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.bottomMessage;
      TextView bottomMessage = ViewBindings.findChildViewById(rootView, id);
      if (bottomMessage == null) {
        break missingId;
      }

      id = R.id.noResultsProgressSpinner;
      RelativeLayout noResultsProgressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (noResultsProgressSpinner == null) {
        break missingId;
      }

      id = R.id.progressSpinner;
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      id = R.id.progressSpinnerText;
      TextView progressSpinnerText = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinnerText == null) {
        break missingId;
      }

      id = R.id.topMessage;
      TextView topMessage = ViewBindings.findChildViewById(rootView, id);
      if (topMessage == null) {
        break missingId;
      }

      // Only reached after all five lookups returned non-null views.
      return new ScanAndUpdateActivityBinding((ConstraintLayout) rootView, bottomMessage,
          noResultsProgressSpinner, progressSpinner, progressSpinnerText, topMessage);
    }
    // For example, a layout lacking progressSpinnerText stops on the fourth lookup, topMessage is
    // never checked, and the message names progressSpinnerText's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
