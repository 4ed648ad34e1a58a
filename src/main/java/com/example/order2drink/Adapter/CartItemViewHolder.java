/*
 * Looks up the views of one cart line once, when the row view is created: unit price, name,
 * product image, amount picker and a bottle check box.
 */
package com.example.order2drink.Adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.example.order2drink.R;

public class CartItemViewHolder extends RecyclerView.ViewHolder {

    TextView txt_price_pp;
    TextView txt_cart_product_name;
    ImageView img_cart_product;
    /**
     * The amount picker, from the ElegantNumberButton library, takes its value as text and reports
     * changes through a listener.
     */
    ElegantNumberButton txt_count;
    CheckBox cb_fles;

    //cart_item_layout

    public CartItemViewHolder(View itemView) {
        super(itemView);

        txt_price_pp = (TextView) itemView.findViewById(R.id.txt_price_pp);
        txt_cart_product_name = (TextView) itemView.findViewById(R.id.txt_cart_product_name);
        img_cart_product = (ImageView) itemView.findViewById(R.id.img_cart_product);
        txt_count = (ElegantNumberButton)itemView.findViewById(R.id.txt_count);
        cb_fles = (CheckBox) itemView.findViewById(R.id.cb_fles);
    }
}
