package com.prinetro.fununialibrary

/** Email of the linked account, by access token. */
suspend fun accountEmailForToken(token: String): String? =
    GoogleDriveApi.fetchAccountEmail(token)
