/*
 * Builds a screen with an up arrow in its action bar and a vertical RecyclerView whose rows come
 * from Common.Receipts through ReceiptsAdapter. Tapping the up arrow acts as a back press.
 */
package com.example.order2drink.Activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Adapter.ReceiptsAdapter;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;

/**
 * Lists the receipts of this device, loaded at the start into Common.Receipts.
 */
public class ReceiptsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipts);

        ActionBar actionBar = getSupportActionBar();
        // The up arrow reports the item id android.R.id.home, which onOptionsItemSelected turns
        // into a back press.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Bonnen");

        RecyclerView lst_receipts = findViewById(R.id.lst_receipts);
        lst_receipts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Rows come from Common.Receipts as it stands when the screen is created.
        lst_receipts.setAdapter(new ReceiptsAdapter(this, lst_receipts, Common.Receipts));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
