package com.prinetro.fununialibrary

/**
 * Probe a typed link for the image link card via PageImage.probeLink.
 */
suspend fun imageLinkCardProbe(typed: String): Boolean = PageImage.probeLink(typed)
