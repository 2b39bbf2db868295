/*
 * Runs the first-launch setup as one Compose screen whose integer step, from 0 to 5, decides which
 * page shows, what the bottom button does and whether it is enabled. The user picks an app
 * language and a book language from setupLanguages. Step 3 then runs the book-list download
 * through databaseDownloadAction, and step 4 can sign in through gmailSignIn; both sit behind
 * suspend helpers that turn their state-holder results into thrown exceptions. Problems reach the
 * user through the notice dialog. Nothing is stored until finishSetup writes the choices to the
 * app_settings preferences and restarts MainActivity, and needsFirstSetup reads those same
 * preferences to decide whether the wizard must run.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Palette shared by every step: setupGreen marks selection, progress and the main button,
 * setupCream fills the screen and both system bars, and setupInk colours headings.
 */
private val setupGreen = Color(0xFF1B6B43)
private val setupCream = Color(0xFFF4F7F2)
private val setupInk = Color(0xFF1F2A24)
/**
 * Choices offered on both language steps. The code is what gets stored and compared, name is the
 * bold label, and note is the smaller second line; languageName also looks names up here.
 */
private val setupLanguages = listOf(
    SetupLanguage("bn", "বাংলা", "Bangla"),
    SetupLanguage("en", "English", "ইংরেজি"),
    SetupLanguage("ar", "العربية", "আরবি")
)

/**
 * Guided first-run setup: welcome → app language → book language →
 * book list download → login → summary. Selections are saved only when the
 * user confirms the final step.
 */
@Composable
fun SetupWizard() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Current page, from 0 for the welcome page to 5 for the summary. The button and BackHandler
    // move it one step at a time, except the later login choice, which jumps straight to 5. All
    // wizard state here uses remember, so it survives recomposition but starts over if the
    // activity is recreated.
    var step by remember { mutableIntStateOf(0) }
    // Language codes from setupLanguages. An empty value means nothing is chosen yet, which keeps
    // the button disabled on steps 1 and 2.
    var appLang by remember { mutableStateOf("") }
    var dataLang by remember { mutableStateOf("") }
    // True from the download tap until the download coroutine ends. While true, the button, the
    // back handler and a second launch are all blocked.
    var downloading by remember { mutableStateOf(false) }
    var downloadProgress by remember { mutableFloatStateOf(0f) }
    // Only ever set to "now". The later choice records nothing here and moves straight to step 5
    // instead.
    var loginChoice by remember { mutableStateOf("") }
    var loggingIn by remember { mutableStateOf(false) }
    // Message for the generic dialog at the bottom. Null hides the dialog, and closing it sets the
    // value back to null.
    var notice by remember { mutableStateOf<String?>(null) }
    // Shown once a Google login succeeds, before the wizard finishes.
    var loginReady by remember { mutableStateOf(false) }
    // Resolved during composition because stringResource can only be read there; the login
    // coroutine then captures the value.
    val clientId = stringResource(R.string.google_web_client_id)

    val systemUi = rememberSystemUiController()
    // Runs after every successful composition and keeps both system bars cream with dark icons, so
    // they match the wizard background.
    SideEffect {
        systemUi.setStatusBarColor(setupCream, darkIcons = true)
        systemUi.setNavigationBarColor(setupCream, darkIcons = true)
    }

    // Back goes one page back, but not on the welcome page and not while a download or login runs.
    // This way a finishing coroutine never moves the wizard from a page other than the one that
    // started it.
    BackHandler(enabled = step > 0 && !downloading && !loggingIn) { step -= 1 }

    // Reads the language choices at the moment it is called, so the summary's final tap stores
    // whatever is selected then.
    fun finish() = finishSetup(context, appLang, dataLang)

    // The book-list download of step 3: databaseDownloadAction's catalogue download, its progress
    // passed on while it runs; a run that does not reach step 4 fails with its notice.
    suspend fun downloadBooksForSetup(onProgress: (Float) -> Unit) {
        // Private holders for databaseDownloadAction to write into. Only progress, failure and
        // reached are read back afterwards.
        val running = mutableStateOf(true)
        val failure = mutableStateOf("")
        val progress = mutableFloatStateOf(0f)
        // Starts at 3, so the run counts as a success only if the call leaves it at 4. Any other
        // value, including an unchanged 3, throws with failure's text, and that text may be empty.
        val reached = mutableIntStateOf(3)
        coroutineScope {
            // Polls progress every 200 ms and hands it to onProgress, so the caller's
            // downloadProgress follows the holder. The loop never ends on its own: it stops
            // through cancel, or through coroutineScope cancelling it if the call throws.
            val watch = launch { while (true) { onProgress(progress.floatValue); delay(200) } }
            databaseDownloadAction(context, running, failure, progress, reached)
            watch.cancel()
        }
        // One last report after polling stops, so a value written in the final 200 ms still
        // reaches the bar.
        onProgress(progress.floatValue)
        if (reached.intValue != 4) throw IllegalStateException(failure.value)
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(setupCream)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 22.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The six step dots sit above the scrolling page, and the button below them stays fixed.
        SetupProgress(step = step)
        Spacer(Modifier.height(18.dp))
        // weight(1f) gives the page all the height left between the dots and the button. The
        // scroll lets long texts fit on small screens without pushing the button off.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Any step past 4 shows the summary; the button only ever moves the step as far as 5.
            when (step) {
                0 -> WelcomeStep()
                1 -> LanguageStep(
                    icon = Icons.Default.Language,
                    title = "অ্যাপের ভাষা",
                    body = "অ্যাপের ভাষা সিলেক্ট করুন।",
                    selected = appLang,
                    onSelect = { appLang = it }
                )
                2 -> LanguageStep(
                    icon = Icons.Default.MenuBook,
                    title = "বইয়ের ভাষা",
                    body = "আপনি বই, লেখকের নাম ও যাবতীয় তথ্য কোন ভাষায় দেখতে চান? সিলেক্ট করুন।",
                    selected = dataLang,
                    onSelect = { dataLang = it }
                )
                3 -> BookListStep(downloading = downloading, progress = downloadProgress)
                // The later row jumps straight to step 5 unless a login is running. The now row
                // only records the choice, and the bottom button starts the sign-in.
                4 -> LoginStep(
                    nowSelected = loginChoice == "now",
                    onLater = { if (!loggingIn) step = 5 },
                    onNow = { loginChoice = "now" }
                )
                else -> ReadyStep(appLang = appLang, dataLang = dataLang)
            }
        }

        // Bottom action; enabled only once the current step has what it needs.
        val canContinue = when (step) {
            1 -> appLang.isNotEmpty()
            2 -> dataLang.isNotEmpty()
            3 -> !downloading
            // Step 4 continues through the button only with the now choice. Without it the button
            // stays disabled, and the later row is the way forward.
            4 -> loginChoice == "now" && !loggingIn
            else -> true
        }

        Button(
            onClick = {
                when (step) {
                    0 -> step = 1
                    1 -> if (appLang.isNotEmpty()) step = 2
                    2 -> if (dataLang.isNotEmpty()) step = 3
                    3 -> {
                        if (downloading) return@Button
                        // Checked before any state changes, so with no usable network the step
                        // stays idle and only the notice appears.
                        if (!setupHasNetwork(context)) {
                            notice = "আপনার নেটওয়ার্ক সমস্যা। চেক করুন।"
                            return@Button
                        }
                        // Set before the coroutine starts, so the next frame disables the button
                        // and the back handler. Progress resets so that a retry starts the bar
                        // from zero.
                        downloading = true
                        downloadProgress = 0f
                        scope.launch {
                            // Any throwable from the helper, including its IllegalStateException
                            // when reached is not 4, becomes this fixed notice. The exception's
                            // own message is not shown.
                            val result = runCatching { downloadBooksForSetup { downloadProgress = it } }
                                .onFailure { notice = "চেষ্টা করুন আবার। বইগুলো ডাউনলোড করা যাব না।" }
                            // This runs on success and failure alike. After a failed download the
                            // notice is shown and the wizard stays on step 3.
                            downloading = false
                            if (result.isSuccess) step = 4
                        }
                    }
                    4 -> {
                        // Repeats the canContinue check so that a second tap before recomposition
                        // cannot start another sign-in.
                        if (loginChoice == "now" && !loggingIn) {
                            loggingIn = true
                            scope.launch {
                                // A thrown message becomes the notice. A blank notice from
                                // gmailSignIn gives a null message, and then the fixed fallback
                                // text is used instead.
                                runCatching { loginWithGoogleForSetup(context, clientId) }
                                    .onSuccess { loginReady = true }
                                    .onFailure { notice = it.message ?: "সেটআপ চেষ্টা করুন আবার।" }
                                loggingIn = false
                                // Runs on success and failure alike, so a failed login still lands
                                // on the summary with the notice shown over it.
                                step = 5
                            }
                        }
                    }
                    else -> finish()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            enabled = canContinue,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = setupGreen,
                contentColor = Color.White,
                disabledContainerColor = Color(0xFFC9D5CC),
                disabledContentColor = Color.White
            )
        ) {
            AppText(
                text = when (step) {
                    0 -> "সেটআপ শুরু করুন"
                    3 -> if (downloading) "ডাউনলোড হচ্ছে..." else "ডাউনলোড"
                    4 -> if (loggingIn) "লগইন হচ্ছে..." else "এখনই লগইন করুন"
                    5 -> "শেষ করুন"
                    else -> "পরবর্তী"
                },
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    // Success dialog raised by the login coroutine. It appears over the summary page and only
    // closes; it does not change the step.
    if (loginReady) {
        AlertDialog(
            onDismissRequest = { loginReady = false },
            confirmButton = {
                TextButton(onClick = { loginReady = false }) {
                    AppText("ঠিক আছে", color = setupGreen, fontWeight = FontWeight.Bold)
                }
            },
            title = { AppText("লগইন সফল হয়েছে", color = setupInk, fontWeight = FontWeight.Bold) },
            text = {
                AppText(
                    "আপনার Google অ্যাকাউন্ট সংযুক্ত হয়েছে। এখন বইয়ের বুকমার্ক, হাইলাইট ও পুরানো স্ট্যাটাস " +
                        "আপনার অ্যাকাউন্টে সিঙ্ক থাকবে।"
                )
            }
        )
    }

    // Shared dialog for network, download and login problems. A login run sets either this or
    // loginReady, never both.
    notice?.let { message ->
        AlertDialog(
            onDismissRequest = { notice = null },
            confirmButton = {
                TextButton(onClick = { notice = null }) {
                    AppText("ঠিক আছে", color = setupGreen, fontWeight = FontWeight.Bold)
                }
            },
            text = { AppText(message) }
        )
    }
}

@Composable
private fun SetupProgress(step: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Six dots, one for each step from 0 to 5. Dots up to the current one are green, and the
        // current one is stretched; for step 2, dots 0 to 2 are green and dot 2 is 22 dp wide.
        repeat(6) { index ->
            Box(
                modifier = Modifier
                    .padding(horizontal = 4.dp)
                    .size(
                        width = if (index == step) 22.dp else 8.dp,
                        height = 8.dp
                    )
                    .clip(CircleShape)
                    .background(if (index <= step) setupGreen else Color(0xFFD5E0D8))
            )
        }
    }
}

/**
 * Static first page that takes no state; only the bottom button moves on to step 1.
 */
@Composable
private fun WelcomeStep() {
    Spacer(Modifier.height(28.dp))
    Box(
        modifier = Modifier
            .size(108.dp)
            .clip(CircleShape)
            .background(Color(0xFFE7F3E4)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            Icons.Default.MenuBook,
            contentDescription = null,
            modifier = Modifier.size(52.dp),
            tint = setupGreen
        )
    }
    Spacer(Modifier.height(22.dp))
    AppText(
        text = "ফুনুনিয়া লাইব্রেরী",
        color = setupInk,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(Modifier.height(8.dp))
    AppText(
        text = "ব্যক্তিগত সেটআপ",
        color = setupGreen,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold
    )
    Spacer(Modifier.height(22.dp))
    AppText(
        text = "অ্যাপটি পরিচালনা করতে কিছু বিষয় আগে সেটআপ করতে হয়। আপনি মতমত বেছে নিন।",
        modifier = Modifier.padding(horizontal = 8.dp),
        color = Color(0xFF5C6B63),
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp
    )
}

/**
 * Shared by steps 1 and 2. It holds no state and reports taps through onSelect, while the caller
 * owns which code is chosen.
 */
@Composable
private fun LanguageStep(
    icon: ImageVector,
    title: String,
    body: String,
    selected: String,
    onSelect: (String) -> Unit
) {
    Spacer(Modifier.height(12.dp))
    Box(
        modifier = Modifier
            .size(84.dp)
            .clip(CircleShape)
            .background(Color(0xFFE7F3E4)),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = setupGreen)
    }
    Spacer(Modifier.height(18.dp))
    AppText(
        text = title,
        color = setupInk,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(Modifier.height(8.dp))
    AppText(
        text = body,
        color = Color(0xFF5C6B63),
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp
    )
    Spacer(Modifier.height(22.dp))
    // Each row compares its code with selected. The whole row and its radio button both call
    // onSelect, so tapping either picks the same language, and a repeat tap just sets the same
    // code again.
    setupLanguages.forEach { language ->
        val isSelected = selected == language.code
        Row(
            Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .border(
                    width = if (isSelected) 2.dp else 1.dp,
                    color = if (isSelected) setupGreen else Color(0xFFE3EAE4),
                    shape = RoundedCornerShape(16.dp)
                )
                .clickable { onSelect(language.code) }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            RadioButton(
                selected = isSelected,
                onClick = { onSelect(language.code) },
                colors = RadioButtonDefaults.colors(selectedColor = setupGreen)
            )
            Spacer(Modifier.width(6.dp))
            Column(Modifier.weight(1f)) {
                AppText(
                    text = language.name,
                    color = setupInk,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold
                )
                AppText(
                    text = language.note,
                    color = Color(0xFF7A877F),
                    fontSize = 13.sp
                )
            }
        }
    }
    // Hint shown while nothing is picked, matching the disabled button.
    if (selected.isEmpty()) {
        Spacer(Modifier.height(8.dp))
        AppText(
            text = "একটি ভাষা সিলেক্ট না করলে সামনে যাওয়া যাবে না।",
            color = Color(0xFF8A5A00),
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Only displays the download state passed in. The percentage is truncated, so progress 0.456 shows
 * 45%.
 */
@Composable
private fun BookListStep(downloading: Boolean, progress: Float) {
    Spacer(Modifier.height(28.dp))
    Box(
        modifier = Modifier
            .size(108.dp)
            .clip(CircleShape)
            .background(Color(0xFFE7F3E4)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            Icons.Default.MenuBook,
            contentDescription = null,
            modifier = Modifier.size(52.dp),
            tint = setupGreen
        )
    }
    Spacer(Modifier.height(22.dp))
    AppText(
        text = "বই এর তালিকা",
        color = setupInk,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(Modifier.height(10.dp))
    AppText(
        text = "বই এর তালিকা ফোনে শো করুন।",
        modifier = Modifier.padding(horizontal = 8.dp),
        color = Color(0xFF5C6B63),
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp
    )
    Spacer(Modifier.height(8.dp))
    AppText(
        text = "ডাউনলোড শেষ না হলে সামনে যাওয়া যাবে না।",
        color = Color(0xFF8A5A00),
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
    // The bar and percentage appear only while downloading, so after a failure the page shows just
    // its texts again.
    if (downloading) {
        Spacer(Modifier.height(22.dp))
        LinearProgressIndicator(
            progress = { progress },
            modifier = Modifier
                .fillMaxWidth()
                .height(10.dp)
                .clip(RoundedCornerShape(8.dp)),
            color = setupGreen,
            trackColor = Color(0xFFD5E0D8)
        )
        Spacer(Modifier.height(8.dp))
        AppText(
            text = "${(progress * 100).toInt()}%",
            color = setupGreen,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Shows the two login choices and keeps no state; the caller decides what each tap does.
 */
@Composable
private fun LoginStep(
    nowSelected: Boolean,
    onLater: () -> Unit,
    onNow: () -> Unit
) {
    Spacer(Modifier.height(12.dp))
    Box(
        modifier = Modifier
            .size(96.dp)
            .clip(CircleShape)
            .background(Color(0xFFE7F3E4)),
        contentAlignment = Alignment.Center
    ) {
        Icon(Icons.Default.Person, contentDescription = null, modifier = Modifier.size(48.dp), tint = setupGreen)
    }
    Spacer(Modifier.height(16.dp))
    AppText(
        text = "লগইন পেজ",
        color = setupInk,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(Modifier.height(10.dp))
    AppText(
        text = "আপনি লগইন করলে যে কোন বই ডাউনলোড করতে পারবেন। যদি লগইন না করেন, তাহলে ৩টির বেশি বই ডাউনলোড করতে পারবেন না। আগে এই অ্যাপ ব্যবহার করে থাকলে পুরাতন তথ্য আপডেট করতে লগইন করতে হবে।",
        color = Color(0xFF5C6B63),
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp
    )
    Spacer(Modifier.height(18.dp))
    // The later row is never drawn as chosen, because its tap leaves this page at once.
    LoginChoiceRow(
        title = "লগইন পরে",
        note = "লগইন না করে সামনে যান",
        chosen = false,
        onClick = onLater
    )
    LoginChoiceRow(
        title = "এখন লগইন",
        note = "এখনই লগইন করুন।",
        chosen = nowSelected,
        onClick = onNow
    )
}

/**
 * Same layout as the language rows, with the row and its radio button sharing one click handler.
 */
@Composable
private fun LoginChoiceRow(title: String, note: String, chosen: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .border(
                width = if (chosen) 2.dp else 1.dp,
                color = if (chosen) setupGreen else Color(0xFFE3EAE4),
                shape = RoundedCornerShape(16.dp)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(
            selected = chosen,
            onClick = onClick,
            colors = RadioButtonDefaults.colors(selectedColor = setupGreen)
        )
        Spacer(Modifier.width(6.dp))
        Column(Modifier.weight(1f)) {
            AppText(text = title, color = setupInk, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            AppText(text = note, color = Color(0xFF7A877F), fontSize = 13.sp)
        }
    }
}

/**
 * Summary page that shows the two pending language choices through languageName; nothing is saved
 * until the button's finish call.
 */
@Composable
private fun ReadyStep(appLang: String, dataLang: String) {
    Spacer(Modifier.height(36.dp))
    Box(
        modifier = Modifier
            .size(96.dp)
            .clip(CircleShape)
            .background(Color(0xFFE7F3E4)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            Icons.Default.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(56.dp),
            tint = setupGreen
        )
    }
    Spacer(Modifier.height(18.dp))
    AppText(
        text = "প্রস্তুত",
        color = setupInk,
        fontSize = 30.sp,
        fontWeight = FontWeight.Bold
    )
    Spacer(Modifier.height(8.dp))
    AppText(
        text = "সেটআপ শেষ। শেষ করুন চাপলে লাইব্রেরি খুলবে।",
        color = Color(0xFF5C6B63),
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
    Spacer(Modifier.height(22.dp))
    SummaryRow("অ্যাপের ভাষা", languageName(appLang))
    SummaryRow("বইয়ের ভাষা", languageName(dataLang))
}

/**
 * Puts the label on the left and the value on the right; Top alignment keeps both first lines
 * level if the value wraps.
 */
@Composable
private fun SummaryRow(label: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        AppText(label, color = Color(0xFF5C6B63), fontSize = 15.sp)
        AppText(value, color = setupInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Maps a code to its display name and falls back to the code itself when it is not in
 * setupLanguages. For example, "en" gives "English", while "fr" prints as fr.
 */
private fun languageName(code: String): String =
    setupLanguages.firstOrNull { it.code == code }?.name ?: code

/**
 * Writes both language codes and setup_done to the same app_settings file that needsFirstSetup
 * reads. commit writes synchronously before returning, so the values are stored before the app
 * restarts; the function then applies the app language and relaunches MainActivity.
 */
private fun finishSetup(context: Context, appLang: String, dataLang: String) {
    context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        .edit()
        .putString("apps_lang", appLang)
        .putString("db_lang", dataLang)
        .putBoolean("setup_done", true)
        .commit()
    updateAppLocale(context, appLang)

    // NEW_TASK together with CLEAR_TASK replaces the whole current task, so going back from
    // MainActivity cannot return to the wizard.
    val intent = Intent(context, MainActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
}

/** Google login of step 4 through gmailSignIn; fails with its notice when no account was signed in. */
private suspend fun loginWithGoogleForSetup(context: Context, clientId: String) {
    // Fresh holders receive gmailSignIn's results. Success is judged only by ready becoming true,
    // and the other two holders passed in are never read back.
    val notice = mutableStateOf("")
    val ready = mutableStateOf(false)
    gmailSignIn(context, clientId, mutableStateOf(true), ready, mutableIntStateOf(4), notice)
    // A blank notice becomes a null message, which the caller replaces with its fixed fallback
    // text.
    if (!ready.value) throw IllegalStateException(notice.value.ifBlank { null })
}

/**
 * True only when there is an active network whose capabilities include INTERNET. That capability
 * does not prove the connection works, so the download can still fail and show its own notice.
 */
internal fun setupHasNetwork(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = manager.activeNetwork ?: return false
    val capabilities = manager.getNetworkCapabilities(network) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * Decides whether the wizard must run: false once setup_done is stored, otherwise true only when
 * no non-blank apps_lang is saved. So a device with apps_lang "en" but no setup_done skips the
 * wizard, while one with neither runs it.
 */
fun needsFirstSetup(context: Context): Boolean {
    val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    if (prefs.getBoolean("setup_done", false)) return false
    val saved = prefs.getString("apps_lang", null)
    return saved.isNullOrBlank()
}
