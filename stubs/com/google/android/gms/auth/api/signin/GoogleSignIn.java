/*
 * Stand-in for Google sign-in (Google Play services), which can't run here. The sign-in activity's
 * result is an Intent whose extras EXTRA_EMAIL and EXTRA_ID_TOKEN carry the account the run
 * chooses; a result without them fails with an ApiException, as a cancelled sign-in does.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";

    /** The account last signed in, which a silent sign-in answers with. */
    static GoogleSignInAccount lastAccount;

    /**
     * Options are ignored, so the ID token comes whether or not one was requested.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN));
        return Tasks.forResult(lastAccount);
    }
}
