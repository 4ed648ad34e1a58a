/*
 * Holds the round label and the nested item list of one row in a list of rounds.
 */
package com.example.order2drink.Adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.R;

public class BestellingItemViewHolder extends RecyclerView.ViewHolder {

    TextView txt_bestelling_rondje;
    RecyclerView lst_artikelen;

    public BestellingItemViewHolder(View itemView) {
        super(itemView);

        txt_bestelling_rondje = (TextView) itemView.findViewById(R.id.txt_bestelling_rondje);
        lst_artikelen = (RecyclerView) itemView.findViewById(R.id.lst_artikelen);
    }
}
