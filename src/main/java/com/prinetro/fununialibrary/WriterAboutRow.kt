/*
 * Holds one writer's profile, with each name, language, country, religion and intro field in Bn,
 * Ar and En variants, plus two year pairs.
 */
package com.prinetro.fununialibrary

/**
 * No field is nullable, so a caller must supply every value.
 */
data class WriterAboutRow(
    val nameBn: String,
    val nameAr: String,
    val nameEn: String,
    val birthYear: Int,
    val deathYear: Int,
    val birthHijri: Int,
    val deathHijri: Int,
    val langBn: String,
    val langAr: String,
    val langEn: String,
    val countryBn: String,
    val countryAr: String,
    val countryEn: String,
    val religionBn: String,
    val religionAr: String,
    val religionEn: String,
    val introBn: String,
    val introAr: String,
    val introEn: String,
    val shakha: String,
    val mazhab: String,
    val dhara: String
)
