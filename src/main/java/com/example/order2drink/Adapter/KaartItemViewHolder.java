/*
 * Holds the image, name and price views of one menu row and passes taps on the whole row to the
 * listener the adapter sets while binding. The adapter controls whether the price view is visible.
 */
package com.example.order2drink.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Interface.IItemClickListener;
import com.example.order2drink.R;

public class KaartItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView img_product;
    TextView txt_drink_name;
    TextView txt_price;

    /**
     * Must be set before the row can be tapped, because onClick calls it without a null check.
     */
    IItemClickListener itemClickListener;

    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public KaartItemViewHolder(View view){
        super(view);

        img_product = view.findViewById(R.id.image_product);
        txt_drink_name = view.findViewById(R.id.txt_kaart_item_name);
        txt_price = view.findViewById(R.id.txt_price);

        // The whole row view is the click target.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        itemClickListener.onClick(view);
    }
}
