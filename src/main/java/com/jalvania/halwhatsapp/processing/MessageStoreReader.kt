/*
 * Reads the sources of phone numbers out of a decrypted message database: the individual chats
 * (one source), each group, each community and each label, each with its distinct "+"
 * international numbers. A LID jid (server "lid") is resolved to its phone jid through jid_map;
 * a table that an older backup lacks gives no sources of its kind.
 */
package com.jalvania.halwhatsapp.processing

import android.database.sqlite.SQLiteDatabase
import java.io.File

enum class SourceKind(val featureKey: String, val label: String) {
    INDIVIDUAL_CHATS("individual_chats", "المحادثات الفردية"),
    GROUP("groups", "مجموعة"),
    COMMUNITY("communities", "مجتمع"),
    LABEL("labels", "تصنيف"),
}

data class ContactSource(val key: String, val name: String, val kind: SourceKind, val numbers: List<String>)

/** Everything one extraction read: the backup's sources. */
data class ExtractionResult(val sources: List<ContactSource>) {
    /** The sources the plan's [features] offer: a kind's own key, or extraction_all. */
    fun offered(features: Collection<String>): List<ContactSource> =
        sources.filter { "extraction_all" in features || it.kind.featureKey in features }
}

object MessageStoreReader {
    private const val PHONE_SERVER = "s.whatsapp.net"
    private const val GROUP_SERVER = "g.us"
    private const val LID_SERVER = "lid"

    fun read(databaseFile: File): ExtractionResult {
        val db = SQLiteDatabase.openDatabase(databaseFile.path, null, SQLiteDatabase.OPEN_READONLY)
        return db.use { ExtractionResult(Reader(it).sources()) }
    }

    private class Reader(val db: SQLiteDatabase) {
        val tables: Set<String> = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)
            .use { c -> buildSet { while (c.moveToNext()) add(c.getString(0)) } }
        val jids = HashMap<Long, Pair<String, String>>()
        val lidToPhone = HashMap<Long, Long>()

        init {
            if ("jid" in tables) rows("SELECT _id, user, server FROM jid") { jids[it.getLong(0)] = (it.getString(1) ?: "") to (it.getString(2) ?: "") }
            if ("jid_map" in tables) rows("SELECT lid_row_id, jid_row_id FROM jid_map") { lidToPhone[it.getLong(0)] = it.getLong(1) }
        }

        fun <T> rows(sql: String, vararg args: String, each: (android.database.Cursor) -> T): List<T> =
            db.rawQuery(sql, args).use { c -> buildList { while (c.moveToNext()) add(each(c)) } }

        /** The jid row a LID row stands for, or the row itself. */
        fun resolve(rowId: Long): Pair<String, String>? {
            val jid = jids[rowId] ?: return null
            return if (jid.second == LID_SERVER) lidToPhone[rowId]?.let { jids[it] } else jid
        }

        fun number(rowId: Long): String? =
            resolve(rowId)?.takeIf { it.second == PHONE_SERVER && it.first.isNotBlank() }?.let { "+" + it.first }

        fun members(table: String, groupColumn: String, groupRowId: Long): List<String> {
            if (table !in tables) return emptyList()
            return rows("SELECT user_jid_row_id FROM $table WHERE $groupColumn = ?", groupRowId.toString()) { it.getLong(0) }
                .mapNotNull(::number).distinct()
        }

        fun sources(): List<ContactSource> {
            if ("chat" !in tables || "jid" !in tables) return emptyList()
            val hasGroupType = rows("PRAGMA table_info(chat)") { it.getString(1) }.contains("group_type")
            val chats = rows("SELECT _id, jid_row_id, subject, ${if (hasGroupType) "group_type" else "0"} FROM chat") {
                ChatRow(it.getLong(0), it.getLong(1), it.getString(2), it.getInt(3))
            }
            val individual = chats.mapNotNull { number(it.jidRowId) }.distinct()
            val result = mutableListOf<ContactSource>()
            if (individual.isNotEmpty()) {
                result += ContactSource("chats", SourceKind.INDIVIDUAL_CHATS.label, SourceKind.INDIVIDUAL_CHATS, individual)
            }
            for (chat in chats.filter { resolve(it.jidRowId)?.second == GROUP_SERVER }) {
                val community = chat.groupType == 3
                val kind = if (community) SourceKind.COMMUNITY else SourceKind.GROUP
                val numbers = if (community) {
                    members("parent_group_participants", "parent_group_jid_row_id", chat.jidRowId)
                } else {
                    members("group_participant_user", "group_jid_row_id", chat.jidRowId)
                }
                val name = chat.subject?.takeIf { it.isNotBlank() } ?: kind.label
                result += ContactSource("${kind.featureKey}:${chat.id}", name, kind, numbers)
            }
            if ("labels" in tables && "labeled_jid" in tables) {
                rows("SELECT _id, label_name FROM labels") { it.getLong(0) to (it.getString(1) ?: "") }.forEach { (id, name) ->
                    val numbers = rows("SELECT jid_row_id FROM labeled_jid WHERE label_id = ?", id.toString()) { it.getLong(0) }
                        .mapNotNull(::number).distinct()
                    result += ContactSource("labels:$id", name.ifBlank { SourceKind.LABEL.label }, SourceKind.LABEL, numbers)
                }
            }
            return result
        }
    }

    private data class ChatRow(val id: Long, val jidRowId: Long, val subject: String?, val groupType: Int)
}
