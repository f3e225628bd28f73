package com.calrevia.accurate.weather.forecast.radar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calrevia.accurate.weather.forecast.radar.MainActivity;

/**
 * Started by a tap on a widget: opens the home screen on the widget's place, given as
 * KEY_LOCATION_WIDGET. A widget with no place sends only its id, and the home screen opens as usual.
 */
public class SettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String location = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("KEY_HAS_WIDGET", location != null);
        intent.putExtra("KEY_LOCATION_WIDGET", location);
        startActivity(intent);
        finish();
    }
}
