package com.velrivia.up.cplan.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velrivia.up.cplan.R;

import app.core.BaseActivity;

/**
 * User guide screen (opened from the drawer): a title and a short text; Up or back closes it.
 */
public class CPlan_User_guide extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_screen);
        setTitle(R.string.user_guide_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.info_title)).setText(R.string.user_guide_title);
        ((TextView) findViewById(R.id.info_text)).setText(R.string.user_guide_text);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
