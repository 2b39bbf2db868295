/*
 * Holds a publisher's fields with names, countries, cities and intros stored in three variants
 * each. Its toCard takes one chosen variant per field from the caller and builds a PhonePublisher.
 */
package com.prinetro.fununialibrary

internal data class PublisherRaw(
    val id: Int,
    val image: String?,
    val nameBn: String,
    val nameAr: String,
    val nameEn: String,
    val countryBn: String,
    val countryAr: String,
    val countryEn: String,
    val cityBn: String,
    val cityAr: String,
    val cityEn: String,
    val introBn: String,
    val introAr: String,
    val introEn: String,
    val years: String,
    val website: String,
    val email: String,
    val phone: String,
    val address: String
) {
    /**
     * Only the three name variants pass into the card unchanged. Country, city and intro come
     * solely from the arguments. Arguments are positional, so reordering PhonePublisher's
     * same-typed string parameters would silently mismatch fields.
     */
    fun toCard(name: String, country: String, city: String, intro: String, bookCount: Int) = PhonePublisher(
        id, name, image, country, bookCount,
        nameBn, nameAr, nameEn, years, city, website, email, phone, address, intro
    )
}
