/*
 * The device's licence as the backend reports it, and the identity the backend knows the device
 * by: a code derived from the build's identity, stable across runs, and a readable name.
 */
package com.jalvania.halwhatsapp.license

import android.os.Build
import java.security.MessageDigest

data class LicenseSummary(val expiresAt: String?)

data class DeviceProfile(val deviceCode: String, val deviceName: String)

class DeviceIdentityProvider {
    fun getDeviceProfile(): DeviceProfile {
        val identity = listOf(Build.MANUFACTURER, Build.MODEL, Build.BRAND, Build.DEVICE, Build.FINGERPRINT).joinToString("|")
        val digest = MessageDigest.getInstance("SHA-256").digest(identity.toByteArray(Charsets.UTF_8))
        val code = digest.take(16).joinToString("") { "%02x".format(it) }
        return DeviceProfile(deviceCode = code, deviceName = "${Build.MANUFACTURER} ${Build.MODEL}".trim())
    }
}
