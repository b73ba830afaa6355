/*
 * Volley request whose result is the HTTP status code, not the body. parseNetworkResponse wraps
 * response.statusCode with the parsed cache headers, and deliverResponse hands it to the listener.
 * The short constructor issues a GET.
 */
package com.fenvofen.Utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class IntegerRequest extends Request<Integer> {
    private final Response.Listener<Integer> mListener;
    public IntegerRequest(String url, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }
    public IntegerRequest(int method, String url, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
        // The status is auto-boxed and response.data is never read, so a 200 reply yields 200
        // whatever its content.
        Integer parsed = response.statusCode;
        return Response.success(parsed,
                HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Integer response) {
        mListener.onResponse(response);
    }

}
