package com.prinetro.fununialibrary.ui

/** True once the lazy list holds more items than [target], i.e. the target item exists. */
internal fun isPastTarget(total: Int, target: Int) = total > target
