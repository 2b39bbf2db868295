/*
 * Deletes the file at the path and ignores whether the deletion succeeded.
 */
package com.prinetro.fununialibrary.ui

import java.io.File

internal fun deleteOldImage(oldPath: String) { File(oldPath).delete() }
