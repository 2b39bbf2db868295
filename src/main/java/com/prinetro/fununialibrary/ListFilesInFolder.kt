/*
 * Lists the non-trashed files directly inside one Drive folder, newest modification first, and can
 * narrow them to names containing a prefix. Results come through GoogleDriveApi.driveGetJson. A
 * failed request yields an empty list, and entries without an id or a name are dropped.
 */
package com.prinetro.fununialibrary

import java.net.URL
import java.net.URLEncoder

internal suspend fun listFilesInFolder(
    token: String,
    folderId: String,
    namePrefix: String,
): List<DriveRemoteFile> {
    val q = buildString {
        append("'").append(folderId).append("' in parents and trashed = false")
        // A blank prefix adds no name filter, so every child of the folder is listed.
        if (namePrefix.isNotBlank()) {
            append(" and name contains '")
            append(namePrefix.replace("'", "\\'"))
            append("'")
        }
    }
    val qEnc = URLEncoder.encode(q, "UTF-8")
    val url = URL(
        "https://www.googleapis.com/drive/v3/files" +
            "?q=$qEnc&spaces=drive&orderBy=modifiedTime desc&pageSize=50" +
            "&fields=files(id,name,modifiedTime,size,description)",
    )
    val json = GoogleDriveApi.driveGetJson(token, url) ?: return emptyList()
    val arr = json.optJSONArray("files") ?: return emptyList()
    val out = ArrayList<DriveRemoteFile>()
    for (i in 0 until arr.length()) {
        val o = arr.optJSONObject(i) ?: continue
        val id = o.optString("id").trim()
        val nm = o.optString("name").trim()
        if (id.isBlank() || nm.isBlank()) continue
        out.add(
            DriveRemoteFile(
                id,
                nm,
                o.optString("modifiedTime") ?: "",
                o.optString("size").toLongOrNull() ?: 0L,
                o.optString("description") ?: "",
            ),
        )
    }
    return out
}
