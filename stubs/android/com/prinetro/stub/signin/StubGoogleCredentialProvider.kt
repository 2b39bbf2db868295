/*
 * Stand-in for Google's sign-in through Credential Manager (Google Play services' credential
 * provider, which cannot run here). androidx.credentials finds it the way it finds Play services'
 * provider: by the class name in the meta-data "androidx.credentials.CREDENTIAL_PROVIDER_KEY" of a
 * service in the app's manifest (see StubCredentialProviderHolder). It answers every Google ID
 * request with a GoogleIdTokenCredential for the account named by the system property
 * `stub.account` (default student@library.example; "" or "cancel" = the user cancels). The ID token
 * is header.payload.sig with a base64url JSON payload holding email, name and sub, which the
 * backend stand-in reads (Accounts.emailOfIdToken).
 */
package com.prinetro.stub.signin

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.CancellationSignal
import android.os.IBinder
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class StubGoogleCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val email = System.getProperty("stub.account", "student@library.example").orEmpty().trim()
        executor.execute {
            if (email.isEmpty() || email == "cancel") {
                callback.onError(GetCredentialCancellationException("cancelled"))
            } else {
                val name = System.getProperty("stub.account.name", email.substringBefore("@")).orEmpty()
                val credential = GoogleIdTokenCredential.Builder()
                    .setId(email)
                    .setIdToken(idToken(email, name))
                    .setDisplayName(name)
                    .build()
                callback.onResult(GetCredentialResponse(credential))
            }
        }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("stand-in")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        executor.execute { callback.onResult(null) }
    }

    companion object {
        /** An unsigned JWT-shaped token naming the account. */
        fun idToken(email: String, name: String): String {
            val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
            fun part(json: JSONObject) = Base64.encodeToString(json.toString().toByteArray(Charsets.UTF_8), flags)
            val header = JSONObject().put("alg", "none").put("typ", "JWT")
            val payload = JSONObject().put("email", email).put("name", name).put("sub", "stub-" + email.hashCode())
            return part(header) + "." + part(payload) + ".sig"
        }
    }
}

/** The manifest entry that names the provider class (as Play services' metadata holder does). */
class StubCredentialProviderHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
