/*
 * Keeps user accounts in a dedicated Realm file and tracks which one is logged in through a
 * boolean loggedIn field. A lazily created singleton opens that Realm once, and every method works
 * on the same mRealm instance. Saving a login and logging out both clear the flag on all stored
 * users. The update helpers then find the flagged user through getLoggedInWOKer and change it
 * inside a write transaction. Generic query, insert and delete helpers reuse the same instance for
 * other model classes.
 */
package com.brabevex.connectionlayer.realm;

import android.support.annotation.NonNull;

import com.brabevex.connectionlayer.model.WOKerBase;
import com.brabevex.connectionlayer.model.WOKerCallback;
import com.brabevex.connectionlayer.model.WOKerInterface;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class UserRealmHelper {
    /**
     * Created on the first getInstance call and never reset, so the same Realm stays open for the
     * life of the process.
     */
    private static UserRealmHelper INSTANCE;
    private Realm mRealm;

    /**
     * Told whether saveWOKerLogin inserted a new user (true) or updated a stored one (false); it
     * runs inside the write transaction, before commit.
     */
    public interface RealmLoginCallback{
        void onLoginSaved(boolean isNew);
    }

    /**
     * Hook for executeObjectTransaction and addObjectTransaction: updateObject edits the object
     * and onFinished follows the save, both within the same transaction.
     */
    public interface ObjectCallback<T>{
        void updateObject(Realm realm, T object);
        void onFinished();
    }

    public static UserRealmHelper getInstance(){
        if(INSTANCE==null) INSTANCE=new UserRealmHelper();
        return INSTANCE;
    }

    private UserRealmHelper(){
        try{
            // First attempt opens the user Realm with its normal config; an exception here, such
            // as a schema change that needs migration, falls through to the second open.
            mRealm=Realm.getInstance(new RealmConfiguration
                    .Builder()
                    .name("wok_user.realm")
                    .modules(new WOKUserModule())
                    .build());
        }catch(Exception e){
            // The fallback deletes the file when a migration is needed, so stored users and the
            // login flag are gone and getLoggedInWOKer returns null until the next saveWOKerLogin.
            mRealm=Realm.getInstance(new RealmConfiguration
                    .Builder()
                    .name("wok_user.realm")
                    .modules(new WOKUserModule())
                    .deleteRealmIfMigrationNeeded()
                    .build());
        }
    }

    public void saveWOKerLogin(final UserBase userLogin, final RealmLoginCallback callback){
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Clear the flag on every stored user first, so the only user this method flags
                // afterwards is the one with userLogin's id.
                RealmResults<UserBase> users=queryAll(UserBase.class);
                for(UserBase user : users){
                    user.setLoggedIn(false);
                }
                realm.insertOrUpdate(users);
                UserBase userBase=queryFirst(UserBase.class,"id",userLogin.getId());
                // Set before either branch so the copy made for a new user already carries the
                // flag.
                userLogin.setLoggedIn(true);
                // The id lookup picks the branch: for id 42 with no stored row, userLogin is
                // copied in and onLoginSaved(true) fires; with a stored row, that row is updated
                // from userLogin and onLoginSaved(false) fires.
                if(userBase==null){
                    realm.copyToRealmOrUpdate(userLogin);
                    callback.onLoginSaved(true);
                }else{
                    userBase.update(userLogin);
                    realm.insertOrUpdate(userBase);
                    callback.onLoginSaved(false);
                }
            }
        });
    }

    public void updateWOKerToken(final String token){
        executeWOKerTransaction(new WOKerCallback() {
            @Override
            public void updateWOKer(WOKerInterface woki) {
                woki.setToken(token);
            }
        });
    }

    public void updateWOKerTokenLanguage(final int tokeLangId){
        executeWOKerTransaction(new WOKerCallback() {
            @Override
            public void updateWOKer(WOKerInterface woki) {
                woki.setTokenLangId(tokeLangId);
            }
        });
    }

    /**
     * Copies the user's current langId into tokenLangId, so langId 3 makes tokenLangId 3.
     */
    public void updateWOKerTokenLanguage(){
        executeWOKerTransaction(new WOKerCallback() {
            @Override
            public void updateWOKer(WOKerInterface woki) {
                woki.setTokenLangId(woki.getLangId());
            }
        });
    }

    public String getWOKerToken(){
        UserBase userBase=getLoggedInWOKer();
        // Null when nobody is logged in.
        return userBase!=null ? userBase.getToken() : null;
    }

    public Location getWOKerLocation(){
        UserBase userBase=getLoggedInWOKer();
        // Returns a detached copy that the caller can keep after the Realm changes; null if there
        // is no logged-in user or the user has no location.
        return userBase!=null && userBase.getLocation()!=null ? mRealm.copyFromRealm(userBase.getLocation()) : null;
    }

    /**
     * After this, getLoggedInWOKer returns null and every update through executeWOKerTransaction
     * does nothing until the next saveWOKerLogin.
     */
    public void logout(){
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults<UserBase> users=queryAll(UserBase.class);
                for(UserBase base : users) base.setLoggedIn(false);
                realm.insertOrUpdate(users);
            }
        });
    }

    public void updateWOKerAvatar(final String path){
        executeWOKerTransaction(new WOKerCallback() {
            @Override
            public void updateWOKer(WOKerInterface woki) {
                woki.setAvatar(path);
            }
        });
    }

    public void updateLocation(final Location location){
        executeWOKerTransaction(new WOKerCallback() {
            @Override
            public void updateWOKer(WOKerInterface woki) {
                // copyToRealm needs an open transaction, which executeWOKerTransaction provides;
                // the managed copy is then linked to the user.
                woki.setLocation(mRealm.copyToRealm(location));
            }
        });
    }

    /**
     * Runs callback on the managed logged-in user inside one write transaction so setter calls
     * persist; when nobody is logged in, the callback is never invoked.
     */
    public void executeWOKerTransaction(final WOKerCallback callback){
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                UserBase userBase=getLoggedInWOKer();
                if(userBase!=null){
                    callback.updateWOKer(userBase);
                    realm.insertOrUpdate(userBase);
                }
            }
        });
    }

    /**
     * Returns the first user whose loggedIn is true as a live managed object, or null.
     */
    public UserBase getLoggedInWOKer(){
        return queryFirst(UserBase.class,"loggedIn",true);
    }

    /**
     * Builds a detached WOKerBase carrying only id, name and avatar; null when nobody is logged in.
     */
    public WOKerBase getWOKerBaseCopy(){
        UserBase userBase=getLoggedInWOKer();
        if(userBase==null) return null;
        WOKerBase woKer=new WOKerBase();
        woKer.setId(userBase.getId());
        woKer.setName(userBase.getName());
        woKer.setAvatar(userBase.getAvatar());
        return woKer;
    }

    /**
     * The boolean and long overloads map to Realm's equalTo of the same type; findFirst yields
     * null when nothing matches.
     */
    public <T extends RealmModel> T queryFirst(Class<T> clazz, String fieldName, boolean value){
        return mRealm.where(clazz).equalTo(fieldName,value).findFirst();
    }

    public <T extends RealmModel> T queryFirst(Class<T> clazz, String fieldName, long value){
        return mRealm.where(clazz).equalTo(fieldName,value).findFirst();
    }

    public <T extends RealmModel> RealmResults<T> queryAll(Class<T> clazz){
        return mRealm.where(clazz).findAll();
    }

    public <T extends RealmModel> void executeObjectTransaction(final T obj, final ObjectCallback<T> callback){
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The callback edits obj before insertOrUpdate writes it, and onFinished runs
                // before the transaction commits.
                callback.updateObject(realm,obj);
                realm.insertOrUpdate(obj);
                callback.onFinished();
            }
        });
    }

    public <T extends RealmModel> void addObjectTransaction(final T obj, final ObjectCallback<T> callback) {
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@NonNull Realm realm) {
                // Copies obj in first so the callback edits the managed row rather than the
                // caller's object, which is why o and not obj is passed on and saved.
                T o=realm.copyToRealmOrUpdate(obj);
                callback.updateObject(realm,o);
                realm.insertOrUpdate(o);
                callback.onFinished();
            }
        });
    }

    /**
     * object must be managed by this Realm; the delete runs in a transaction that is opened and
     * committed by hand.
     */
    public <T extends RealmObject> void delete(T object){
        mRealm.beginTransaction();
        object.deleteFromRealm();
        mRealm.commitTransaction();
    }

    public <T extends RealmModel> void deleteAll(Class<T> clazz){
        // The results are queried outside the transaction but are live, so the delete removes
        // every row of clazz.
        final RealmResults<T> results=queryAll(clazz);
        mRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                results.deleteAllFromRealm();
            }
        });
    }

    /**
     * Exposes the shared instance; callers who write through it must open their own transaction.
     */
    public Realm getRealm() {
        return mRealm;
    }
}
