/*
 * Binds a list of receipts to a RecyclerView whose rows show each receipt's day, HorecaNaam and
 * Tafel, fold out a nested list of its items and offer a download button. Tapping the text flips
 * the checkbox, and the checkbox listener shows or hides the nested list and the button together.
 * The download runs the receipt request on a new thread, then returns to the UI thread through the
 * hosting activity. There it either opens the returned PDF address or shows the returned text as a
 * toast.
 */
package com.example.order2drink.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.ReceiptsActivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Receipt;
import com.example.order2drink.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ReceiptsAdapter extends RecyclerView.Adapter<ReceiptsViewHolder> {

    List<Receipt> itemsList;
    Context context;
    View mainView;
    ReceiptsActivity activity;

    public ReceiptsAdapter(Context context, View mainView, List<Receipt> itemsList){
        this.context = context;
        // The context must be a ReceiptsActivity, or this cast throws ClassCastException; the
        // activity is kept for runOnUiThread and startActivity from the download thread.
        activity = (ReceiptsActivity)context;
        this.mainView = mainView;
        this.itemsList = itemsList;
    }


    @Override
    public ReceiptsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.bestelling_item_layout,parent,false);
        return new ReceiptsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ReceiptsViewHolder holder, int position) {
        // Only the day is shown here; the nested item rows show each item's time.
        @SuppressLint("SimpleDateFormat") String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(itemsList.get(position).Tijd);
        String txt = date + "\n" + itemsList.get(position).HorecaNaam + "\n" + itemsList.get(position).Tafel;
        holder.txt_bestelling_rondje.setText(txt);
        holder.txt_bestelling_rondje.setGravity(Gravity.START);
        // Indents the text 100 pixels on the left; setMargins takes raw pixels, not
        // density-independent units.
        setMargins(holder.txt_bestelling_rondje,100,0,0,0);
        // Flipping the checkbox runs the checkbox listener set below, which folds the row in or
        // out.
        holder.txt_bestelling_rondje.setOnClickListener(v -> holder.cb_bestelling_extend.setChecked(!holder.cb_bestelling_extend.isChecked()));

        holder.lst_artikelen.setLayoutManager(new LinearLayoutManager(context,RecyclerView.VERTICAL,false));
        holder.lst_artikelen.setHasFixedSize(true);
        // Each bind builds a fresh nested adapter for this receipt's items, so a recycled row
        // never keeps the previous receipt's list.
        ReceiptsItemAdapter adapter = new ReceiptsItemAdapter(context,itemsList.get(position).Bestellingen);
        holder.lst_artikelen.setAdapter(adapter);

        holder.lst_artikelen.setVisibility(View.GONE);
        holder.cb_bestelling_extend.setVisibility(View.VISIBLE);
        // A reused row starts folded, as its list and download button do
        holder.cb_bestelling_extend.setChecked(false);
        holder.cb_bestelling_extend.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked){
                holder.lst_artikelen.setVisibility(View.VISIBLE);
                holder.bt_receipt_downloadbon.setVisibility(View.VISIBLE);
            }else{
                holder.lst_artikelen.setVisibility(View.GONE);
                holder.bt_receipt_downloadbon.setVisibility(View.GONE);
            }
        });

        //Download bon
        holder.bt_receipt_downloadbon.setVisibility(View.GONE);
        // The request runs on its own thread so it does not block the UI; every view or activity
        // call goes back through runOnUiThread.
        holder.bt_receipt_downloadbon.setOnClickListener(v -> new Thread(() -> {
            String link = DataBaseConnection.CreateReceipt(itemsList.get(position));
            // A result containing ".pdf" is taken as a file name: for example "x.pdf" is appended
            // to the fixed receipt host path and opened with ACTION_VIEW. Any other result is
            // shown as a message.
            if(link.contains(".pdf")){
                activity.runOnUiThread(() -> {
                    String url = "https://receipt-host.example/DBConnections/" + link;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);
                });
            }else{
                activity.runOnUiThread(() -> Toast.makeText(context,link,Toast.LENGTH_SHORT).show());
            }
        }).start());
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Changes the margins only when the layout params support margins, and does nothing otherwise;
     * requestLayout makes the new margins take effect.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }
}
