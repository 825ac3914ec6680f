package com.velrivia.up.cplan.activity;

import com.velrivia.up.cplan.R;

/**
 * Circulars screen, opened from the drawers.
 */
public class Circular_Activity extends InfoScreenActivity {

    public Circular_Activity() {
        super(R.string.circular_title, R.string.circular_text);
    }
}
