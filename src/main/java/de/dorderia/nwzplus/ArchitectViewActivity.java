/*
 * Creates its ArchitectView in code, with no layout, so the view is the content frame's only
 * child, and reads the URL it loads once, in onCreate.
 */
package de.dorderia.nwzplus;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.evvivo.architect.ArchitectView;

/**
 * Shows the issue at extra EVVIVO_URL in the augmented-reality view.
 */
public class ArchitectViewActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArchitectView architectView = new ArchitectView(this);
        setContentView(architectView);
        architectView.load(getIntent().getStringExtra("EVVIVO_URL"));
    }
}
