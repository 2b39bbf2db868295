/*
 * Carries data/DB and app version numbers with download URLs; absent app fields default to code 1,
 * name "1.0".
 */
package com.prinetro.fununialibrary

data class VersionResponse(
    val version: Int,          // data/DB ভার্সন
    val totalbooks: Int,
    val db_size: Double,
    val db_url: String,
    val schema: Int = 0,
    val app_version_code: Int = 1,
    val app_version_name: String = "1.0",
    val apk_url: String = "",
    val notes: String = "",
)
