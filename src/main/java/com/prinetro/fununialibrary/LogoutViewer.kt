package com.prinetro.fununialibrary

// Refreshes the viewer for the given email during logout.
private suspend fun logoutViewer(
    actorEmail: String
): String? = GmailAccount.refreshViewer(actorEmail)
