/*
 * Shows one breadcrumb name through AppText as bold white 13sp text, padded 10dp sideways and 5dp
 * vertically, and held to a single line.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ShariahBreadcrumbLineItem(name: String) {
    AppText(name, Modifier.padding(horizontal = 10.dp, vertical = 5.dp), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 1)
}
