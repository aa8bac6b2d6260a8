/*
 * AsyncTask that issues a GET through the shared HttpClientExecutor, with params[0][0] as the path
 * and params[1] as the query values, on a background thread. It then parses the body as a
 * JSONObject on the UI thread. The outcome goes to an IMapObjectService as the object, a
 * completion flag and a string resource id describing the failure.
 */
package cyrebex.ccsvm.ServiceCall;

import cyrebex.ccsvm.R;
import cyrebex.ccsvm.ServiceCall.CallBackEvent.IMapObjectService;
import cyrebex.ccsvm.ServiceCall.Executor.HttpClientExecutor;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MapPostService extends AsyncTask<String[], Void, String> {
    IMapObjectService IMapObjectServiceCallBack;
    HttpClientExecutor jsonReq = null;

    public MapPostService(IMapObjectService mapObjectService) {
        this.IMapObjectServiceCallBack = mapObjectService;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        jsonReq = HttpClientExecutor.getInstance();
    }

    @Override
    protected String doInBackground(String[]... params) {
        String response = "";
        try {
            // Needs at least two arrays; with fewer, the index exception is caught and "" is
            // returned, which is reported as an empty result.
            response = jsonReq.getServerResult(params[0][0], params[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        JSONObject jsonObject = null;
        boolean IsComplete = false;
        int msg = 0;
        try {
            // A null or empty body maps to Server_return_Empty, a body that is not a JSON object
            // to Server_result_JSON, and any other exception to Server_Application_error. Success
            // leaves msg at 0.
            if (result != null && !result.isEmpty()) {
                jsonObject = new JSONObject(result);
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
            // Placed in finally so the callback runs after each of these outcomes. The object is
            // null and IsComplete false unless parsing succeeded, and no source object is passed.
            IMapObjectServiceCallBack.MapObjectServiceCallBack(jsonObject, IsComplete, msg,null);
        }
    }

}
