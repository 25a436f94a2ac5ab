/*
 * Holds the user's id and sign token, loaded once from private shared preferences by a lazily
 * created singleton, along with static values such as the pid returned to page JavaScript. The
 * first getInstance call needs UntilYouMainActivity.instance to be set, because the constructor
 * reads its package manager and preferences.
 */
package app.webbridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.melvolin.untilyou.UntilYouMainActivity;

public class UserSession {
    // 静态成员
    public static String pid="0";
    public static String facebookAppId;
    public static String downloadUrl = "";
    public String gameUrl = "";
    public String userId = "";
    public String signToken = "";
    public String channel = "";
    public String fbActivity = "";

    public static UserSession instance;

    public UserSession() {
        String version = null;
        try {
            Context ctx = UntilYouMainActivity.instance;
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pinfo.versionName;
            if (version != null) {
                version.length();
            }
        } catch (Exception e) {
            UntilYouMainActivity.traceLog(e.getMessage());
        }

        SharedPreferences sp = UntilYouMainActivity.instance.getSharedPreferences("luck_Iudf78e3", Context.MODE_PRIVATE);
        // Missing keys default to empty strings, which getUD then hands to the page unchanged.
        userId = sp.getString("uid", "");
        signToken = sp.getString("sign", "");
        fbActivity = sp.getString("fb_activity", "");
    }

    public static UserSession getInstance() {
        if (instance == null)
            instance = new UserSession();
        return instance;
    }
}
