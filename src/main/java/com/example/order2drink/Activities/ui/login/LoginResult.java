package com.example.order2drink.Activities.ui.login;

/**
 * Outcome of a login for the screen: the account's name, or the error text after a failure.
 */
class LoginResult {
    private LoggedInUserView success;

    LoginResult(LoggedInUserView success) {
        this.success = success;
    }

    LoggedInUserView getSuccess() {
        return success;
    }
}
