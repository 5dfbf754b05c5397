/*
 * Fetches text over HTTP with Volley and hands the result, or a short error label, to a caller's
 * listener. getResponse joins a base path and the given link, then adds a GET string request to
 * one queue shared by all instances. On success the body goes to
 * OnStringResponseListner.onResponse. On failure onVolleyErrorResponse turns the VolleyError into
 * a label for onError. Each instance gathers the URL and then the reply or error details in
 * apiInfo, and writes them to the debug log after the listener returns.
 */
package com.teltavex.muzaffarnagar_news.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class VolleyRequest {

    /**
     * Only grows and is never cleared, so an instance used for several calls logs the earlier
     * requests again each time.
     */
    private StringBuilder apiInfo = new StringBuilder();
    /**
     * Used only to build the shared queue, on the first call of getResponse.
     */
    private Context context = MyApplication.getMyApplication();
    /**
     * One queue, with its worker threads, serves every request of the app.
     */
    private static RequestQueue requestQueue;

    private String onVolleyErrorResponse(VolleyError error) {
        String message = "";

        // This is null when no HTTP reply arrived, for example on a timeout or no connection, so
        // only the label below is produced.
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse != null) {
            int statusCode = networkResponse.statusCode;

            // The body bytes are turned into text with the platform's default charset, for the log
            // only.
            apiInfo.append("\nERROR : \nCODE - " + statusCode + "\nBODY : " + new String(networkResponse.data));
        }

        // ClientError is a subclass of ServerError, so testing it here sends 4xx replies to
        // "Network Error" rather than "Server Error". NoConnectionError is a NetworkError, so it
        // is left to its own label below.
        if ((error instanceof NetworkError && !(error instanceof NoConnectionError)) || error instanceof ClientError) {
            message = "Network Error";
        } else if (error instanceof ServerError) {
            message = "Server Error";
        } else if (error instanceof AuthFailureError) {
            message = "AuthFailure Error";
        } else if (error instanceof ParseError) {
            message = "Parse Error";
        } else if (error instanceof NoConnectionError) {
            message = "No Connection Error";
        } else if (error instanceof TimeoutError) {
            message = "Timeout Error";
        } else {
            message = "Unknown Error";
        }
        return message;
    }

    /**
     * The link is appended to the base path unchanged, so callers must encode query values
     * themselves. The system property news.site.api points the app at another site.
     */
    public void getResponse(String link, final OnStringResponseListner stringResponseListner) {
        String url = System.getProperty("news.site.api", "https://news-site.example/wp-json/wp/v2/") + link;

        apiInfo.append("BASE URL : " + url);

        // Volley calls these listeners on the main thread. Each one calls the caller's listener
        // before print, so the log shows the full exchange.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                apiInfo.append("\nRESPONSE : " + response);
                stringResponseListner.onResponse(response);
                print();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = onVolleyErrorResponse(error);
                stringResponseListner.onError(message);
                print();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // These two headers are the only ones this request adds; no body is sent with a
                // GET.
                params.put("User-Agent", "Mozilla/5.0 (compatible; Rigor/1.0.0; http://rigor.com)");
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = super.getParams();

                return params;
            }
        };
        // Built on the first call and kept in the static field, so later instances reuse the same
        // queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        // First try waits 30000 ms, then one retry. With a multiplier of 1.0 the retry waits 30000
        // + 30000 × 1.0 = 60000 ms before onError fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }

    /**
     * For each request exactly one of these is called: onResponse with the raw body or onError
     * with a label from onVolleyErrorResponse.
     */
    public interface OnStringResponseListner {
        void onResponse(String result);

        void onError(String message);
    }

    private void print() {
        Log.d("ASB_NEWS", apiInfo.toString());
    }
}
