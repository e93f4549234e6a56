/*
 * Holds the fields parsed for one issue, plus a Context used only to reach ImageService; getThumb
 * returns whatever the last loadThumb stored.
 */
package de.dorderia.nwzplus.model;

import android.content.Context;
import android.graphics.Bitmap;

import de.dorderia.nwzplus.service.ImageService;

/**
 * An issue of a publication. Its thumbnail is null until loadThumb has fetched the one at
 * basedir + thumb.
 */
public class Issue {

    private Integer id;
    private String title;
    private String thumb;
    private String url;
    private String basedir;
    private String date;
    private Context context;
    private Bitmap thumbBitmap;

    public Issue(Integer id, String title, String thumb, String url, String basedir, String date, Context context) {
        this.id = id;
        this.title = title;
        this.thumb = thumb;
        this.url = url;
        this.basedir = basedir;
        this.date = date;
        this.context = context;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }

    public void loadThumb() {
        thumbBitmap = ImageService.getInstance(context).getImage(basedir + thumb);
    }

    public Bitmap getThumb() {
        return thumbBitmap;
    }
}
