/*
 * Broadcast receiver whose onReceive reads the incoming intent's "referrer" string extra and keeps
 * no state.
 */
package com.melvolin.untilyou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UntilYouReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getStringExtra("referrer");
    }
}
