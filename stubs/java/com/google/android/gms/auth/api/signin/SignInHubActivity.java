// Stand-in for Google's sign-in screen: answers at once with the account the system properties
// google.account.id, .idToken, .email, .givenName and .familyName name, or cancels when no id is set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";
    static final String EXTRA_ACCOUNT = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = System.getProperty("google.account.id");
        if (id == null) {
            setResult(RESULT_CANCELED);
        } else {
            // The ID token and e-mail come only when the options asked for them.
            Intent request = getIntent();
            GoogleSignInAccount account = new GoogleSignInAccount(id,
                    request.getStringExtra(EXTRA_SERVER_CLIENT_ID) == null ? null : System.getProperty("google.account.idToken"),
                    request.getBooleanExtra(EXTRA_REQUEST_EMAIL, false) ? System.getProperty("google.account.email") : null,
                    System.getProperty("google.account.givenName"), System.getProperty("google.account.familyName"));
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        }
        finish();
    }
}
