/*
 * Keeps the Context from the first getInstance call, and later calls' contexts are ignored.
 * readURLResource blocks its caller while it reads the whole feed, while sendReport formats the
 * report URL at once and sends it through AsyncTask.execute, which runs such tasks one after
 * another off the UI thread.
 */
package de.dorderia.nwzplus.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.dorderia.nwzplus.R;
import de.dorderia.nwzplus.model.Issue;
import de.dorderia.nwzplus.model.Publication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Singleton that talks to the feed server, whose addresses are the string resources feed_url and
 * report_url.
 */
public class ServiceHandler {

    private static ServiceHandler instance;
    private Context context;

    private ServiceHandler(Context context) {
        this.context = context;
    }

    public static synchronized ServiceHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceHandler(context);
        }
        return instance;
    }

    /**
     * GETs the feed and returns its text, or null when the server does not answer.
     */
    public String readURLResource() {
        try {
            InputStream in = new URL(context.getString(R.string.feed_url)).openStream();
            // The \A delimiter matches only at the start of input, so one next() returns the whole
            // body; an empty body gives "", which is distinct from null for no answer.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            in.close();
            return text;
        } catch (IOException e) {
            Log.e("NWZPlus", "readURLResource: " + e);
            return null;
        }
    }

    /**
     * Tells the feed server, off the UI thread, which issue of the publication was opened.
     */
    public void sendReport(Publication publication, Integer position) {
        // position indexes getIssues() directly, with no header offset; an out-of-range value
        // throws here, before anything is sent.
        Issue issue = publication.getIssues().get(position);
        // The three ids fill report_url's format in this order, for example customer 7,
        // publication 12 and issue 202.
        final String report = context.getString(R.string.report_url,
                publication.getCustomerId(), publication.getPublicationId(), issue.getId());
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(report).openConnection();
                    // Asking for the response code is what sends the request; the code is only
                    // logged, and a failed report is not retried.
                    Log.v("NWZPlus", "sendReport: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.e("NWZPlus", "sendReport: " + e);
                }
            }
        });
    }
}
