/*
 * Shows the paid confirmation over the venue's background image, empties the shared cart and
 * offers one button to carry on. For a master device whose selected table number is not "0", the
 * button replaces Common.selectedTafel with a new table and opens MainActivity. In every other
 * case it opens ScanActivity. Both paths send the account, device ID, venues and selected table
 * from Common as extras, then finish this screen.
 */
package com.example.order2drink.Activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class BetaaldActivity extends AppCompatActivity {

    /** Picasso holds its target only weakly, so the screen keeps it until the background is set. */
    private Target background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_betaald);

        getSupportActionBar().setTitle("BETAALD");

        final LinearLayout container = (LinearLayout) findViewById(R.id.container);
        // The image loads asynchronously from Common.selectedHoreca.BackgroundPath; if it fails,
        // onBitmapFailed does nothing and the layout's own background stays.
        Picasso.with(BetaaldActivity.this).load(Common.selectedHoreca.BackgroundPath)
                .into(background = new Target() {
                    @Override public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // setBackground exists from API 16 on; older devices use the deprecated
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            container.setBackground(new BitmapDrawable(getResources(), bitmap));
                        } else {
                            container.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                    }

                    @SuppressWarnings("deprecation")
                    @Override public void onBitmapFailed(Drawable errorDrawable) { }
                    @Override public void onPrepareLoad(Drawable placeHolderDrawable) { }
                });

        //leegmaken
        Common.CartItems.clear();
        Button bt_scannen = (Button)findViewById(R.id.bt_scannen);
        bt_scannen.setOnClickListener(view ->
        {
            // Number must not be null here. With IsMaster set and Number already "0", the else
            // branch runs and the scanner opens instead.
            if(Common.IsMaster && !Common.selectedTafel.Number.equals("0")) //adminmodus: terug naar tafel 0
            {
                ArrayList<KaartItem> items = new ArrayList<>();
                // The new table is assigned before the extras are filled, so MainActivity receives
                // it rather than the table just paid.
                Common.selectedTafel = new Tafel(0, 1, "", "", items, "1-Master-1", 0);

                Intent started_intent = new Intent(BetaaldActivity.this, MainActivity.class);

                started_intent.putExtra("account", Common.account);
                started_intent.putExtra("deviceID", Common.deviceID);
                started_intent.putExtra("horeca", Common.horecas);
                started_intent.putExtra("tafel", Common.selectedTafel);
                startActivity(started_intent);

                // finish removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
            else
            {
                Intent intent = new Intent(BetaaldActivity.this, ScanActivity.class);
                intent.putExtra("account", Common.account);
                intent.putExtra("deviceID", Common.deviceID);
                intent.putExtra("horeca", Common.horecas);
                intent.putExtra("tafel", Common.selectedTafel);
                startActivity(intent);

                finish();
            }
        });
    }
}
