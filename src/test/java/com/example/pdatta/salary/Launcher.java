/*
 * Runs the app under Robolectric against a local headlines server and prints what it shows and
 * speaks. open starts the server, keeps it in the shared static field, sets the URL property and
 * builds the activity, so every other call needs open first. runUntil pumps the main looper while
 * background replies arrive, and slots reads the 25 result views. start fills the slots, completes
 * speech setup by hand, prints the slots, toggles talking twice, then destroys the activity and
 * stops the server.
 */
package com.example.pdatta.salary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.NewsApi;

/** The start (not in the test suite): mvn -q test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * Last server started by open; MainActivityTest reads it to stop and clear it after each test.
     */
    static HttpServer server;

    /** Serves the headlines on a free local port, points the app at it and opens it. */
    static ActivityController<MainActivity> open(Path headlines) throws IOException {
        server = NewsApi.start(0, headlines);
        // Port 0 lets the system pick a port, so the real one is read back from the server; the
        // property is set before the activity is built.
        System.setProperty("newsapi.url", "http://localhost:" + server.getAddress().getPort());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Lets the main looper run until done holds, ten seconds at most. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Ends silently on timeout, so callers must still check their condition afterwards.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each pass runs the tasks queued on the main looper, then sleeps so background work
            // can post more.
            Thread.sleep(20);
        }
    }

    static List<String> slots(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            // Ids are looked up by name, text_view_result0 to text_view_result24; a name with no
            // id gives 0, a null view and a NullPointerException.
            int id = activity.getResources().getIdentifier("text_view_result" + i, "id", activity.getPackageName());
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> app = open(Path.of("stubs/headlines.txt"));
        // Waits until none of the 25 slots is empty.
        runUntil(() -> !slots(app.get()).contains(""));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Calls the listener the activity registered with SUCCESS, as if the engine had finished
        // starting.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        slots(app.get()).forEach(System.out::println);
        shadowOf(app.get()).clickMenuItem(R.id.talkButton);
        System.out.println("Spoken:\n" + tts.getLastSpokenText());
        // A second click stops the speech started by the first.
        shadowOf(app.get()).clickMenuItem(R.id.talkButton);
        System.out.println("Speech stopped: " + tts.isStopped());
        app.destroy();
        server.stop(0);
    }
}
