/*
 * Lists notifications as rows with a date and a message. A row with a non-empty URL shows a link
 * icon, and tapping it opens that URL through an ACTION_VIEW intent. A tap on a row with an empty
 * URL does nothing.
 */
package com.example.order2drink.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Models.Notification;
import com.example.order2drink.R;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private Context context;
    private List<Notification> notifications;

    public NotificationAdapter(Context context, List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent with false applies the RecyclerView's layout params without
        // attaching the row, because the RecyclerView attaches it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.notification_item_layout, parent, false);

        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, final int position) {
        holder.txt_date.setText(notifications.get(position).DateTime);
        holder.txt_message.setText(notifications.get(position).Message);

        holder.setItemClickListener((view -> {
            // URL must be non-null, and an empty string means no link. The intent is handled by
            // whichever app handles the URI's scheme, for example a browser for http links.
            if (!notifications.get(position).URL.equals("")) {
                Intent urlIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(notifications.get(position).URL));
                context.startActivity(urlIntent);
            }
        }));

        // Both visibility states are set because holders are reused for rows that may or may not
        // have a link.
        if (!notifications.get(position).URL.equals(""))
            holder.img_link.setVisibility(View.VISIBLE);
        else
            holder.img_link.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
