// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. There is no Facebook sign-in
// screen: a login signs in the account named by the system property facebook.account.id (token
// facebook.account.token, else the id) and grants the asked permissions; with no account set the
// login is cancelled. The result reaches the caller's onActivityResult like the SDK's screen.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    private static final String EXTRA_TOKEN = "com.facebook.token";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (!FacebookSdk.isInitialized())
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment, permissions);
    }

    /**
     * Permissions are not checked here, while the SDK throws when read permissions are passed to a
     * publish login.
     */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // Any result other than OK becomes a cancel and onError is never called,
                        // whereas the SDK reports failed logins through onError.
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onCancel();
                            return;
                        }
                        AccessToken.setCurrentAccessToken((AccessToken) data.getSerializableExtra(EXTRA_TOKEN));
                        // This LoginResult carries nothing, unlike the SDK's, which gives the new
                        // access token and the granted and denied permissions.
                        callback.onSuccess(new LoginResult());
                    }
                });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Permissions already granted are kept.
     */
    private void logIn(Object host, Collection<String> permissions) {
        String account = System.getProperty("facebook.account.id");
        if (account == null) {
            CallbackManagerImpl.deliverResult(host, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
            return;
        }
        Set<String> granted = new HashSet<>(permissions);
        if (AccessToken.getCurrentAccessToken() != null)
            granted.addAll(AccessToken.getCurrentAccessToken().getPermissions());
        AccessToken token = new AccessToken(System.getProperty("facebook.account.token", account), granted);
        CallbackManagerImpl.deliverResult(host, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_TOKEN, token));
    }
}
