/*
 * Holds the three text views of one order line, namely name, amount and price, looked up once when
 * the row view is created.
 */
package com.example.order2drink.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.R;

public class BestellingViewHolder extends RecyclerView.ViewHolder {

    TextView txt_bestelling_artikel_name;
    TextView txt_bestelling_artikel_aantal;
    TextView txt_bestelling_artikel_prijs;

    public BestellingViewHolder(View itemView) {
        super(itemView);

        txt_bestelling_artikel_name = (TextView) itemView.findViewById(R.id.txt_bestelling_artikel_name);
        txt_bestelling_artikel_aantal = (TextView) itemView.findViewById(R.id.txt_bestelling_artikel_aantal);
        txt_bestelling_artikel_prijs = (TextView) itemView.findViewById(R.id.txt_bestelling_artikel_prijs);
    }
}
