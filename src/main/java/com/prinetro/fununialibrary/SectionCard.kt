/*
 * Draws a tappable section row: a white rounded card with a tinted circular icon badge on the left
 * and the section name filling the rest. SectionCard asks styleForSection for a SectionStyle,
 * whose bg colours the badge circle and whose tint and icon draw the glyph inside it.
 * styleForSection tries keyword matches on the name before falling back to the index, so a given
 * name and index always get the same look, while sections that match no keyword still vary by
 * position.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.Balance
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Mosque
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * The whole card calls onClick when tapped. index matters only when the name matches no keyword;
 * with the default 0, such sections get the first style, the green MenuBook.
 */
@Composable
fun SectionCard(
    name: String,
    index: Int = 0,
    onClick: () -> Unit
) {
    val style = styleForSection(name, index)

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(76.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = null
    ) {
        // The Row fills the fixed 76dp card height, so CenterVertically centres both the badge and
        // the text within it.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .background(style.bg, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null contentDescription leaves the icon out of accessibility descriptions; the
                // name text beside it carries the meaning.
                Icon(
                    imageVector = style.icon,
                    contentDescription = null,
                    tint = style.tint,
                    modifier = Modifier.size(22.dp)
                )
            }

            Spacer(modifier = Modifier.width(10.dp))

            // weight(1f) gives the text all the width left after the 42dp badge, the 10dp spacer
            // and the padding. maxLines and overflow are handed to SmartText, asking for at most
            // two lines ending in an ellipsis.
            SmartText(
                name,
                Modifier.weight(1f),
                14f,
                Color(0xFF263238),
                FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * The when branches in styleForSection index this list by position, so reordering it changes which
 * topic gets which look. The last entry, Apps on grey, is the match for "other".
 */
private val sectionStyles = listOf(
    SectionStyle(bg = Color(0xFFE8F5E9), tint = Color(0xFF2E7D32), icon = Icons.Default.MenuBook),
    SectionStyle(bg = Color(0xFFFBF6E8), tint = Color(0xFFC4A35A), icon = Icons.Default.Mosque),
    SectionStyle(bg = Color(0xFFFFF3E0), tint = Color(0xFFFB8C00), icon = Icons.Default.Translate),
    SectionStyle(bg = Color(0xFFFDE8D8), tint = Color(0xFFE57373), icon = Icons.Default.Balance),
    SectionStyle(bg = Color(0xFFFDECEC), tint = Color(0xFFE53935), icon = Icons.Default.Favorite),
    SectionStyle(bg = Color(0xFFE3F2FD), tint = Color(0xFF1E88E5), icon = Icons.Default.AutoStories),
    SectionStyle(bg = Color(0xFFEDE7F6), tint = Color(0xFF7E57C2), icon = Icons.Default.Groups),
    SectionStyle(bg = Color(0xFFF3F4F6), tint = Color(0xFF757575), icon = Icons.Default.Apps)
)

// Picks a style by Bengali, English or Arabic keywords in the name; otherwise cycles through the styles by index.
private fun styleForSection(name: String, index: Int): SectionStyle {
    // Lowercasing affects only the Latin letters here, so "Quran" and "QURAN" both match. Bengali
    // and Arabic have no case and are matched as written.
    val normalized = name.lowercase()
    // The first matching branch wins, so "Quran Tafsir" gets style 0, not the Tafsir style 5.
    return when {
        normalized.contains("কুরআন") || normalized.contains("quran") || normalized.contains("قرآن") -> sectionStyles[0]
        normalized.contains("হাদিস") || normalized.contains("hadith") || normalized.contains("حديث") -> sectionStyles[1]
        normalized.contains("আরবি") || normalized.contains("arabic") || normalized.contains("عرب") -> sectionStyles[2]
        normalized.contains("ফিকহ") || normalized.contains("fiqh") || normalized.contains("فقه") -> sectionStyles[3]
        normalized.contains("আকিদা") || normalized.contains("aqeed") || normalized.contains("عقيد") -> sectionStyles[4]
        normalized.contains("তাফসির") || normalized.contains("tafsir") || normalized.contains("تفسير") -> sectionStyles[5]
        // "bio" is a substring match, so "Biography" matches, and so does any other name
        // containing those three letters.
        normalized.contains("জীবনী") || normalized.contains("bio") || normalized.contains("سيرة") -> sectionStyles[6]
        // For a name that matches no keyword, the index picks the style modulo eight; for example,
        // index 10 gives 10 % 8 = 2, the orange Translate style.
        normalized.contains("অন্যান্য") || normalized.contains("other") -> sectionStyles[7]
        else -> sectionStyles[index % sectionStyles.size]
    }
}
