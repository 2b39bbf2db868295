package com.prinetro.fununialibrary

/** Email привязанного аккаунта по access-token. */
suspend fun accountEmailForToken(token: String): String? =
    GoogleDriveApi.fetchAccountEmail(token)
