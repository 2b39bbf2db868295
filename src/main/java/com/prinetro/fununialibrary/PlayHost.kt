package com.prinetro.fununialibrary

/** Measured page and card sizes. */
class PlayHost {
    /**
     * Every size stays 0f until a measurement is stored.
     */
    var pageW = 0f;  var pageH = 0f
    var cardW = 0f;  var cardH = 0f
}
