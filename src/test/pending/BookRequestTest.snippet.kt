    /** J53: a book request filled in on the page reaches the stand-in and is listed with its status. */
    @Test
    fun bookRequestIsSent() {
        val email = "reader@library.example"
        compose.setContent { PdfRequestScreen(email = email, onBack = {}) }
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("রিয়াদুস সালিহীন")
        fields[1].performTextInput("ইমাম নববী")
        fields[3].performTextInput("হাদিস")
        fields[4].performTextInput("books.example/riyad.pdf")
        compose.onNode(androidx.compose.ui.test.isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("আবেদন করুন").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("আবেদন পাঠান").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) { Backend.store.table("bookRequests").length() > 0 }
        val row = Backend.store.table("bookRequests").getJSONObject(0)
        assertEquals(email, row.getString("email"))
        assertEquals("https://books.example/riyad.pdf", row.getString("pdfLink"))
        assertEquals("pending", row.getString("status"))
    }
