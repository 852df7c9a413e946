/*
 * Binds the ble_scan_permissions_activity layout, rooted in a CoordinatorLayout, to typed fields
 * for its permission rows, checkboxes, titles, subtitles and continue button. inflate builds the
 * view tree without attaching it, adds it to a parent only on request, then passes it to bind.
 * bind looks up each required child by resource ID in a fixed order. It either constructs the
 * binding with all of them or throws a NullPointerException naming the first ID it could not find.
 * Because the constructor is private and only bind calls it, every field of a returned instance
 * refers to a found view.
 */
package com.lanvitix.SensorAlly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanvitix.SensorAlly.R;

public final class BleScanPermissionsActivityBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot. bind casts the View it is
   * given to this type, so a layout whose root is of another type fails there with
   * ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found under R.id.bluetooth_access, a snake_case ID, while the field name is camel case;
   * renaming the ID in the layout means changing the lookup in bind to match.
   */
  @NonNull
  public final RelativeLayout bluetoothAccess;

  /**
   * Found under R.id.bluetoothConnectCheckbox. The lookup's generic result is assigned to a
   * CheckBox, so a view of another type at that ID throws ClassCastException in bind.
   */
  @NonNull
  public final CheckBox bluetoothConnectCheckbox;

  @NonNull
  public final RelativeLayout bluetoothConnectPerm;

  @NonNull
  public final CheckBox bluetoothPermissionCheckbox;

  @NonNull
  public final CheckBox bluetoothScanCheckbox;

  @NonNull
  public final RelativeLayout bluetoothScanPerm;

  /**
   * AppCompatButton found under R.id.continueButton. The binding only holds the reference and sets
   * no listener on it.
   */
  @NonNull
  public final AppCompatButton continueButton;

  @NonNull
  public final CheckBox externalStorageCheckbox;

  @NonNull
  public final RelativeLayout locationBox;

  @NonNull
  public final RelativeLayout locationPerm;

  @NonNull
  public final CheckBox locationPermissionsCheckbox;

  /**
   * Separate from locationPermissionsCheckbox above; each has its own ID and its own lookup in
   * bind, so both must be present in the layout.
   */
  @NonNull
  public final CheckBox locationServicesCheckbox;

  /**
   * A LinearLayout found by R.id.permission_request_activity among the root's descendants; it is a
   * child view, not the CoordinatorLayout held in rootView.
   */
  @NonNull
  public final LinearLayout permissionRequestActivity;

  @NonNull
  public final RelativeLayout storage;

  @NonNull
  public final TextView subTitleText2;

  @NonNull
  public final TextView subTitleText3;

  @NonNull
  public final TextView subTitleText3b;

  @NonNull
  public final TextView subTitleText3c;

  @NonNull
  public final TextView subTitleText5;

  @NonNull
  public final TextView subTitleText6;

  @NonNull
  public final TextView textView20;

  @NonNull
  public final TextView titleText2;

  @NonNull
  public final TextView titleText3;

  @NonNull
  public final TextView titleText3b;

  @NonNull
  public final TextView titleText3c;

  @NonNull
  public final TextView titleText5;

  @NonNull
  public final TextView titleText6;

  /**
   * Takes every view bind has already found, in the same order as the fields. Being private, it
   * cannot produce an instance that holds an unfound view.
   */
  private BleScanPermissionsActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RelativeLayout bluetoothAccess, @NonNull CheckBox bluetoothConnectCheckbox,
      @NonNull RelativeLayout bluetoothConnectPerm, @NonNull CheckBox bluetoothPermissionCheckbox,
      @NonNull CheckBox bluetoothScanCheckbox, @NonNull RelativeLayout bluetoothScanPerm,
      @NonNull AppCompatButton continueButton, @NonNull CheckBox externalStorageCheckbox,
      @NonNull RelativeLayout locationBox, @NonNull RelativeLayout locationPerm,
      @NonNull CheckBox locationPermissionsCheckbox, @NonNull CheckBox locationServicesCheckbox,
      @NonNull LinearLayout permissionRequestActivity, @NonNull RelativeLayout storage,
      @NonNull TextView subTitleText2, @NonNull TextView subTitleText3,
      @NonNull TextView subTitleText3b, @NonNull TextView subTitleText3c,
      @NonNull TextView subTitleText5, @NonNull TextView subTitleText6, @NonNull TextView textView20,
      @NonNull TextView titleText2, @NonNull TextView titleText3, @NonNull TextView titleText3b,
      @NonNull TextView titleText3c, @NonNull TextView titleText5, @NonNull TextView titleText6) {
    this.rootView = rootView;
    this.bluetoothAccess = bluetoothAccess;
    this.bluetoothConnectCheckbox = bluetoothConnectCheckbox;
    this.bluetoothConnectPerm = bluetoothConnectPerm;
    this.bluetoothPermissionCheckbox = bluetoothPermissionCheckbox;
    this.bluetoothScanCheckbox = bluetoothScanCheckbox;
    this.bluetoothScanPerm = bluetoothScanPerm;
    this.continueButton = continueButton;
    this.externalStorageCheckbox = externalStorageCheckbox;
    this.locationBox = locationBox;
    this.locationPerm = locationPerm;
    this.locationPermissionsCheckbox = locationPermissionsCheckbox;
    this.locationServicesCheckbox = locationServicesCheckbox;
    this.permissionRequestActivity = permissionRequestActivity;
    this.storage = storage;
    this.subTitleText2 = subTitleText2;
    this.subTitleText3 = subTitleText3;
    this.subTitleText3b = subTitleText3b;
    this.subTitleText3c = subTitleText3c;
    this.subTitleText5 = subTitleText5;
    this.subTitleText6 = subTitleText6;
    this.textView20 = textView20;
    this.titleText2 = titleText2;
    this.titleText3 = titleText3;
    this.titleText3b = titleText3b;
    this.titleText3c = titleText3c;
    this.titleText5 = titleText5;
    this.titleText6 = titleText6;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the same CoordinatorLayout reference that bind cast, not a copy.
    return rootView;
  }

  @NonNull
  public static BleScanPermissionsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment. The returned root is detached, and its XML
    // layout attributes have no parent to turn them into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BleScanPermissionsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so LayoutInflater can build LayoutParams for the root. false stops it from
    // attaching; attaching is done just below instead, so bind sees the same tree either way.
    View root = inflater.inflate(R.layout.ble_scan_permissions_activity, parent, false);
    // A true flag with a null parent reaches parent.addView and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BleScanPermissionsActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds that view's ID.
    int id;
    // Each failed lookup breaks out of this labelled block to the throw below, and only the final
    // return leaves it normally. Reaching the line after the block therefore always means a view
    // was missing.
    missingId: {
      id = R.id.bluetooth_access;
      // findChildViewById yields null rather than throwing when no view has this ID, and that null
      // drives each break.
      RelativeLayout bluetoothAccess = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothAccess == null) {
        break missingId;
      }

      id = R.id.bluetoothConnectCheckbox;
      CheckBox bluetoothConnectCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothConnectCheckbox == null) {
        break missingId;
      }

      id = R.id.bluetooth_connect_perm;
      RelativeLayout bluetoothConnectPerm = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothConnectPerm == null) {
        break missingId;
      }

      id = R.id.bluetoothPermissionCheckbox;
      CheckBox bluetoothPermissionCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothPermissionCheckbox == null) {
        break missingId;
      }

      id = R.id.bluetoothScanCheckbox;
      CheckBox bluetoothScanCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothScanCheckbox == null) {
        break missingId;
      }

      id = R.id.bluetooth_scan_perm;
      RelativeLayout bluetoothScanPerm = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothScanPerm == null) {
        break missingId;
      }

      id = R.id.continueButton;
      AppCompatButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.externalStorageCheckbox;
      CheckBox externalStorageCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (externalStorageCheckbox == null) {
        break missingId;
      }

      id = R.id.location_box;
      RelativeLayout locationBox = ViewBindings.findChildViewById(rootView, id);
      if (locationBox == null) {
        break missingId;
      }

      id = R.id.location_perm;
      RelativeLayout locationPerm = ViewBindings.findChildViewById(rootView, id);
      if (locationPerm == null) {
        break missingId;
      }

      id = R.id.locationPermissionsCheckbox;
      CheckBox locationPermissionsCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (locationPermissionsCheckbox == null) {
        break missingId;
      }

      id = R.id.locationServicesCheckbox;
      CheckBox locationServicesCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (locationServicesCheckbox == null) {
        break missingId;
      }

      id = R.id.permission_request_activity;
      LinearLayout permissionRequestActivity = ViewBindings.findChildViewById(rootView, id);
      if (permissionRequestActivity == null) {
        break missingId;
      }

      id = R.id.storage;
      RelativeLayout storage = ViewBindings.findChildViewById(rootView, id);
      if (storage == null) {
        break missingId;
      }

      id = R.id.subTitleText2;
      TextView subTitleText2 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText2 == null) {
        break missingId;
      }

      id = R.id.subTitleText3;
      TextView subTitleText3 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText3 == null) {
        break missingId;
      }

      id = R.id.subTitleText3b;
      TextView subTitleText3b = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText3b == null) {
        break missingId;
      }

      id = R.id.subTitleText3c;
      TextView subTitleText3c = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText3c == null) {
        break missingId;
      }

      id = R.id.subTitleText5;
      TextView subTitleText5 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText5 == null) {
        break missingId;
      }

      id = R.id.subTitleText6;
      TextView subTitleText6 = ViewBindings.findChildViewById(rootView, id);
      if (subTitleText6 == null) {
        break missingId;
      }

      id = R.id.textView20;
      TextView textView20 = ViewBindings.findChildViewById(rootView, id);
      if (textView20 == null) {
        break missingId;
      }

      id = R.id.titleText2;
      TextView titleText2 = ViewBindings.findChildViewById(rootView, id);
      if (titleText2 == null) {
        break missingId;
      }

      id = R.id.titleText3;
      TextView titleText3 = ViewBindings.findChildViewById(rootView, id);
      if (titleText3 == null) {
        break missingId;
      }

      id = R.id.titleText3b;
      TextView titleText3b = ViewBindings.findChildViewById(rootView, id);
      if (titleText3b == null) {
        break missingId;
      }

      id = R.id.titleText3c;
      TextView titleText3c = ViewBindings.findChildViewById(rootView, id);
      if (titleText3c == null) {
        break missingId;
      }

      id = R.id.titleText5;
      TextView titleText5 = ViewBindings.findChildViewById(rootView, id);
      if (titleText5 == null) {
        break missingId;
      }

      id = R.id.titleText6;
      TextView titleText6 = ViewBindings.findChildViewById(rootView, id);
      if (titleText6 == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded. The argument order must match the
      // constructor's parameter order: many parameters share a type, so a swap would still
      // compile.
      return new BleScanPermissionsActivityBinding((CoordinatorLayout) rootView, bluetoothAccess,
          bluetoothConnectCheckbox, bluetoothConnectPerm, bluetoothPermissionCheckbox,
          bluetoothScanCheckbox, bluetoothScanPerm, continueButton, externalStorageCheckbox,
          locationBox, locationPerm, locationPermissionsCheckbox, locationServicesCheckbox,
          permissionRequestActivity, storage, subTitleText2, subTitleText3, subTitleText3b,
          subTitleText3c, subTitleText5, subTitleText6, textView20, titleText2, titleText3,
          titleText3b, titleText3c, titleText5, titleText6);
    }
    // getResourceName gives a string of the form package:id/entry. For example, if both
    // continueButton and storage are absent, the checks stop at continueButton, so the message
    // ends in id/continueButton and storage is never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException with the resource name appended. A layout
    // that drops any one of the 27 IDs therefore fails here at bind time, not later when the field
    // is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
