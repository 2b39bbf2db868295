package com.prinetro.fununialibrary

/** loads the user's book requests. */
private suspend fun loadBookRequests(email: String): List<BookRequestRow> = fetchBookRequests(email)
