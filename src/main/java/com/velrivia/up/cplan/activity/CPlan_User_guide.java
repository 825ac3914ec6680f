package com.velrivia.up.cplan.activity;

import com.velrivia.up.cplan.R;

/**
 * User guide screen, opened from the drawers.
 */
public class CPlan_User_guide extends InfoScreenActivity {

    public CPlan_User_guide() {
        super(R.string.user_guide_title, R.string.user_guide_text);
    }
}
