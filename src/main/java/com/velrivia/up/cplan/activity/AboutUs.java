package com.velrivia.up.cplan.activity;

import com.velrivia.up.cplan.R;

/**
 * About-us screen, opened from the drawers.
 */
public class AboutUs extends InfoScreenActivity {

    public AboutUs() {
        super(R.string.about_us_title, R.string.about_us_text);
    }
}
