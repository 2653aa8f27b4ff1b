/*
 * Converts dp to pixels, swaps fragments in a container and changes the state of groups of views
 * or EditTexts. The support-library updateContainer overloads replace the container's fragment and
 * push the transaction onto the back stack, under the WOKFragment enum name when one is given.
 * cardFlipFragment instead uses the framework FragmentManager and adds nothing to the back stack.
 * getFragment looks a fragment up by the enum name as a tag and falls back to a new
 * FragmentFactory instance. The EditText helpers treat a null field as empty and can drop tagged
 * fields from a collection before it is checked.
 */
package com.brabevex.quizking.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.FragmentFactory;

import java.util.Collection;
import java.util.Iterator;

public class ViewManager {

    public static int getPixelByDP(Context context, int dp){
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 3 dp
        // at density 1.5 gives 4.5, plus 0.5 is 5.0, so the result is 5 rather than 4.
        return (int) ((dp * scale) + 0.5f);
    }

    public static void popBackFragmentStack(FragmentActivity activity) {
        // The pop runs synchronously, so the previous fragment is back when this returns; with an
        // empty back stack nothing changes.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    public static void updateContainer(FragmentActivity activity,
                                       int containerId, FragmentFactory.WOKFragment wokFragment,
                                       int animationEnter, int animationLeave) {
        Fragment fragment = FragmentFactory.getInstence(wokFragment);

        /**
         * The initial state of the bundle parameters is always preserved.
         * Unless we have create question fragment.
         */
        if (wokFragment == FragmentFactory.WOKFragment.CREATE_QUESTION) {
            fragment.setArguments(null);
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Custom animations apply only to operations added after this call, so it must come before
        // replace.
        transaction.setCustomAnimations(animationEnter, animationLeave);
        transaction.replace(containerId, fragment);
        transaction.addToBackStack(wokFragment.name());
        // Plain commit throws IllegalStateException if the activity has already saved its state,
        // unlike the other overloads, which allow state loss.
        transaction.commit();
    }

    public static void updateContainer(FragmentActivity activity,
                                       int containerId, FragmentFactory.WOKFragment wokFragment) {
        Fragment fragment = FragmentFactory.getInstence(wokFragment);
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(containerId, fragment);
        transaction.addToBackStack(wokFragment.name());
        // Allowing state loss means the commit succeeds after the state is saved, but the change
        // can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public static void updateContainer(FragmentActivity activity, int containerId,
                                       Fragment fragment, int animationEnter, int animationLeave) {
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(animationEnter, animationLeave);
        transaction.replace(containerId, fragment);
        // A null back-stack name means this entry cannot be targeted by name with
        // popBackStack(String, int).
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public static void cardFlipFragment(Activity activity, int containerId, android.app.Fragment fragment) {
        android.app.FragmentManager manager = activity.getFragmentManager();
        android.app.FragmentTransaction transaction = manager.beginTransaction();
        // The four-argument form also sets pop animations, but this transaction is never added to
        // the back stack, so only the enter and exit animations play here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            transaction.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                    R.animator.card_flip_left_in, R.animator.card_flip_left_out);
        } else {
            transaction.setCustomAnimations(R.animator.push_left_in, R.animator.push_left_out);
        }
        transaction.replace(containerId, fragment);
        transaction.commitAllowingStateLoss();
    }

    public static Fragment getFragmentById(FragmentActivity activity, int containerId){
         return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    public static Fragment getFragmentByTag(FragmentActivity activity, String tag){
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public static Fragment getFragment(FragmentActivity activity, FragmentFactory.WOKFragment wokFragment){
        // On a miss, the new instance returned is not yet attached to any container.
        Fragment fragment = getFragmentByTag(activity, wokFragment.name());
        if(fragment == null){
            fragment = FragmentFactory.getInstence(wokFragment);
        }
        return fragment;
    }

    /**
     * Returns true at the first field that is null or has no text, so whitespace counts as
     * content; an empty argument list returns false.
     */
    public static boolean isEmpty(EditText... editTexts){
        for(EditText editText:editTexts){
            if(editText == null || editText.getText().toString().isEmpty()){
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the varargs version; the collection itself must be non-null.
     */
    public static boolean isEmpty(Collection<EditText> editTexts){
        for(EditText editText:editTexts){
            if(editText == null || editText.getText().toString().isEmpty()){
                return true;
            }
        }
        return false;
    }

    /**
     * Null entries are skipped rather than failing, and the same skipping holds for setFocusable
     * and the collection overload.
     */
    public static void setEnable(boolean enabled, View... views){
        for(View view:views){
            if(view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    public static void setFocusable(boolean focusable, View... views){
        for(View view:views){
            if(view != null) {
                view.setFocusable(focusable);
            }
        }
    }

    public static void setEnable(boolean enabled, Collection<EditText> editTexts){
        for(View view:editTexts){
            if(view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Removal goes through the iterator, so the caller's collection is changed in place and the
     * same instance is returned; the collection must support Iterator.remove and hold no null
     * entries. Tags are compared with equals, so a null tag argument removes nothing.
     */
    public static Collection<EditText> removeByTag(Collection<EditText> views, String tag){
        Iterator<EditText> it = views.iterator();
        EditText editText;
        while (it.hasNext()) {
            editText = it.next();
            if (editText.getTag() != null && editText.getTag().equals(tag)) {
                it.remove();
            }
        }
        return views;
    }
}
