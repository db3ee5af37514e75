/*
 * Runs MainActivity under Robolectric with native drawing against the StandInServer, then reports
 * and captures the screen once it is filled. The server is started before the activity is built.
 * The main looper is then stepped and the window drawn until the forecast and summary views hold
 * text and a further second has passed. Only then are the views read and the full window rendered,
 * so the output and the PNG show the same filled state.
 */
package com.velnenor.xperiaweather;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README, "Start"), not a test: surefire's default includes leave it out, so it
 * runs only when named. Starts the stand-in weather server, points weather.base.url at it, opens
 * MainActivity as the launcher does on a phone-sized screen, prints what the screen shows and
 * draws it into target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MainActivityLauncher {

    @Test
    public void start() throws Exception {
        // The server is started before the activity is built, so the activity's first loads find
        // it running.
        System.out.println("Weather server stand-in at " + StandInServer.start().baseUrl()
                + " (weather.base.url)");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        // setup() drives create, start, resume and making the window visible, so the decor view is
        // attached and laid out before the wait below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup()
                .get();
        View screen = activity.getWindow().getDecorView();

        // Runs the app's clock on, frame by frame, until the page is filled from the server.
        long[] filledAt = new long[1];
        // filledAt is a one-element array because the lambda cannot assign a captured local; 0
        // means the page is not filled yet.
        StandInServer.await(() -> {
            // Each pass moves the main looper's clock on 50 ms and runs the work that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Drawing into a 1x1 bitmap runs the draw-time work of a frame without allocating a
            // full-screen buffer.
            screen.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            if (filledAt[0] == 0 && !text(activity, R.id.forecast_day).isEmpty()
                    && !text(activity, R.id.weather_summary).isEmpty()) {
                // The filledAt[0] == 0 test keeps the first fill time, so the extra second is
                // counted from it, in wall-clock time rather than the looper's clock.
                filledAt[0] = System.currentTimeMillis();
            }
            // a second more for the background's cross-fade
            return filledAt[0] != 0 && System.currentTimeMillis() - filledAt[0] > 1000;
        });

        System.out.println("Title:       " + text(activity, R.id.action_bar_current_city_title));
        System.out.println("Current:     " + text(activity, R.id.current_temperature_view) + "  "
                + text(activity, R.id.current_weather_state_view) + "  ("
                + text(activity, R.id.current_real_feel_view) + ")");
        System.out.println("Conditions:  " + text(activity, R.id.details_position_left) + "  |  "
                + text(activity, R.id.details_position_center) + "  |  "
                + text(activity, R.id.details_position_right));
        ViewGroup forecast = activity.findViewById(R.id.forecastView);
        for (int day = 0; day < forecast.getChildCount(); day++) {
            View item = forecast.getChildAt(day);
            System.out.println("Forecast:    " + text(item, R.id.forecast_day) + "  "
                    + text(item, R.id.forecast_temperature));
        }
        System.out.println("Details:     " + text(activity, R.id.weather_summary));
        // A ListView only has children for the rows it has laid out, so this prints the visible
        // drawer rows, which can be fewer than the adapter's count.
        ListView drawer = activity.findViewById(R.id.drawer_item_list);
        for (int row = 0; row < drawer.getChildCount(); row++) {
            View item = drawer.getChildAt(row);
            System.out.println("Drawer city: " + text(item, R.id.drawer_city_name) + "  "
                    + text(item, R.id.drawer_temperature));
        }

        // The bitmap takes the decor view's laid-out size; a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // the target directory is absent.
        File png = new File("target", "main-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot:  " + png.getAbsolutePath());
    }

    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * findViewById returns the first match in the subtree. A missing id throws a
     * NullPointerException here, and a view that is not a TextView throws a ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
