/*
 * Login screen that checks the typed user name and password against fixed strings. On a match it
 * records the login in shared preferences and moves on to the first-start walkthrough. onCreate
 * wires the views and the click listener, and onClick performs the check.
 */
package me.jonas.vertretungsplan;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public TextInputLayout username;
    public TextInputLayout password;
    public Button login;

    public RelativeLayout loginDialog;
    public ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ReplacementManager.init(this);
        username = findViewById(R.id.LoginUserName);
        password = findViewById(R.id.LoginPassword);
        login = findViewById(R.id.LoginButton);
        loginDialog = findViewById(R.id.LoginDialog);
        progressBar = findViewById(R.id.LoginProgress);

        login.setOnClickListener(this);

        // Small and normal screens are locked to portrait; large and xlarge screens keep free
        // rotation.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)<= Configuration.SCREENLAYOUT_SIZE_NORMAL) setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onClick(View v) {
        if (username.getEditText().getText().toString().equals("LOGIN_USER") && password.getEditText().getText().toString().equals("LOGIN_PASSWORD")) {
            // Relies on SplashScreen having created its static editor already; commit writes the
            // flag before the next screen starts.
            SplashScreen.editor.putBoolean("isLogedIn", true);
            SplashScreen.editor.commit();
            // Fades the form out while the progress bar fades in, each over 200 ms.
            loginDialog.animate().alpha(0).setDuration(200).start();
            progressBar.animate().alpha(100).setDuration(200).start();
            startActivity(new Intent(this, FirstStartActivity.class));
        } else Snackbar.make(v, "Benutzername oder Passwort sind falsch", Snackbar.LENGTH_SHORT).show();
    }
}
