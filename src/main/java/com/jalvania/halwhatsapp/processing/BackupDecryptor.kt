/*
 * Opens a WhatsApp crypt14 / crypt15 backup with its 64-hex-digit key. The file is one unsigned byte
 * giving the protobuf header's length, a 0x01 byte in msgstore backups (it marks their feature table;
 * a header never starts with it), the protobuf header holding the IV, the AES-256-GCM ciphertext
 * with its 16-byte tag and, in most files, a 16-byte MD5 of everything before it. The plaintext is a zlib stream holding the
 * message database. crypt15 keys are root keys that two HMAC-SHA256 steps turn into the AES key;
 * crypt14 keys are the AES key itself (the last 32 bytes of the backup's key file).
 */
package com.jalvania.halwhatsapp.processing

import com.jalvania.halwhatsapp.data.BackupType
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.zip.DataFormatException
import java.util.zip.Inflater
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A failure whose message is shown to the user as it is. */
class ExtractionException(message: String) : Exception(message)

object BackupDecryptor {
    private const val TAG_BYTES = 16
    private const val MD5_BYTES = 16

    /** The key's 32 bytes from its hex text, spaces and case ignored; refused unless it is 64 hex digits. */
    fun parseKey(keyText: String): ByteArray {
        val hex = keyText.filterNot(Char::isWhitespace).lowercase()
        if (hex.length != 64 || hex.any { it !in "0123456789abcdef" }) {
            throw ExtractionException("المفتاح يجب أن يتكون من 64 رمزاً ست عشرياً (0-9 و a-f).")
        }
        return ByteArray(32) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /** The SQLite database inside [backup]. */
    fun decrypt(backup: ByteArray, type: BackupType, keyText: String): ByteArray {
        val key = parseKey(keyText)
        val notBackup = ExtractionException("الملف المختار ليس نسخة احتياطية صالحة من واتساب.")
        if (backup.size < 2) throw notBackup
        val headerLength = backup[0].toInt() and 0xFF
        val headerStart = if (backup[1].toInt() == 0x01) 2 else 1
        val headerEnd = headerStart + headerLength
        if (headerLength <= 0 || headerEnd + TAG_BYTES > backup.size) throw notBackup
        val header = ProtoReader(backup, headerStart, headerEnd)
        val iv = runCatching {
            when (type) {
                BackupType.CRYPT15 -> header.field(3)?.field(1)
                BackupType.CRYPT14 -> header.field(2)?.field(5)
                BackupType.UNSUPPORTED -> null
            }?.bytes()
        }.getOrNull()
        if (iv == null || iv.size != 16) throw notBackup

        val end = if (hasMd5Trailer(backup, headerEnd)) backup.size - MD5_BYTES else backup.size
        val aesKey = if (type == BackupType.CRYPT15) crypt15Key(key) else key
        val compressed = try {
            Cipher.getInstance("AES/GCM/NoPadding").run {
                init(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), GCMParameterSpec(TAG_BYTES * 8, iv))
                doFinal(backup, headerEnd, end - headerEnd)
            }
        } catch (_: AEADBadTagException) {
            throw ExtractionException("المفتاح غير مطابق لهذه النسخة الاحتياطية.")
        }
        val database = inflate(compressed) ?: throw notBackup
        if (!database.copyOfRange(0, minOf(16, database.size)).contentEquals("SQLite format 3\u0000".toByteArray())) throw notBackup
        return database
    }

    private fun hasMd5Trailer(backup: ByteArray, headerEnd: Int): Boolean {
        if (backup.size - MD5_BYTES - TAG_BYTES <= headerEnd) return false
        val md5 = MessageDigest.getInstance("MD5").apply { update(backup, 0, backup.size - MD5_BYTES) }.digest()
        return md5.contentEquals(backup.copyOfRange(backup.size - MD5_BYTES, backup.size))
    }

    private fun crypt15Key(rootKey: ByteArray): ByteArray {
        fun hmac(key: ByteArray, data: ByteArray) = Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(key, "HmacSHA256"))
            doFinal(data)
        }
        val intermediate = hmac(ByteArray(32), rootKey)
        return hmac(intermediate, "backup encryption".toByteArray(Charsets.US_ASCII) + byteArrayOf(1))
    }

    private fun inflate(data: ByteArray): ByteArray? {
        val inflater = Inflater()
        return try {
            inflater.setInput(data)
            val out = ByteArrayOutputStream(data.size * 4)
            val buffer = ByteArray(64 * 1024)
            while (!inflater.finished()) {
                val count = inflater.inflate(buffer)
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null
                out.write(buffer, 0, count)
            }
            out.toByteArray()
        } catch (_: DataFormatException) {
            null
        } finally {
            inflater.end()
        }
    }

    /** Reads the few protobuf fields the header needs: varints and length-delimited fields. */
    private class ProtoReader(val data: ByteArray, var position: Int, val end: Int) {
        fun varint(): Long {
            var result = 0L
            var shift = 0
            while (true) {
                require(position < end && shift < 64)
                val byte = data[position++].toInt()
                result = result or ((byte and 0x7F).toLong() shl shift)
                if (byte and 0x80 == 0) return result
                shift += 7
            }
        }

        /** The first length-delimited field [number], as a reader over its bytes. */
        fun field(number: Int): ProtoReader? {
            while (position < end) {
                val tag = varint()
                when ((tag and 7).toInt()) {
                    0 -> varint()
                    1 -> position += 8
                    2 -> {
                        val length = varint().toInt()
                        require(length >= 0 && position + length <= end)
                        if ((tag ushr 3).toInt() == number) return ProtoReader(data, position, position + length)
                        position += length
                    }
                    5 -> position += 4
                    else -> return null
                }
            }
            return null
        }

        fun bytes(): ByteArray = data.copyOfRange(position, end)
    }
}
