package com.prinetro.fununialibrary

import androidx.compose.ui.graphics.Color

/** The profile pages' colours: accent green and muted grey text. */
val ProfileGreen = Color(0xFF0B7D5B)
val ProfileMuted = Color(0xFF6B7280)

/** The number in Bengali digits. */
fun toBengali(number: Int): String =
    number.toString().map { if (it in '0'..'9') "০১২৩৪৫৬৭৮৯"[it - '0'] else it }.joinToString("")
