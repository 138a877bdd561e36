/*
 * Robolectric tests of MainActivity that mostly start it through Launcher.open with a headlines
 * file, wait with runUntil until the slots fill, and compare slots or the speech engine's shadow
 * with what the file and clicks should give. The @After method stops the shared server so the next
 * test can start its own. The tests cover the action bar and layout, the talk toggle, speech setup
 * and release, headline formatting, short or error results, and failed connections.
 */
package com.example.pdatta.salary;

import static com.example.pdatta.salary.Launcher.open;
import static com.example.pdatta.salary.Launcher.runUntil;
import static com.example.pdatta.salary.Launcher.slots;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.ActionBar;
import android.widget.ScrollView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final Path HEADLINES = Path.of("stubs/headlines.txt");
    /**
     * Compared by length further down, so it must match the shown message exactly.
     */
    private static final String UPGRADE = "The application failed to initialize because the android"
            + " version is below 4.0.3 \nUpgrade latest android version to enjoy talking news.";

    @After
    public void stopServer() {
        // failedRequestsAppendErrorsToSlotZero never calls open, so the field may still be null.
        if (Launcher.server != null) {
            Launcher.server.stop(0);
            Launcher.server = null;
        }
    }

    @Test
    public void opensWithActionBarLogoTalkItemAndScrollingSlots() throws Exception {
        MainActivity activity = open(HEADLINES).get();
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO);
        assertNotNull(activity.findViewById(R.id.talkButton));
        // The last slot sits in a container whose parent is the ScrollView.
        assertTrue(activity.findViewById(R.id.text_view_result24).getParent().getParent() instanceof ScrollView);
    }

    @Test
    public void talkSpeaksAllSlotsThenStopsThenSpeaksAgain() throws Exception {
        MainActivity activity = open(HEADLINES).get();
        runUntil(() -> !slots(activity).contains(""));
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        shadowOf(activity).clickMenuItem(R.id.talkButton);
        // Each slot is followed by a blank line: slots "A" and "B" would give "A\n\nB\n\n".
        assertEquals(String.join("\n\n", slots(activity)) + "\n\n", tts.getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
        shadowOf(activity).clickMenuItem(R.id.talkButton);
        assertTrue(tts.isStopped());
        // A third click speaks again, so the stopped state resets.
        shadowOf(activity).clickMenuItem(R.id.talkButton);
        assertFalse(tts.isStopped());
    }

    @Test
    public void engineSetUpOnSuccessAndReleasedOnClose() throws Exception {
        ActivityController<MainActivity> app = open(HEADLINES);
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Registered before onInit so the language check finds English available.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        Bundle params = getField(engine, "mParams");
        // The framework stores pitch and rate times 100 in mParams, so 90 and 100 mean 0.9 and
        // 1.0.
        assertEquals(90, params.getInt("pitch"));
        assertEquals(100, params.getInt("rate"));
        assertEquals(Locale.ENGLISH, shadowOf(engine).getCurrentLanguage());
        assertEquals("The Language is supported.", ShadowLog.getLogsForTag("TTS").get(0).msg);
        app.destroy();
        assertTrue(shadowOf(engine).isStopped());
        assertTrue(shadowOf(engine).isShutdown());
        // The request queue's cache thread must end within ten seconds after destroy.
        Thread cache = getField(getField(app.get(), "mQueue"), "mCacheDispatcher");
        cache.join(10000);
        assertFalse(cache.isAlive());
    }

    @Test
    public void headlinesFillTheSlotsWithoutTheTimesOfIndiaSuffix() throws Exception {
        MainActivity activity = open(HEADLINES).get();
        runUntil(() -> !slots(activity).contains(""));
        Set<String> expected = new HashSet<>();
        for (String line : Files.readAllLines(HEADLINES)) {
            String[] fields = line.split("\t");
            // Expected text is source name, a colon and space, and the title with " - Times of
            // India" removed; sets make the order irrelevant and merge duplicates.
            expected.add(fields[1] + ": " + fields[2].replace(" - Times of India", ""));
        }
        assertEquals(expected, new HashSet<>(slots(activity)));
        assertTrue(expected.contains("The Times of India: Sensex hits record"));
    }

    @Test
    public void fewerArticlesShowWhatThereIsAndErrorTitlesPutTheUpgradeMessageOnce() throws Exception {
        Path file = Files.createTempFile("headlines", ".txt");
        // Two Hindu titles and three CNBC lines, two of them titled Error; the stub serves only
        // lines whose first field equals the requested source.
        Files.writeString(file, "the-hindu\tThe Hindu\tH1\nthe-hindu\tThe Hindu\tH2\n"
                + "cnbc\tCNBC\tError\ncnbc\tCNBC\tC1\ncnbc\tCNBC\tError\n");
        MainActivity activity = open(file).get();
        runUntil(() -> !slots(activity).get(2).isEmpty() && slots(activity).get(0).contains(UPGRADE));
        List<String> slots = slots(activity);
        String first = slots.get(0).replace(UPGRADE, "");
        // replace removes every copy, so a difference of exactly one message length shows that the
        // two Error titles added the message only once.
        assertEquals(UPGRADE.length(), slots.get(0).length() - first.length());
        slots.set(0, first);
        // Only the three real titles show, each once, and all other slots stay empty.
        assertEquals(Set.of("The Hindu: H1", "The Hindu: H2", "CNBC: C1", ""), new HashSet<>(slots));
    }

    @Test
    public void failedRequestsAppendErrorsToSlotZero() throws Exception {
        // Nothing listens on local port 1, so every request fails; the activity is built directly
        // so Launcher.server stays null.
        System.setProperty("newsapi.url", "http://localhost:1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runUntil(() -> slots(activity).get(0).split("Error : ").length > 5);
        // Splitting yields one more piece than there are markers, so six pieces mean exactly five
        // "Error : " markers.
        assertEquals(6, slots(activity).get(0).split("Error : ").length);
        assertEquals(Set.of(""), new HashSet<>(slots(activity).subList(1, 25)));
    }
}
