/*
 * A key selector that returns null for any item.
 */
package com.prinetro.fununialibrary

val Design02DefaultKey: (Any?) -> Any? = { null }
