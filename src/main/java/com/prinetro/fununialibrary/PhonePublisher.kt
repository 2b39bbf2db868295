/*
 * Holds one publisher as an immutable data value; image is the only nullable field, so callers
 * must handle its absence.
 */
package com.prinetro.fununialibrary

data class PhonePublisher(
    val id: Int,
    val name: String,
    val image: String?,
    val country: String,
    val bookCount: Int,
    val nameBn: String,
    val nameAr: String,
    val nameEn: String,
    val years: String,
    val city: String,
    val website: String,
    val email: String,
    val phone: String,
    val address: String,
    val intro: String
)
