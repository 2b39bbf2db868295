/*
 * Room read and update queries over the catalog tables: books, sections, categories, and app
 * categories linked through books_categories. Browsing queries return Flows that re-emit when
 * their tables change, while suspend ones serve one-off reads and writes. Most book lists require
 * an exact access_level match with the viewer string, exclude rows with is_book_category set, and
 * sort by pi, short_pi, f_no, title.
 */
package com.prinetro.fununialibrary.data

import androidx.room.Dao
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface LibraryDao {
    @Query("SELECT COUNT(*) FROM books")
    fun getTotalBookCount(): Flow<Int>

    /**
     * One-shot twin of the Flow count above.
     */
    @Query("SELECT COUNT(*) FROM books")
    suspend fun getTotalBookCountSync(): Int

    @Query("SELECT COUNT(*) FROM books WHERE download_status = 1")
    fun getDownloadedBookCount(): Flow<Int>

    @Query("SELECT * FROM books WHERE group_key = :groupKey AND access_level = :viewer ORDER BY pi, short_pi, f_no, title")
    fun getVolumesByGroup(groupKey: String, viewer: String): Flow<List<Book>>

    @Query("SELECT * FROM sections ORDER BY id")
    fun getAllSections(): Flow<List<Section>>

    /**
     * A sectionId of 0 turns off the section filter and returns every category.
     */
    @Query("SELECT * FROM categories WHERE sec_id = :sectionId OR :sectionId = 0 ORDER BY cat_order, name")
    fun getCategoriesBySection(sectionId: Int): Flow<List<Category>>

    @Query("SELECT * FROM books WHERE sec_id = :sId AND access_level = :viewer AND is_book_category = 0 ORDER BY pi, short_pi, f_no, title")
    fun getBooksBySection(sId: Int, viewer: String): Flow<List<Book>>

    @Query("SELECT * FROM categories ORDER BY cat_order, name")
    fun getAllCategories(): Flow<List<Category>>

    @Query("SELECT * FROM books WHERE cat_id = :catId AND access_level = :viewer AND is_book_category = 0 ORDER BY pi, short_pi, f_no, title")
    fun getBooksByCategory(catId: Int, viewer: String): Flow<List<Book>>

    /**
     * An empty ids list matches nothing, and without ORDER BY the rows come back in no guaranteed
     * order.
     */
    @Query("SELECT * FROM books WHERE id IN (:ids)")
    suspend fun getBooksByIds(ids: List<Int>): List<Book>

    @Query("SELECT * FROM books WHERE is_book_category = 0 ORDER BY id")
    suspend fun listLinkBooks(): List<Book>

    /**
     * The literal 'all' turns off the is_nisab filter; sections with more available_books come
     * first.
     */
    @Query("SELECT * FROM sections WHERE is_nisab = :nisabType OR :nisabType = 'all' ORDER BY available_books DESC, id")
    fun getSectionsByNisab(nisabType: String): Flow<List<Section>>

    /**
     * 0 and 'all' act as wildcards for section and nisab independently.
     */
    @Query("SELECT * FROM categories WHERE (sec_id = :sectionId OR :sectionId = 0) AND (is_nisab = :nisabType OR :nisabType = 'all') ORDER BY cat_order, name")
    fun getCategories(sectionId: Int, nisabType: String): Flow<List<Category>>

    @Query("SELECT * FROM books WHERE cat_id = :catId AND (is_nisab = :nisabType OR :nisabType = 'all') AND access_level = :viewer AND is_book_category = 0 ORDER BY pi, short_pi, f_no, title")
    fun getBooksByNisabAndCategory(catId: Int, nisabType: String, viewer: String): Flow<List<Book>>

    /**
     * The 'admin' viewer sees every child, and others see only children with book_category 2 or 3.
     * Unlike its neighbours, this is a plain non-suspend call returning a list.
     */
    @Query("SELECT * FROM books WHERE parent_id = :parentId AND (:viewer = 'admin' OR book_category = 2 OR book_category = 3) ORDER BY title")
    fun getNotebooksByParent(parentId: Int, viewer: String): List<Book>

    /**
     * Selects books linked to one app category through the books_categories join table.
     */
    @Query("""
        SELECT b.* FROM books b
        INNER JOIN books_categories bc ON b.id = bc.book_id
        WHERE bc.category_id = :categoryId AND b.access_level = :viewer
        ORDER BY b.pi, b.short_pi, b.f_no, b.title
    """)
    fun getBooksByAppCategory(categoryId: Int, viewer: String): Flow<List<Book>>

    @Query("SELECT * FROM books WHERE id = :id LIMIT 1")
    suspend fun getBookByIdSync(id: Int): Book?

    @Query("SELECT * FROM books WHERE pi = :printKey AND access_level = :viewer AND is_book_category = 0")
    fun getBooksByPrintKey(printKey: Int, viewer: String): Flow<List<Book>>

    @Query("SELECT * FROM books WHERE parent_id = :parentId AND access_level = :viewer AND is_book_category = 0 ORDER BY pi, short_pi, f_no, title")
    fun getBooksByParentId(parentId: Int, viewer: String): Flow<List<Book>>

    @Query("SELECT * FROM app_categories ORDER BY display_order, name")
    fun getAppBookCategories(): Flow<List<AppBookCategory>>

    @Query("SELECT * FROM books_categories")
    fun getAllAppCategoryMaps(): Flow<List<AppBookCategoryMap>>

    /**
     * Reverse of the join above: the app categories attached to one book.
     */
    @Query("""
        SELECT ac.* FROM app_categories ac
        INNER JOIN books_categories bc ON ac.id = bc.category_id
        WHERE bc.book_id = :bookId
        ORDER BY ac.display_order, ac.name
    """)
    fun getAppCategoriesForBook(bookId: Int): Flow<List<AppBookCategory>>

    /**
     * hierarchicalMetric adds pi scaled by 1e-9 to f_no. Among equal download counts, lower f_no
     * wins and pi only breaks ties: f_no 5 with pi 12 gives 5.000000012. Non-admin viewers see
     * only download_status 1 or 2.
     */
    @Query("""
        SELECT *, CAST(f_no AS REAL) + (CAST(pi AS REAL) * 0.000000001) AS hierarchicalMetric 
        FROM books 
        WHERE (:viewer = 'admin' OR download_status = 1 OR download_status = 2) 
        AND is_book_category = 0 
        ORDER BY download_count DESC, hierarchicalMetric ASC 
        LIMIT :limit
    """)
    fun getPopularBooks(limit: Int, viewer: String): Flow<List<Book>>

    /**
     * Matches the query anywhere in title, book_details or the id as text. Rank 1 is an exact
     * title, 2 a title prefix, 3 a title substring, and 4 a match only in details or id. Within a
     * rank f_no ascends, and f_no 0 sorts as 999999 so it goes last.
     */
    @Query("""
        SELECT * FROM books 
        WHERE (lower(title) LIKE '%' || lower(:query) || '%' 
        OR lower(book_details) LIKE '%' || lower(:query) || '%'
        OR CAST(id AS TEXT) LIKE '%' || :query || '%')
        AND access_level = :viewer
        AND is_book_category = 0
        ORDER BY
            CASE
                WHEN lower(title) = lower(:query) THEN 1
                WHEN lower(title) LIKE lower(:query) || '%' THEN 2
                WHEN lower(title) LIKE '%' || lower(:query) || '%' THEN 3
                ELSE 4
            END ASC,
            (CASE WHEN f_no = 0 THEN 999999 ELSE f_no END) ASC
    """)
    fun searchBooks(query: String, viewer: String): Flow<List<Book>>

    /**
     * lang is compared against lower(language) as given, so it must already be lowercase. Only
     * nisab books or book_category 4 qualify, writer is searched too, and 'admin' skips the access
     * check; ranking is the same as searchBooks.
     */
    @Query("""
        SELECT * FROM books
        WHERE is_book_category = 0
            AND lower(language) = :lang
            AND (is_nisab = 1 OR book_category = 4)
            AND (:viewer = 'admin' OR access_level = :viewer)
            AND (lower(title) LIKE '%' || lower(:query) || '%'
                OR lower(book_details) LIKE '%' || lower(:query) || '%'
                OR lower(writer) LIKE '%' || lower(:query) || '%')
        ORDER BY
            CASE
                WHEN lower(title) = lower(:query) THEN 1
                WHEN lower(title) LIKE lower(:query) || '%' THEN 2
                WHEN lower(title) LIKE '%' || lower(:query) || '%' THEN 3
                ELSE 4
            END ASC,
            (CASE WHEN f_no = 0 THEN 999999 ELSE f_no END) ASC
    """)
    fun searchBooksForRoutine(query: String, lang: String, viewer: String): Flow<List<Book>>

    /**
     * The aliases rename columns to accessLevel and downloadStatus, the names Room matches against
     * BookIdAccess.
     */
    @Query("SELECT id, access_level AS accessLevel, download_status AS downloadStatus FROM books")
    suspend fun listBookIdAccess(): List<BookIdAccess>

    /**
     * download_status 2 sorts first, then download_count descending, then f_no with 0 pushed last,
     * then title.
     */
    @Query(
        "SELECT * FROM books WHERE is_book_category = 0 ORDER BY " +
            "(CASE WHEN download_status = 2 THEN 0 ELSE 1 END) ASC, " +
            "download_count DESC, " +
            "(CASE WHEN f_no = 0 THEN 999999 ELSE f_no END) ASC, " +
            "title ASC LIMIT :limit"
    )
    suspend fun listPopularCandidates(limit: Int): List<com.prinetro.fununialibrary.data.Book>

    @Query("UPDATE books SET download_status = :status WHERE id = :id")
    suspend fun updateDownloadStatus(id: Int, status: Int)

    /**
     * The increment happens inside SQL, so there is no read-modify-write in Kotlin.
     */
    @Query("UPDATE books SET download_count = download_count + 1 WHERE id = :id")
    suspend fun incrementDownloadCount(id: Int)

    /**
     * Only rows with download_status 1 are reset, to status 0 and count 0; rows with status 2 are
     * untouched.
     */
    @Query("UPDATE books SET download_status = 0, download_count = 0 WHERE download_status = 1")
    suspend fun clearDownloadedFlags()
}
