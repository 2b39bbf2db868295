/*
 * A content-type function that maps every item, whatever its value, to null.
 */
package com.prinetro.fununialibrary.ui

object RoutineViewerPickContentType : (Any?) -> Any? {
        override fun invoke(item: Any?): Any? {
            return null
        }
    }
