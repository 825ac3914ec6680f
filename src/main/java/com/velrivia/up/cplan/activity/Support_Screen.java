package com.velrivia.up.cplan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velrivia.up.cplan.R;

import app.core.BaseActivity;

/**
 * Support screen (opened from the drawer): a title and a short text; Up or back closes it.
 */
public class Support_Screen extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_screen);
        setTitle(R.string.support_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.info_title)).setText(R.string.support_title);
        ((TextView) findViewById(R.id.info_text)).setText(R.string.support_text);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
