/*
 * Volley request that sends an optional JSON object body and parses the reply as a JSON array. The
 * constructors chain down to the last, which serializes jsonRequest or passes null for no body.
 * parseNetworkResponse decodes bytes with the header charset and builds the array, and
 * deliverResponse passes it to the listener. Decoding or JSON errors become a ParseError that
 * Volley routes to the error listener.
 */
package com.fenvofen.Utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayRequest extends JsonRequest<JSONArray> {
    private final Response.Listener<JSONArray> mListener;
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // With no method given the request is a GET with no body.
        this(Method.GET, url, listener, errorListener);

    }
    public JsonArrayRequest(int method, String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);

    }
    public JsonArrayRequest(int method, String url, JSONObject jsonRequest,Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // JsonRequest takes the body as a string, so a null jsonRequest sends no body rather than
        // the text null.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(),listener, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            JSONArray array = null;
            // An empty reply yields a successful response carrying a null array, not a ParseError,
            // so listeners must handle null.
            if (jsonString != null && jsonString.length()>0) {
                array = new JSONArray(jsonString);
            }
            result = Response.success(array,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        mListener.onResponse(response);
    }
}
