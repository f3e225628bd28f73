package com.calrevia.accurate.weather.forecast.radar.widgets.hourly;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each list binding gets its own factory, built from the binding intent.
        return new DailyWidgetFactory(WidgetDailyService.this, intent);
    }
}
