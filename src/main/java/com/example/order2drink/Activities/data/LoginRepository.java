package com.example.order2drink.Activities.data;

import android.content.Context;

import com.example.order2drink.Models.Account;

/**
 * Class that requests authentication and user information from the remote data source and
 * maintains an in-memory cache of login status and user credentials information.
 */
public class LoginRepository {

    /**
     * One shared instance. Once it exists, the data source passed to later getInstance calls is
     * ignored.
     */
    private static volatile LoginRepository instance;

    private LoginDataSource dataSource;

    /**
     * null means not logged in. It is set only by a successful login and cleared by logout.
     */
    private Account user = null;

    // private constructor : singleton access
    private LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) {
            instance = new LoginRepository(dataSource);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public void logout() {
        user = null;
        dataSource.logout();
    }

    private void setLoggedInUser(Account user) {
        this.user = user;
    }

    /**
     * Only a Result.Success updates the cached user. An error leaves the previous user in place.
     */
    public Result<Account> login(Context context, String username, String password) {
        // handle login
        Result<Account> result = dataSource.login(context, username, password);
        if (result instanceof Result.Success) {
            setLoggedInUser(((Result.Success<Account>) result).getData());
        }
        return result;
    }
}
