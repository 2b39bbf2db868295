package com.prinetro.fununialibrary

/**
 * Suspends on the shared Retrofit API service to fetch the server's version record.
 */
internal suspend fun fetchVersionInfo(): VersionResponse? =
    RetrofitClient.apiService.getVersionInfo()
