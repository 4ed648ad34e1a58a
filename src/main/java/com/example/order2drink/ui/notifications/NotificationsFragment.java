/*
 * Shows the notifications of the currently selected venue (Common.selectedHoreca) in a vertical
 * RecyclerView hosted by MainActivity. On view creation it loads the venue's background image with
 * Picasso into the activity's ll_main layout, then starts a worker thread that checks
 * connectivity, fetches the notifications from DataBaseConnection and posts the result back to the
 * UI thread. The activity's spinner is visible while the fetch runs and is hidden in the same UI
 * task that sets the adapter.
 */
package com.example.order2drink.ui.notifications;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Adapter.NotificationAdapter;
import com.example.order2drink.Connection.Connectivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Notification;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class NotificationsFragment extends Fragment {

    private MainActivity mainActivity;
    private RecyclerView lst_notifications;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The host must be a MainActivity for this cast to succeed; the field is also read from
        // the worker thread started below.
        mainActivity = (MainActivity) getActivity();
        NotificationsViewModel notificationsViewModel = ViewModelProviders.of(this).get(NotificationsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);

        // The loaded bitmap becomes the background of the activity's main layout, not of this
        // fragment's root; a failed load leaves the current background unchanged.
        Picasso.with(mainActivity).load(Common.selectedHoreca.BackgroundPath).into(new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                // setBackground exists from API 16 (JELLY_BEAN); older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    mainActivity.ll_main.setBackground(new BitmapDrawable(mainActivity.getResources(), bitmap));
                else
                    mainActivity.ll_main.setBackgroundDrawable(new BitmapDrawable(mainActivity.getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }

        });

        // The database fetch runs off the main thread because Android forbids network I/O on it;
        // RunThread posts every UI change back with runOnUiThread.
        new Thread(() -> { RunThread(); }).start();

        // DisplayMenu reads this field from a task posted by the worker thread, and that task runs
        // only after onCreateView has returned on the UI thread, so the field is set by then.
        lst_notifications = (RecyclerView)root.findViewById(R.id.lst_notifications);
        lst_notifications.setLayoutManager(new LinearLayoutManager(mainActivity,LinearLayoutManager.VERTICAL,false));
        lst_notifications.setHasFixedSize(true);

        return root;
    }

    /**
     * Without a connection only a toast is shown and the list stays empty; otherwise
     * GetNotifications blocks this worker thread between showing and hiding the spinner.
     */
    private void RunThread() {
        if (!Connectivity.isConnected(mainActivity)) {
            mainActivity.runOnUiThread(() -> { Toast.makeText(mainActivity, "U heeft momenteel geen internet verbinding, probeer het later opnieuw!", Toast.LENGTH_LONG).show(); });
        } else {
            mainActivity.runOnUiThread(() -> { mainActivity.spinner.setVisibility(View.VISIBLE); });

            // Keyed on the selected venue's ID; the list is final so the UI lambda below can
            // capture it.
            final List<Notification> notifications = DataBaseConnection.GetNotifications(Common.selectedHoreca.ID);

            mainActivity.runOnUiThread(() -> {
                mainActivity.spinner.setVisibility(View.GONE);
                DisplayMenu(notifications);
            });
        }
    }

    /**
     * Each call replaces any earlier adapter with a new one built for the given list.
     */
    private void DisplayMenu(List<Notification> notifications) {
        NotificationAdapter adapter = new NotificationAdapter(mainActivity,notifications);
        lst_notifications.setAdapter(adapter);
    }
}
