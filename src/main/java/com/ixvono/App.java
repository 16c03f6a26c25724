/*
 * Keeps the running Application in a static field from onCreate and builds one Volley queue on
 * first use. Screens reach it through getInstance and hand requests to addToRequestQueue, which
 * tags each request before queuing it.
 */
package com.ixvono;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application; it holds the one Volley queue that every screen sends its requests on.
 */
public class App extends Application {

    /**
     * Null until onCreate runs, so getInstance gives null if it is called earlier.
     */
    private static App mInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized App getInstance() {
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
