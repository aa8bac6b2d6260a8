/*
 * AsyncTask that sends a request through the shared HttpPostExecutor on a background thread and
 * parses the reply as a JSONObject on the UI thread. The JSON given at construction is sent as the
 * payload unless an explicit second string is supplied. It is also returned to the
 * IMapObjectService with the result, so the caller can match the reply to what it sent.
 */
package cyrebex.ccsvm.ServiceCall.ssl;

import cyrebex.ccsvm.R;
import cyrebex.ccsvm.ServiceCall.CallBackEvent.IMapObjectService;
import cyrebex.ccsvm.ServiceCall.Executor.HttpPostExecutor;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to call REST service on a different (pre-defined)
 * thread.
 */
public class HttpPostServiceCall extends AsyncTask<String[], Void, String> {
    IMapObjectService iMapObjectService;
    HttpPostExecutor jsonReq = null;
    /**
     * Payload given at construction; it is passed back to the callback as its last argument after
     * every outcome.
     */
    JSONObject jsonObject;

    public HttpPostServiceCall(IMapObjectService iMapObjectService, JSONObject postJsonObject) {
        this.iMapObjectService = iMapObjectService;
        this.jsonObject = postJsonObject;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        jsonReq = HttpPostExecutor.getInstance();
    }

    @Override
    protected String doInBackground(String[]... params) {
        String response = "";
        try {
            // {"path", "body"} calls Execute("path", "body") and ignores the stored object, while
            // {"path"} calls Execute("path", jsonObject).
            if (params[0].length == 2) {
                response = jsonReq.Execute(params[0][0], params[0][1]);
            } else {
                response = jsonReq.Execute(params[0][0], jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject details = null;
        boolean IsComplete = false;
        int msg = 0;
        try {
            // The empty, invalid-JSON and other-error cases map to the same string resource ids as
            // in MapPostService, and msg stays 0 on success.
            if (result != null && !result.isEmpty()) {
                details = new JSONObject(result);
                IsComplete = true;
            } else {
                msg = R.string.Server_return_Empty;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg = R.string.Server_result_JSON;
        } catch (Exception ex) {
            ex.printStackTrace();
            msg = R.string.Server_Application_error;
        } finally {
            // Runs after every outcome, so the caller always gets one callback carrying the parsed
            // reply, or null, plus the original payload.
            iMapObjectService.MapObjectServiceCallBack(details, IsComplete, msg, jsonObject);
        }
    }

}
