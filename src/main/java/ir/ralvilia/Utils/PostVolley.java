/*
 * Builds one Volley StringRequest per call and sends its outcome to the IResult given at
 * construction, so a single callback receives the answers of every post made through one instance.
 */
package ir.ralvilia.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Sends a form POST with Volley and hands the answer to the IResult given at construction.
 */
public class PostVolley {

    IResult mResultCallback;
    Context mContext;

    public PostVolley(Context context, IResult resultCallback) {
        this.mContext = context;
        this.mResultCallback = resultCallback;
    }

    /**
     * The params go out as the form body (application/x-www-form-urlencoded). Nothing is cached,
     * so every call reaches the server.
     */
    public void postVolley(String url, Map<String, String> params) {
        // Each call creates a fresh RequestQueue on the application context, so calls share no
        // queue and the queue does not hold an activity context.
        RequestQueue queue = Volley.newRequestQueue(mContext.getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> mResultCallback.notifySuccess(response),
                error -> mResultCallback.notifyError(error)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }
}
