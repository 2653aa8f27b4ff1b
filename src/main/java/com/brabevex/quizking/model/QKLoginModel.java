package com.brabevex.quizking.model;

import com.brabevex.connectionlayer.realm.UserBase;
import com.brabevex.quizking.realm.QKHeaderInfo;

/**
 * Login and sign-up answer: the user and the header figures of the home screen.
 */
public class QKLoginModel {

    private UserBase user;

    private QKHeaderInfo info;

    public UserBase getUser() {
        return user;
    }

    public QKHeaderInfo getInfo() {
        return info;
    }
}
