/*
 * Collects its issues in the order addIssue is called and hands out that same list from getIssues,
 * so whoever changes that list changes the publication; the active flag starts false, and only
 * setActive changes it.
 */
package de.dorderia.nwzplus.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import de.dorderia.nwzplus.service.ImageService;

import java.util.ArrayList;

/**
 * A publication from the feed with its issues. Its thumbnail is a grey placeholder until loadThumb
 * has fetched the one at basedir + thumb.
 */
public class Publication {

    private Integer customerId;
    private Integer publicationId;
    private String title;
    private String thumb;
    private String basedir;
    private Context context;
    private ArrayList<Issue> issues = new ArrayList<Issue>();
    private Boolean active = false;
    /**
     * Each instance gets its own 1×1 light-grey ARGB_8888 bitmap, so getThumb never returns null;
     * a fetched image, for example one 32 pixels wide, replaces it.
     */
    private Bitmap thumbBitmap = Bitmap.createBitmap(new int[]{Color.LTGRAY}, 1, 1, Bitmap.Config.ARGB_8888);

    public Publication(Integer customerId, Integer publicationId, String title, String thumb, String basedir, Context context) {
        this.customerId = customerId;
        this.publicationId = publicationId;
        this.title = title;
        this.thumb = thumb;
        this.basedir = basedir;
        this.context = context;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public Integer getPublicationId() {
        return publicationId;
    }

    public String getTitle() {
        return title;
    }

    public void addIssue(Issue issue) {
        issues.add(issue);
    }

    public ArrayList<Issue> getIssues() {
        return issues;
    }

    public String getIssuesCountAsText() {
        // Example: two issues give "2 Ausgaben".
        return issues.size() + " Ausgaben";
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    /**
     * Fetches the thumbnail; when it can't be had, the placeholder stays.
     */
    public void loadThumb() {
        // On a cache miss this blocks on the network, so call it off the UI thread.
        Bitmap loaded = ImageService.getInstance(context).getImage(basedir + thumb);
        if (loaded != null) {
            thumbBitmap = loaded;
        }
    }

    public Bitmap getThumb() {
        return thumbBitmap;
    }
}
