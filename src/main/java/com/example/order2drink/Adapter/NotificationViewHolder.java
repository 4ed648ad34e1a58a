/*
 * Holds the date, message and link-icon views of one notification row and passes taps on the whole
 * row to the listener the adapter sets while binding.
 */
package com.example.order2drink.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Interface.IItemClickListener;
import com.example.order2drink.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    TextView txt_date, txt_message;
    ImageView img_link;

    /**
     * Must be set before the row can be tapped, because onClick calls it without a null check.
     */
    IItemClickListener itemClickListener;

    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public NotificationViewHolder(View view){
        super(view);

        txt_date = view.findViewById(R.id.txt_date);
        txt_message = view.findViewById(R.id.txt_message);
        img_link = view.findViewById(R.id.img_link);

        // The whole row is clickable, including rows without a link.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        itemClickListener.onClick(view);
    }
}
