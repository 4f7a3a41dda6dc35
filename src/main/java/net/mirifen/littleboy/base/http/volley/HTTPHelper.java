/*
 * Holds the app's one Volley request queue behind an eagerly made singleton; init must run before
 * requests are added or cancelled, since both use the queue it makes.
 */
package net.mirifen.littleboy.base.http.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made by init from the application context.
 */
public class HTTPHelper {

    private static HTTPHelper instance = new HTTPHelper();

    private RequestQueue requestQueue;

    private HTTPHelper() {}

    public static HTTPHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Later init calls keep the first queue; the application context keeps the queue from
        // holding a screen.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public void cancelToRequestQueue(Object tag) {
        requestQueue.cancelAll(tag);
    }
}
