/*
 * Declares Room queries over the books, writers and user_access tables for author lists, book
 * lists, per-writer counts and download totals. Most queries repeat one visibility rule: the book
 * is published, not hidden from the public library, and its pdfAccess is 'free', NULL or empty, or
 * the viewer is non-empty and user_access has a row linking that viewer's userRowId to the book's
 * serverId. With viewer '' the EXISTS branch never applies, so only free books match. Flow results
 * are re-emitted by Room when the tables change. Plain List results are returned synchronously.
 */
package com.prinetro.fununialibrary

import androidx.room.Dao
import androidx.room.Query
import com.prinetro.fununialibrary.data.Book
import com.prinetro.fununialibrary.ui.Author
import kotlinx.coroutines.flow.Flow

@Dao
interface AuthorDao {
    // All authors for a language that have at least one visible book,
    // ordered by name then id.
    @Query("""
        SELECT w.* FROM writers w
        WHERE w.writerLanguage = :lang
          AND EXISTS (
              SELECT 1 FROM books b
              WHERE b.writerId = w.id AND b.isPublished = 1 AND b.hideFromPublicLibrary = 0
                AND (b.pdfAccess = 'free' OR b.pdfAccess IS NULL OR b.pdfAccess = ''
                     OR (:viewer != '' AND EXISTS (
                            SELECT 1 FROM user_access ua
                            WHERE ua.userRowId = :viewer AND ua.bookId = b.serverId
                        )))
          )
        ORDER BY w.writerName COLLATE NOCASE ASC, w.id ASC
    """)
    /**
     * A writer with only hidden, unpublished or unauthorised books is left out. A writer with ten
     * visible books still appears once, because EXISTS only tests for one matching book.
     */
    fun getAuthorsByLang(lang: String, viewer: String): Flow<List<Author>>

    /**
     * Returns the visible child rows of a parent book in serverId order, with the same viewer rule
     * as the author list.
     */
    @Query("SELECT * FROM books WHERE bookParentId = :parentId AND isPublished = 1 AND hideFromPublicLibrary = 0 AND (pdfAccess = 'free' OR pdfAccess IS NULL OR pdfAccess = '' OR (:viewer != '' AND EXISTS (SELECT 1 FROM user_access ua WHERE ua.userRowId = :viewer AND ua.bookId = books.serverId))) ORDER BY serverId ASC")
    fun getBooksBybookParentId(parentId: Int, viewer: String): Flow<List<Book>>

    // All volumes sharing a group key, in volume order.
    @Query("SELECT * FROM books WHERE bookGroupKey = :groupKey AND bookGroupKey != '' AND isPublished = 1 AND hideFromPublicLibrary = 0 ORDER BY `order` ASC")
    fun getVolumesByGroupKey(groupKey: String): Flow<List<Book>>

    /**
     * Returns the same set of books that bookIdsByWriter returns ids for, here ordered by title.
     */
    @Query("SELECT * FROM books WHERE writerId = :writerId AND isPublished = 1 AND hideFromPublicLibrary = 0 AND (pdfAccess = 'free' OR pdfAccess IS NULL OR pdfAccess = '' OR (:viewer != '' AND EXISTS (SELECT 1 FROM user_access ua WHERE ua.userRowId = :viewer AND ua.bookId = books.serverId))) ORDER BY title ASC")
    fun getBooksByWriterId(writerId: Int, viewer: String): Flow<List<Book>>

    /**
     * With no ORDER BY, the order of the ids is not fixed.
     */
    @Query("SELECT serverId FROM books WHERE writerId = :writerId AND isPublished = 1 AND hideFromPublicLibrary = 0 AND (pdfAccess = 'free' OR pdfAccess IS NULL OR pdfAccess = '' OR (:viewer != '' AND EXISTS (SELECT 1 FROM user_access ua WHERE ua.userRowId = :viewer AND ua.bookId = books.serverId)))")
    fun bookIdsByWriter(writerId: Int, viewer: String): Flow<List<Int>>

    /**
     * The pdfAccess IS NOT NULL test drops rows whose access is NULL, so only free, empty or
     * viewer-granted children are returned.
     */
    @Query("SELECT * FROM books WHERE bookParentId = :parentId AND pdfAccess IS NOT NULL AND isPublished = 1 AND hideFromPublicLibrary = 0 AND (pdfAccess = 'free' OR pdfAccess IS NULL OR pdfAccess = '' OR (:viewer != '' AND EXISTS (SELECT 1 FROM user_access ua WHERE ua.userRowId = :viewer AND ua.bookId = books.serverId))) ORDER BY title ASC")
    fun getNotebooksByParent(parentId: Int, viewer: String): List<Book>

    /**
     * Keeps only children whose bookNote is neither NULL nor empty, ordered by title.
     */
    @Query("SELECT * FROM books WHERE bookParentId = :parentId AND bookNote IS NOT NULL AND bookNote != '' AND isPublished = 1 AND hideFromPublicLibrary = 0 AND (pdfAccess = 'free' OR pdfAccess IS NULL OR pdfAccess = '' OR (:viewer != '' AND EXISTS (SELECT 1 FROM user_access ua WHERE ua.userRowId = :viewer AND ua.bookId = books.serverId))) ORDER BY title ASC")
    fun getBooksWithNotes(parentId: Int, viewer: String): List<Book>

    /**
     * Matches on serverId; when no book has that id, no row changes.
     */
    @Query("UPDATE books SET downloadStatus = :status WHERE serverId = :id")
    suspend fun updateDownloadStatus(id: Int, status: Int)

    // Published books that have a publisher, for matching publisher names in code.
    @Query("SELECT b.serverId AS bookServerId, b.publisher AS publisher, b.bookParentId AS parentId, b.pdfAccess AS pdfAccess FROM books b WHERE b.publisher IS NOT NULL AND b.isPublished = 1 AND b.hideFromPublicLibrary = 0")
    fun publisherBookHits(): List<PublisherBookHit>

    // Books whose publisher contains any of the three name forms.
    @Query("SELECT * FROM books WHERE publisher LIKE '%' || :bn || '%' OR publisher LIKE '%' || :ar || '%' OR publisher LIKE '%' || :en || '%' ORDER BY title ASC")
    fun booksForPublisher(bn: String, ar: String, en: String): List<Book>

    // Per-writer count of visible chapter books and their total read count.
    @Query("""
        SELECT
            COALESCE(ua.name, ua.phone) AS name,
            COUNT(DISTINCT CASE
                WHEN chapter.bookParentId = b.serverId
                     AND b.isPublished = 1 AND b.hideFromPublicLibrary = 0
                     AND (b.pdfAccess = 'free' OR b.pdfAccess IS NULL OR b.pdfAccess = ''
                          OR (LOWER(b.uploaderNameEng) = LOWER(ua.username) AND b.writerId !=0)
                          OR (:viewer != '' AND EXISTS (
                              SELECT 1 FROM user_access ua2
                              WHERE ua2.userRowId = :viewer AND ua2.bookId = b.serverId
                          )))
                THEN chapter.serverId
                ELSE NULL
            END) AS ownBooks,
            COALESCE((
                SELECT SUM(COALESCE(pb.totalReadCount, 0)) FROM books pb
                WHERE pb.writerId = ua.userRowId
                     AND pb.isPublished = 1 AND pb.hideFromPublicLibrary = 0
                     AND (pb.pdfAccess = 'free' OR pb.pdfAccess IS NULL OR pb.pdfAccess = ''
                          OR (LOWER(pb.uploaderNameEng) = LOWER(ua.username) AND pb.writerId !=0)
                          OR (:viewer != '' AND EXISTS (
                              SELECT 1 FROM user_access ua2
                              WHERE ua2.userRowId = :viewer AND ua2.bookId = pb.serverId
                          )))
                     AND EXISTS (
                          SELECT 1 FROM books ch
                          WHERE ch.bookParentId = pb.serverId AND ch.isPublished = 1 AND ch.hideFromPublicLibrary = 0 AND ch.pdfAccess IS NOT NULL AND ch.pdfAccess != ''
                     )
            ), 0) AS totalDownloads
        FROM user_access ua
        LEFT JOIN books b ON b.writerId = ua.userRowId AND b.isPublished = 1
        LEFT JOIN books chapter ON chapter.bookParentId = b.serverId AND chapter.isPublished = 1 AND chapter.hideFromPublicLibrary = 0 AND chapter.pdfAccess IS NOT NULL AND chapter.pdfAccess != ''
        WHERE (b.serverId IS NULL OR b.hideFromPublicLibrary = 0)
        GROUP BY ua.userRowId
        ORDER BY name COLLATE NOCASE ASC, ua.userRowId ASC
    """)
    /**
     * For each user_access userRowId, the name is the name, or the phone when the name is NULL.
     * ownBooks counts distinct visible chapters under that user's published, non-hidden books.
     * Here a parent is also visible when uploaderNameEng equals the username, ignoring case, and
     * writerId is non-zero. totalDownloads sums totalReadCount over visible parents that have at
     * least one visible chapter with a non-empty pdfAccess. For example, parent A with read count
     * 10 and two chapters, plus parent B with read count 5 and no chapters, gives ownBooks 2 and
     * totalDownloads 10. Users without books stay in the result, with 0 for both.
     */
    fun getWriterDownloadTotals(viewer: String): Flow<List<WriterDownload>>

    // লেখকদের প্রকাশিত বইগুলোর serverId/নাম।
    @Query("SELECT b.serverId, b.title FROM books b INNER JOIN user_access ua ON ua.userRowId = b.writerId WHERE b.isPublished = 1 AND b.hideFromPublicLibrary = 0 AND b.writerId >= 1000 AND ua.isBlocked = 0 AND (b.pdfAccess = 'free' OR b.pdfAccess IS NULL OR b.pdfAccess = '' OR (:viewer != '' AND EXISTS (SELECT 1 FROM user_access ua2 WHERE ua2.userRowId = :viewer AND ua2.bookId = b.serverId)))")
    fun writerBooks(viewer: String): Flow<List<WriterBookRef>>

    // লেখকের নাম ও ভাষা মিলিয়ে বই তালিকা।
    @Query("SELECT b.* FROM books b INNER JOIN writers w ON w.id = b.writerId WHERE b.isPublished = 1 AND b.hideFromPublicLibrary = 0 AND w.writerName = :authorName AND w.writerLanguage = :lang AND (b.pdfAccess = 'free' OR b.pdfAccess IS NULL OR b.pdfAccess = '' OR (:viewer != '' AND EXISTS (SELECT 1 FROM user_access ua WHERE ua.userRowId = :viewer AND ua.bookId = b.serverId))) ORDER BY b.title ASC")
    fun getBooksByAuthor(authorName: String, lang: String, viewer: String): Flow<List<Book>>

    // লেখকের ছবির URL।
    @Query("SELECT profileImageUrl FROM writers WHERE id = :id AND profileImageUrl IS NOT NULL AND profileImageUrl != '' LIMIT 1")
    suspend fun writerImage(id: Int): String?

    @Query("SELECT * FROM writers WHERE id = :id LIMIT 1")
    suspend fun writerAbout(id: Int): WriterAboutRow?

    // লেখক-প্রতি বই গোনার জন্য সারি।
    // viewer = প্রো দেখলে তার ID, না দেখলে '' (শুধু ফ্রি বই)।
    @Query("""SELECT b.writerId AS writerId, b.serverId AS bookId, b.bookGroupKey AS bookGroupKey, b.pdfAccess AS pdfAccess FROM books b
        WHERE b.isPublished = 1 AND b.hideFromPublicLibrary = 0 AND b.writerId > 0
          AND (b.pdfAccess = 'free' OR b.pdfAccess IS NULL OR b.pdfAccess = ''
               OR (:viewer != '' AND EXISTS (SELECT 1 FROM user_access ua WHERE ua.userRowId = :viewer AND ua.bookId = b.serverId)))
        ORDER BY b.title ASC""")
    /**
     * Keeps only rows with writerId above 0 and carries bookGroupKey, which
     * countAuthorBooksByWriter needs to count a book's volumes once.
     */
    fun writerBookCountRows(viewer: String): Flow<List<WriterBookCountRow>>
}
