/*
 * Volley POST that sends a parameter map as form fields and turns the reply into a JSONObject,
 * using the parser it shares with XrJsonObjectRequest.
 */
package com.garsavan.library.interfaces;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST of a parameter map as form fields (application/x-www-form-urlencoded; each value sent as
 * its string form, null as ""), whose reply is a JSON object.
 */
public class JsonObjectPostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> mParams;

    public JsonObjectPostRequest(String url, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener, Map<String, Object> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        // A null map stays null, so getParams gives Volley nothing to encode and no form body is
        // sent.
        if (params == null) {
            mParams = null;
        } else {
            mParams = new HashMap<>();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Each value is converted to text once, here: Integer 5 becomes "5" and null
                // becomes "".
                mParams.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
        }
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // A reply that is not a JSON object becomes a ParseError for the error listener.
        return XrJsonObjectRequest.parseJsonObject(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With a null listener the parsed reply is dropped.
        if (mListener != null) mListener.onResponse(response);
    }
}
