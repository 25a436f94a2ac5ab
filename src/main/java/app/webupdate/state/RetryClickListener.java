/*
 * Handles the retry button of the network dialog. Unless loadState is 2, it sets loading back to
 * 1, so onTick times afresh from zero, and reloads the main URL.
 */
package app.webupdate.state;

import android.content.DialogInterface;

public class RetryClickListener implements DialogInterface.OnClickListener
{
    public final MainState state;

    public RetryClickListener(MainState state)
    {
        this.state = state;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if(MainState.loadState == 2)
            return;
        MainState.loadState = 1;
        state.loadMainUrl();
    }
}
