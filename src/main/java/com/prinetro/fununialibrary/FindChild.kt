/*
 * Looks up one non-trashed Drive item by exact name, either under a parent folder or under root
 * when no parent is given, and returns the first match as a DriveRemoteFile. The query is built,
 * URL-encoded and sent through GoogleDriveApi.driveGetJson. A failed request, an empty result or a
 * blank id all give null.
 */
package com.prinetro.fununialibrary

import java.net.URL
import java.net.URLEncoder

internal suspend fun findChild(
    name: String,
    token: String,
    folder: Boolean,
    parentId: String?,
): DriveRemoteFile? {
    // Single quotes are backslash-escaped so a name like O'Neil stays inside the quoted query
    // literal.
    val safeName = name.replace("'", "\\'")
    val q = buildString {
        append("name = '").append(safeName).append("' and trashed = false")
        if (folder) append(" and mimeType = 'application/vnd.google-apps.folder'")
        else append(" and mimeType != 'application/vnd.google-apps.folder'")
        if (parentId.isNullOrBlank()) append(" and 'root' in parents")
        else append(" and '").append(parentId).append("' in parents")
    }
    val qEnc = URLEncoder.encode(q, "UTF-8")
    val url = URL(
        "https://www.googleapis.com/drive/v3/files" +
            "?q=$qEnc&spaces=drive&pageSize=5&fields=files(id,name,modifiedTime,size)",
    )
    val json = GoogleDriveApi.driveGetJson(token, url) ?: return null
    val arr = json.optJSONArray("files") ?: return null
    if (arr.length() == 0) return null
    val o = arr.optJSONObject(0) ?: return null
    val id = o.optString("id")
    val nm = o.optString("name")
    val modified = o.optString("modifiedTime") ?: ""
    val size = o.optString("size").toLongOrNull() ?: 0L
    return if (id.isNotBlank()) DriveRemoteFile(id, nm, modified, size) else null
}
