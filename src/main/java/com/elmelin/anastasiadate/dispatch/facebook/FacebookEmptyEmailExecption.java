// Plain sign-in stand-in for the Facebook SDK: the token comes back in an activity result (see FacebookManager).
package com.elmelin.anastasiadate.dispatch.facebook;

/**
 * The Facebook sign-in gave no email address, so no account can be found or made from it.
 */
public class FacebookEmptyEmailExecption extends Exception {

    public FacebookEmptyEmailExecption() {
        super("The Facebook account gave no email address");
    }
}
