/*
 * Gives each widget list request a new WidgetTransparentDailyFactory, built from this service and
 * the request's intent.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetTransparentDailyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent i) {
        return (new WidgetTransparentDailyFactory(this, i));
    }
}
