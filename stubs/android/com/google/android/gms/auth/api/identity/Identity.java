/*
 * Stand-in for Google Identity Services' authorization API (play-services-auth
 * com.google.android.gms.auth.api.identity), which is not served here and cannot reach Google.
 * It grants every request at once: the access token names the account asked for, or the
 * account of system property "stub.account" (default student@library.example). The Drive REST
 * stand-in (stubs/server/backend/Drive.java) reads the account back from that token.
 */
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {}

    public static AuthorizationClient getAuthorizationClient(Context context) {
        return new AuthorizationClient();
    }
}
