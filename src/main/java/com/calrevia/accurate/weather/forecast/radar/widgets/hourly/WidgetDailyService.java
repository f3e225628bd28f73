/*
 * Supplies a widget collection with row views by creating a WidgetTransparentDailyFactory for each
 * bound intent, with this service as its context.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.calrevia.accurate.weather.forecast.radar.widgets.transparent.WidgetTransparentDailyFactory;

public class WidgetDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetTransparentDailyFactory(WidgetDailyService.this, intent);
    }
}
