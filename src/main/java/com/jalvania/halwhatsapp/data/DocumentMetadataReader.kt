/*
 * Builds a BackupFile for a document URI by asking the content resolver for its display name and
 * size, then deriving the type from that name.
 */
package com.jalvania.halwhatsapp.data

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

object DocumentMetadataReader {
  fun read(contentResolver: ContentResolver, uri: Uri): BackupFile {
    val projection = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
    var displayName = "ملف غير معروف"
    var sizeBytes: Long? = null

    // A null cursor or empty result keeps the fallback name and null size, and the fallback name
    // has no backup extension, so the type becomes UNSUPPORTED.
    contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
      if (cursor.moveToFirst()) {
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
        if (nameIndex >= 0) {
          displayName = cursor.getString(nameIndex) ?: displayName
        }
        // Size stays null when the provider lacks the column or stores null.
        if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
          sizeBytes = cursor.getLong(sizeIndex)
        }
      }
    }

    return BackupFile(
      uri = uri,
      name = displayName,
      sizeBytes = sizeBytes,
      type = BackupTypeDetector.fromFileName(displayName),
    )
  }
}
