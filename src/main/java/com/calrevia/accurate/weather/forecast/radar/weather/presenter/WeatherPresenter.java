package com.calrevia.accurate.weather.forecast.radar.weather.presenter;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

/**
 * Presenter of a weather screen: it holds the screen it serves.
 */
public class WeatherPresenter {
    private final BaseWeatherFragment view;

    public WeatherPresenter(BaseWeatherFragment view) {
        this.view = view;
    }
}
