/*
 * These tests run MainActivity under Robolectric against a local MockWebServer. setUp starts the
 * server and sets the "tags.url" system property to its /app/ URL before building the activity,
 * and the tests then check request paths under /app/. Each test queues server replies with answer,
 * submits a query through search, which waits until the refresh spinner stops, and then checks the
 * laid-out rows, the text box, toasts or the Snackbar text. The server sends replies in queue
 * order, so a test that searches twice queues a reply before each search.
 */
package com.zenvilin.doctormonster;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server,
     * which tearDown shuts down.
     */
    private final MockWebServer server = new MockWebServer();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // This is set before the activity is built, so the value is already in place when setup
        // runs.
        System.setProperty("tags.url", server.url("/app/").toString());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void search(String query) throws InterruptedException {
        search(activity, query);
    }

    /** Submits the query as the keyboard does, then lets the answer reach the screen. */
    static void search(MainActivity activity, String query) throws InterruptedException {
        // Passing true submits the query as well as setting the text.
        activity.searchView.setQuery(query, true);
        // If a submit sends no request, the spinner never turns on, and the wait ends after its
        // first 10 ms round.
        idleUntil(() -> !activity.swipeRefreshLayout.isRefreshing());
    }

    /** Lets the request's thread and the main looper run, 10 ms at a time for up to 5 s, until done. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The cap is 500 rounds of 10 ms, about 5 s. On timeout the method simply returns and lets
        // the caller's assertions fail.
        int waits = 0;
        // A do-while runs at least one round, even when done is already true.
        do {
            // The real sleep gives the background request thread time to run, while idleFor moves
            // the paused main looper's clock forward and runs the tasks posted to it.
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (!done.getAsBoolean() && ++waits < 500);
    }

    private void answer(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // This counts only the children the RecyclerView has laid out, not every adapter item.
        for (int i = 0; i < activity.recyclerView.getChildCount(); i++) {
            rows.add(((TextView) activity.recyclerView.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** Waits for the Snackbar too, as the request's thread may still be making it. */
    private String snackbar() throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        idleUntil(() -> decor.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // If no Snackbar shows up within the wait, findViewById returns null and this line throws
        // a NullPointerException.
        return ((TextView) decor.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void opensWithFocusedSearchFieldAndEmptyScreen() {
        assertFalse(activity.searchView.isIconified());
        assertTrue(activity.searchView.hasFocus());
        assertFalse(activity.swipeRefreshLayout.isEnabled());
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("", activity.textBox.getText().toString());
    }

    @Test
    public void searchFetchesTheCleanedWordAndShowsItsTags() throws Exception {
        answer("[\"#sunset\",\"#sunsetlovers\"]");
        search("Sunset Beach ");
        // "Sunset Beach " becomes the path segment "sunsetbeach": lowercased, with the spaces
        // removed.
        assertEquals("/app/sunsetbeach", server.takeRequest().getPath());
        assertEquals(List.of("#sunset", "#sunsetlovers"), rows());

        answer("[\"#beach\"]");
        search("#beach");
        // The '#' is percent-encoded as %23 in the path.
        assertEquals("/app/%23beach", server.takeRequest().getPath());
        assertEquals(List.of("#beach"), rows());
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void submitsThatSendNoRequest() throws Exception {
        // Fetching with an empty word sends no request and never turns the spinner on.
        activity.fetchTags("");
        assertFalse(activity.swipeRefreshLayout.isRefreshing());

        answer("[\"#sunset\"]");
        // This submit does not wait, so the "sunset" fetch is still running when search("beach")
        // submits, and that submit only gets the wait toast.
        activity.searchView.setQuery("sunset", true);
        search("beach");
        assertEquals("Please wait while we fetch Tags", ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next submit show the not-connected Snackbar instead of
        // sending a request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search("beach");
        assertEquals("Internet Not Connected", snackbar());
        // Only the first "sunset" request reached the server. Neither "beach" submit sent one.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failedSearchesKeepEarlierRowsAndHideTheSpinner() throws Exception {
        answer("[\"#sunset\"]");
        search("sunset");
        answer("[]");
        search("nothing");
        assertEquals("No Tags Found!", snackbar());
        assertEquals(List.of("#sunset"), rows());
        assertFalse(activity.swipeRefreshLayout.isRefreshing());

        answer("not json");
        search("broken");
        assertEquals(List.of("#sunset"), rows());
        assertFalse(activity.swipeRefreshLayout.isRefreshing());

        // The server cuts the connection partway through the body, so the read fails after the
        // headers.
        server.enqueue(new MockResponse().setBody("[\"#cut\"]").setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        search("cut");
        assertEquals(List.of("#sunset"), rows());
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void failedRequestSaysNotConnected() throws Exception {
        // With the server down, the connection is refused.
        server.shutdown();
        search("sunset");
        assertEquals("Internet Not Connected", snackbar());
        assertFalse(activity.swipeRefreshLayout.isRefreshing());
    }

    @Test
    public void tappingRowsAddsEachTagOnceCommaSeparated() throws Exception {
        answer("[\"#beach\",\"#sunset\",\"#sun\"]");
        search("sun");
        // The fourth tap, on index 1, repeats #sunset, so the text stays unchanged and an "Already
        // added" toast appears.
        for (int i : new int[] {0, 1, 2, 1}) {
            activity.recyclerView.getChildAt(i).performClick();
        }
        assertEquals("#beach, #sunset, #sun", activity.textBox.getText().toString());
        assertEquals("Already added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearEmptiesTheTextBox() {
        activity.textBox.setText("#beach, #sunset");
        activity.clearTags.performClick();
        assertEquals("", activity.textBox.getText().toString());
        assertEquals("Tags cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buttonCopiesTheTextBox() {
        activity.textBox.setText("#beach, #sunset");
        activity.copyButton.performClick();
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("instaTags", clip.getDescription().getLabel());
        assertEquals("#beach, #sunset", clip.getItemAt(0).getText());
        assertEquals("Text copied to clipboard", ShadowToast.getTextOfLatestToast());
    }
}
