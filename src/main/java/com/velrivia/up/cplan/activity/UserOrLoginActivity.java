/*
 * Shows two buttons that each start one login screen. This activity is not finished, so back from
 * either login returns here.
 */
package com.velrivia.up.cplan.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatButton;

import com.velrivia.up.cplan.R;
import com.velrivia.up.cplan.admin.AdminLogin;
import com.velrivia.up.cplan.user.UserLogin;

import app.core.BaseActivity;

/**
 * Launcher and logged-out entry: choose the user login or the admin login.
 */
public class UserOrLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_or_login);
        AppCompatButton userLogin = findViewById(R.id.userLogin);
        AppCompatButton adminLogin = findViewById(R.id.adminLogin);
        // No intent flags are set, so each tap starts a fresh login activity on top of this one.
        userLogin.setOnClickListener(v -> startActivity(new Intent(this, UserLogin.class)));
        adminLogin.setOnClickListener(v -> startActivity(new Intent(this, AdminLogin.class)));
    }
}
