package com.velrivia.up.cplan.activity;

import com.velrivia.up.cplan.R;

/**
 * Support screen, opened from the drawers.
 */
public class Support_Screen extends InfoScreenActivity {

    public Support_Screen() {
        super(R.string.support_title, R.string.support_text);
    }
}
