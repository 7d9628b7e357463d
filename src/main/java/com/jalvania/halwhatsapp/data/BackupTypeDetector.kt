/*
 * Chooses a backup type from the file name's extension alone, ignoring case and surrounding
 * spaces.
 */
package com.jalvania.halwhatsapp.data

object BackupTypeDetector {
  fun fromFileName(fileName: String): BackupType {
    // " Chat.CRYPT15 " becomes "chat.crypt15", giving CRYPT15.
    val normalizedName = fileName.trim().lowercase()
    return when {
      normalizedName.endsWith(".crypt14") -> BackupType.CRYPT14
      normalizedName.endsWith(".crypt15") -> BackupType.CRYPT15
      else -> BackupType.UNSUPPORTED
    }
  }
}
