/*
 * Handles the outdated-version prompt's button: posts the saved download URL to the activity's
 * controller as message 200, then sets the content view back to the web layout.
 */
package app.webupdate.state;

import android.content.DialogInterface;

import app.webbridge.UserSession;

import com.melvolin.untilyou.R;
import com.melvolin.untilyou.UntilYouMainActivity;

public class UpdateRetryListener implements DialogInterface.OnClickListener
{
    public UpdateRetryListener(UpdateCheckState state)
    {

    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

        UntilYouMainActivity.instance.controller.postMessage(200,UserSession.downloadUrl);
        UntilYouMainActivity.instance.setContentView(R.layout.activity_web);
    }
}
