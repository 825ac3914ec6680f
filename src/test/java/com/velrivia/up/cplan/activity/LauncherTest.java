/*
 * Checks that the manifest's launch intent names UserOrLoginActivity and that its two buttons
 * start UserLogin and AdminLogin. Each started screen is then built with the intent it was started
 * with, so an error in its start-up fails the test.
 */
package com.velrivia.up.cplan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.velrivia.up.cplan.AppTestSupport;
import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.admin.AdminLogin;
import com.velrivia.up.cplan.user.UserLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestSupport {

    @Test
    public void launcherOpensEachSignInScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(UserOrLoginActivity.class.getName(), launch.getComponent().getClassName());
        UserOrLoginActivity launcher = Robolectric.buildActivity(UserOrLoginActivity.class, launch).setup().get();

        launcher.findViewById(R.id.userLogin).performClick();
        // getNextStartedActivity removes the intent it returns, so after the admin click the next
        // call returns the admin intent.
        Intent user = shadowOf(launcher).getNextStartedActivity();
        assertEquals(UserLogin.class.getName(), user.getComponent().getClassName());
        // setup() runs create, start and resume with the started intent; an exception thrown there
        // fails the test.
        Robolectric.buildActivity(UserLogin.class, user).setup();

        launcher.findViewById(R.id.adminLogin).performClick();
        Intent admin = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AdminLogin.class.getName(), admin.getComponent().getClassName());
        Robolectric.buildActivity(AdminLogin.class, admin).setup();
    }
}
