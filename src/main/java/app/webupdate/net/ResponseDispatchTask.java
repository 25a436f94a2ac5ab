/*
 * Delivers a response body to its callback when run on the main thread; JSON errors the handler
 * throws are printed and not passed on.
 */
package app.webupdate.net;

import org.json.JSONException;

public class ResponseDispatchTask implements Runnable
{
    public final Object response;

    public final ResponseCallback owner;

    public ResponseDispatchTask(ResponseCallback owner, Object body)
    {
        this.owner = owner;
        this.response = body;
    }

    @Override
    public void run()
    {
        try
        {
            owner.handleResponse(response);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
