package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.util.SdkUtils;

/**
 * The signed-in profile (provider and uid) in the analytics preferences.
 */
public class ProfileStore {

    /** {provider, uid}; either is null when no profile is signed in. */
    public static String[] getProfile(Context context) {
        SharedPreferences preferences = SdkUtils.getPreferences(context);
        return new String[]{preferences.getString("provider", null), preferences.getString("uid", null)};
    }

    public static void saveProfile(Context context, String provider, String uid) {
        SdkUtils.getPreferences(context).edit().putString("provider", provider).putString("uid", uid).commit();
    }

    public static void clearProfile(Context context) {
        SdkUtils.getPreferences(context).edit().remove("provider").remove("uid").commit();
    }
}
