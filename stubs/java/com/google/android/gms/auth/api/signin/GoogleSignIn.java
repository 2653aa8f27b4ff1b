// Stand-in for Play services' GoogleSignIn: reads the account SignInHubActivity returned.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Fails with SIGN_IN_CANCELLED when the result carries no account. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // A null intent also fails as cancelled; Play services reports it as an internal error.
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(SignInHubActivity.EXTRA_ACCOUNT);
        return account != null ? Tasks.forResult(account)
                : Tasks.<GoogleSignInAccount>forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
