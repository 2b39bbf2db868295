/*
 * Singleton callback that does nothing when invoked, for places needing a handler.
 */
package com.prinetro.fununialibrary

private object EmptyAction2 : () -> Unit {
    override fun invoke() {}
}
