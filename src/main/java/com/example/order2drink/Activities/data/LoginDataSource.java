/*
 * Logs in by running DataBaseConnection.GetAccount on a new thread while the calling thread blocks
 * on a latch until it finishes. A "success" result saves Common.account.ID under gebruikersID in
 * "login_prefs", which ScanActivity and SplashActivity read, and returns that account. Any other
 * returned string becomes the error text.
 */
package com.example.order2drink.Activities.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Account;
import com.example.order2drink.Utils.Common;

import java.util.concurrent.CountDownLatch;

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
public class LoginDataSource {

    /**
     * Written by the worker thread before countDown and read after await; the latch orders the
     * write before the read.
     */
    private String success;

    public Result<Account> login(Context context, String username, String password) {
        try {
            CountDownLatch countDownLatch = new CountDownLatch(1);
            new Thread(() -> {
                success = DataBaseConnection.GetAccount(username, password);
                countDownLatch.countDown();
            }).start();

            // Blocks the caller until the lookup ends; LoginViewModel calls this from its own
            // worker thread, so the main thread does not wait here.
            countDownLatch.await();

            if(success.equals("success")){

                SharedPreferences.Editor editor = context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit();
                editor.putInt("gebruikersID", Common.account.ID);
                editor.apply();

                return new Result.Success<>(Common.account);
            } else {
                return new Result.Error(success);
            }
        } catch (Exception e) {
            // An interrupted wait, or a null result reaching equals, ends here as an Error
            // carrying the exception's message.
            return new Result.Error(e.getLocalizedMessage());
        }
    }

    public void logout() {
    }
}
