/*
 * Holds the image and name views of one category row and passes any tap on the whole row to the
 * listener that the adapter sets while binding.
 */
package com.example.order2drink.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Interface.IItemClickListener;
import com.example.order2drink.R;

public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView img_product;
    TextView txt_menu_name;

    /**
     * Must be set through setItemClickListener before the row can be tapped, because onClick calls
     * it without a null check.
     */
    IItemClickListener itemClickListener;

    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CategoryViewHolder(View view){
        super(view);

        img_product = view.findViewById(R.id.image_product);
        txt_menu_name = view.findViewById(R.id.txt_menu_name);

        // The holder listens on the whole row view, not only on the image or the text.
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        itemClickListener.onClick(view);
    }
}
