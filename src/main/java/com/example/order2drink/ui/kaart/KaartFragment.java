/*
 * Inflates the kaart layout and binds its single text view to KaartViewModel's text LiveData, so
 * the shown text follows each change of that data.
 */
package com.example.order2drink.ui.kaart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.example.order2drink.R;

public class KaartFragment extends Fragment {

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        KaartViewModel kaartViewModel = ViewModelProviders.of(this).get(KaartViewModel.class);
        View root = inflater.inflate(R.layout.fragment_kaart, container, false);
        final TextView textView = root.findViewById(R.id.text_kaart);
        // Observing with the view lifecycle owner ends the updates when the view is destroyed,
        // even if the fragment itself lives on.
        kaartViewModel.getText().observe(getViewLifecycleOwner(), textView::setText);
        return root;
    }
}
