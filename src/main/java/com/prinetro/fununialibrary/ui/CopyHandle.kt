/*
 * Ten values: eight compass-named handles, plus MOVE and NONE.
 */
package com.prinetro.fununialibrary.ui

enum class CopyHandle { NW, N, NE, E, SE, S, SW, W, MOVE, NONE }
