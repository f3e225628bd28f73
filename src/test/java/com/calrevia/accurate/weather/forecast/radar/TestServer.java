package com.calrevia.accurate.weather.forecast.radar;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.weatherstub.WeatherStubServer;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server on a free local port and points the app's requests at it. */
public class TestServer {
    private static HttpServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = WeatherStubServer.start(0);
        }
        System.setProperty("weather.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Runs the main looper's due work until done holds (answers arrive from Volley's own threads), 15 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
