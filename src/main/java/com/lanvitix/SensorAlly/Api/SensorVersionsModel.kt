/*
 * Gson model holding the heart_rate entry of a sensor versions response.
 */
package com.lanvitix.SensorAlly.Api

class SensorVersionsModel {
    var heart_rate : HeartRateModel? = null
}
