/*
 * Robolectric tests that start the app against a FeedServer on feed_url's port and check lists,
 * started intents and the reports the server recorded. Every action that may start background work
 * is followed by Phone.waitForApp, which drains the AsyncTask pool and the main looper, so the
 * assertions see finished results. Each test gets fresh JSONParser and NetworkObservable
 * singletons and its own server. The later tests alter the feed or the network to drive the paths
 * for no answer, a bad entry and an unparsable date.
 */
package de.dorderia.nwzplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvivo.architect.ArchitectView;
import com.evvivo.architect.plugin.Frame;
import com.evvivo.architect.plugin.Plugin;
import com.evvivo.architect.plugin.RecognizedTarget;

import de.dorderia.nwzplus.data.JSONParser;
import de.dorderia.nwzplus.helper.IssueArrayListAdapter;
import de.dorderia.nwzplus.helper.NetworkObservable;
import de.dorderia.nwzplus.model.Issue;
import de.dorderia.nwzplus.model.Publication;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.FeedServer;
import stubs.Phone;

/** One test a job of the app, against the feed stand-in, then the error paths the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private Application app;
    private int port;
    private FeedServer server;

    @Before
    public void startFeedServer() throws Exception {
        // The singletons outlive a test; each test starts as a fresh app would.
        ReflectionHelpers.setStaticField(JSONParser.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkObservable.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // The server binds feed_url's port, so both the app's feed requests and its report
        // requests reach it.
        port = new URL(app.getString(R.string.feed_url)).getPort();
        server = new FeedServer(port, Paths.get("stubs/feed"));
    }

    @After
    public void stopFeedServer() {
        // Stopping frees the port for the next test's server.
        server.stop();
    }

    /** Serves a feed of its own, without the sample's images and pages. */
    private void serve(String feed) throws Exception {
        // The old server is stopped first because the new one binds the same port.
        server.stop();
        Path folder = Files.createTempDirectory("feed");
        // Only feed.json is written, so thumbnail and page requests get a 404 from this server.
        Files.write(folder.resolve("feed.json"), feed.getBytes(StandardCharsets.UTF_8));
        server = new FeedServer(port, folder);
    }

    private static String sampleFeed() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/feed/feed.json")), StandardCharsets.UTF_8);
    }

    private MainActivity start() throws Exception {
        // setup() takes the activity through create, start and resume; waitForApp then lets any
        // work it started finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.waitForApp();
        return activity;
    }

    private static ListView list(MainActivity activity, int container) {
        // Looks up android.R.id.list inside the container's first child, which holds the
        // publications fragment's view in both layouts the tests use.
        return (ListView) ((ViewGroup) activity.findViewById(container)).getChildAt(0).findViewById(android.R.id.list);
    }

    private static ListView publications(MainActivity activity) {
        return list(activity, R.id.fragment_container);
    }

    private static ListView issues(MainActivity activity) {
        // The second child of fragment_container is cast as is, so that child must itself be the
        // issues ListView.
        return (ListView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(1);
    }

    private static void tap(ListView list, int position) throws Exception {
        // The view argument may be null; IssuesFragment.onItemClick, for one, uses only the
        // position.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Phone.waitForApp();
    }

    /** The texts of a list row as the adapter draws it. */
    private static String row(ListView list, int position) {
        // With a null convertView, getView builds a new row; its child 1 holds the two text lines,
        // joined here with " | ", for example "Tageblatt | 2 Ausgaben" for a publication, or title
        // and date for an issue.
        ViewGroup texts = (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(1);
        return ((TextView) texts.getChildAt(0)).getText() + " | " + ((TextView) texts.getChildAt(1)).getText();
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest started intent not yet taken, or null, so a
        // splash intent queued by start() comes out first unless it is cleared.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startListsThePublicationsAndLoadsTheThumbnails() throws Exception {
        MainActivity activity = start();

        ListView publications = publications(activity);
        assertEquals(3, publications.getCount()); // the spacer header and two publications
        // "2 Ausgaben" is getIssuesCountAsText for a publication with two issues.
        assertEquals("Tageblatt | 2 Ausgaben", row(publications, 1));
        assertEquals("Sonntagsblatt | 2 Ausgaben", row(publications, 2));
        Publication first = JSONParser.getInstance(app).getPublications().get(0);
        // A width of 32 pixels shows that the fetched image replaced Publication's 1×1
        // placeholder.
        assertEquals(32, first.getThumb().getWidth());
        // Issue thumbnails stay null until loadThumb has run, so a non-null value shows that the
        // issue images were fetched as well.
        assertNotNull(first.getIssues().get(1).getThumb());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
    }

    @Test
    public void splashOpensOnlyWhenTheFeedSaysSo() throws Exception {
        start();
        Intent splash = nextStarted();
        assertEquals(WebViewActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("http://localhost:8089/splash.html", splash.getStringExtra("URL_TO_LOAD"));
        assertEquals("weiter", splash.getStringExtra("BACK_LABEL"));

        // The replace needs the sample's exact text "showsplash": true; if the spacing differs,
        // the feed stays unchanged and the assertNull below fails.
        serve(sampleFeed().replace("\"showsplash\": true", "\"showsplash\": false"));
        start();
        assertNull(nextStarted());
    }

    @Test
    public void pickingAPublicationSlidesInItsIssues() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Phone.waitForApp();
        // Recreated, as after a change it does not handle itself; a connectivity broadcast reloads.
        MainActivity activity = controller.recreate().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.waitForApp();
        assertEquals(3, publications(activity).getCount());

        // Position 2 is Sonntagsblatt, the second publication, since position 0 is the spacer
        // header.
        tap(publications(activity), 2);

        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, issues(activity).getVisibility());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The issues list has no header, so position 0 is Sonntagsblatt's first issue, shown with
        // its title and date.
        assertEquals("Sonntagsblatt 6.12. | 06.12.2026", row(issues(activity), 0));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    public void inDualPanePickingAPublicationHighlightsItAndListsItsIssues() throws Exception {
        MainActivity activity = start();
        ListView publications = list(activity, R.id.publications_fragment_container);

        tap(publications, 2);

        // Rows built with a null convertView take their background from the adapter's state, so
        // only the picked row 2 has one.
        assertNull(publications.getAdapter().getView(1, null, publications).getBackground());
        assertNotNull(publications.getAdapter().getView(2, null, publications).getBackground());
        ListView issues = (ListView) ((ViewGroup) activity.findViewById(R.id.Issues_fragment_container)).getChildAt(0);
        assertEquals("Sonntagsblatt 13.12. | 13.12.2026", row(issues, 1));
    }

    @Test
    public void openingAnIssueShowsItAndReportsIt() throws Exception {
        MainActivity activity = start();
        // Drops the splash intent that start() may have queued, so that nextStarted below returns
        // the issue's intent.
        shadowOf(app).clearNextStartedActivities();
        tap(publications(activity), 2);

        // Issue position 1 is Sonntagsblatt's second issue, id 202, in publication 12 of customer
        // 7.
        tap(issues(activity), 1);

        Intent intent = nextStarted();
        assertEquals(ArchitectViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost:8089/ausgabe.html?id=202", intent.getStringExtra("EVVIVO_URL"));
        // tap waited for the AsyncTask pool, so the report has been answered by now; the server
        // thread fills a CopyOnWriteArrayList that this thread reads.
        assertEquals(Collections.singletonList("customer=7&publication=12&issue=202"), server.reports);
        ArchitectViewActivity shown = Robolectric.buildActivity(ArchitectViewActivity.class, intent).setup().get();
        // The content frame's only child is the ArchitectView, which extends WebView and so
        // records the URL it loaded.
        WebView view = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8089/ausgabe.html?id=202", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void upReturnsToThePublicationsAndBackThenCloses() throws Exception {
        MainActivity activity = start();
        tap(publications(activity), 1);

        // The Up button arrives as the android.R.id.home item.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Phone.waitForApp();

        assertEquals(View.VISIBLE, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0).getVisibility());
        assertEquals(View.GONE, issues(activity).getVisibility());
        assertFalse((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertFalse(activity.isFinishing());
        // With the issues hidden again, back finishes the activity instead of navigating inside
        // it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensHelpAndImprintAndSettingsDoesNothing() throws Exception {
        MainActivity activity = start();
        // As above, drops the splash intent.
        shadowOf(app).clearNextStartedActivities();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Hilfe", menu.findItem(R.id.action_help).getTitle());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent help = nextStarted();
        assertEquals("http://localhost:8089/hilfe.html", help.getStringExtra("URL_TO_LOAD"));
        assertEquals("zurück", help.getStringExtra("BACK_LABEL"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_impress));
        assertEquals("http://localhost:8089/impressum.html", nextStarted().getStringExtra("URL_TO_LOAD"));
        // Settings is consumed, returning true, but starts no activity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)));
        assertNull(nextStarted());
    }

    @Test
    public void withoutANetworkTheDialogShowsAndABroadcastStartsTheLoad() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network makes NetworkUtil.isConnected false; the original network is kept
        // so it can be restored later.
        shadowOf(manager).setActiveNetworkInfo(null);

        MainActivity activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The result is null rather than an empty list, because the parser holds no result yet.
        assertNull(JSONParser.getInstance(app).getPublications());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitForApp();
        assertFalse(dialog.isShowing());

        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.waitForApp();
        // Once the network is back, one connectivity broadcast is enough to load the feed and fill
        // the list.
        assertEquals(3, publications(activity).getCount());

        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Phone.waitForApp();
        // Losing the network again shows a new dialog instance rather than reshowing the dismissed
        // one.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void webViewActivityShowsThePageAndItsButtonClosesIt() {
        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra("URL_TO_LOAD", "http://localhost:8089/hilfe.html")
                .putExtra("BACK_LABEL", "zurück");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        WebView page = (WebView) activity.findViewById(R.id.web_view);
        assertEquals("http://localhost:8089/hilfe.html", shadowOf(page).getLastLoadedUrl());
        Button back = (Button) activity.findViewById(R.id.back_button);
        assertEquals("zurück", back.getText().toString());
        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPluginRunsJavaScriptInItsArchitectView() {
        ArchitectView view = new ArchitectView(app);
        // Both callbacks are empty because only callJavaScript and the plugin's state are checked.
        Plugin plugin = new Plugin("zoom", view) {
            @Override
            public void update(RecognizedTarget[] targets) {
            }

            @Override
            public void cameraFrameAvailable(Frame frame) {
            }
        };

        plugin.callJavaScript("zoom(2)");

        // The script reaches the ArchitectView unchanged, and its WebView records what it
        // evaluated.
        assertEquals("zoom(2)", shadowOf(view).getLastEvaluatedJavascript());
        assertEquals("zoom", plugin.getIdentifier());
        // A new plugin starts out disabled.
        assertFalse(plugin.isEnabled());
    }

    /* ---------------------------- Error paths ---------------------------- */

    @Test
    public void withoutAnAnswerFromTheServerTheListStaysEmpty() throws Exception {
        // Stopping the server leaves the port closed, so the app's feed request fails to connect.
        server.stop();

        MainActivity activity = start();

        assertEquals(1, publications(activity).getCount()); // the spacer header alone
        assertEquals(0, issues(activity).getCount());
        // With no feed there are no settings, so the splash setting is null and no splash starts.
        assertNull(JSONParser.getInstance(app).getShowSplashSetting());
        assertNull(nextStarted());
    }

    @Test
    public void aPublicationMissingAFieldIsDroppedWithTheRest() throws Exception {
        JSONObject feed = new JSONObject(sampleFeed());
        JSONArray publications = feed.getJSONArray("publications");
        publications.put(new JSONObject(publications.getJSONObject(0).toString()));
        // The feed becomes Tageblatt, then Sonntagsblatt without PUBLICATION_ID, then a copy of
        // Tageblatt; only the first survives, so parsing stops at the bad entry and drops every
        // publication after it.
        publications.getJSONObject(1).remove("PUBLICATION_ID");
        serve(feed.toString());

        // loadJSON runs here on the test thread, with no activity, and returns what it parsed.
        ArrayList<Publication> loaded = JSONParser.getInstance(app).loadJSON();

        assertEquals(1, loaded.size());
        assertEquals("Tageblatt", loaded.get(0).getTitle());
    }

    @Test
    public void aReleaseDateThatDoesNotParseIsShownAsGiven() {
        ArrayList<Issue> issues = new ArrayList<>();
        // The date "bald" does not parse as a date; the row is built straight from the adapter, so
        // no server is involved.
        issues.add(new Issue(1, "Extra", "1.png", "http://localhost/1.html", "http://localhost/", "bald", app));

        View row = new IssueArrayListAdapter(issues).getView(0, null, new ListView(app));

        assertEquals("bald", ((TextView) row.findViewById(R.id.issue_date_line)).getText().toString());
    }
}
