// Stand-in for the phone: Robolectric is the Android host. It starts the feed stand-in (unless one
// answers on feed_url), creates the manifest's launcher activity, prints each screen as text, saves
// it as a PNG under target/screens and carries out the commands typed on standard input. Not a
// test: the README's start command runs it.

package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.dorderia.nwzplus.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private final List<View> rows = new ArrayList<>();
    private final Set<Dialog> dialogsSeen = new HashSet<>();
    private int screens;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper until the app's background tasks are done and the looper is idle. */
    public static void waitForApp() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            // Advances the shadow clock by 500 ms each round, so posted delays elapse at once
            // rather than in real time as they would on a phone.
            looper.idleFor(Duration.ofMillis(500));
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !looper.isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start options (offline, tablet) come as a system property: this class runs in
        // Robolectric's sandbox, apart from the one that main ran in.
        String options = System.getProperty("phone", "");
        if (options.contains("tablet")) {
            RuntimeEnvironment.setQualifiers("+sw600dp-w960dp-h600dp");
        }
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (options.contains("offline")) {
            shadowOf(manager).setActiveNetworkInfo(null);
        }
        URL feed = new URL(app.getString(R.string.feed_url));
        try {
            feed.openStream().close();
        } catch (IOException e) {
            new FeedServer(feed.getPort(), Paths.get("stubs/feed"));
        }
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();

        System.out.println("commands: tap N, click TEXT, back, menu ID, offline, online, quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; !activities.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            System.out.println("> " + line);
            String[] command = line.trim().split(" ", 2);
            String argument = command.length > 1 ? command[1] : "";
            Activity top = activities.peek().get();
            try {
                switch (command[0]) {
                    case "tap":
                        View row = rows.get(Integer.parseInt(argument) - 1);
                        ListView list = (ListView) row.getParent();
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        break;
                    case "click":
                        View view = find(argument, top.getWindow().getDecorView());
                        for (Dialog dialog : dialogs(top)) {
                            view = view != null ? view : find(argument, dialog.getWindow().getDecorView());
                        }
                        System.out.println(view == null ? "nothing shows " + argument : "clicked: " + view.performClick());
                        break;
                    case "back":
                        // Back goes straight to the activity even while one of its dialogs shows,
                        // whereas on a phone the back key would first reach the dialog.
                        top.onBackPressed();
                        break;
                    case "menu":
                        int id = argument.equals("home") ? android.R.id.home
                                : app.getResources().getIdentifier(argument, "id", app.getPackageName());
                        // The item is built from the id alone, so ids missing from the activity's
                        // menu are dispatched too, unlike on a phone, where only shown items can
                        // be picked.
                        top.onOptionsItemSelected(new RoboMenuItem(id));
                        break;
                    case "offline":
                    case "online":
                        shadowOf(manager).setActiveNetworkInfo(command[0].equals("online") ? network : null);
                        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                        break;
                    default:
                        System.out.println("unknown command");
                        continue;
                }
            } catch (RuntimeException e) {
                System.out.println(e);
            }
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws ClassNotFoundException {
        if (!activities.isEmpty()) {
            // Only pauses the covered activity, whereas Android would also stop it once a
            // full-screen activity hides it; coming back later only resumes it.
            activities.peek().pause();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Waits for the app, opens what it started, closes what it finished and shows the screen. */
    private void settle() throws Exception {
        waitForApp();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started.getComponent().getClassName() + " " + started.getExtras());
            // Intents for other packages are printed and dropped, whereas a phone would open the
            // matching app.
            if (started.getComponent().getPackageName().equals(app.getPackageName())) {
                open(started);
                waitForApp();
            }
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (activities.isEmpty()) {
                System.out.println("the app closed");
                return;
            }
            activities.peek().resume();
            waitForApp();
        }
        show(activities.peek().get());
    }

    private static List<Dialog> dialogs(Activity owner) {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getOwnerActivity() == owner) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    private void show(Activity top) throws IOException {
        rows.clear();
        System.out.println("==== " + top.getClass().getSimpleName() + " ====");
        ActionBar bar = ((AppCompatActivity) top).getSupportActionBar();
        if (bar != null) {
            int options = bar.getDisplayOptions();
            System.out.println("action bar: " + ((options & ActionBar.DISPLAY_HOME_AS_UP) != 0 ? "[Up] " : "")
                    + ((options & ActionBar.DISPLAY_USE_LOGO) != 0 ? "(logo) " : "") + bar.getTitle());
        }
        List<String> lines = new ArrayList<>();
        print(top.findViewById(android.R.id.content), lines);
        View decor = top.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        for (Dialog dialog : dialogs(top)) {
            lines.add(dialogsSeen.add(dialog) ? "dialog appeared:" : "dialog:");
            View window = dialog.getWindow().getDecorView();
            print(window, lines);
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        for (String line : lines) {
            System.out.println("  " + line);
        }
        Paths.get("target/screens").toFile().mkdirs();
        String png = String.format("target/screens/screen-%02d.png", ++screens);
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(saved " + png + ")");
    }

    private void print(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                List<String> texts = new ArrayList<>();
                print(row, texts);
                if (!texts.isEmpty()) {
                    rows.add(row);
                    lines.add("[" + rows.size() + "] " + String.join(" | ", texts)
                            + (row.getBackground() != null ? "   (highlighted)" : ""));
                }
            }
        } else if (view instanceof WebView) {
            lines.add("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ProgressBar) {
            lines.add("(progress bar)");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String text = ((TextView) view).getText().toString();
            lines.add(view instanceof Button ? "[" + text + "]" : text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private static View find(String text, View view) {
        if (view.isShown() && view instanceof TextView
                && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(text, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
