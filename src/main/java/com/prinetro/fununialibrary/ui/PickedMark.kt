/*
 * A picked mark is either a Box or an Ink, each identified by its own Long id.
 */
package com.prinetro.fununialibrary.ui

sealed class PickedMark {
    data class Box(val id: Long) : PickedMark()
    data class Ink(val id: Long) : PickedMark()
}
