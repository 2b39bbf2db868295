package com.prinetro.fununialibrary.ui

/**
 * True when most letters of the text are written right to left (Arabic, Persian, Urdu, Hebrew),
 * so copied Arabic text is laid out from the right. Text without letters is not RTL.
 */
internal fun String.looksMostlyRtl(): Boolean {
    var rtl = 0
    var letters = 0
    for (c in this) {
        if (!Character.isLetter(c)) continue
        letters++
        val dir = Character.getDirectionality(c)
        if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) rtl++
    }
    return letters > 0 && rtl * 2 > letters
}
