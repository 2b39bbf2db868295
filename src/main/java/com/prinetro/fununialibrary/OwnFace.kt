/*
 * Groups a title, file and cover string into one value, visible only within this file.
 */
package com.prinetro.fununialibrary

private data class OwnFace(val title: String, val file: String, val cover: String)
