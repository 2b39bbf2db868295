package com.prinetro.fununialibrary

/**
 * Bound [writePulse] call: keeps the [CopyStep] callback, the file name and the
 * bytes to write, and passes each pulse value on to [writePulse].
 */
internal class
WritePulse(
    val onStep: (CopyStep) -> Unit,
    val name: String,
    val bytes: ByteArray,
) : (Long) -> Unit {
    // Every call reuses the same callback, name and bytes; only pulse varies.
    override fun invoke(pulse: Long) = writePulse(onStep, name, bytes, pulse)
}
