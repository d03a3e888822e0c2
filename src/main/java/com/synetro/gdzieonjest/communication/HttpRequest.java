/*
 * A JSONObject that is itself the request body and is posted with OkHttp on an AsyncTask; the
 * trimmed reply text goes to each registered receiver with the request id on the main thread.
 * There are two ways to use it. The method constructor builds the link from the city's domain and
 * port and sets "method"; callers then fill params, and call() nests them under "params" before
 * posting. The other constructor with call(link) posts the object's own fields to a given URL. A
 * Firebase Performance trace is started in the background and stopped when the reply is delivered.
 * A failed request hands receivers an empty string.
 */
package com.synetro.gdzieonjest.communication;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.synetro.gdzieonjest.Buslive;
import com.synetro.gdzieonjest.Debug;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//
// HttpRequest - special, modified version of JSONObject to easy communicate with bin server
//
public class HttpRequest extends JSONObject {
    /**
     * The constructors add at most one receiver; onPostExecute notifies each one in order.
     */
    private final ArrayList<ServerResponseReceiver> loopbacks = new ArrayList<ServerResponseReceiver>();
    private final OkHttpClient client = new OkHttpClient();
    public  JSONObject params =new JSONObject();
    private String method="";
    private String link;
    private final int idRequest;
    /**
     * Shared by all requests; it counts host-resolution failures and is only used in log messages.
     */
    private static int unablecounter = 0;
    private Trace myTrace;

    private static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    public HttpRequest( ServerResponseReceiver _loopback, int _idRequest ){
        if ( _loopback != null ) loopbacks.add(_loopback);
        idRequest = _idRequest;
    }

    public HttpRequest( String _method, ServerResponseReceiver _loopback, int _idRequest ){
        method = _method;
        int port = Buslive.city.getBinPort();
        String name = Buslive.city.domainName();
        // Built as Buslive.protocol() + domain + ":" + port + "/" + method, so "getPositions"
        // becomes the last path segment.
        link = Buslive.protocol() + name + ":" + port + "/" + _method;

        if ( _loopback != null ) loopbacks.add(_loopback);
        idRequest = _idRequest;

        try {
            put("method", "BusLive." + _method );
        } catch (JSONException e) {
            Log.e("TAG", "Exception", e);
        }
    }

    public void call(){
        try {
            // Replaces any earlier "params", so calling twice sends the params as they are at the
            // latest call.
            put("params", params);
        } catch (JSONException e) {
            Log.e("TAG", "Exception", e);
        }
        // The body is serialized here, so later changes to this object or to params are not sent.
        new Launch().execute(toString());
    }

    public void call( String _link ){
        // On this path method stays "", which becomes the trace's method attribute unless the
        // method constructor set it.
        link = _link;
        new Launch().execute(toString() );
    }

    private class Launch extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The trace was created in doInBackground, which finishes before onPostExecute runs.
            myTrace.stop();
            for (final ServerResponseReceiver loopback : loopbacks) {
                        loopback.ServerReponseReceived(result, idRequest);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            myTrace = FirebasePerformance.getInstance().newTrace("request");
            myTrace.putAttribute("city", Buslive.city.cityCode());
            myTrace.start();
            myTrace.putAttribute("method",method);
            String post = strings[0];
            // Spaces are replaced only in the logged text; the request itself uses link unchanged.
            Log.i("request", link.replace(" ", "%20") + ": " + post);

            RequestBody body = RequestBody.create(JSON, post);
            Request request = new Request.Builder()
                    .url(link)
                    .post(body)
                    .build();
            // Stays empty when the call throws, so receivers get "" on failure; an HTTP error
            // status does not throw in OkHttp, and its body is returned.
            String answer = "";
            try (Response response = client.newCall(request).execute()) {
                byte[] content = response.body().bytes();
                answer = new String (content, StandardCharsets.UTF_8);
                answer = answer.trim();
                Debug.log("request", "<- " + answer );

                if ( unablecounter > 0 ){
                    Debug.log("OK after unable to connect");
                }
            } catch (IOException e) {
                String msg = e.getMessage();
                boolean unable = false;
                // getMessage may be null, in which case the failure is not counted as a resolution
                // error.
                if ( msg != null ) {
                    Debug.log(msg);
                    unable = msg.contains("Unable to resolve host");
                }
                    // A DNS failure is recognised only by the exception message text.
                    if ( unable) {
                        unablecounter ++;
                        Debug.log("Unable to resolve host - no " + unablecounter );
                    }
                Log.e("TAG", "IO Exception", e);
            }
            return answer;
        }
    }
}
