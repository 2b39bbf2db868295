package com.prinetro.fununialibrary

import android.content.Context

// Uploads this phone's backup during logout and returns the upload result.
internal suspend fun logoutUpload(context: Context) =
    PhoneBackup.upload(context)
