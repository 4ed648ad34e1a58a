/*
 * Holds one string in a MutableLiveData, set to a fixed greeting when the view model is built, and
 * hands it out as read-only LiveData through getText.
 */
package com.example.order2drink.ui.kaart;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class KaartViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public KaartViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
