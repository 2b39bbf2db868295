/*
 * Sends a selected region's JPEG, plain text, or both, along with optional model, book, student
 * and explain-mode fields, to the server's translatePage action. It maps the JSON reply into a
 * TranslateResult. Each call opens and disconnects its own connection and blocks on network I/O.
 * Any exception thrown inside the try, including JSON parse errors and timeouts, turns into the
 * same network-failure result with code "network".
 */
package com.prinetro.fununialibrary

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

// PDF পড়ায় নির্বাচিত এলাকার ছবি বা টেক্সট সার্ভারে পাঠিয়ে বাংলা ট্রান্সলেশন আনা।
object PdfServerTranslate {
    private const val ENDPOINT = "https://server.example/student_api/api.php"

    // সার্ভারে না পৌঁছালে বা JSON না এলে reached=false, code="network"।
    // text খালি না হলে টেক্সট পাঠায়; ১০০ বাইটের কম JPEG পাঠানো হয় না।
    fun translate(
        jpeg: ByteArray? = null,
        text: String? = null,
        model: String = "",
        bookId: Int = 0,
        studentId: String = "",
        explainMode: String = ""
    ): TranslateResult {
        val boundary = "----FununiaTranslateBoundary"
        val url = URL(ENDPOINT)
        // Uses a 20 s connect timeout and a 120 s read timeout.
        val conn = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            connectTimeout = 20000
            readTimeout = 120000
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        }
        return try {
            conn.outputStream.use { os ->
                fun str(s: String) = os.write(s.toByteArray(Charsets.UTF_8))
                val crlf = "\r\n"
                str("--$boundary$crlf")
                str("Content-Disposition: form-data; name=\"action\"$crlf$crlf")
                str("translatePage$crlf")
                // Optional fields are left out entirely when blank, or when bookId is 0 or less,
                // so the server never receives empty or zero values for them.
                if (model.isNotBlank()) {
                    str("--$boundary$crlf")
                    str("Content-Disposition: form-data; name=\"model\"$crlf$crlf")
                    str("$model$crlf")
                }
                if (bookId > 0) {
                    str("--$boundary$crlf")
                    str("Content-Disposition: form-data; name=\"book_id\"$crlf$crlf")
                    str("${bookId}$crlf")
                }
                if (studentId.isNotBlank()) {
                    str("--$boundary$crlf")
                    str("Content-Disposition: form-data; name=\"student_id\"$crlf$crlf")
                    str("$studentId$crlf")
                }
                if (explainMode.isNotBlank()) {
                    str("--$boundary$crlf")
                    str("Content-Disposition: form-data; name=\"explain_mode\"$crlf$crlf")
                    str("$explainMode$crlf")
                }
                // Text is trimmed, so whitespace-only text is not sent. Text and image may both be
                // sent in the same request.
                val plain = text?.trim().orEmpty()
                if (plain.isNotEmpty()) {
                    str("--$boundary$crlf")
                    str("Content-Disposition: form-data; name=\"text\"$crlf$crlf")
                    str("$plain$crlf")
                }
                if (jpeg != null && jpeg.size >= 100) {
                    str("--$boundary$crlf")
                    str("Content-Disposition: form-data; name=\"page\"; filename=\"crop.jpg\"$crlf")
                    str("Content-Type: image/jpeg$crlf$crlf")
                    os.write(jpeg)
                    str(crlf)
                }
                str("--$boundary--$crlf")
            }
            // A non-2xx reply is read from errorStream, so a JSON error from the server still
            // parses with reached=true.
            val code = conn.responseCode
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (body.isBlank() || body.first() != '{') {
                // Only eleven arguments are passed, so the remaining TranslateResult parameters
                // take their declared defaults. Returning from inside try still runs the finally
                // disconnect.
                return TranslateResult(false, "", "", "", 0, 0, 0.0, false,
                    "নেটওয়ার্ক সমস্যা। পরে আবার চেষ্টা করুন।", false, "network")
            }
            val root = JSONObject(body)
            // Arguments are positional, and the tenth is reached=true. A missing free_left becomes
            // -1, which keeps an absent value apart from zero remaining.
            TranslateResult(
                root.optBoolean("ok"),
                root.optString("source").trim(),
                root.optString("bangla").trim(),
                root.optString("model"),
                root.optInt("prompt_tokens"),
                root.optInt("output_tokens"),
                root.optDouble("usd_cost", 0.0),
                root.optBoolean("cache_hit"),
                root.optString("message"),
                true,
                root.optString("code"),
                root.optDouble("cost_bdt", 0.0),
                root.optDouble("charge_bdt", 0.0),
                root.optDouble("money_balance", 0.0),
                root.optInt("free_left", -1),
                root.optInt("translate_used"),
                root.optBoolean("free_use"),
                root.optString("support_email")
            )
        } catch (e: Exception) {
            // Catches I/O failures, timeouts and JSONException alike and returns the network
            // result with reached=false.
            TranslateResult(false, "", "", "", 0, 0, 0.0, false,
                "নেটওয়ার্ক সমস্যা। পরে আবার চেষ্টা করুন।", false, "network")
        } finally {
            // Runs after both the normal return and the early returns.
            conn.disconnect()
        }
    }
}
