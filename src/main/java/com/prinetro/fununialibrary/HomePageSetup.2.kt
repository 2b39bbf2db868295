package com.prinetro.fununialibrary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DragIndicator
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
private fun homePointLabel(point: HomePoint): String {
    // Ids without a mapped string resource fall back to the point's own title.
    val res = when (point.id) {
        "authors" -> R.string.settings_home_authors
        "most_read" -> R.string.settings_home_most_read
        "continue" -> R.string.settings_card_your_book
        "top_readers" -> R.string.author_top_readers
        "popular" -> R.string.settings_home_popular
        "app_categories" -> R.string.settings_home_app_categories
        "education" -> R.string.settings_home_education
        "routine" -> R.string.menu_reading_routine
        else -> null
    } ?: return point.title
    // stringResource must be called during composition, so only the resource id is chosen above.
    return stringResource(res)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PageSetupScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    var categories by remember { mutableStateOf(emptyList<PhoneCategory>()) }
    var navTrees by remember { mutableStateOf(emptyList<LibraryTreeInfo>()) }
    // The first list is built without categories so the screen has rows before loading finishes.
    // It is replaced once the load completes.
    var items by remember { mutableStateOf(HomePageSetup.points(context, emptyList<PhoneCategory>())) }
    // The stored source choice is read once, when this state is first created.
    var adminSource by remember { mutableStateOf(HomePageSetup.useAdmin(context)) }
    // Live state for the gesture: without it the drag closures would capture a stale `items`.
    val live = rememberUpdatedState(items)
    // Dragging the grip by this much (64 dp, in pixels) moves the row one slot. The value is
    // rounded, so more than half of it already counts.
    val swapAt = with(LocalDensity.current) { 64.dp.toPx() }
    var dragY by remember { mutableFloatStateOf(0f) }
    var draggingId by remember { mutableStateOf<String?>(null) }
    // Categories and nav trees are loaded off the main thread.
    LaunchedEffect(Unit) {
        // Both loads share one IO hop. The results are assigned after withContext returns, back on
        // the effect's own context.
        val loaded = withContext(Dispatchers.IO) {
            loadCategories(context) to buildNavTrees(context)
        }
        categories = loaded.first
        navTrees = loaded.second
        // Skip the reload while a row is being dragged, so the loaded list does not overwrite the
        // order mid-gesture.
        if (draggingId == null) items = HomePageSetup.points(context, categories, navTrees)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    Box(
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Surface(
                            onClick = onBack,
                            modifier = Modifier.size(36.dp),
                            shape = RoundedCornerShape(10.dp),
                            color = Color(0xFF1E88E5)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Icon(
                                    Icons.AutoMirrored.Filled.ArrowBack,
                                    contentDescription = stringResource(R.string.back),
                                    tint = androidx.compose.ui.graphics.Color.White
                                )
                            }
                        }
                    }
                },
                actions = {},
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF1B6B43)
                )
            )
        },
        containerColor = Color(0xFFF4F7F5)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            AppText(
                stringResource(R.string.settings_page_heading),
                color = Color(0xFF1A1A1A),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            AppText(
                stringResource(R.string.settings_page_admin_hint),
                color = Color(0xFF5D6B63),
                fontSize = 14.sp,
                lineHeight = 20.sp,
                modifier = Modifier.padding(top = 6.dp, bottom = 14.dp)
            )
            // The choice is stored before the list is rebuilt, so points() reads the newly
            // selected source.
            SetupSourcePicker(adminSource) { admin ->
                HomePageSetup.setSource(context, admin)
                adminSource = admin
                // Switching source drops any unsaved toggles or reordering made in the user's
                // list.
                items = HomePageSetup.points(context, categories, navTrees)
            }
            AppText(
                stringResource(R.string.settings_page_option_count, items.size),
                color = Color(0xFF1B6B43),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(bottom = 8.dp)
            )
            Spacer(Modifier.height(8.dp))
            // The list order is the display order, and it is also the order that gets saved.
            for (point in items) {
                // The key ties each row's composition, including its pointerInput, to the point's
                // id. This lets an ongoing drag follow its row when the list is reordered.
                key(point.id) {
                    val isDragging = draggingId == point.id
                    // The dragged row is highlighted with a tinted fill, a raised shadow and a
                    // green border.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 8.dp),
                        shape = RoundedCornerShape(14.dp),
                        color = if (isDragging) Color(0xFFE5F4EB) else Color.White,
                        shadowElevation = if (isDragging) 8.dp else 1.dp,
                        border = if (isDragging) BorderStroke(1.5.dp, Color(0xFF1B6B43)) else null
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            AppText(
                                homePointLabel(point),
                                color = if (point.visible) Color.Black else Color(0xFF9AA4AE),
                                fontSize = 15.sp,
                                fontWeight = if (point.visible) FontWeight.Bold else FontWeight.Medium,
                                modifier = Modifier
                                    .weight(1f)
                                    .padding(end = 8.dp)
                            )
                            // Simple two-tone: green = HIDDEN (red = shown), no separate logo icon.
                            Surface(
                                onClick = {
                                    items = items.map { if (it.id == point.id) it.copy(visible = !it.visible) else it }
                                },
                                enabled = !adminSource,
                                modifier = Modifier.size(40.dp),
                                shape = CircleShape,
                                color = if (point.visible) Color(0xFFC62828) else Color(0xFF2E7D32),
                                tonalElevation = 1.dp
                            ) {
                                Box(contentAlignment = Alignment.Center) {
                                    // The eye icon shows the current state, while the circle
                                    // colour (red when shown, green when hidden) carries the same
                                    // meaning.
                                    if (point.visible) {
                                        Icon(
                                            Icons.Filled.Visibility,
                                            contentDescription = stringResource(R.string.settings_visibility_on),
                                            tint = Color.White,
                                            modifier = Modifier.size(22.dp)
                                        )
                                    } else {
                                        Icon(
                                            Icons.Filled.VisibilityOff,
                                            contentDescription = stringResource(R.string.settings_visibility_off),
                                            tint = Color.White,
                                            modifier = Modifier.size(22.dp)
                                        )
                                    }
                                }
                            }
                            Spacer(Modifier.width(8.dp))
                            // Drag-grip handle; the admin arrangement is read-only here.
                            Box(
                                modifier = Modifier
                                    .size(40.dp)
                                    .pointerInput(point.id, adminSource) {
                                        // With the admin source no gesture detector runs. Keying
                                        // pointerInput on adminSource restarts this block when the
                                        // source changes.
                                        if (adminSource) return@pointerInput
                                        // Start and end both reset dragY, so a new drag never
                                        // inherits an offset from an earlier one.
                                        detectDragGestures(
                                            onDragStart = { draggingId = point.id; dragY = 0f },
                                            onDragEnd = { draggingId = null; dragY = 0f },
                                            onDragCancel = { draggingId = null; dragY = 0f },
                                            onDrag = { change, delta ->
                                                change.consume()
                                                dragY += delta.y
                                                val current = live.value
                                                val cur = current.indexOfFirst { it.id == point.id }
                                                if (cur < 0) return@detectDragGestures
                                                // Keep the dragged row inside the list.
                                                val target = (cur + (dragY / swapAt).roundToInt()).coerceIn(0, current.lastIndex)
                                                if (target != cur) {
                                                    // Rebuild from the live list, not from the captured
                                                    // `items`, so several swaps in one drag add up.
                                                    items = current.toMutableList().apply {
                                                        // The row is removed first, then inserted at target.
                                                        // That index is still valid after the removal,
                                                        // because target never exceeds the new size.
                                                        add(target, removeAt(cur))
                                                    }
                                                    // Keep the leftover drag so the row does not jump
                                                    // again at once. With swapAt of 128 px, dragY of 200
                                                    // rounds to 2 slots and leaves 200 - 256 = -56.
                                                    dragY -= (target - cur) * swapAt
                                                }
                                            }
                                        )
                                    },
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    Icons.Filled.DragIndicator,
                                    contentDescription = stringResource(R.string.settings_reorder_drag),
                                    tint = if (isDragging) Color(0xFF1B6B43) else Color(0xFF1E88E5),
                                    modifier = Modifier.size(26.dp)
                                )
                            }
                        }
                    }
                }
            }
            AppText(
                stringResource(R.string.settings_page_save_hint),
                color = Color(0xFF5D6B63),
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 8.dp, bottom = 14.dp)
            )
            Button(
                onClick = {
                    // Only the user's own arrangement is saved.
                    if (!adminSource) HomePageSetup.save(context, items)
                    onBack()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1B6B43))
            ) {
                AppText(
                    stringResource(R.string.settings_page_save),
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

/** Two-row source switcher: the admin arrangement vs this user's own one. */
@Composable
private fun SetupSourcePicker(admin: Boolean, onSelect: (Boolean) -> Unit) {
    Column(
        modifier = Modifier.padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The two rows get opposite flags, so exactly one of them is always marked selected.
        SetupSourceRow(stringResource(R.string.settings_page_source_admin), admin, { onSelect(true) })
        SetupSourceRow(stringResource(R.string.settings_page_source_user), !admin, { onSelect(false) })
    }
}

@Composable
private fun SetupSourceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // The whole card is clickable, not just the circle, and the border colour follows the
    // selection.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = if (selected) Color(0xFFF4FBF6) else Color.White,
        border = BorderStroke(1.5.dp, Color(if (selected) 0xFF1B6B43 else 0xFFE3EBE4))
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(22.dp)
                    .border(2.dp, Color(0xFF1B6B43), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // The filled inner dot appears only on the selected row, like a radio button.
                if (selected) {
                    Box(
                        modifier = Modifier
                            .size(12.dp)
                            .background(Color(0xFF1B6B43), CircleShape)
                    )
                }
            }
            Spacer(Modifier.width(12.dp))
            AppText(
                label,
                color = if (selected) Color(0xFF1B6B43) else Color(0xFF1A3328),
                fontSize = 15.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium
            )
        }
    }
}
