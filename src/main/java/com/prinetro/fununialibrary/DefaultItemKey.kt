/*
 * Supplies an item key function that ignores its item and returns null.
 */
package com.prinetro.fununialibrary

private val DefaultItemKey: ((Any?) -> Any?) = { null }
