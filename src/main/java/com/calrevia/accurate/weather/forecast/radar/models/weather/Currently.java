package com.calrevia.accurate.weather.forecast.radar.models.weather;

/** The conditions now: the same data point as an hour of the forecast. */
public class Currently extends DataHour {
}
