/*
 * Looks up the four text views of one item row once, when the row is inflated, so each bind only
 * sets their text. The fields are package-private because ReceiptsItemAdapter writes to them
 * directly.
 */
package com.example.order2drink.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.R;

public class ReceiptsItemViewHolder extends RecyclerView.ViewHolder {

    TextView txt_receipt_tijd;
    TextView txt_receipt_artikel_name;
    TextView txt_receipt_artikel_aantal;
    TextView txt_receipt_artikel_prijs;

    public ReceiptsItemViewHolder(@NonNull View itemView) {
        super(itemView);
        txt_receipt_tijd = (TextView) itemView.findViewById(R.id.txt_receipt_tijd);
        txt_receipt_artikel_name = (TextView) itemView.findViewById(R.id.txt_receipt_artikel_name);
        txt_receipt_artikel_aantal = (TextView) itemView.findViewById(R.id.txt_receipt_artikel_aantal);
        txt_receipt_artikel_prijs = (TextView) itemView.findViewById(R.id.txt_receipt_artikel_prijs);
    }
}
