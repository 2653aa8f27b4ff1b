// Stand-in for the Facebook SDK's com.facebook.login.LoginResult (the new token is also made the
// current one).
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
