/*
 * AsyncTask that runs a GET through HttpURLExecutor on a background thread and reports the body to
 * an IServiceCallback on the UI thread. A non-empty body counts as success. The number of String[]
 * arguments passed to execute selects the executor overload.
 */
package cyrebex.ccsvm.ServiceCall;

import cyrebex.ccsvm.ServiceCall.CallBackEvent.IServiceCallback;
import cyrebex.ccsvm.ServiceCall.Executor.HttpURLExecutor;

import android.os.AsyncTask;

public class GETServiceCall extends AsyncTask<String[], Void, String> {
    IServiceCallback IServiceCallback;
    HttpURLExecutor jsonReq = null;


    public GETServiceCall(IServiceCallback sc) {
        this.IServiceCallback = sc;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The executor methods are static, so this instance is only used to reach them.
        jsonReq = new HttpURLExecutor();
    }

    @Override
    protected String doInBackground(String[]... params) {
        String response = "";
        try {
            // Only the first element of params[0] is used as the path. execute({"p"}) gives a
            // path-only GET, execute({"p"}, vals) adds values, and execute({"p"}, keys, vals) adds
            // key/value pairs. With more than three arrays, the response stays "".
            if (params.length == 1) {
                response = jsonReq.getHttpURLConnectionGetReplay(params[0][0]);
            } else if (params.length == 2) {
                response = jsonReq.getHttpURLConnectionGetReplay(params[0][0], params[1]);
            }
            if (params.length == 3) {
                response = jsonReq.getHttpURLConnectionGetReplay(params[0][0], params[1], params[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception leaves response as "", which onPostExecute reports as a failure.
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (!result.isEmpty()) {
                IServiceCallback.ServiceCompleted(result, true);
            } else {
                IServiceCallback.ServiceCompleted(result, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
