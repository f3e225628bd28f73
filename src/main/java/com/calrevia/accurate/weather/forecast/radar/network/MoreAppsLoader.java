/*
 * Requests a page through sendRequestWithContext without cancelling earlier requests, parses the
 * body as JSON and saves its "moreapp" string through ShareHelper; all failures are only logged.
 */
package com.calrevia.accurate.weather.forecast.radar.network;

import android.content.Context;

import com.calrevia.accurate.weather.forecast.radar.util.ShareHelper;
import com.utility.DebugLog;

import org.json.JSONObject;

public class MoreAppsLoader implements ResponseCallback {

    private Context context;


    public MoreAppsLoader(Context context) {
        this.context = context;

    }

    public void loadMoreApps() {
        if (context == null) {
            return;
        }

        HttpRequester requester = new HttpRequester();
        String url = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
        requester.sendRequestWithContext(context, url, "com.calrevia.accurate.weather.forecast.radarMORE_APPS_API", false, this);
    }

    @Override
    public void onResult(boolean success, Object result) {
        // The context is also checked here because the callback runs later than loadMoreApps.
        if (context == null) {
            return;
        }

        if (success) {
            try {
                // Invalid JSON or a missing "moreapp" key throws, which is caught and logged, so
                // nothing is saved.
                JSONObject jsObj = new JSONObject(String.valueOf(result));
                String more = jsObj.getString("moreapp");
                DebugLog.loge(more);
                ShareHelper.saveMoreAppsInfo(context, more);
            } catch (Exception e) {
                DebugLog.loge(e);
            }
        } else {
            DebugLog.loge(result);
        }
    }
}
