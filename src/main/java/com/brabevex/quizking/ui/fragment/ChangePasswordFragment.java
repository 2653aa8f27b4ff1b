/*
 * Runs a form for changing the account password, with old, new and confirmation fields. On Save,
 * the trimmed new and confirmation values must match. A UserBase is then built carrying either the
 * user's Facebook id or the old password, plus the new password, and sent through
 * UserManager.updateUser. After the server accepts it, the fragment shows a toast and stores an
 * MD5 of the new password in the local user record, along with a login hash built from the email
 * or, failing that, the alias.
 */
package com.brabevex.quizking.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brabevex.connectionlayer.core.SimpleTaskCallback;
import com.brabevex.connectionlayer.model.WOKerCallback;
import com.brabevex.connectionlayer.model.WOKerInterface;
import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.connectionlayer.realm.UserRealmHelper;
import com.brabevex.connectionlayer.util.WOKUtils;
import com.brabevex.corelibrary.util.CoreUtil;
import com.brabevex.quizking.R;
import com.brabevex.quizking.common.ui.BaseFragment;
import com.brabevex.quizking.common.ui.dialogs.QKDialogs;
import com.brabevex.quizking.controller.UserManager;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Old, new and confirmation inputs; all three are read with surrounding whitespace trimmed.
     */
    private EditText oPasswd;
    private EditText nPasswd;
    private EditText cPasswd;

    public ChangePasswordFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        Button btnCancel = (Button) rootView.findViewById(R.id.change_pwd_cancel_btn);
        btnCancel.setOnClickListener(this);
        btnCancel = (Button) rootView.findViewById(R.id.change_pwd_save_btn);
        btnCancel.setOnClickListener(this);

        oPasswd = (EditText) rootView.findViewById(R.id.change_pwd_old_password_ET);
        nPasswd = (EditText) rootView.findViewById(R.id.change_pwd_new_password_ET);
        cPasswd = (EditText) rootView.findViewById(R.id.change_pwd_confirm_password_ET);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.change_pwd_cancel_btn:
                baseActivity.onBackPressed();
                break;
            case R.id.change_pwd_save_btn:
                changePasswd();
                break;
        }
    }

    private void changePasswd() {
        final String oPwd = oPasswd.getText().toString().trim();
        final String nPwd = nPasswd.getText().toString().trim();
        String cPwd = cPasswd.getText().toString().trim();

        // Only new and confirm are compared: "abc " and "abc" match after trimming, while "abc"
        // and "abd" show the mismatch dialog and send nothing. Two empty fields count as a match.
        if (!nPwd.equals(cPwd)) {
            QKDialogs.showMsgDialog(getActivity(), R.string.info, R.string.change_pwd_not_matched);
            return;
        }

        UserBase user = new UserBase();
        // Accounts with a Facebook id send that id instead of the old password, so whatever was
        // typed as the old password is ignored for them.
        if (UserManager.getUser().getFacebookID() != null) {
            user.setFacebookID(UserManager.getUser().getFacebookID());
        } else
            user.setOldPwd(oPwd);

        user.setNewPwd(nPwd);

        // Only success is handled here.
        UserManager.updateUser(baseActivity, user, new SimpleTaskCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                CoreUtil.makeToast(baseActivity, R.string.pwd_has_been_updated, Toast.LENGTH_SHORT);

                final String email = UserManager.getUser().getEmail();
                final String alias = UserManager.getUser().getAlias();
                // The local login password is replaced with the new password's hash so stored
                // credentials stay in line with the server.
                final String md5Password = WOKUtils.md5LoginPassword(nPwd);

                UserRealmHelper.getInstance().executeWOKerTransaction(new WOKerCallback() {
                    @Override
                    public void updateWOKer(WOKerInterface woki) {
                        woki.setLoginPassword(md5Password);
                        // The email is preferred over the alias; if both are null, the password
                        // hash is updated but the login hash is left unchanged.
                        if (email != null){
                            woki.setLoginHash(WOKUtils.md5LoginPasswordHashed(email, woki.getLoginPassword()));
                        }else if (alias != null){
                            woki.setLoginHash(WOKUtils.md5LoginPasswordHashed(alias, woki.getLoginPassword()));
                        }
                    }
                });
            }
        });
    }
}
