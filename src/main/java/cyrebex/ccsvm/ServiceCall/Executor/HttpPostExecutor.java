/*
 * Builds a POST to ServiceUrl() plus the method name and sends it on a new DefaultHttpClient for
 * each call. The body is either a JSON object sent as UTF-8 or a single value encoded as a path
 * segment. The reply goes through PrepareOutput, so text comes back only on a 200, and the shared
 * IsSuccess holds the outcome of the latest call.
 */
package cyrebex.ccsvm.ServiceCall.Executor;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Posts to a service method and returns the reply text.
 */
public class HttpPostExecutor extends Executor {

    private static HttpPostExecutor serviceRequest = null;

    public static HttpPostExecutor getInstance() {
        if (serviceRequest == null) {
            serviceRequest = new HttpPostExecutor();
        }
        return serviceRequest;
    }

    /**
     * Posts the JSON as the body.
     */
    public static String Execute(String method, JSONObject body) throws IOException {
        HttpPost httpPost = new HttpPost(String.format("%s%s", ServiceUrl(), method));
        StringEntity entity = new StringEntity(body.toString(), "UTF-8");
        entity.setContentType("application/json");
        httpPost.setEntity(entity);
        return Post(httpPost);
    }

    /**
     * Posts to the method with the value as a path segment.
     */
    public static String Execute(String method, String value) throws IOException {
        // With method "Get" and value "a b", the URL becomes ServiceUrl() + "Get/a%20b".
        return Post(new HttpPost(String.format("%s%s%s", ServiceUrl(), method,
                PrepareQueryString(new String[]{value}))));
    }

    private static String Post(HttpPost httpPost) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            return PrepareOutput(httpClient.execute(httpPost));
        } finally {
            // This sits in finally, so the client's connections are released even when execute
            // throws; the reply has already been read into a string by this point.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
