/*
 * Binds order lines to rows showing the name, the amount and the line total, where the line total
 * is Price times Amount formatted as euros.
 */
package com.example.order2drink.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

public class BestellingAdapter extends RecyclerView.Adapter<BestellingViewHolder> {
    Context context;
    List<KaartItem> itemsList;

    public BestellingAdapter(Context context, List<KaartItem> bestellingen) {
        this.context = context;
        this.itemsList = bestellingen;
    }

    @Override
    public BestellingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout parameters.
        View itemView = LayoutInflater.from(context).inflate(R.layout.bestel_artikel_item_layout, parent, false);
        return new BestellingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BestellingViewHolder holder, final int position) {

        holder.txt_bestelling_artikel_name.setText(itemsList.get(position).Name);
        holder.txt_bestelling_artikel_aantal.setText(String.valueOf(itemsList.get(position).Amount));

        // For example, a Price of 2.50 with an Amount of 3 gives 7.50.
        double price = itemsList.get(position).Price * itemsList.get(position).Amount;

        // The currency format follows the device's default locale, with the currency fixed to euro
        // and at most two decimals.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(2);
        format.setCurrency(Currency.getInstance("EUR"));

        holder.txt_bestelling_artikel_prijs.setText(format.format(price));
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }
}
