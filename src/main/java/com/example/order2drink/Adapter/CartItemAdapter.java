/*
 * Shows cart or order lines, each with image, name, price and an amount picker. With isOrder false
 * the context must be a CartActivity; editing an amount then updates that activity. With hasFles
 * the list's first entry is kept out of view: there is one row fewer, and each row reads the next
 * index. The amount picker writes the new value straight into the item, never below 0.
 */
package com.example.order2drink.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.CartActivity;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemViewHolder> {
    Context context;
    CartActivity cartActivity;
    List<KaartItem> bestellingsItems;
    Boolean isOrder = false;
    Boolean hasFles = false;
    KaartItem item;

    public CartItemAdapter(Context context, List<KaartItem> cartItems, Boolean isOrderActivity, Boolean hasfles) {
        this.context = context;
        isOrder = isOrderActivity;
        if (!isOrderActivity) {
            // A context that is not a CartActivity throws ClassCastException here when
            // isOrderActivity is false.
            cartActivity = (CartActivity) context;
        }

        this.bestellingsItems = cartItems;
        hasFles = hasfles;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.cart_item_layout, parent, false);
        return new CartItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder holder, final int position) {
        // With hasFles, row n shows list item n + 1, so the first list item is never displayed.
        // Each check below reads the shown item.
        final int shown = hasFles ? position + 1 : position;
        // Only a non-empty Image is loaded; fit and centerCrop scale it to the image view.
        if (!bestellingsItems.get(shown).Image.equals("")) {
            if(hasFles){
                Picasso.with(context)
                        .load(bestellingsItems.get(position + 1).Image)
                        .fit()
                        .centerCrop()
                        .into(holder.img_cart_product);
            } else {
                Picasso.with(context)
                        .load(bestellingsItems.get(position).Image)
                        .fit()
                        .centerCrop()
                        .into(holder.img_cart_product);
            }

        }

        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(2);
        format.setCurrency(Currency.getInstance("EUR"));

        // Order lines hide the unit-price field and put the name and price together, on two lines,
        // in the name text.
        if (isOrder) {
            holder.txt_price_pp.setVisibility(View.GONE);

            if(hasFles){
                holder.txt_cart_product_name.setText(bestellingsItems.get(position + 1).Name + "\n " + format.format(bestellingsItems.get(position + 1).Price));
            } else {
                holder.txt_cart_product_name.setText(bestellingsItems.get(position).Name + "\n " + format.format(bestellingsItems.get(position).Price));
            }
        } else {
            // An item named "Glazen" shows only its name, with no unit price.
            if (bestellingsItems.get(shown).Name.equals("Glazen")) {
                holder.txt_price_pp.setVisibility(View.GONE);
                holder.txt_cart_product_name.setText(bestellingsItems.get(shown).Name);
            } else {
                holder.txt_price_pp.setVisibility(View.VISIBLE);

                if(hasFles) {
                    holder.txt_price_pp.setText(format.format(bestellingsItems.get(position + 1).Price));
                    holder.txt_cart_product_name.setText(bestellingsItems.get(position + 1).Name);
                } else {
                    holder.txt_price_pp.setText(format.format(bestellingsItems.get(position).Price));
                    holder.txt_cart_product_name.setText(bestellingsItems.get(position).Name);
                }
            }
        }

        if(hasFles){
            // Amount is an object, so toString is called on it, and the picker takes its number as
            // text.
            holder.txt_count.setNumber(bestellingsItems.get(position + 1).Amount.toString());
        } else {
            holder.txt_count.setNumber(bestellingsItems.get(position).Amount.toString());
        }

        // The listener keeps the position from this bind, so it edits the item that was bound
        // here.
        holder.txt_count.setOnValueChangeListener((view, oldValue, newValue) -> {
            if (newValue < 0)
                newValue = 0;

            if(hasFles){
                bestellingsItems.get(position + 1).Amount = newValue;
            } else {
                bestellingsItems.get(position).Amount = newValue;
            }

            if (!isOrder) {
                // The cart's totals, with service and tip, and its credit option follow the change.
                cartActivity.CalcAndSetTotal();

                // An amount of 0 removes the edited entry from Common.CartItems and redraws the
                // menu.
                if (newValue == 0) {
                    // The int argument removes by index; with hasFles, row 0 removes index 1.
                    Common.CartItems.remove(shown);
                    cartActivity.DisplayMenu();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (hasFles) {
            // For example, 4 items with hasFles give 3 rows, showing indexes 1 to 3.
            return bestellingsItems.size() -1;
        }
        return bestellingsItems.size();
    }
}
