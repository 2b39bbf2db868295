package com.prinetro.fununialibrary

import com.prinetro.fununialibrary.data.Book

/**
 * A tree node's book link as a shelf book: the link's titles (the stored book's when the link has
 * none), cover, writer names and access from the stored book when it is on the phone.
 */
fun treeLinkBook(link: ShariahBookLink, book: Book?): PhoneCategoryBook = PhoneCategoryBook(
    bookId = link.bookId,
    titleBn = link.titleBn.ifBlank { book?.bookTitle_bn.orEmpty() },
    titleAr = link.titleAr.ifBlank { book?.bookTitle_ar.orEmpty() },
    titleEn = link.titleEn.ifBlank { book?.bookTitle_en.orEmpty() },
    image = book?.book_image_link.orEmpty(),
    writerBn = book?.writerName_bn.orEmpty(),
    writerAr = book?.writerName_ar.orEmpty(),
    writerEn = book?.writerName_en.orEmpty(),
    pdfAccess = book?.pdfAccess.orEmpty(),
)
