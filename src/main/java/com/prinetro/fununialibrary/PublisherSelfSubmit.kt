/*
 * Collects the publisher's profile fields from Compose state, trims each one, and sends them with
 * the photo bytes, photo name and session token through publisherSelfSave on the IO dispatcher.
 * The reply decides the result: an explicit ok of true shows a toast and hands publisherId to
 * onSaved, and anything else shows a failure toast. In both cases the server's error or message
 * text is shown in place of the default text when it is present.
 */
package com.prinetro.fununialibrary

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun publisherSelfSubmit(
    context: Context,
    onSaved: (Int) -> Unit,
    email: String,
    id: Int,
    nameBnState: MutableState<String>,
    nameArState: MutableState<String>,
    nameEnState: MutableState<String>,
    countryBnState: MutableState<String>,
    countryArState: MutableState<String>,
    countryEnState: MutableState<String>,
    cityBnState: MutableState<String>,
    cityArState: MutableState<String>,
    cityEnState: MutableState<String>,
    introBnState: MutableState<String>,
    introArState: MutableState<String>,
    introEnState: MutableState<String>,
    websiteState: MutableState<String>,
    mailState: MutableState<String>,
    phoneState: MutableState<String>,
    addressState: MutableState<String>,
    photoState: MutableState<ByteArray>,
    photoNameState: MutableState<String>,
    busyState: MutableState<Boolean>
) {
    // The reply can be null, and a null reply takes the failure branch below.
    val d = withContext(Dispatchers.IO) {
        publisherSelfSave(
            email,
            AccountSession.token(context),
            id,
            mapOf(
                "publisherName_bn" to nameBnState.value.trim(),
                "publisherName_ar" to nameArState.value.trim(),
                "publisherName_en" to nameEnState.value.trim(),
                "country_bn" to countryBnState.value.trim(),
                "country_ar" to countryArState.value.trim(),
                "country_en" to countryEnState.value.trim(),
                "city_bn" to cityBnState.value.trim(),
                "city_ar" to cityArState.value.trim(),
                "city_en" to cityEnState.value.trim(),
                "intro_bn" to introBnState.value.trim(),
                "intro_ar" to introArState.value.trim(),
                "intro_en" to introEnState.value.trim(),
                "website" to websiteState.value.trim(),
                "publisherEmail" to mailState.value.trim(),
                "phone" to phoneState.value.trim(),
                "address" to addressState.value.trim()
            ),
            photoState.value,
            photoNameState.value
        )
    }
    // This is cleared before the outcome is checked, so it runs on success and on failure alike.
    busyState.value = false
    // The error text is tried first and the message text second. For example, a blank error with a
    // message of "Saved" gives "Saved", and a null reply gives an empty string, so the default
    // text is used.
    val err = d?.optString("error").orEmpty().ifBlank { d?.optString("message").orEmpty() }
    // A missing ok field, a false ok field or a null reply all count as failure.
    if (d?.optBoolean("ok") == true) {
        Toast.makeText(context, err.ifBlank { "পাবলিশার সেভ হয়েছে" }, Toast.LENGTH_LONG).show()
        // The caller receives the publisherId field from the reply.
        onSaved(d.optInt("publisherId"))
    } else {
        Toast.makeText(context, err.ifBlank { "পাবলিশার সেভ হয়নি" }, Toast.LENGTH_LONG).show()
    }
}
