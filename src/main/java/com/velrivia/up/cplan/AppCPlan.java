package com.velrivia.up.cplan;

import android.app.Application;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Application class; holds the entrance animation the login screen starts on its views.
 */
public class AppCPlan extends Application {
    private static AppCPlan instance;

    public Animation animation;

    public static AppCPlan getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A plain fade-in; one object serves every view, as it depends on no view's size.
        animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(600);
        animation.setInterpolator(new DecelerateInterpolator());
    }
}
