/*
 * Retrofit interface with one suspending GET that returns a parsed VersionResponse.
 */
package com.prinetro.fununialibrary

import retrofit2.http.GET

/**
 * Retrofit API Service interface
 */
interface ApiService {
    @GET("fununia_library_version_check.php")
    suspend fun getVersionInfo(): VersionResponse
}
