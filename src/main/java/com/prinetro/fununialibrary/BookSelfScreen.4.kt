package com.prinetro.fununialibrary

import org.json.JSONObject

private fun bookSelfTitle(row: JSONObject): String {
    // Titles fall back from bn to ar to en, then to a placeholder.
    return row.optString("bookTitle_bn").ifBlank { row.optString("bookTitle_ar").ifBlank { row.optString("bookTitle_en") } }.ifBlank { "নাম নেই" }
}

// Sums the owner and library shares, rounded to two decimals; blank inputs count as zero, unparsable ones give "".
private fun shareTotal(owner: String, library: String): String {
    if (owner.isBlank() && library.isBlank()) return "1"
    val a = if (owner.isBlank()) 0.0 else owner.toDoubleOrNull() ?: return ""
    val b = if (library.isBlank()) 0.0 else library.toDoubleOrNull() ?: return ""
    // Rounds to two decimals, e.g. 0.333 + 0.334 = 0.667 becomes 0.67.
    val v = Math.rint((a + b) * 100.0) / 100.0
    // Whole results print without a decimal part, e.g. 0.5 + 0.5 gives "1", not "1.0".
    return if (v % 1.0 == 0.0) v.toInt().toString() else v.toString()
}

private fun jsonPairs(meta: JSONObject, key: String): List<Pair<Int, String>> {
    val arr = meta.optJSONArray(key) ?: return emptyList()
    return buildList {
        for (i in 0 until arr.length()) {
            val item = arr.optJSONObject(i) ?: continue
            add(item.optInt("id") to item.optString("name"))
        }
    }
}

private fun jsonIntSet(edit: JSONObject?, key: String): Set<Int> {
    val arr = edit?.optJSONArray(key) ?: return emptySet()
    return buildSet {
        for (i in 0 until arr.length()) {
            val value = arr.optInt(i)
            // Entries that are zero, negative or not numbers (optInt yields 0) are dropped.
            if (value > 0) add(value)
        }
    }
}

fun bookSelfList(email: String, token: String): JSONObject {
    return publisherCall(email, token, "bookSelfList", emptyMap(), null, "")
}

internal fun bookSelfSave(email: String, token: String, id: Int, fields: Map<String, String>): JSONObject {
    // The explicit bookId is added last, so it replaces any "bookId" already in fields.
    return publisherCall(email, token, "bookSelfSave", fields + ("bookId" to id.toString()), null, "")
}

fun bookSelfDelete(email: String, token: String, id: Int): JSONObject {
    return publisherCall(email, token, "bookSelfDelete", mapOf("bookId" to id.toString()), null, "")
}
