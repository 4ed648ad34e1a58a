/*
 * Binds one receipt's items to the rows of the nested list, showing each item's time, name, amount
 * and price. ReceiptsAdapter creates one instance per receipt row and passes in that receipt's
 * item list.
 */
package com.example.order2drink.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Models.ReceiptItem;
import com.example.order2drink.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class ReceiptsItemAdapter extends RecyclerView.Adapter<ReceiptsItemViewHolder> {

    List<ReceiptItem> itemsList;
    Context context;

    public ReceiptsItemAdapter(Context context, List<ReceiptItem> itemsList){
        this.context = context;
        this.itemsList = itemsList;
    }


    @Override
    public ReceiptsItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.receipt_artikel_item_layout,parent,false);
        return new ReceiptsItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReceiptsItemViewHolder holder, int position) {
        // Shows only hours and minutes in 24-hour form; the parent row shows the day.
        @SuppressLint("SimpleDateFormat") String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(itemsList.get(position).Tijd);
        holder.txt_receipt_tijd.setText(time);

        holder.txt_receipt_artikel_name.setText(itemsList.get(position).Name);
        holder.txt_receipt_artikel_aantal.setText(String.valueOf(itemsList.get(position).Amount));

        //Format currency
        NumberFormat formatter = DecimalFormat.getCurrencyInstance();
        formatter.setMaximumFractionDigits(2);
        // The currency is fixed to euros while the symbol position and separators follow the
        // device locale, so a price of 2.5 shows with the euro sign and two decimals.
        formatter.setCurrency(Currency.getInstance ("EUR"));
        holder.txt_receipt_artikel_prijs.setText(formatter.format(itemsList.get(position).Price));
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }
}
