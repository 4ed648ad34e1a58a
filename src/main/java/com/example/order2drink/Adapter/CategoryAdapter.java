/*
 * Shows the menu categories as a list where each row loads the category image with Picasso and
 * shows its name. Tapping a row stores that category in the shared Common.currentCategory and then
 * starts KaartItemActivity. The click handler casts the context to MainActivity, so the adapter
 * must be built with a MainActivity as its context.
 */
package com.example.order2drink.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.KaartItemActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Models.KaartCategorie;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder>{

    Context context;
    List<KaartCategorie> categories;
    Fragment contextFragment;

    /**
     * The adapter keeps the caller's list reference, and getItemCount reads its size on each call.
     */
    public CategoryAdapter(Fragment fragment, Context context, List<KaartCategorie> categories) {
        this.contextFragment = fragment;
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so its root layout_ attributes are not resolved
        // against the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.menu_item_layout, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, final int position) {
        // The image is scaled with fit and centerCrop, so it fills the image view and any overflow
        // is cropped.
        Picasso.with(context)
                .load(categories.get(position).Image)
                .fit()
                .centerCrop()
                .into(holder.img_product);

        holder.txt_menu_name.setText(categories.get(position).Name);

        holder.setItemClickListener((v) -> {
            // The category is stored before the activity is started, so it is already in place
            // when KaartItemActivity is created.
            Common.currentCategory = categories.get(position);

            ((MainActivity)context).getSupportFragmentManager().beginTransaction().addToBackStack(null);

            Intent kaartIntent = new Intent(context, KaartItemActivity.class);
            context.startActivity(kaartIntent);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
