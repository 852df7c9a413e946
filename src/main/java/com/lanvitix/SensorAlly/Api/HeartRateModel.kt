/*
 * Gson model mapping a JSON object's "10" key to firmware version data.
 */
package com.lanvitix.SensorAlly.Api

import com.google.gson.annotations.SerializedName

class HeartRateModel {
    @SerializedName("10")
    var ten: FirmwareVersionModel? = null
}
