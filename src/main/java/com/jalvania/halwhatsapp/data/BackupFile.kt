/*
 * Describes a picked backup document with its URI, display name, optional size and detected
 * format.
 */
package com.jalvania.halwhatsapp.data

import android.net.Uri

data class BackupFile(
  val uri: Uri,
  val name: String,
  val sizeBytes: Long?,
  val type: BackupType,
) {
  val isSupported: Boolean
    get() = type != BackupType.UNSUPPORTED
}
