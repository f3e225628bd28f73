/*
 * Creates a HourlyWidgetFactory for each intent bound to this RemoteViewsService, with the service
 * itself as the context.
 */
package com.calrevia.accurate.weather.forecast.radar.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetHourlyService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new HourlyWidgetFactory(this, intent);
    }
}
