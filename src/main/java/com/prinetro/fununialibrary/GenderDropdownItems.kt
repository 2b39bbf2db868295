/*
 * Shows the two choices of a gender menu. Picking one writes the fixed code "male" or "female"
 * into the shared gender state and closes the menu by setting genderOpen to false. The caller
 * passes in both state holders, so the field that shows the choice and the menu's open flag read
 * the same values that these items write.
 */
package com.prinetro.fununialibrary

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

internal class GenderDropdownItems(
    private val gender: MutableState<String>,
    private val genderOpen: MutableState<Boolean>,
) {
    /**
     * This is called as GenderDropdownItems(gender, genderOpen)() from a menu's content lambda,
     * and each call builds a new instance around the same state holders.
     */
    @Suppress("NonSkippableComposable")
    @Composable
    operator fun invoke() {
        // The stored codes must match the when branches in GenderFieldContent, or the field shows
        // a blank label after a choice.
        DropdownMenuItem(
            text = { AppText(stringResource(R.string.profile_gender_male)) },
            onClick = { gender.value = "male"; genderOpen.value = false },
            modifier = Modifier,
            leadingIcon = null,
            trailingIcon = null,
            enabled = true,
            colors = MenuDefaults.itemColors(),
            contentPadding = MenuDefaults.DropdownMenuItemContentPadding,
            interactionSource = null
        )
        DropdownMenuItem(
            text = { AppText(stringResource(R.string.profile_gender_female)) },
            onClick = { gender.value = "female"; genderOpen.value = false },
            modifier = Modifier,
            leadingIcon = null,
            trailingIcon = null,
            enabled = true,
            colors = MenuDefaults.itemColors(),
            contentPadding = MenuDefaults.DropdownMenuItemContentPadding,
            interactionSource = null
        )
    }
}
