/*
 * Binds the launch_screen_activity layout, rooted in a LinearLayout, to two buttons and three
 * message texts. inflate creates the view tree, optionally attaches it to a parent and passes it
 * to bind. bind finds each child by ID in field order and either builds the binding or throws,
 * naming the first missing ID. The root is cast, so a layout whose root is not a LinearLayout
 * throws ClassCastException in bind.
 */
package com.lanvitix.SensorAlly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvitix.SensorAlly.R;

public final class LaunchScreenActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by the plain ID R.id.button, which UpdateCompleteStatusScreenBinding also uses; each
   * bind searches only the rootView it is given.
   */
  @NonNull
  public final Button button;

  @NonNull
  public final TextView message1;

  @NonNull
  public final TextView message2;

  @NonNull
  public final TextView message3;

  @NonNull
  public final Button tutorialLink;

  private LaunchScreenActivityBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull TextView message1, @NonNull TextView message2, @NonNull TextView message3,
      @NonNull Button tutorialLink) {
    this.rootView = rootView;
    this.button = button;
    this.message1 = message1;
    this.message2 = message2;
    this.message3 = message3;
    this.tutorialLink = tutorialLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LaunchScreenActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LaunchScreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.launch_screen_activity, parent, false);
    // A true flag with a null parent throws NullPointerException at parent.addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LaunchScreenActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.message1;
      TextView message1 = ViewBindings.findChildViewById(rootView, id);
      if (message1 == null) {
        break missingId;
      }

      id = R.id.message2;
      TextView message2 = ViewBindings.findChildViewById(rootView, id);
      if (message2 == null) {
        break missingId;
      }

      id = R.id.message3;
      TextView message3 = ViewBindings.findChildViewById(rootView, id);
      if (message3 == null) {
        break missingId;
      }

      id = R.id.tutorialLink;
      Button tutorialLink = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLink == null) {
        break missingId;
      }

      // Arguments follow the constructor order. button and tutorialLink share a type, as do the
      // three messages, so a swap would compile yet bind the wrong views.
      return new LaunchScreenActivityBinding((LinearLayout) rootView, button, message1, message2,
          message3, tutorialLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
