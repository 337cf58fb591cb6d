package com.garsavan.library.interfaces;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley request whose body is a JSON array (null sends none) and whose reply is a JSON object.
 */
public class XrJsonArrayRequest extends JsonRequest<JSONObject> {

    public XrJsonArrayRequest(int method, String url, JSONArray jsonRequest,
                              Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return XrJsonObjectRequest.parseJsonObject(response);
    }
}
