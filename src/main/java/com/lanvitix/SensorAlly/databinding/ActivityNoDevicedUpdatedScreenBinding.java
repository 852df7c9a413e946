/*
 * Wraps the inflated activity_no_deviced_updated_screen layout, whose root must be a
 * ConstraintLayout, and exposes only that root, since no child views are looked up. inflate builds
 * the view tree and hands it to bind, which rejects a null view and casts it. The constructor is
 * private, so bind is the only way to get an instance.
 */
package com.lanvitix.SensorAlly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanvitix.SensorAlly.R;

public final class ActivityNoDevicedUpdatedScreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityNoDevicedUpdatedScreenBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoDevicedUpdatedScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoDevicedUpdatedScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_no_deviced_updated_screen, parent, false);
    // If attachToParent is true while parent is null, parent.addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoDevicedUpdatedScreenBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityNoDevicedUpdatedScreenBinding((ConstraintLayout) rootView);
  }
}
