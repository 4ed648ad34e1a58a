/*
 * Builds LoginViewModel for a ViewModelProvider, passing it the shared LoginRepository, and
 * rejects any other requested class.
 */
package com.example.order2drink.Activities.ui.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.example.order2drink.Activities.data.LoginDataSource;
import com.example.order2drink.Activities.data.LoginRepository;

/**
 * ViewModel provider factory to instantiate LoginViewModel.
 * Required given LoginViewModel has a non-empty constructor
 */
public class LoginViewModelFactory implements ViewModelProvider.Factory {

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            // getInstance returns the existing repository after its first call, so later data
            // sources passed here go unused.
            return (T) new LoginViewModel(LoginRepository.getInstance(new LoginDataSource()));
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
