package com.prinetro.fununialibrary

// A pending request from another page to open an author's page, together with the PDF
// to return to once that page is closed.
object AuthorPageRequest {
    /**
     * A writerId of 0 means there is no pending request.
     */
    private var writerId: Int = 0
    private var name: String = ""
    private var pdf: AuthorPdfBack? = null

    @Synchronized
    fun ask(id: Int, author: String, file: String, title: String, bookId: Int) {
        this.writerId = id
        this.name = author
        this.pdf = AuthorPdfBack(file, title, bookId)
    }

    // Returns the pending request (and clears it) exactly once, or null if none.
    @Synchronized
    fun take(): AuthorOpen? {
        // An id of 0 or less passed to ask counts as no request. A second ask before take
        // overwrites the first.
        if (writerId <= 0) return null
        val open = AuthorOpen(writerId, name, pdf)
        // Clearing here makes each request open the page only once.
        writerId = 0
        name = ""
        pdf = null
        return open
    }
}
