package com.calrevia.accurate.weather.forecast.radar.weather.presenter;

import com.calrevia.accurate.weather.forecast.radar.fragments.BaseWeatherFragment;

/**
 * Presenter of a weather screen, made by the screen it serves.
 */
public class WeatherPresenter {

    public WeatherPresenter(BaseWeatherFragment view) {
    }
}
