/*
 * Initializes the app-wide libraries once per process in onCreate: Realm storage, Timber debug
 * logging, the image loader cache, the Facebook SDK and the Twitter manager, whose consumer key
 * and secret come from string resources.
 */
package com.brabevex.quizking;

import android.app.Application;

import com.brabevex.corelibrary.util.CoreUtil;
import com.facebook.FacebookSdk;

import io.realm.Realm;
import timber.log.Timber;

/**
 * Starts the libraries the screens expect ready before the first one opens.
 */
public class QKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        Timber.plant(new Timber.DebugTree());
        CoreUtil.configureImageLoaderCache(this);
        FacebookSdk.sdkInitialize(this);
        CoreUtil.configureTwitterManager(this, getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
    }
}
