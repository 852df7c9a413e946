package com.lanvitix.SensorAlly.Api

class FirmwareVersionModel {
    /**
     * The newest firmware's version numbers and the address of its zip.
     */
    var major: Int? = null
    var minor: Int? = null
    var url: String? = null
}
