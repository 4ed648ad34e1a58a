/*
 * Holds the views of one receipt row: the summary text, the fold-out checkbox, the nested item
 * list and the download button, each found once when the row is inflated. ReceiptsAdapter reads
 * these package-private fields on every bind to fill and wire them.
 */
package com.example.order2drink.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.R;

public class ReceiptsViewHolder extends RecyclerView.ViewHolder {

    TextView txt_bestelling_rondje;
    CheckBox cb_bestelling_extend;
    RecyclerView lst_artikelen;
    Button bt_receipt_downloadbon;

    public ReceiptsViewHolder(@NonNull View itemView) {
        super(itemView);
        txt_bestelling_rondje =  (TextView) itemView.findViewById(R.id.txt_bestelling_rondje);
        cb_bestelling_extend =  (CheckBox) itemView.findViewById(R.id.cb_bestelling_extend);
        lst_artikelen =  (RecyclerView) itemView.findViewById(R.id.lst_artikelen);
        bt_receipt_downloadbon = (Button) itemView.findViewById(R.id.bt_receipt_downloadbon);
    }
}
