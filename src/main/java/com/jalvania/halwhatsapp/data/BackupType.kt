/*
 * Backup formats the app recognises, each with a user-facing label.
 */
package com.jalvania.halwhatsapp.data

enum class BackupType(val displayName: String) {
  CRYPT14("crypt14"),
  CRYPT15("crypt15"),
  UNSUPPORTED("غير مدعوم"),
}
