/*
 * Volley POST that writes its parts as a multipart/form-data body and hands the reply to the
 * listener as text. Each request chooses its own random boundary.
 */
package com.garsavan.library.interfaces;

import com.android.internal.http.multipart.Part;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * POST of the given parts as multipart/form-data; the reply is passed on as text.
 */
public class MultipartRequest extends Request<String> {

    private final Part[] mParts;
    private final Response.Listener<String> mListener;
    /**
     * "----" plus the 32 hex digits of a random UUID. The Content-Type header and the body both
     * read this field, so they always agree.
     */
    private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");

    public MultipartRequest(String url, Part[] parts, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        // null becomes an empty array, so sendParts never receives null.
        mParts = parts == null ? new Part[0] : parts;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The whole body is built in memory on every call, with the boundary passed as ASCII
            // bytes.
            Part.sendParts(out, mParts, mBoundary.getBytes("US-ASCII"));
        } catch (IOException e) {
            VolleyLog.e("MultipartRequest body: %s", e.toString());
            // getBody cannot throw IOException, so the failure is logged and rethrown unchecked.
            throw new IllegalStateException("MultipartRequest body could not be written", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the reply in the charset named by Content-Type, or UTF-8 when none is named;
            // an unknown charset becomes a ParseError.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) mListener.onResponse(response);
    }
}
