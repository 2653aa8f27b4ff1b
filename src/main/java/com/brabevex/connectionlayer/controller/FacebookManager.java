/*
 * Wraps the Facebook SDK behind one shared instance so callers can log in, read the profile and
 * friend lists, share link or photo posts and send app invites, each reported through a
 * SimpleTaskCallback. Every public action first checks the current AccessToken. When the token is
 * missing, expired or lacks a needed permission, the action starts an SDK login and registers a
 * listener that resumes it on success or forwards the error. Login, share and invite results all
 * pass through the single CallbackManager, so the hosting screen must hand its activity results to
 * onActivityResult for any callback to fire. Two static helpers also store and read a JSON friend
 * list in shared preferences, keyed by the id of the given WOKerInterface.
 */
package com.brabevex.connectionlayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.realm.Location;
import com.brabevex.connectionlayer.realm.UserBase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Manager to handle all connection with facebook account, singleton.
 * in connection layer.
 */

public class FacebookManager {

    private final String TAG = FacebookManager.class.getSimpleName();

    /**
     * Shared by every login, share and invite registration in this class. It is created lazily in
     * getInstance and fed by onActivityResult.
     */
    private CallbackManager callbackManager;

    public FacebookManager() {

    }

    /**
     * Returns the one instance held by Holder and creates its CallbackManager on the first call,
     * so every caller shares the same manager. The constructor does not create the
     * CallbackManager.
     */
    public static FacebookManager getInstance() {
        if (Holder.instance.callbackManager == null)
            Holder.instance.callbackManager = CallbackManager.Factory.create();

        return Holder.instance;
    }

    /**
     * singleton holder
     */
    private static class Holder {
        /**
         * Initialised when Holder is first loaded, which the JVM does once, on the first
         * getInstance call.
         */
        private static final FacebookManager instance = new FacebookManager();
    }

    /**
     * Login with facebook account
     *
     * @param activity in which the Sign-In flow needs to get started
     * @param callback is functional interface used to get the result Sign-In operation
     */
    public void login(final Activity activity, final SimpleTaskCallback<UserBase> callback) {
        // A present, unexpired token skips the login UI and goes straight to the profile request.
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            requestMeData(callback);
        } else {
            // Starts the login screen before registering the result listener. This still works
            // because the result only arrives later, when the host forwards it through
            // onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(activity, getLoginPermissions());
            login(new SimpleTaskCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    requestMeData(callback);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        }
    }

    @NonNull
    private List<String> getLoginPermissions() {
        // Read permissions used by both login overloads and by inviteFriends. email and
        // user_location back the email and location fields read in requestMeData.
        return Arrays.asList("public_profile", "email", "user_location");
    }

    /**
     * Login with facebook account
     *
     * @param fragment in which the Sign-In flow needs to get started
     * @param callback is functional interface used to get the result Sign-In operation
     */
    @SuppressWarnings("unused")
    public void login(final Fragment fragment, final SimpleTaskCallback<UserBase> callback) {
        if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
            requestMeData(callback);
        } else {
            // Same flow as the Activity overload, except the login screen is launched from a
            // support Fragment.
            LoginManager.getInstance().logInWithReadPermissions(fragment, getLoginPermissions());
            login(new SimpleTaskCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    requestMeData(callback);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        }
    }

    /**
     * register the login result callback
     *
     * @param callback inform user about login result
     */
    private void login(final SimpleTaskCallback<Boolean> callback) {
        // Registers this listener with the shared CallbackManager, which delivers the login result
        // passed to onActivityResult. The Boolean it reports is always true on success; failures
        // go to onError.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A success that leaves no current token is still reported as an error, so callers
                // never go on to Graph requests without a token.
                if (AccessToken.getCurrentAccessToken() != null) {
                    callback.onSuccess(true);
                } else {
                    callback.onError("AccessToken is NULL");
                }
            }

            @Override
            public void onCancel() {
                callback.onError("Request cancelled!");
            }

            @Override
            public void onError(FacebookException error) {
                Timber.d("Fail reason :%s", error.getMessage());
                // The caller gets a generic message; the SDK's detail is only logged.
                callback.onError("Oops, something went wrong.");
                //clear an expired access token so the next login can start fresh
                if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().isExpired()) {
                    Timber.v("Token expired!%s", error.getMessage());
                    AccessToken.setCurrentAccessToken(null);
                }
            }
        });
    }

    /**
     * request me data after successfully login.
     *
     * @param callback to tell the result
     */
    private void requestMeData(final SimpleTaskCallback<UserBase> callback) {
        // Builds a /me Graph request with the current token; on completion the JSON is parsed into
        // a UserBase.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // A null object means the request produced no usable body, so a retry
                            // message is reported and parsing stops.
                            if (object == null) {
                                callback.onError("Oops, something went wrong.\n Please try again");
                                return;
                            }

                            Timber.d(object.toString());
                            UserBase userBase = new UserBase();

                            // getString throws when a key is absent, so a missing id, name or
                            // token_for_business ends in the catch below. email and location are
                            // checked with isNull first because they may be absent.
                            userBase.setFacebookID(object.getString("id"));
                            userBase.setFirstName(object.getString("first_name"));
                            userBase.setLastName(object.getString("last_name"));

                            if (!object.isNull("email")) {
                                userBase.setEmail(object.getString("email"));
                            }

                            userBase.setAccessToken(AccessToken.getCurrentAccessToken().getToken());
                            userBase.setBusinessToken(object.getString("token_for_business"));
                            // The location{location} field nests the place one level down, as
                            // location.location.country and location.location.city. Each of these
                            // is read only when present.
                            if (!object.isNull("location") && !object.getJSONObject("location").isNull("location")) {
                                Location location = new Location();
                                JSONObject jLocation = object.getJSONObject("location").getJSONObject("location");

                                if (!jLocation.isNull("country")) {
                                    location.setCountryName(jLocation.getString("country"));
                                }

                                if (!jLocation.isNull("city")) {
                                    location.setCityName(jLocation.getString("city"));
                                }

                                userBase.setLocation(location);

                                Timber.d("Country: %s", location.getCountryName());
                                Timber.d("City: %s", location.getCityName());
                            }

                            // This call sits inside the try, so an exception thrown by the
                            // caller's onSuccess also lands in the catch and triggers onError.
                            callback.onSuccess(userBase);
                        } catch (Exception e) {
                            callback.onError("Exception on parse Result -> " + e.getMessage());
                        }
                    }
                });

        // The fields parameter limits the response to the keys read above.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,email,token_for_business,location{location}");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * get all friends who already installed this app
     *
     * @param activity supply activity context
     * @param callback result handle
     */
    public void getFriends(final Activity activity, final SimpleTaskCallback<GraphResponse> callback) {
        // Friends who also use this app. The shared overload below handles the permission check.
        final String path = "me/friends";
        getFriends(activity, callback, path);
    }

    /**
     * get all invitable friends , who did not install this app
     *
     * @param activity supply activity context
     * @param callback result handle
     */
    public void getInvitableFriends(final Activity activity, final SimpleTaskCallback<GraphResponse> callback) {
        final String path = "me/invitable_friends";
        getFriends(activity, callback, path);
    }

    private void getFriends(final Activity activity, final SimpleTaskCallback<GraphResponse> callback, final String path) {
        // Only a token that already carries user_friends goes straight to the Graph call.
        // Otherwise the SDK login asks for just that permission, and the list is fetched once the
        // login succeeds.
        if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) {
            getFriendsList(path, callback);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("user_friends"));
            login(new SimpleTaskCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    getFriendsList(path, callback);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }
            });
        }
    }

    private void getFriendsList(String path, final SimpleTaskCallback<GraphResponse> callback) {
        // Queries the given Graph path with the current token, asking for names and a large
        // picture per friend. The raw GraphResponse is passed on unparsed.
        GraphRequest request = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(), path, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        // Wrapping onSuccess means an exception thrown by the caller's handler is
                        // reported back through onError.
                        try {
                            callback.onSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError("Exception on parse Result -> " + e.getMessage());
                        }
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Applies the same fields to a caller-built request and replaces its callback. There is no
     * error branch here, so a failed request reaches onSuccess as a GraphResponse that carries an
     * error.
     */
    public void getFriendsList(GraphRequest request, final SimpleTaskCallback<GraphResponse> callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,last_name,picture.type(large)");
        request.setParameters(parameters);
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onSuccess(response);
            }
        });
        request.executeAsync();
    }

    /**
     * logout from the facebook account
     */
    public void logout() {
        // LoginManager is used only after FacebookSdk is initialised; before SDK setup, logout
        // does nothing.
        if (FacebookSdk.isInitialized())
            LoginManager.getInstance().logOut();
    }

    /**
     * Share specific content on the user wall
     *
     * @param ctx         activity that facebook ShareDialog need
     * @param linkContent content that user needs to share
     * @param callback    get called after sharing content
     */
    public void share(final Activity ctx, final ShareLinkContent linkContent, final SimpleTaskCallback<com.facebook.share.Sharer.Result> callback) {
        // Any current token goes straight to the dialog, whatever its permissions or expiry. Only
        // a missing token triggers a login that asks for publish_actions.
        if (AccessToken.getCurrentAccessToken() != null) {
            Timber.d("with Token exists");
            shareAction(ctx, linkContent, callback);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(ctx, Collections.singletonList("publish_actions"));
            login(new SimpleTaskCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    Timber.d("Login success!");
                    shareAction(ctx, linkContent, callback);
                }

                @Override
                public void onError(String message) {
                    Timber.d("Login error > %s", message);
                    callback.onError(message);
                }

            });
        }
    }

    /**
     * Share specific photo content on the user wall
     *
     * @param ctx          activity that facebook ShareDialog need
     * @param photoContent photo content that user needs to share
     * @param callback     get called after sharing content
     */
    public void share(final Activity ctx, final SharePhotoContent photoContent, final SimpleTaskCallback<Sharer.Result> callback) {
        // Same flow as the link overload, but with photo content.
        if (AccessToken.getCurrentAccessToken() != null) {
            Timber.d("with Token exists");
            shareAction(ctx, photoContent, callback);
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(ctx, Collections.singletonList("publish_actions"));
            login(new SimpleTaskCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    Timber.d("Login success!");
                    shareAction(ctx, photoContent, callback);
                }

                @Override
                public void onError(String message) {
                    Timber.d("Login error > %s", message);
                    callback.onError(message);
                }

            });
        }
    }

    private void shareAction(Activity activity, ShareLinkContent content, final SimpleTaskCallback<com.facebook.share.Sharer.Result> callback) {
        // Each share creates a new dialog registered on the shared CallbackManager, so its result
        // arrives through onActivityResult.
        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onError("Cancelled!");
            }

            @Override
            public void onError(FacebookException e) {
                callback.onError("Error -> " + e.getMessage());
            }
        });

        // The listener is registered before this check, so when the dialog cannot show link
        // content the caller gets an immediate error instead of a dialog.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
        } else {
            callback.onError("Error -> unable to show sharing dialog!");
        }
    }

    private void shareAction(Activity activity, SharePhotoContent content, final SimpleTaskCallback<com.facebook.share.Sharer.Result> callback) {
        final ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onError("Cancelled!");
            }

            @Override
            public void onError(FacebookException e) {
                callback.onError("Error -> " + e.getMessage());
            }
        });

        // The same check as the link variant, made for photo content.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            shareDialog.show(content);
        } else {
            callback.onError("Error -> unable to show sharing dialog!");
        }
    }

    public void inviteFriends(final Activity ctx, final String title, final String msg, final SimpleTaskCallback<AppInviteDialog.Result> callback) {
        // As in share, only the presence of a token is checked. Without one, the profile read
        // permissions are requested before the invite dialog opens.
        if (AccessToken.getCurrentAccessToken() != null) {
            inviteFriendsAction(ctx, title, msg, callback);
        } else {
            LoginManager.getInstance().logInWithReadPermissions(ctx, getLoginPermissions());
            login(new SimpleTaskCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    inviteFriendsAction(ctx, title, msg, callback);
                }

                @Override
                public void onError(String message) {
                    callback.onError(message);
                }

            });
        }
    }

    private void inviteFriendsAction(Activity activity, String title, String msg, final SimpleTaskCallback<AppInviteDialog.Result> callback) {
        final AppInviteDialog dialog = new AppInviteDialog(activity);
        dialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                callback.onSuccess(result);
            }

            @Override
            public void onCancel() {
                callback.onError("Cancelled!");
            }

            @Override
            public void onError(FacebookException e) {
                callback.onError("Error -> " + e.getMessage());
            }
        });

        // Invite content is built only when the device can show the dialog; otherwise the caller
        // is told at once.
        if (AppInviteDialog.canShow()) {
            AppInviteContent invitationContent = new AppInviteContent.Builder()
                    .setApplinkUrl("https://fb.me/APP_LINK_ID")
                    .setPreviewImageUrl("https://images.example/banners/top_cover_1200x630.png")
                    .build();
            dialog.show(invitationContent);
        } else {
            callback.onError("Error -> unable to show sharing dialog!");
        }
    }

    public static void cacheInvitedFriends(Context context, String friendListJson, WOKerInterface woker) {
        // Writes the JSON string under the per-id key. apply saves asynchronously, so this returns
        // before the write reaches disk.
        SharedPreferences preferences = context.getSharedPreferences("wok_shared_pref", Context.MODE_MULTI_PROCESS);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getCacheKey(woker), friendListJson);
        editor.apply();
    }

    public static String getCachedInvitedFriends(Context context, WOKerInterface woker) {
        SharedPreferences preferences = context.getSharedPreferences("wok_shared_pref", Context.MODE_PRIVATE);
        // Returns null when nothing has been cached for this id.
        return preferences.getString(getCacheKey(woker), null);
    }

    @NonNull
    private static String getCacheKey(WOKerInterface woker) {
        // For example, an id of 42 gives the key fb_invited_friends42.
        return "fb_invited_friends" + woker.getId();
    }

    /**
     * Must be called from the host's onActivityResult. Without it, none of the login, share or
     * invite listeners registered on callbackManager ever fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
