package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 20-PDF free pass for the PDFTools hub. */
object PdfToolPass {
    private const val PREFS = "app"

    /**
     * Each tool keeps its own counter, so using up one tool's passes leaves the others untouched.
     */
    private fun key(tool: String) = "pdf_tool_pass_$tool"

    /**
     * A tool that was never activated reads as 0.
     */
    fun remaining(context: Context, tool: String): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key(tool), 0)

    /** True if the call was a free pass (no charge). False → caller must bill. */
    fun useIfAny(context: Context, tool: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val n = prefs.getInt(key(tool), 0)
        // A missing key, zero or a negative count all mean no pass is left, and nothing is
        // written.
        if (n <= 0) return false
        // Takes one pass per call, e.g. 20 becomes 19. The write is queued with apply() rather
        // than committed before returning.
        prefs.edit().putInt(key(tool), n - 1).apply()
        return true
    }

    /**
     * Sets the count to 20 and overwrites any passes still left rather than adding to them.
     */
    fun activate(context: Context, tool: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putInt(key(tool), 20).apply()
    }

    fun title(tool: String) = when (tool) {
        "image_to_pdf" -> "ইমেজ থেকে PDF"
        "pdf_to_image" -> "PDF থেকে ইমেজ"
        "delete_pages" -> "পেজ ডিলিট"
        "pdf_to_word" -> "PDF থেকে Word"
        "split_pdf" -> "PDF স্প্লিট"
        "merge_pdf" -> "PDF মার্জ"
        "reorder_pages" -> "পেজ পুনর্বিন্যাস"
        else -> "PDF টুল"
    }
}

/** Asks the user to unlock a PDF tool for a year by paying from the wallet. */
@Composable
fun PdfToolPayDialog(tool: String, onClose: () -> Unit, onPaid: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val email = remember { ProfileManager(context).getProfile().first ?: "" }
    var busy by remember { mutableStateOf(false) }
    // Fractions are dropped and the fee never goes below 100, e.g. 49.9 gives 100 and 250.7 gives
    // 250.
    val fee = toolFee(context).toInt().coerceAtLeast(100)
    // Built once, so the fee and balance shown come from the first composition until a failure
    // replaces the text.
    var message by remember {
        mutableStateOf(
            "প্রথম 20টি ${PdfToolPass.title(tool)} ফ্রি শেষ। ওয়ালেট থেকে $fee টাকা কেটে এক বছর আনলক হবে। ব্যালেন্স ৳${"%.0f".format(walletBalance(context))}।"
        )
    }

    // Closing is blocked while a payment is in flight.
    Dialog(
        onDismissRequest = { if (!busy) onClose() },
        properties = DialogProperties(dismissOnClickOutside = false)
    ) {
        Surface(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp),
            shape = RoundedCornerShape(18.dp),
            color = Color.White
        ) {
            Column(Modifier.padding(20.dp)) {
                Text(PdfToolPass.title(tool), fontWeight = FontWeight.Bold, fontSize = 18.sp)
                Spacer(Modifier.height(10.dp))
                Text(message)
                Spacer(Modifier.height(16.dp))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onClose, enabled = !busy) { Text("বাতিল") }
                    Button(enabled = !busy, onClick = {
                        busy = true
                        scope.launch {
                            // The session check runs before any wallet call. If it fails, its
                            // message is shown and the buttons are enabled again.
                            val gate = withContext(Dispatchers.IO) { AccountSession.check(context) }
                            if (!gate.ok) {
                                message = gate.message
                                busy = false
                                return@launch
                            }
                            val json = withContext(Dispatchers.IO) {
                                walletUnlockTool(email, AccountSession.token(context), tool)
                            }
                            // On success busy stays true, so both buttons remain disabled after
                            // the pass is granted and onPaid runs.
                            if (json.optBoolean("ok")) {
                                PdfToolPass.activate(context, tool)
                                onPaid()
                            } else {
                                // This fallback text is shown when the response carries no
                                // message.
                                message = json.optString("message", "পেমেন্ট ব্যর্থ হয়েছে।")
                                busy = false
                            }
                        }
                    }) { Text("$fee টাকা দিন") }
                }
            }
        }
    }
}
