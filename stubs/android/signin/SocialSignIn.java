/*
 * Stands in for the Google and Facebook sign-in SDKs, whose services cannot be reached here: no
 * account is ever signed in, so every sign-in answers "not signed in" (no token).
 */
package signin;

import android.app.Activity;

public final class SocialSignIn {

    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";

    private SocialSignIn() {
    }

    /** The provider's token for the signed-in account: always null, none is signed in. */
    public static String signIn(Activity activity, String provider) {
        return null;
    }
}
