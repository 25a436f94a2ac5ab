/*
 * Runs on the main thread after a failed request. It logs the URL and the error, then reruns the
 * version check while the shared retry count stays below three.
 */
package app.webupdate.net;

import app.webupdate.state.UpdateCheckState;

import com.melvolin.untilyou.UntilYouMainActivity;

import okhttp3.Call;

public class RequestFailureTask implements Runnable
{
    public final ResponseCallback owner;
    public final Call call;

    public final Exception error;

    public RequestFailureTask(ResponseCallback owner, Call call, Exception e)
    {
        this.owner = owner;
        this.call = call;
        this.error = e;
    }

    @Override
    public void run()
    {
        // The owner must be a VersionCheckCallback, because its URL and owning state are needed
        // here.
        UpdateCheckState.VersionCheckCallback callback = (UpdateCheckState.VersionCheckCallback) owner;
        UntilYouMainActivity.traceLog("请求地址:" + callback.getUrl()
                + "错误内容:" + error.getMessage());

        UpdateCheckState state = callback.getCheckState();
        state.retryCount ++;
        // The count starts at 0, so the first and second failures retry and the third does not.
        if(state.retryCount < 3)
        {
            state.checkVersion();
        }
    }
}
