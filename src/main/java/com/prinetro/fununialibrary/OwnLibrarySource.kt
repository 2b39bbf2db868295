package com.prinetro.fununialibrary

/** Where a list of library entries came from. */
enum class OwnLibrarySource { Phone, Web, Drive }
