/*
 * Wraps a fixed book ratio as a function that returns it on every call.
 */
package com.prinetro.fununialibrary.ui

internal class BookRatioProvider(
    private val bookRatio: Float
) : Function0<Float> {
    override fun invoke(): Float {
        return bookRatio
    }
}
