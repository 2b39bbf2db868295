/*
 * Renders the body of a payment dialog that works in one of two modes: a fixed one-time unlock, or
 * a wallet top-up where the user types an amount. Every piece of mutable state arrives from the
 * caller as a MutableState, so this class only reads and writes it. Typing edits countText, but
 * the amount checks use the typedCount constructor value. The pay button checks the amount and
 * sets busy, then hands the work to launchDownloadPay on the caller's coroutine scope.
 */
package com.prinetro.fununialibrary

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinetro.fununialibrary.data.Book
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.text.take

/**
 * Implements a composable function type, so an instance can be passed wherever composable content
 * is expected. Because typedCount is a fixed value, the amount hint and the checks only follow the
 * user's typing when the caller builds a new instance.
 */
internal class DownloadPayDialogContent(
    private val unlockOwn: Boolean,
    private val context: Context,
    private val typedCount: Int,
    private val scope: CoroutineScope,
    private val email: String,
    private val onAllow: (Book) -> Unit,
    private val book: Book,
    private val onClose: () -> Unit,
    private val message: MutableState<String>,
    private val countText: MutableState<String>,
    private val payNotice: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val profile: Triple<String, String, String>,
    private val pageUrl: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(horizontal = 20.dp, vertical = 22.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppText(if (unlockOwn) "নিজের লাইব্রেরি আনলক" else "টাকা লোড (ওয়ালেট)", color = Color(0xFF1B3A2F), fontSize = 20.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
            Spacer(Modifier.height(10.dp))
            AppText(message.value, color = Color(0xFF3E4A45), fontSize = 15.sp, lineHeight = 22.sp)
            // The balance is re-read from walletBalance on each recomposition and shown with two
            // decimals.
            AppText("বর্তমান ওয়ালেট: ৳${"%.2f".format(walletBalance(context))}", modifier = Modifier.padding(top = 8.dp), color = Color(0xFF1B6B43), fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
            if (!unlockOwn) {
                Spacer(Modifier.height(8.dp))
                AppText("কত টাকা লোড করবেন লিখুন। কমপক্ষে ১০ টাকা। লোড হলে সাবস্ক্রিপশন ওয়ালেটে জমা হবে।", lineHeight = 22.sp, fontSize = 15.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                Spacer(Modifier.height(14.dp))
                OutlinedTextField(countText.value, {
                    // Keeps only digits and at most four of them, so "12a345" becomes "1234". The
                    // largest value that can be typed is 9999, which is why the over-5000 branch
                    // can be reached.
                    countText.value = it.filter(Char::isDigit).take(4)
                    // Clears any earlier validation notice as soon as the amount is edited.
                    payNotice.value = null
                }, modifier = Modifier.fillMaxWidth(), label = { AppText("টাকার পরিমাণ") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                // Chooses one of three hints: 10 to 5000 inclusive shows the amount due, above
                // 5000 shows the cap, and anything below 10 shows the minimum.
                AppText(
                    if (typedCount in 10..5000) "পরিশোধ করতে হবে $typedCount টাকা" else if (typedCount > 5000) "একবারে সর্বোচ্চ ৫০০০ টাকা" else "ন্যূনতম ১০ টাকা",
                    modifier = Modifier.padding(top = 8.dp),
                    color = if (typedCount in 10..5000) Color(0xFF1B6B43) else Color(0xFF8A5A00),
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
                )
            } else {
                Spacer(Modifier.height(12.dp))
                AppText("পরিশোধ করতে হবে 50 টাকা (একবার)।", color = Color(0xFF1B6B43), fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
            }
            // The notice box appears only while payNotice is non-null.
            payNotice.value?.let { notice -> Surface(Modifier.fillMaxWidth().padding(top = 10.dp), shape = RoundedCornerShape(10.dp), color = Color(0xFFFFF6E8), border = BorderStroke(1.dp, Color(0xFFE4C27A))) { AppText(notice) } }
            Spacer(Modifier.height(16.dp))
            Button({
                // Guards against a second tap that lands before recomposition disables the button.
                if (busy.value) return@Button
                // The amount is checked only in top-up mode. Unlock mode skips the check, but
                // typedCount is still forwarded.
                if (!unlockOwn) {
                    if (typedCount < 10) { payNotice.value = "ন্যূনতম পেমেন্ট ১০ টাকা। কমপক্ষে ১০ লিখে তারপর পেমেন্ট করুন।"; return@Button }
                    if (typedCount > 5000) { payNotice.value = "একবারে সর্বোচ্চ ৫০০০ টাকা পরিশোধ করা যাবে।"; return@Button }
                }
                // Busy is set before the coroutine starts. Nothing in this class clears it, so
                // both buttons stay disabled until launchDownloadPay or the caller resets it.
                busy.value = true
                scope.launch {
                    launchDownloadPay(unlockOwn, context, onAllow, book, busy, message, email, profile, typedCount, pageUrl)
                }
            }, modifier = Modifier.fillMaxWidth().height(48.dp), enabled = !busy.value, shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1B6B43))) { AppText(if (busy.value) "অপেক্ষা করুন..." else if (unlockOwn) "আনলক করুন" else "পেমেন্ট করুন") }
            // Cancel is disabled while a payment is running, so the dialog cannot be closed in the
            // middle of a request.
            TextButton(onClose, modifier = Modifier.fillMaxWidth(), enabled = !busy.value) { AppText("বাতিল") }
        }
    }
}
