package com.lanvitix.SensorAlly.UI

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View

import com.lanvitix.SensorAlly.Extensions.BaseActivity
import com.lanvitix.SensorAlly.databinding.BleScanPermissionsActivityBinding

/**
 * The Ble Permissions class
 * [BaseActivity] Implementation
 * <p>
 * This class is launched from the [LaunchScreen] after the user presses its button.
 * This Class checks what permissions are already enabled and what permissions have to be
 * enabled. After checking permissions this then redirects them to the [ScanAndUpdateActivity]
 * where they can connect their devices to have them updated.
 * </p>
 */
class BleScanPermissionsScreen : BaseActivity() {


    /**
     * Binding for the views inside [ble_scan_permissions_activity] the main Xml page for this
     * class
     */
    private lateinit var binding: BleScanPermissionsActivityBinding

    /**
     * Holds a boolean value for if the user has already pressed the continue button
     * Will be used in [onResume]
     */
    private var hasSelectedContinue = false


    /**
     * Request Code used when the user wants to enable Bluetooth.
     */
    private val REQUESTENABLEBT = 1044

    /**
     * Request Code used when the user wants to grant permissions. This is passed into the
     * permission request that prompts the user to enable permissions.
     */
    private val PERMISSIONSREQUESTCODE = 1045


    /**
     * Creates Permissions activity.
     *
     * @param savedInstanceState Default State of the activity on application start-up.
     * @see BaseActivity.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before hasAllPermissions, which writes the checkboxes even when
        // the layout is never shown.
        binding = BleScanPermissionsActivityBinding.inflate(layoutInflater)

        //check if all permissions are valid
        if(hasAllPermissions()){
            // With everything already granted, this screen never shows its layout. finish() first
            // keeps it off the back stack.
            finish()
            startActivity(Intent(this, ScanAndUpdateActivity::class.java))
        }else {
            setContentView(binding.root)
            //remove not needed checklist items from the screen
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
                binding.bluetoothScanPerm.visibility = View.GONE
                binding.bluetoothConnectPerm.visibility = View.GONE
            }else {
                binding.locationBox.visibility = View.GONE
                binding.locationPerm.visibility = View.GONE
            }

            // From API 29 on, isStoragePermissionEnabled always returns true, so its item is
            // hidden.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                binding.storage.visibility = View.GONE
            }

            //If the user presses the continue button while having not enabled with all required permissions
            //or services this will send them to the screen for the first item they have not yet enabled
            binding.continueButton.setOnClickListener {
                // The flag makes onResume keep stepping through the list each time the user
                // returns from a dialog or settings screen.
                hasSelectedContinue = true
                checkNextPermission()
            }
        }
    }

    /**
     * has all permissions ensures that the user has enabled all the permissions and services required
     * for scanning and pairing
     */
    private fun hasAllPermissions() : Boolean{
        // Every check runs even after one fails, so all checkboxes show the current state.
        var hasAllPermissions = true

        //check the storage permissions
        if(!isStoragePermissionEnabled()){
            binding.externalStorageCheckbox.isChecked = false
            hasAllPermissions = false
        }else{
            binding.externalStorageCheckbox.isChecked = true
        }


        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            //check bluetooth permissions
            if(!isBluetoothEnabled()){
                binding.bluetoothPermissionCheckbox.isChecked = false
                hasAllPermissions = false
            }
            else{
                binding.bluetoothPermissionCheckbox.isChecked = true
            }

            //check location permissions
            if(!areLocationServicesEnabled()) {
                binding.locationServicesCheckbox.isChecked = false
                hasAllPermissions = false
            }
            else{
                binding.locationServicesCheckbox.isChecked = true
            }
            if(!isLocationPermissionEnabled()){
                binding.locationPermissionsCheckbox.isChecked = false
                hasAllPermissions = false
            }
            else{
                binding.locationPermissionsCheckbox.isChecked = true
            }
        }
        else{
            //check bluetooth permissions
            if(!isBluetoothEnabled()){
                binding.bluetoothPermissionCheckbox.isChecked = false
                hasAllPermissions = false
            }
            else{
                binding.bluetoothPermissionCheckbox.isChecked = true
            }

            //check bluetooth permissions
            if(!isBluetoothConnectPermissionsEnabled()){
                binding.bluetoothConnectCheckbox.isChecked = false
                hasAllPermissions = false
            }else{
                binding.bluetoothConnectCheckbox.isChecked = true
            }
            if(!isBluetoothScanPermissionsEnabled()){
                binding.bluetoothScanCheckbox.isChecked = false
                hasAllPermissions = false
            }
            else{
                binding.bluetoothScanCheckbox.isChecked = true
            }

        }

        return hasAllPermissions
    }

    /**
     * check next permission sends the user to the first permission or service required
     * for scanning and pairing that is not yet enabled
     */
    private fun checkNextPermission(){
        //check the storage permissions
        if(!isStoragePermissionEnabled()){
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONSREQUESTCODE)
        }else if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) {
            //check bluetooth permissions
            if(!isBluetoothEnabled()){
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUESTENABLEBT)
            }
            else if(!areLocationServicesEnabled()) {
                // Location services can only be switched on by the user in system settings, so
                // this opens that screen instead of a prompt.
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            else if(!isLocationPermissionEnabled()){
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSIONSREQUESTCODE)
            }
            else {
                // Reached only when every item for this API level is enabled.
                finish()
                startActivity(Intent(this, ScanAndUpdateActivity::class.java))
            }
        }
        else {
            //check bluetooth permissions
            if(!isBluetoothConnectPermissionsEnabled() || !isBluetoothScanPermissionsEnabled()) {
                // Both permissions are asked for in one dialog. Enabling the adapter is requested
                // only after they are granted, since on API 31 and above that request needs
                // BLUETOOTH_CONNECT.
                requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN), 101)
            }
            else{
                if(!isBluetoothEnabled()){
                    startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100)
                }
                else{
                    finish()
                    startActivity(Intent(this, ScanAndUpdateActivity::class.java))
                }
            }
        }
    }

    /**
     * On Resume checks if the user requested to go to the next missing permission and if so sends them
     * to the next permission required.
     * @see BaseActivity.onResume
     */
    override fun onResume() {
        // Runs again after any permission dialog or settings screen closes. Until Continue is
        // pressed, nothing is requested automatically.
        super.onResume()
        if(hasSelectedContinue){
            checkNextPermission()
        }
    }

    /**
     * isBluetoothConnectPermissionsEnabled()  is called upon to check if the user has granted
     * bluetooth permissions on the phone
     */
    private fun isBluetoothConnectPermissionsEnabled(): Boolean{
        return checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    }
    private fun isBluetoothScanPermissionsEnabled(): Boolean{
        return checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * isLocationPermissionEnabled()  is called upon to check if the user has granted
     * Location permissions on the phone
     */
    private fun isLocationPermissionEnabled(): Boolean{
        // Checking this also updates its checkbox as a side effect.
        val locationPermissionEnabled = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
        binding.locationPermissionsCheckbox?.isChecked = locationPermissionEnabled
        return locationPermissionEnabled
    }
    private fun isStoragePermissionEnabled(): Boolean{
        var storagePermissionEnabled = true

        // Below API 29 the runtime grant decides. From 29 on the permission counts as granted.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q){
            //storage permissions are not needed from android 10 on
            storagePermissionEnabled = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED
        }

        binding.externalStorageCheckbox.isChecked = storagePermissionEnabled
        return storagePermissionEnabled
    }

    private fun areLocationServicesEnabled(): Boolean{
        // Any failure, such as the location service being unavailable, counts as disabled.
        try {
            val lm =  getSystemService(Context.LOCATION_SERVICE) as LocationManager
            var gps_enabled = false
            var network_enabled = false
            // Each provider is queried separately so that one throwing does not hide the other.
            // Either provider being on is enough.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {}
            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (ex: Exception) {}
            if (gps_enabled || network_enabled){
                binding.locationServicesCheckbox?.isChecked = true
                return true
            }
        }catch (ex: Exception){

        }
        binding.locationServicesCheckbox?.isChecked = false
        return false
    }

    private fun isBluetoothEnabled() : Boolean{
        try{
            // getDefaultAdapter() is null on devices without Bluetooth. The resulting exception is
            // caught and reported as disabled.
            if(BluetoothAdapter.getDefaultAdapter().isEnabled){
                binding.bluetoothPermissionCheckbox?.isChecked = true
                return true
            }
        }catch(ex: Exception){}

        binding.bluetoothPermissionCheckbox?.isChecked = false
        return false
    }

    /**
     * A callback that occurs when a user presses either Allow or Deny on the user permission dialog
     */
    @Suppress("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results are not read here. Progress is driven by onResume, which runs once the dialog
        // closes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * overrides the [onActivityResult] for [startActivityForResult] to know the result that came from the
     * native activity
     *
     * @see startActivityForResult
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The outcome of the enable request is not read here. onResume checks the adapter state
        // again.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
