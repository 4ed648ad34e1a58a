/*
 * Lists the rounds of an order, one row per round, each labelled "Rondje" with a 1-based number
 * and holding a nested vertical list of that round's items drawn by BestellingAdapter.
 */
package com.example.order2drink.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Models.Bestelling;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;

import java.util.List;

public class BestellingItemAdapter extends RecyclerView.Adapter<BestellingItemViewHolder> {
    Context context;
    List<Bestelling> itemsList;

    public BestellingItemAdapter(Context context, List<Bestelling> bestellingen) {
        this.context = context;
        this.itemsList = bestellingen;
    }

    @Override
    public BestellingItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.bestelling_item_layout, parent, false);
        return new BestellingItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BestellingItemViewHolder holder, final int position) {
        // Position 0 is labelled "Rondje 1".
        holder.txt_bestelling_rondje.setText("Rondje " + (position + 1));

        // Each bind gives the nested list a new layout manager and a new adapter, so a recycled
        // row shows only the round it is bound to.
        holder.lst_artikelen.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        holder.lst_artikelen.setHasFixedSize(true);

        // The row count comes from the constructor's list, while each row's items come from
        // Common.selectedTafel.Bestellingen at the same position.
        BestellingAdapter adapter = new BestellingAdapter(context, Common.selectedTafel.Bestellingen.get(position).items);
        holder.lst_artikelen.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }
}
