/*
 * Subclasses pass a title and a text string resource to the constructor. onCreate shows the title
 * both as the window title and in the layout, and Up finishes the activity just as back does.
 */
package com.velrivia.up.cplan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velrivia.up.cplan.R;

import app.core.BaseActivity;

/**
 * A plain screen opened from the drawers: a title and a short text; Up or back closes it.
 */
abstract class InfoScreenActivity extends BaseActivity {
    private final int titleRes;
    private final int textRes;

    InfoScreenActivity(int titleRes, int textRes) {
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_screen);
        setTitle(titleRes);
        // Themes without an action bar give null here, so the Up arrow is enabled only when a bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.info_title)).setText(titleRes);
        ((TextView) findViewById(R.id.info_text)).setText(textRes);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
