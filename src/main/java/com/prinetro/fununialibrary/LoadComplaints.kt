/*
 * Loads an email's complaint rows by delegating to fetchComplaints.
 */
package com.prinetro.fununialibrary

private suspend fun loadComplaints(email:String):List<ComplaintRow> = fetchComplaints(email)
