/*
 * Drives the login screen from two LiveData streams of LoginViewModel. The form state enables the
 * button and sets error texts on the fields. The login result hides the spinner, then either
 * greets the user and closes or shows a message. Every edit of either field sends both values for
 * validation. A click shows the spinner and starts the login with this activity as its context.
 * Success is judged by comparing the returned name with Common.account.Naam, not by the type of
 * the result.
 */
package com.example.order2drink.Activities.ui.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;

/**
 * Logs in with name and password through LoginViewModel. A success greets the account and
 * closes the screen; a failure shows the error text and leaves it open.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Inloggen");

        // The factory builds the view model, and ViewModelProvider keeps the same instance for
        // this activity across configuration changes.
        LoginViewModel loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);

        final EditText usernameEditText = findViewById(R.id.username);
        final EditText passwordEditText = findViewById(R.id.password);
        final Button loginButton = findViewById(R.id.login);
        final ProgressBar loadingProgressBar = findViewById(R.id.loading);

        loginViewModel.getLoginFormState().observe(this, loginFormState -> {
            // The button follows every form-state change, so it stays disabled until the view
            // model reports the data as valid.
            loginButton.setEnabled(loginFormState.isDataValid());
            if (loginFormState.getUsernameError() != null) {
                usernameEditText.setError(getString(loginFormState.getUsernameError()));
            }
            if (loginFormState.getPasswordError() != null) {
                passwordEditText.setError(getString(loginFormState.getPasswordError()));
            }
        });

        loginViewModel.getLoginResult().observe(this, loginResult -> {
            loadingProgressBar.setVisibility(View.GONE);
            // Both outcomes arrive through getSuccess, so the display name holds either the
            // account's name or the text to show.
            String displayName = loginResult.getSuccess().getDisplayName();
            // A failed login carries the error text in place of the name and leaves the account as it was.
            if (Common.account != null && Common.account.Naam.equals(displayName)) {
                Toast.makeText(this, "Welkom " + displayName, Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(this, displayName, Toast.LENGTH_LONG).show();
            }
        });

        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are sent whenever either one changes, so the view model always
                // validates the pair together; the other two watcher callbacks do nothing.
                loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);

        loginButton.setOnClickListener(v -> {
            // Only the result observer hides this spinner, so it stays visible until login posts a
            // result.
            loadingProgressBar.setVisibility(View.VISIBLE);
            loginViewModel.login(this, usernameEditText.getText().toString(),
                    passwordEditText.getText().toString());
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
