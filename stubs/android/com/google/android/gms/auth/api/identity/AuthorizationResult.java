/* Stand-in for Google Identity Services' AuthorizationResult (see Identity.java). */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import com.google.android.gms.common.api.Scope;
import java.util.List;

/**
 * Unlike Google's class, this stub keeps no server auth code, only token, scopes and intent.
 */
public final class AuthorizationResult {
    private final String accessToken;
    private final List<Scope> grantedScopes;
    private final PendingIntent pendingIntent;

    AuthorizationResult(String accessToken, List<Scope> grantedScopes, PendingIntent pendingIntent) {
        this.accessToken = accessToken;
        this.grantedScopes = grantedScopes;
        this.pendingIntent = pendingIntent;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<Scope> getGrantedScopes() {
        return grantedScopes;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public boolean hasResolution() {
        return pendingIntent != null;
    }
}
