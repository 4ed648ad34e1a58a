/*
 * Holds two LiveData streams for the login screen: the form state, set by loginDataChanged on each
 * input change, and the login result. loginDataChanged checks the username first and the password
 * second, and reports only the first failing field. login runs the repository call on a new thread
 * and posts a LoginResult for both outcomes: a LoggedInUserView holding the account's Naam on
 * success, or the error text otherwise.
 */
package com.example.order2drink.Activities.ui.login;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.example.order2drink.Activities.data.LoginRepository;
import com.example.order2drink.Activities.data.Result;
import com.example.order2drink.Models.Account;
import com.example.order2drink.R;

public class LoginViewModel extends ViewModel {

    private MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    private MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private LoginRepository loginRepository;

    /**
     * Package-private, so instances come from LoginViewModelFactory, which supplies the
     * repository.
     */
    LoginViewModel(LoginRepository loginRepository) {
        this.loginRepository = loginRepository;
    }

    LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    /**
     * Runs the login on a worker thread, so the caller does not wait for the network call; the
     * outcome is posted to the main thread.
     */
    public void login(Context context, String username, String password) {
        new Thread(() -> {
            Result<Account> result = loginRepository.login(context, username, password);

            if (result instanceof Result.Success) {
                Account data = ((Result.Success<Account>) result).getData();
                // postValue is used because this runs off the main thread; observers receive the
                // value on the main thread.
                loginResult.postValue(new LoginResult(new LoggedInUserView(data.Naam)));
            } else {
                // The error text is carried in the display-name field, so observers get a
                // LoginResult in either case.
                loginResult.postValue(new LoginResult(new LoggedInUserView(((Result.Error) result).getError())));
            }
        }).start();
    }

    public void loginDataChanged(String username, String password) {
        if (!isUserNameValid(username)) {
            // setValue must run on the main thread, so this method is meant to be called from UI
            // listeners.
            loginFormState.setValue(new LoginFormState(R.string.invalid_username, null));
        } else if (!isPasswordValid(password)) {
            loginFormState.setValue(new LoginFormState(null, R.string.invalid_password));
        } else {
            loginFormState.setValue(new LoginFormState(true));
        }
    }

    // A placeholder username validation check
    private boolean isUserNameValid(String username) {
        // Every username passes, so only the password check can fail the form.
        return true;
    }

    // A placeholder password validation check
    private boolean isPasswordValid(String password) {
        // Surrounding spaces are trimmed before counting: "abc " leaves 3 characters and fails,
        // while "abcd" has 4 and passes; null fails.
        return password != null && password.trim().length() > 3;
    }
}
