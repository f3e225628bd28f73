/*
 * Sends HTTP GET requests through Volley in four variants that differ in callback type, body
 * decoding and error reporting. Each builds a StringRequest whose parseNetworkResponse decodes the
 * bytes as UTF-8, turns caching off, and adds the request to the application's shared queue under
 * requestTag. When cancelPrevious is set, pending requests with that tag are cancelled first. The
 * first three variants pass the body through WeatherUtils.decodeResponse and allow one 5-second
 * attempt; sendRequestWithContext hands back the raw body and keeps Volley's default retry policy.
 */
package com.calrevia.accurate.weather.forecast.radar.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.calrevia.accurate.weather.forecast.radar.BaseApplication;
import com.calrevia.accurate.weather.forecast.radar.util.WeatherUtils;
import com.utility.DebugLog;

public class HttpRequester {

     /**
      * On success, calls onResult(true, decoded body); on error, calls onResult(false, the
      * VolleyError object itself), so callers must convert with String.valueOf before reading
      * text.
      */
     public void sendRequest(final String url, String requestTag, boolean cancelPrevious, final ResponseCallback callback){

         StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

             @Override
             public void onResponse(String response) {
                 String r = WeatherUtils.decodeResponse(response);
                 DebugLog.logd("response: " + r);
                 if (callback != null) {
                     // A null decode result becomes "", so a successful result passed to onResult
                     // is never null.
                     if (r == null) {
                         r = "";
                     }
                     callback.onResult(true, r);
                 }
             }
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 if (callback != null) {
                     callback.onResult(false, error);
                 }
             }
         }) {
             // Decodes the body as UTF-8 regardless of the response charset.
             @Override
             protected Response<String> parseNetworkResponse(NetworkResponse response) {
                 // If decoding or header parsing throws, the exception is swallowed and null is
                 // returned instead of a Response.
                 Response result = null;

                 try {
                     String resp = new String(response.data, "UTF-8");

                     // Cache metadata is attached, but setShouldCache(false) below keeps Volley
                     // from storing the entry.
                     result = Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
                 } catch (Exception e) {

                 }
                 return result;
             }
         };
         // 5000 ms timeout, zero retries and a backoff multiplier of 0, so each request makes a
         // single attempt.
         stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                 5000,
                 0,
                 0f));
         stringRequest.setShouldCache(false);

         // The cancel comes before the add, so the new request is not cancelled along with older
         // ones that share the tag; if either step throws, the exception is swallowed and no
         // callback ever runs.
         try {
             if (cancelPrevious){
                 BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
             }
             BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
         } catch (Exception e) {

         }
     }

    /**
     * On success, onSuccess receives the decoded body, which is not replaced when null, with "" as
     * the extra; on error, the Volley error type is mapped to a numeric code passed to onFailure.
     */
    public void sendRequestWithType(final String url, String requestTag, boolean cancelPrevious, final WeatherCallback listener, final RequestType requestType) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String r = WeatherUtils.decodeResponse(response);
                DebugLog.logd("response: " + r);
                if (listener != null) {
                    listener.onSuccess(requestType, r, "");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    // Branch order matters because NoConnectionError extends NetworkError in
                    // Volley: testing NetworkError first would report 102 instead of 201. Any
                    // VolleyError that matches none of these types produces no onFailure call.
                    if (error instanceof TimeoutError) {
                        listener.onFailure(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        listener.onFailure(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        listener.onFailure(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onFailure(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onFailure(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onFailure(requestType, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response result = null;

                try {
                    String resp = new String(response.data, "UTF-8");

                    result = Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {

                }
                return result;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0f));
        // Same single-attempt, no-cache settings as sendRequest.
        stringRequest.setShouldCache(false);

        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception e) {

        }
    }

    /**
     * Same as sendRequestWithType except that the caller's tag is passed back as the extra on
     * success; decodeResponse runs twice, once for the log line and once for the callback.
     */
    public void sendRequestWithTag(final String url, String requestTag, boolean cancelPrevious, final WeatherCallback listener, final RequestType requestType, final String tag) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));
                if (listener != null) {
                    listener.onSuccess(requestType, WeatherUtils.decodeResponse(response), tag);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                // Uses the same error-to-code mapping and branch order as sendRequestWithType.
                if (listener != null) {
                    if (error instanceof TimeoutError) {
                        listener.onFailure(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        listener.onFailure(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        listener.onFailure(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onFailure(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onFailure(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onFailure(requestType, 103, "Network Error");
                    }
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response result = null;

                try {
                    String resp = new String(response.data, "UTF-8");

                    result = Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {

                }
                return result;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                0f));
        stringRequest.setShouldCache(false);

        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception e) {

        }
    }

    /**
     * Returns the raw UTF-8 body without decodeResponse: a null or empty body is reported as
     * onResult(false, "Server error"), and an error is reported as its String.valueOf text.
     */
    public void sendRequestWithContext(final Context context, final String url, String requestTag, boolean cancelPrevious, final ResponseCallback callback){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    if (callback != null) {
                        callback.onResult(true, response);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false, "Server error");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false, String.valueOf(error));
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response result = null;

                try {
                    String resp = new String(response.data, "UTF-8");

                    result = Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {

                }
                return result;
            }
        };
        // No setRetryPolicy call here, so Volley's default timeout and retry count apply, unlike
        // the other three variants.
        stringRequest.setShouldCache(false);

        try {
            if (cancelPrevious){
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception e) {

        }
    }


}
