/*
 * Fills the rows of a list of agenda events. The base ArrayAdapter inflates or reuses each row,
 * and getView then writes the event's Info and its time range into the row's text views.
 */
package com.example.order2drink.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.order2drink.Models.Agenda;
import com.example.order2drink.R;

import java.util.List;

public class EventsAdapter extends ArrayAdapter<Agenda> {
    private Context mContext;
    private List<Agenda> events;

    public EventsAdapter(Context context, int resource, int textViewResourceId, List<Agenda> events) {
        super(context, resource, textViewResourceId, events);
        this.events = events;
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Agenda agenda = events.get(position);

        // The base call inflates the resource or reuses convertView, and it puts the item's
        // toString into the TextView given as textViewResourceId.
        View vw = super.getView(position, convertView, parent);

        // If a lookup or a cast here throws, the exception is dropped and the row is returned as
        // the base call filled it.
        try {
            TextView txt = ((TextView) vw.findViewById(R.id.tv_event_text));
            txt.setText(agenda.Info);
            TextView datetxt = ((TextView) vw.findViewById(R.id.tv_event_datum));
            // The results of getTime(true) and getTime(false) are joined as "a - b".
            datetxt.setText(agenda.getTime(true) + " - " + agenda.getTime(false));
        }
        catch (Exception e) {}

        return vw;
    }
}
