/*
 * Stand-in for the phone's Credential Manager service (android.credentials.CredentialManager, Android
 * 14's framework), which Robolectric holds but never answers; switched on for every Robolectric run by
 * src/test/resources/robolectric.properties. A request is answered through the sign-in stand-in,
 * StubGoogleCredentialProvider (the account named by -Dstub.account), as the service would through
 * Google's provider; clearing the credential state always succeeds.
 */
package com.prinetro.stub.host

import android.content.Context
import android.credentials.ClearCredentialStateException
import android.credentials.ClearCredentialStateRequest
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialOption
import com.prinetro.stub.signin.StubGoogleCredentialProvider
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(CredentialManager::class)
class CredentialServiceStandIn {
    @Implementation
    fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>
    ) {
        val options = request.credentialOptions.map {
            CredentialOption.createFrom(it.type, it.credentialRetrievalData, it.candidateQueryData, it.isSystemProviderRequired, it.allowedProviders)
        }
        StubGoogleCredentialProvider(context).onGetCredential(
            context, androidx.credentials.GetCredentialRequest(options), cancellationSignal, executor,
            object : CredentialManagerCallback<androidx.credentials.GetCredentialResponse, androidx.credentials.exceptions.GetCredentialException> {
                override fun onResult(result: androidx.credentials.GetCredentialResponse) =
                    callback.onResult(GetCredentialResponse(Credential(result.credential.type, result.credential.data)))

                override fun onError(e: androidx.credentials.exceptions.GetCredentialException) =
                    callback.onError(GetCredentialException(e.type, e.errorMessage?.toString()))
            })
    }

    @Implementation
    fun clearCredentialState(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<Void?, ClearCredentialStateException>
    ) {
        executor.execute { callback.onResult(null) }
    }
}
