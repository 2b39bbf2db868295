/*
 * A singleton no-argument callback whose invoke has no effect.
 */
package com.prinetro.fununialibrary

private object EmptyAction : () -> Unit {
    override fun invoke() {}
}
