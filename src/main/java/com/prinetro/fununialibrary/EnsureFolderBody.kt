/*
 * Returns a folder id under parentId, reusing a matching child before creating one.
 */
package com.prinetro.fununialibrary

internal suspend fun ensureFolderBody(token: String, name: String, parentId: String?): String? {
    val existing = GoogleDriveApi.findChildFolder(token, name, parentId)
    if (existing != null) {
        return existing
    }
    return GoogleDriveApi.createFolder(token, name, parentId)
}
