/*
 * Implementers get the response body as a plain string and parse it themselves.
 */
package ir.ralvilia.Utils;

import com.android.volley.VolleyError;

/**
 * Receives the answer of a PostVolley request: the response body, or the Volley error.
 */
public interface IResult {
    void notifySuccess(String response);

    void notifyError(VolleyError error);
}
