/*
 * Keeps one Realm database per logged-in user behind a lazily created static singleton, naming the
 * file after that user's id. Callers take the instance and then either run write transactions,
 * where a callback edits a model before it is inserted or updated, or read the first matching
 * record. logout closes the Realm and clears the singleton, so the next getInstance opens the
 * database of whoever is logged in at that moment.
 */
package com.brabevex.quizking.realm;

import android.util.Log;

import com.brabevex.connectionlayer.realm.UserRealmHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;

public class WOKerDataRealmHelper {

    private static WOKerDataRealmHelper INSTANCE = null;
    private Realm mRealm;

    public static WOKerDataRealmHelper getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new WOKerDataRealmHelper();
        }
        return INSTANCE;
    }

    /**
     * Callers must drop any helper reference they still hold, because its Realm is now null; the
     * next getInstance builds a fresh helper.
     */
    public void logout() {
        mRealm.close();
        mRealm = null;
        INSTANCE = null;
    }

    private WOKerDataRealmHelper() {
        // A user with id 42 gets the file "wm_42.realm"; this needs a logged-in user at
        // construction time.
        String name = "wm_" + UserRealmHelper.getInstance().getLoggedInWOKer().getId() + ".realm";
        try {
            RealmConfiguration configuration =
                    new RealmConfiguration.Builder().name(name).modules(new WOKerDataModule()).build();
            mRealm = Realm.getInstance(configuration);
            Log.d("NoteCompat", mRealm.getPath());
        } catch (Exception e) {
            // Schema changed without a migration: recreate the per-user database
            RealmConfiguration configuration =
                    new RealmConfiguration.Builder().name(name).modules(new WOKerDataModule()).deleteRealmIfMigrationNeeded().build();
            mRealm = Realm.getInstance(configuration);
            e.printStackTrace();
        }
    }


    /**
     * Passes in the stored header record, or a new unsaved one if none exists, so the first call
     * creates the row.
     */
    public void executeExtraTransaction(final ModelUpdateCallback<QKHeaderInfo> callback) {
        executeTransaction(getUserExtra(), callback);
    }

    /**
     * Runs synchronously in one write transaction: the callback edits the model, insertOrUpdate
     * writes it, then onFinished runs while the transaction is still open.
     */
    public <T extends RealmModel> void executeTransaction(final T model, final ModelUpdateCallback<T> callback) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                callback.update(realm , model);
                realm.insertOrUpdate(model);
                callback.onFinished();
            }
        });
    }

    public QKHeaderInfo getUserExtra() {
        // Only the first record is read, so the header is treated as a single row.
        QKHeaderInfo last = mRealm.where(QKHeaderInfo.class).findFirst();
        if (null == last) {
            last = new QKHeaderInfo();
        }
        return last;
    }

    public Realm getRealm() {
        return mRealm;
    }
    /**
     * Matches a long field by equality and returns null when nothing matches.
     */
    public <T extends RealmModel> T queryFirst(Class<T> classz, String propertyName, final long propertyValue){
        return mRealm.where(classz).equalTo(propertyName, propertyValue).findFirst();
    }


    public interface ModelUpdateCallback<T>{
        void update(T model);

        void update(Realm realm, T model);

        void onFinished();
    }

    /**
     * The two-argument update forwards to update(T), so a subclass can override just that one and
     * ignore the Realm.
     */
    public static class SimpleModelUpdateUpdateCallback<T> implements ModelUpdateCallback<T> {

        @Override
        public void update(Realm realm ,T model) {
            update(model);
        }
        @Override
        public void update(T model) {

        }

        @Override
        public void onFinished() {

        }
    }
}
