/*
 * Shows the selected venue's agenda on a month calendar and lists the entries of a chosen day
 * beneath it. onCreateView starts a background load of the agenda for Common.selectedHoreca. On
 * the UI thread it then marks each entry whose date parses and selects today. That step and every
 * day tap go through SetDay. SetDay matches the shared agendaList against the day's formatted date
 * and either fills the event list or hides the panel. The venue's background image is loaded into
 * the main activity's layout.
 */
package com.example.order2drink.ui.dashboard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.exceptions.OutOfDateRangeException;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Adapter.EventsAdapter;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Agenda;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DashboardFragment extends Fragment {
    private DashboardViewModel dashboardViewModel;
    private CalendarView calendarView;
    private ListView lv_events;
    private RecyclerView lst_bestellingen;
    private MainActivity mainActivity;
    private TextView tv_selectedDate;
    private RelativeLayout rl_selectedView;
    /**
     * Starts empty and is replaced whole by the loader thread, so a day tapped before loading
     * finishes shows no entries.
     */
    private List<Agenda> agendaList = new ArrayList<>();
    private Date selectedDate;
    /** Picasso holds its target only weakly, so the screen keeps it until the background is set. */
    private Target background;

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        dashboardViewModel =
                ViewModelProviders.of(this).get(DashboardViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);

        rl_selectedView = root.findViewById(R.id.rl_selectedView);
        calendarView = root.findViewById(R.id.calendarView);
        lv_events = root.findViewById(R.id.lv_events);
        tv_selectedDate = root.findViewById(R.id.tv_selectedDate);

        // The agenda is fetched off the main thread, without waiting for it. The event markers and
        // today's entries are posted back once it is loaded.
        Thread thread = new Thread(() -> {
            // Runs off the UI thread. Common.selectedHoreca must already be set, or this throws
            // inside the thread.
            agendaList = DataBaseConnection.GetAgenda(Common.selectedHoreca.ID);
            mainActivity.runOnUiThread(() -> {
                List<EventDay> events = new ArrayList<EventDay>();
                for (Agenda agenda : agendaList) {
                    try {
                        // Uses the same pattern SetDay compares against. An entry whose date does
                        // not parse gets no marker and is skipped without notice.
                        Date date = new SimpleDateFormat("dd-MM-yyyy").parse(agenda.getDate());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        events.add(new EventDay(calendar, R.drawable.ic_event, Color.parseColor("#228B22")));
                    } catch (ParseException e) {

                    }
                }
                calendarView.setEvents(events);
                // Runs after the markers are set, so today's entries show as soon as the data
                // arrives.
                SetDay(Calendar.getInstance());
            });
        });
        thread.start();
        // Taps are handled from the start, even before the agenda has loaded.
        calendarView.setOnDayClickListener(eventDay -> {
            SetDay(eventDay.getCalendar());
        });

        // The loaded image replaces the background of the activity's ll_main; a failed load leaves
        // it unchanged.
        Picasso.with(mainActivity).load(Common.selectedHoreca.BackgroundPath).into(background = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // setBackground exists from API 16; older devices fall back to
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
        return root;
    }

    /**
     * Selects the day on the calendar and lists its entries. An entry matches only by exact string
     * equality with the day written as two-digit day, two-digit month and four-digit year.
     */
    private void SetDay(Calendar calendar) {
        selectedDate = calendar.getTime();
        String date = new SimpleDateFormat("dd-MM-yyyy", new Locale("nl", "NL")).format(selectedDate);

        try {
            // An out-of-range day only prints the trace; filtering and the panel update still run.
            calendarView.setDate(calendar);
        } catch (OutOfDateRangeException e) {
            e.printStackTrace();
        }
        List<Agenda> agendas = new ArrayList<>();
        for (Agenda agenda : agendaList) {
            if (agenda.getDate().equals(date)) {
                agendas.add(agenda);
            }
        }
        if (agendas.size() > 0) {
            // The Dutch weekday name is put in front of the date, e.g. a Sunday gets "Zondag "
            // before it.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    date = "Zondag " + date;
                    break;
                case Calendar.MONDAY:
                    date = "Maandag " + date;
                    break;
                case Calendar.TUESDAY:
                    date = "Dinsdag " + date;
                    break;
                case Calendar.WEDNESDAY:
                    date = "Woensdag " + date;
                    break;
                case Calendar.THURSDAY:
                    date = "Donderdag " + date;
                    break;
                case Calendar.FRIDAY:
                    date = "Vrijdag " + date;
                    break;
                case Calendar.SATURDAY:
                    date = "Zaterdag " + date;
                    break;
            }
            tv_selectedDate.setText(date);
            rl_selectedView.setVisibility(View.VISIBLE);
            // With height 0 the calendar gets its share of height by weight: 3 while the entry
            // panel is visible, 5 once it is hidden.
            calendarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 3));
            // A new adapter is built for each selection, holding only that day's entries.
            EventsAdapter eventsAdapter = new EventsAdapter(mainActivity, R.layout.event_item, R.id.tv_event_text, agendas);
            lv_events.setAdapter(eventsAdapter);
        } else {
            rl_selectedView.setVisibility(View.GONE);
            calendarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 5));
        }
    }
}
