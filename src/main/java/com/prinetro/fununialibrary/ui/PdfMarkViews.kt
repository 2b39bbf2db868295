package com.prinetro.fununialibrary.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.prinetro.fununialibrary.AppText
import kotlin.math.roundToInt

/** The family of a text mark's font setting; null leaves the app's font for the script. */
internal fun pdfTextFamily(font: String): FontFamily? = when (font) {
    "serif" -> FontFamily.Serif
    "sans" -> FontFamily.SansSerif
    "mono" -> FontFamily.Monospace
    "cursive" -> FontFamily.Cursive
    else -> null
}

/**
 * A text mark at (x, y) page pixels. Its size and box width are fractions of the page width
 * (box width 0 = as wide as the text); [onBounds] gets where it lies, in page pixels.
 */
@Composable
internal fun PdfPageText(
    text: String, x: Float, y: Float, pageW: Float, font: String, size: Float, color: Int,
    opacity: Float, boxWidth: Float, onBounds: (Rect) -> Unit,
) {
    val density = LocalDensity.current
    val width = if (boxWidth > 0f) Modifier.width(with(density) { (boxWidth * pageW).toDp() }) else Modifier
    AppText(
        text,
        Modifier.offset { IntOffset(x.roundToInt(), y.roundToInt()) }.then(width)
            .onGloballyPositioned { onBounds(Rect(x, y, x + it.size.width, y + it.size.height)) },
        color = Color(color).copy(alpha = opacity.coerceIn(0.05f, 1f)),
        fontSize = with(density) { (size * pageW).toSp() },
        fontFamily = pdfTextFamily(font),
    )
}

/**
 * Writes a text mark in place: the field at (x, y) in the mark's style, with delete, cancel and
 * save. Save with blank text cancels; otherwise it passes the trimmed text and the box width.
 */
@Composable
internal fun InlinePdfTextEditor(
    x: Float, y: Float, pageW: Float, text: String, font: String, size: Float, color: Int,
    opacity: Float, boxWidth: Float, onDelete: () -> Unit, onCancel: () -> Unit,
    onSave: (String, Float) -> Unit,
) {
    val density = LocalDensity.current
    val value = remember { mutableStateOf(text) }
    val focus = remember { FocusRequester() }
    val width = if (boxWidth > 0f) Modifier.width(with(density) { (boxWidth * pageW).toDp() }) else Modifier.widthIn(min = 80.dp)
    Column(
        Modifier.offset { IntOffset(x.roundToInt(), y.roundToInt()) }
            .background(Color.White.copy(alpha = 0.85f))
            .border(1.dp, Color(0xFF1565C0)),
    ) {
        BasicTextField(
            value.value,
            { value.value = it },
            width.padding(2.dp).focusRequester(focus).semantics { contentDescription = "লেখা লিখুন" },
            textStyle = TextStyle(
                color = Color(color).copy(alpha = opacity.coerceIn(0.05f, 1f)),
                fontSize = with(density) { (size * pageW).toSp() },
                fontFamily = pdfTextFamily(font),
            ),
        )
        Row {
            IconButton(onDelete, Modifier.size(32.dp)) { Icon(Icons.Default.Delete, "মুছুন", tint = Color(0xFFC62828)) }
            IconButton(onCancel, Modifier.size(32.dp)) { Icon(Icons.Default.Close, "বাতিল") }
            IconButton(
                { if (value.value.isBlank()) onCancel() else onSave(value.value.trim(), boxWidth) },
                Modifier.size(32.dp),
            ) { Icon(Icons.Default.Check, "ঠিক আছে", tint = Color(0xFF2E7D32)) }
        }
    }
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
}

/** A comment's 26 dp note centred on (x, y) page pixels, in the comment's colour. */
@Composable
internal fun CommentNoteChip(x: Float, y: Float, boxColor: Int) {
    val half = with(LocalDensity.current) { 13.dp.toPx() }
    Box(
        Modifier.offset { IntOffset((x - half).roundToInt(), (y - half).roundToInt()) }
            .size(26.dp)
            .shadow(2.dp, RoundedCornerShape(6.dp))
            .background(Color(boxColor), RoundedCornerShape(6.dp))
            .semantics { contentDescription = "মন্তব্যের চিহ্ন" },
        contentAlignment = Alignment.Center,
    ) {
        Icon(Icons.Filled.ChatBubble, null, Modifier.size(16.dp), tint = Color.White)
    }
}

/**
 * The comment dialog. Review mode shows the comment read-only with edit and OK; editing shows
 * delete (when [canDelete]), cancel and OK.
 */
@Composable
internal fun CommentEditorDialog(
    initialText: String,
    canDelete: Boolean,
    reviewOnly: Boolean,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onSave: (String) -> Unit,
) {
    val value = remember { mutableStateOf(initialText) }
    val editing = remember { mutableStateOf(!reviewOnly) }
    val focusRequester = remember { FocusRequester() }
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(12.dp), color = Color.White) {
            CommentEditorDialogContent(
                value, focusRequester, editing, reviewOnly && !editing.value, onSave,
                canDelete, onDelete, Color(0xFF1565C0), onDismiss,
            )
        }
    }
}

/** The comment's text field, read-only until [editing]; it takes the focus when editing starts. */
@Composable
internal fun CommentEditorDialogInput(
    focusRequester: FocusRequester,
    rtl: Boolean,
    editing: MutableState<Boolean>,
    value: MutableState<String>,
) {
    OutlinedTextField(
        value.value,
        { value.value = it },
        Modifier.fillMaxWidth().padding(12.dp).heightIn(min = 96.dp).focusRequester(focusRequester)
            .semantics { contentDescription = if (rtl) "মন্তব্য (ডান থেকে)" else "মন্তব্য লিখুন" },
        readOnly = !editing.value,
    )
    LaunchedEffect(editing.value) { if (editing.value) runCatching { focusRequester.requestFocus() } }
}

/** One button of the comment dialog's bottom row. */
@Composable
internal fun NoteDialogAction(text: String, color: Color, onClick: () -> Unit, modifier: Modifier) {
    TextButton(onClick, modifier.fillMaxHeight()) { Text(text, color = color) }
}

/** Whether a comment reads right to left: its first strongly directional letter decides. */
internal fun commentWritesRtl(text: String): Boolean {
    for (ch in text) {
        when (Character.getDirectionality(ch)) {
            Character.DIRECTIONALITY_RIGHT_TO_LEFT, Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC -> return true
            Character.DIRECTIONALITY_LEFT_TO_RIGHT -> return false
        }
    }
    return false
}

/** The menu beside a copy selection: translate it, or close it. */
@Composable
internal fun CopySelectMenu(onTranslate: () -> Unit, onClose: () -> Unit) {
    Surface(shape = RoundedCornerShape(10.dp), color = Color.White, shadowElevation = 4.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onTranslate) {
                Icon(Icons.Default.Translate, null, Modifier.size(18.dp))
                Text("অনুবাদ")
            }
            IconButton(onClose) { Icon(Icons.Default.Close, "বন্ধ") }
        }
    }
}
