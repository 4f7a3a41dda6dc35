/*
 * Sends the given JSON text as a UTF-8 body and hands the answer, decoded as UTF-8, to the
 * listener as a string; failures go to the error listener through Volley.
 */
package net.mirifen.littleboy.base.http.volley;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.mirifen.littleboy.LittleBoyConfig;

/**
 * A request whose body is the given JSON text and whose answer is handed on as a string.
 */
public class HTTPRequest extends Request<String> {

    private static final String PROTOCOL_CHARSET = "utf-8";

    private final String body;
    private final Response.Listener<String> listener;

    public HTTPRequest(int method, String url, String body, Response.Listener<String> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.body = body;
        this.listener = listener;
        // A timeout from LittleBoyConfig and zero retries, so each request is tried once.
        setRetryPolicy(new DefaultRetryPolicy(LittleBoyConfig.BASE.HTTP_REQUEST_TIME_OUT, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=" + PROTOCOL_CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body sends no body.
            return body == null ? null : body.getBytes(PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The answer is read as UTF-8 whatever charset its headers name.
            parsed = new String(response.data, PROTOCOL_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default charset.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread with the parsed text; listener must not be null.
        listener.onResponse(response);
    }
}
