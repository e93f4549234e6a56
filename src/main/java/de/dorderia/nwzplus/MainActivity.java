/*
 * Shows a feed of publications and their issues, loads the feed and its thumbnails in the
 * background, and opens a chosen issue in ArchitectViewActivity. onCreate either adds both list
 * fragments to one container, with the issues list hidden, or puts each in its own pane. It then
 * starts AsyncJSONLoadTask, or shows a connection dialog when offline. Loading runs in a fixed
 * chain: feed JSON, then one thumbnail task per publication, then one per issue. Two counters
 * track the open thumbnail tasks, and the progress bar hides only when both reach zero. Network
 * changes arrive through the Observer callback, and list taps arrive through
 * onFragmentInteraction.
 */
package de.dorderia.nwzplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.dorderia.nwzplus.data.JSONParser;
import de.dorderia.nwzplus.helper.NetworkObservable;
import de.dorderia.nwzplus.helper.NetworkUtil;
import de.dorderia.nwzplus.model.Issue;
import de.dorderia.nwzplus.model.Publication;
import de.dorderia.nwzplus.service.ImageService;
import de.dorderia.nwzplus.service.ServiceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

/**
 * Receives list taps from both fragments and network state changes; every field below is read and
 * written on the main thread, since the tasks touch them only in onPostExecute or through
 * runOnUiThread.
 */
public class MainActivity extends ActionBarActivity implements PublicationFragment.OnFragmentInteractionListener, IssuesFragment.OnFragmentInteractionListener, Observer {

    private PublicationFragment publicationsFragment;
    private IssuesFragment issuesFragment;

    private int mProgressStatus = 0;
    private ProgressBar mProgress;
    private static final int PROGRESS = 0x1;
    private Integer INFO_CALL;
    /**
     * Count of thumbnail tasks started but not yet finished; each is incremented before execute
     * and decremented in that task's onPostExecute.
     */
    private Integer asyncPubTaskCount = 0;
    private Integer asyncIssueTaskCount = 0;


    private FragmentManager fm;
    private FragmentTransaction ft1;
    private ListView listview;
    private Boolean singlePaneMode = true;
    /**
     * Set true by the network callback once it starts a load, and by each finished issue thumbnail
     * task; the first load in onCreate does not set it.
     */
    private Boolean dataLoaded = false;

    private JSONParser parser;
    private ServiceHandler handler;
    private ArrayList<Publication> pubList;


    private NetworkObservable netObs;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Init Progress Bar
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);

        //Init Service Handlers
        parser = JSONParser.getInstance(getApplicationContext());
        handler = ServiceHandler.getInstance(getApplicationContext());

        //Init Actionbar
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.mipmap.brand_logo);
        actionBar.setDisplayUseLogoEnabled(true);


        // On recreation the framework restores the fragments; they are found by the tags they were
        // added under.
        fm = getFragmentManager();
        publicationsFragment = (PublicationFragment) fm.findFragmentByTag("publications");
        issuesFragment = (IssuesFragment) fm.findFragmentByTag("issues");

        // The layout decides the mode: only the single-pane layout has a fragment_container view.
        if (findViewById(R.id.fragment_container) != null) {
            //Layout für Smartphones (kleine Geräte)
            Log.v("NWZPlus", "Single Pane Mode");

            // On recreation the framework restores the fragments. Returning here also skips the
            // JSON load and the observer registration below.
            if (savedInstanceState != null)
            {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("SINGLE_PANE",true);

            // Both fragments share one container and the issues list starts hidden; showFragment
            // swaps which one is visible.
            ft1 = fm.beginTransaction();
            publicationsFragment = new PublicationFragment();
            publicationsFragment.setArguments(bundle);
            ft1.add(R.id.fragment_container, publicationsFragment, "publications");

            issuesFragment = new IssuesFragment();
            issuesFragment.setArguments(bundle);
            ft1.add(R.id.fragment_container, issuesFragment, "issues");
            ft1.hide(issuesFragment);

            ft1.commit();
        } else {
            //Layout für Tablets (große Geräte)
            Log.v("NWZPlus", "Dual Pane Mode");
            singlePaneMode = false;

            if (savedInstanceState != null)
            {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putBoolean("SINGLE_PANE",false);

            // In dual-pane mode each list gets its own container and transaction, and both stay
            // visible.
            FragmentTransaction ft1 = fm.beginTransaction();
            publicationsFragment = new PublicationFragment();
            publicationsFragment.setArguments(bundle);
            ft1.add(R.id.publications_fragment_container, publicationsFragment, "publications");
            ft1.commit();

            FragmentTransaction ft2 = fm.beginTransaction();
            issuesFragment = new IssuesFragment();
            issuesFragment.setArguments(bundle);
            ft2.add(R.id.Issues_fragment_container, issuesFragment, "issues");
            ft2.commit();
        }

        // Both branches above return on recreation, so the initial load runs only on a fresh
        // start.
        if(savedInstanceState == null)
        {
            //Lade JSON Daten
            if (isConnected()) {
                //Async Publikationen
                new AsyncJSONLoadTask().execute();
            } else
            {
                //Zeige Dialog
                DialogFragment dialog = new InfoDialogFragment();
                dialog.show(getFragmentManager(), "connection");
            }
        }

        Log.v("NWZPlus", "Connected: " + isConnected());




        //listen for network availability
        NetworkObservable.getInstance().addObserver(this);
    }

    /**
     * Reads settings filled in by parser.loadJSON, so it must run after the load; the splash value
     * is cast to String and opened in WebViewActivity.
     */
    private void useSettings()
    {
        // The setting value must be a Boolean. Without an answer from the feed server the settings
        // stay unset and no splash shows.
        if (parser.getShowSplashSetting() != null && (boolean) parser.getShowSplashSetting().getValue())
        {
            showWebView((String) parser.getSplashSetting().getValue(), "weiter");
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable must pass a Boolean, otherwise the cast throws ClassCastException.
        Boolean connected = (Boolean) data;
        Log.v("NWZPlus", "Connected: " + isConnected());

        // Starts a load at most once while dataLoaded is false; every disconnect shows a new
        // dialog.
        if(!dataLoaded && connected)
        {
            new AsyncJSONLoadTask().execute();
            dataLoaded = true;
        }
        if(!connected)
        {
            DialogFragment dialog = new InfoDialogFragment();
            dialog.show(getFragmentManager(), "connection");
        }
    }

    private void showWebView(String url, String back_label)
    {
        Intent web = new Intent(getApplicationContext(), WebViewActivity.class);
        web.putExtra("URL_TO_LOAD", url);
        web.putExtra("BACK_LABEL", back_label);
        startActivity(web);
    }

    /**
     * isAdded skips fragments not yet attached; in single-pane mode the hidden issues fragment is
     * still added, so it is refreshed too.
     */
    private void notifyFragments()
    {
        if (issuesFragment.isAdded()) {
            issuesFragment.update();
        }
        if (publicationsFragment.isAdded()) {
            publicationsFragment.update();
        }
    }

    private void notifyImageService()
    {
        // Both counters must be zero, so the bar stays up during the gap between the publication
        // and issue thumbnail phases.
        if (asyncIssueTaskCount == 0 && asyncPubTaskCount == 0) {
            mProgress.setIndeterminate(false);
            mProgress.setVisibility(View.GONE);
            ImageService.getInstance(getApplicationContext()).clearImageCache();
        }
    }

    /* ---------------------------- FragmentInteractionListener ---------------------------- */
    @Override
    public void onFragmentInteraction(Fragment fragment, Integer position) {
        Log.v("NWZPlus", "onFragmentInteraction "+fragment.toString()+" "+position);
        // Exact class comparison, so a subclass of either fragment would match neither branch.
        if (fragment.getClass() == PublicationFragment.class) {
            PubListItemClicked(position);
        } else if (fragment.getClass() == IssuesFragment.class) {
            IssueListItemClicked(position);
        }
    }

    private void PubListItemClicked(Integer position)
    {
        // PublicationFragment has already subtracted its header row, so position indexes the
        // parser's publication list.
        parser.setActivePublication(position);
        if (singlePaneMode) {
            showFragment("issues");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        notifyFragments();
    }

    private void IssueListItemClicked(Integer position)
    {
        // Position indexes the active publication's issue list; the report is sent after the
        // activity is started.
        String evvivoUrl = parser.getActivePublication().getIssues().get(position).getUrl();

        Intent evvivo = new Intent(getApplicationContext(), ArchitectViewActivity.class);
        evvivo.putExtra("EVVIVO_URL", evvivoUrl);
        startActivity(evvivo);

        handler.sendReport(parser.getActivePublication(), position);
    }

    private void showFragment(String tag)
    {
        FragmentTransaction ft = fm.beginTransaction();
        // Reference comparison matches because callers pass string literals, which Java interns.
        if (tag == "issues")
        {
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            ft.hide(publicationsFragment);
            ft.show(issuesFragment);
            // Only this transition is pushed on the back stack, which onBackPressed pops.
            ft.addToBackStack(null);
        } else if (tag == "publications")
        {
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            ft.hide(issuesFragment);
            ft.show(publicationsFragment);
        }
        ft.commit();
    }

    private boolean isConnected()
    {
        return NetworkUtil.isConnected(getApplicationContext());
    }

    /* ---------------------------- Context functions ---------------------------- */
    @Override
    public void onPause() {
        super.onPause();
        // Removed while paused, so network changes do not start loads or show dialogs in the
        // background.
        NetworkObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate has already added the observer; java.util.Observable ignores an observer that
        // is already registered, so this does not duplicate it.
        NetworkObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        NetworkObservable.getInstance().deleteObserver(this);
    }


    /* ---------------------------- AsyncTask functions ---------------------------- */
    private class AsyncJSONLoadTask extends AsyncTask<String, String, ArrayList <Publication>> {

        @Override
        protected ArrayList<Publication> doInBackground(String... args){
            Log.v("NWZPlus", "loading JSON");
            // The progress bar may only be changed on the UI thread, so doInBackground posts the
            // change there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgress.setIndeterminate(true);
                    mProgress.setVisibility(View.VISIBLE);
                }
            });
            // The blocking feed load runs on the worker thread; the returned list is handed to
            // onPostExecute.
            return parser.loadJSON();
        }
        @Override
        protected void onPostExecute(ArrayList<Publication> pubList) {
            super.onPostExecute(pubList);
            //Nutze die Einstellungen
            useSettings();
            notifyFragments();
            // Runs after useSettings and notifyFragments, so the lists appear before any
            // thumbnails arrive.
            loadPublicationImages(pubList);
        }
    }

    private void loadPublicationImages(ArrayList<Publication> pubList)
    {
        Log.v("NWZPlus", "loadPublicationImages");
        for(Publication pub: pubList)
        {
            Log.v("NWZPlus", "loadPublicationImages: "+pub.getTitle());
            // Incremented on the main thread before execute; onPostExecute also runs on the main
            // thread, so no task can decrement before every task is counted.
            asyncPubTaskCount++;
            new AsyncPubImgLoadTask().execute(pub);
        }
        // Without publications no image task runs, so the progress bar hides here.
        notifyImageService();
    }

    private class AsyncPubImgLoadTask extends AsyncTask<Publication, Void, Void> {
        @Override
        protected Void doInBackground(Publication... pubs) {
            // Each task loads the thumbnail of exactly one publication.
            pubs[0].loadThumb();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            notifyFragments();
            asyncPubTaskCount--;
            // With 3 publications the count goes 3→2→1→0; at 0 loadIssueImages raises the issue
            // counter first, so the notifyImageService call below keeps the bar visible. With no
            // issues at all, both counters are 0 and the bar hides.
            if (asyncPubTaskCount == 0) {
                loadIssueImages();
            }
            notifyImageService();
        }
    }

    private void loadIssueImages()
    {
        Log.v("NWZPlus", "loadIssueImages");
        // Reads the publications stored in the parser rather than a list passed in.
        ArrayList<Publication> pubList = parser.getPublications();
        for(Publication pub: pubList)
        {
            Log.v("NWZPlus", "loadIssueImages for pub: " + pub.getTitle());
            for(Issue issue: pub.getIssues())
            {
                Log.v("NWZPlus", "loadIssueImages: " + issue.getTitle());
                asyncIssueTaskCount++;
                new AsyncIssueImgLoadTask().execute(issue);
            }
        }
    }

    private class AsyncIssueImgLoadTask extends AsyncTask<Issue, Void, Void> {
        @Override
        protected Void doInBackground(Issue... issues) {
            issues[0].loadThumb();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            asyncIssueTaskCount--;
            notifyFragments();
            notifyImageService();
            // Set after each finished issue image, so later reconnects do not start a second load.
            dataLoaded = true;
        }
    }


    /* ---------------------------- Menu ---------------------------- */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Log.v("NWZplus", "optionitemselected: "+id);
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Settings is consumed here with no action; the other items fall through to super.
            return true;
        }
        else if (id == R.id.action_help)
        {
            // The help and imprint URLs come from feed settings, so they are only present after a
            // successful load.
            showWebView((String) parser.getHelpSetting().getValue(), "zurück");
        } else if (id == R.id.action_impress)
        {
            showWebView((String) parser.getImpressSetting().getValue(), "zurück");
        } else if (id == android.R.id.home)
        {
            Log.v("NWZplus", "ActionBar Back");
            // Top Layer: Close App
            // Second Level: Show Publications
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An empty back stack means the publications list is on top; in dual-pane mode nothing is
        // ever pushed, so back always closes the activity.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            //letzter Fragmentstack erreicht => App schließen
            finish();
        } else {
            //Im SinglePaneMode den "Zurück" Button deaktivieren
            if (singlePaneMode) {
                // The up arrow is only enabled in single-pane mode, while the issues list is
                // shown.
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
            // Shows publications in a new transaction, then pops the entry that the issues
            // transition pushed.
            showFragment("publications");
            getFragmentManager().popBackStack();
        }
    }

    /*
        Error Dialog
     */
    public static class InfoDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The OK button has an empty handler; an AlertDialog button dismisses the dialog by
            // itself.
            builder.setMessage(R.string.dialog_connection_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
