/*
 * Builds the gender field of a profile form: a read-only outlined text field that anchors an
 * exposed dropdown menu, whose items come from GenderDropdownItems. The field and the menu share
 * two caller-owned states. gender holds the chosen code, and genderOpen controls both whether the
 * menu is expanded and which way the trailing arrow points. invoke needs an
 * ExposedDropdownMenuBoxScope, because menuAnchor and ExposedDropdownMenu are both reached through
 * it.
 */
package com.prinetro.fununialibrary

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@Composable
internal fun GenderFieldTrailingIcon(genderOpen: MutableState<Boolean>) {
    // The arrow's direction follows genderOpen, so it flips whenever the menu opens or closes.
    androidx.compose.material3.ExposedDropdownMenuDefaults.TrailingIcon(expanded = genderOpen.value)
}

internal class GenderFieldContent(
    private val fieldColors: androidx.compose.material3.TextFieldColors,
    private val gender: MutableState<String>,
    private val genderOpen: MutableState<Boolean>,
) {
    @Suppress("NonSkippableComposable")
    @Composable
    operator fun invoke(scope: ExposedDropdownMenuBoxScope) {
        // The stored code is mapped back to a localized label; for example, "female" shows the
        // female string, and any code outside the two branches leaves the field blank.
        val genderLabel = when (gender.value) { "male" -> stringResource(R.string.profile_gender_male); "female" -> stringResource(R.string.profile_gender_female); else -> "" }
        // Read-only field that acts as the anchor of the gender menu
        OutlinedTextField(
            value = genderLabel,
            onValueChange = {},
            modifier = with(scope) { Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth() },
            enabled = true,
            readOnly = true,
            label = { AppText(stringResource(R.string.profile_gender_label)) },
            trailingIcon = { GenderFieldTrailingIcon(genderOpen) },
            shape = RoundedCornerShape(4.dp),
            colors = fieldColors
        )
        // Dismissing the menu only clears genderOpen and leaves the chosen gender as it was.
        scope.ExposedDropdownMenu(
            expanded = genderOpen.value,
            onDismissRequest = { genderOpen.value = false },
            modifier = Modifier,
            border = null,
            content = { GenderDropdownItems(gender, genderOpen)() }
        )
    }
}
