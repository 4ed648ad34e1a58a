/*
 * Lists the menu items of one category. Rows with ParentCat 0 show a euro price and open an
 * add-to-cart dialog, and other rows pass their SubItems to parentAct.DisplaySubCat. The dialog
 * builds mix spinners from IDs looked up in Common.kaart and fills the item's Suggestions from
 * SuggestionIDs. It decides whether to open the suggestion list by itself using two counters in
 * the "suggestions_mem" preferences. On TOEVOEGEN it merges the item, any glasses and the chosen
 * suggestions into Common.CartItems, resets the shared amounts, and refreshes the badge of the
 * hosting activity.
 */
package com.example.order2drink.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.example.order2drink.Activities.KaartItemActivity;
import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Interface.IItemClickListener;
import com.example.order2drink.Models.KaartCategorie;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.R;
import com.example.order2drink.Utils.Common;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Random;

public class KaartItemAdapter extends RecyclerView.Adapter<KaartItemViewHolder>{

    Context context;
    /**
     * Receives DisplaySubCat calls when a sub-category row is tapped.
     */
    KaartItemActivity parentAct;
    List<KaartItem> kaartItemList;
    /**
     * Tracks whether the suggestion list of the open dialog is open. Each dialog starts closed.
     */
    Boolean SuggestionExtended = false;

    public KaartItemAdapter(KaartItemActivity parentAct, Context context, List<KaartItem> kaartItemList) {
        this.parentAct = parentAct;
        this.context = context;
        this.kaartItemList = kaartItemList;
    }

    @NonNull
    @Override
    public KaartItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kaart_item_layout, null);
        return new KaartItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KaartItemViewHolder holder, final int position) {
        // A new formatter is made for each bind. The symbol position and the decimal separator
        // follow the device's default locale, while the currency is fixed to EUR with at most two
        // decimals.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(2);
        format.setCurrency(Currency.getInstance("EUR"));

        // Only orderable items (ParentCat 0) show a price. Sub-category entries hide the price
        // field, and a recycled row shows it again.
        holder.txt_price.setVisibility(View.VISIBLE);
        // ParentCat must be non-null, because it is compared with equals against a Long 0.
        if (kaartItemList.get(position).ParentCat.equals(0L))
            holder.txt_price.setText(format.format(kaartItemList.get(position).Price));
        else
            holder.txt_price.setVisibility(View.GONE);
        holder.txt_drink_name.setText(kaartItemList.get(position).Name);

        Picasso.with(context)
                .load(kaartItemList.get(position).Image)
                .into(holder.img_product);

        holder.setItemClickListener(new IItemClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same ParentCat test as the price: orderable items open the dialog
                // and all others show their sub-items.
                if (kaartItemList.get(position).ParentCat.equals(0L))
                    showAddToCartDialog(position);
                else
                    parentAct.DisplaySubCat(kaartItemList.get(position).SubItems);
                }
        });
    }

    /**
     * Builds a new dialog from add_to_cart_layout on every call. Its state lives in local views,
     * except for the SuggestionExtended field, the preference counters, and the Amount and
     * Suggestions fields of the shared menu item.
     */
    private void showAddToCartDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View itemview = LayoutInflater.from(context).inflate(R.layout.add_to_cart_layout, null);

        ImageView img_product = itemview.findViewById(R.id.img_cart_product);

        final ElegantNumberButton txt_count = itemview.findViewById(R.id.txt_count);
        final ElegantNumberButton txt_glasses = itemview.findViewById(R.id.glasses_amount);
        final TextView drink_name = itemview.findViewById(R.id.txt_cart_product_name);
        final TextView drink_desc = itemview.findViewById(R.id.txt_cart_product_description);
        final TextView drink_info = itemview.findViewById(R.id.txt_cart_product_information);
        final LinearLayout ll_suggestions = itemview.findViewById(R.id.ll_suggestions);
        Button bt_suggestions = itemview.findViewById(R.id.bt_suggestions);
        ConstraintLayout cl_suggestions = itemview.findViewById(R.id.cl_suggestions);
        ConstraintLayout cl_suggestions_fles = itemview.findViewById(R.id.cl_suggestions_fles);
        LinearLayout ll_suggestions_fles = itemview.findViewById(R.id.ll_suggestions_fles);
        CheckBox cb_fles = itemview.findViewById(R.id.cb_fles);
        LinearLayout ll_suggestions_glass = itemview.findViewById(R.id.ll_suggestions_glass);
        RelativeLayout rr_suggestion_glass = itemview.findViewById(R.id.rr_suggestion_glass);
        RecyclerView rcv_suggestions = itemview.findViewById(R.id.rcv_suggestions);
        LinearLayout ll_mix = itemview.findViewById(R.id.ll_suggestions_mix);
        final Spinner sp_alco = itemview.findViewById(R.id.sp_alcohol);
        final Spinner sp_fris = itemview.findViewById(R.id.sp_fris);

        Picasso.with(context).load(kaartItemList.get(position).Image)
                .into(img_product);
        drink_name.setText(kaartItemList.get(position).Name);
        // Description and Info must be non-null. An empty value skips the block and leaves the
        // view as the layout declares it.
        if (!kaartItemList.get(position).Description.equals("")) {
            drink_desc.setVisibility(View.VISIBLE);
            drink_desc.setText(kaartItemList.get(position).Description);
        }

        if (!kaartItemList.get(position).Info.equals("")) {
            drink_info.setVisibility(View.VISIBLE);
            drink_info.setText(kaartItemList.get(position).Info);
        }

        // MixSterkIDs and MixFrisIDs are ';'-separated item IDs, looked up across every category
        // of Common.kaart. Each ID that is found adds that item's Name, in ID order, and the ID
        // itself to the list that the spinner position reads.
        final List<String> alcoIDs = new ArrayList<>();
        final List<String> frisIDs = new ArrayList<>();
        if (kaartItemList.get(position).IsMix) {
            ll_mix.setVisibility(View.VISIBLE);

            List<String> alco = new ArrayList<>();
            // The labelled break leaves both loops at the first match, so only the first item with
            // that ID across all categories counts. For example, "12;15" with both IDs found gives
            // alco [name of 12, name of 15] and alcoIDs ["12", "15"].
            for (String sterk : kaartItemList.get(position).MixSterkIDs.split(";")) {
                loop1:
                for (KaartCategorie cat : Common.kaart.Categorien)
                    for (KaartItem item : cat.KaartItems)
                        if (item.ID.toString().equals(sterk)) {
                            alco.add(item.Name);
                            alcoIDs.add(sterk);
                            break loop1;
                        }
            }

            // With no match, the fallback keeps alco and alcoIDs the same length so that a spinner
            // position still indexes an ID. For example, "Mixdrank Rum" gives "Rum" paired with
            // the first entry of MixSterkIDs.
            if (alco.size() == 0) {
                alco.add(kaartItemList.get(position).Name.replace("Mixdrank ", ""));
                alcoIDs.add(kaartItemList.get(position).MixSterkIDs.split(";")[0]);
            }

            List<String> fris = new ArrayList<>();
            // This is the same lookup with a flag instead of a label. There is no fallback, so
            // fris can stay empty and the fris spinner then has no selection, which the add
            // handler checks.
            for (String sweet : kaartItemList.get(position).MixFrisIDs.split(";")) {
                boolean found = false;
                for (KaartCategorie cat : Common.kaart.Categorien) {
                    if (found)
                        break;

                    for (KaartItem item : cat.KaartItems) {
                        if (item.ID.toString().equals(sweet)) {
                            fris.add(item.Name);
                            frisIDs.add(sweet);
                            found = true;
                            break;
                        }
                    }
                }
            }

            // The dropdown layout is used for both the closed spinner and its open list.
            ArrayAdapter<String> adapterAlco = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, alco);
            adapterAlco.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_alco.setAdapter(adapterAlco);
            ArrayAdapter<String> adapterFris = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, fris);
            adapterFris.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_fris.setAdapter(adapterFris);
        }
        else
            ll_mix.setVisibility(View.GONE);

        // Suggestions
        if (kaartItemList.get(position).SuggestionIDs.contains(";")) {
            ll_suggestions.setVisibility(View.VISIBLE);

            KaartItem parentItem = kaartItemList.get(position);

            // Suggestions lives on the menu item itself and is rebuilt on every dialog, so
            // reopening does not duplicate entries and it undoes the renaming done at add time.
            parentItem.Suggestions.clear();

            boolean HasFles = false;

            for (String suggestID : parentItem.SuggestionIDs.split(";")) {
                if (!suggestID.equals("")) {
                    boolean hasBottle = false;
                    // An ID containing "Fles" marks a bottle offer. The marker is removed before
                    // lookup, for example "Fles9" becomes "9", and the bottle row is shown.
                    if (suggestID.contains("Fles")) {
                        suggestID = suggestID.replace("Fles", "");
                        HasFles = true;
                        hasBottle = true;
                        ll_suggestions_fles.setVisibility(View.VISIBLE);
                    }

                    boolean found = false;
                    for (KaartCategorie cat : Common.kaart.Categorien) {
                        if (found)
                            break;

                        for (KaartItem item : cat.KaartItems) {
                            if (item.ID.toString().equals(suggestID)) {
                                try {
                                    KaartItem firstItem;
                                    // The bottle copy is shown under the question text with its
                                    // real name kept in TempName, and the checkbox later sets its
                                    // Amount. Plain suggestions start at Amount 0, so nothing
                                    // counts as chosen until the user picks.
                                    if (hasBottle) {
                                        firstItem = item.clone();
                                        firstItem.TempName = firstItem.Name;
                                        firstItem.Name = "Wil je de fles?";
                                        parentItem.Suggestions.add(firstItem);
                                    } else {
                                        firstItem = item.clone();
                                        firstItem.Amount = 0;
                                        parentItem.Suggestions.add(firstItem);
                                    }

                                    found = true;
                                } catch (CloneNotSupportedException e) {
                                    e.printStackTrace();
                                }
                                // The break runs even if clone threw. In that case found stays
                                // false and the later categories are still searched.
                                break;
                            }
                        }
                    }
                }
            }

            // check if must be autoextended
            SharedPreferences sp = context.getSharedPreferences("suggestions_mem", Context.MODE_PRIVATE);
            Integer tillAutoShow = sp.getInt("tillAutoshow", 0);
            int curAutoShow = sp.getInt("currAutoshow", 0);

            curAutoShow++;

            // The field is shared by the whole adapter, so it is reset for each new dialog.
            SuggestionExtended = false;
            if (curAutoShow >= tillAutoShow) {
                SuggestionExtended = true;
                rcv_suggestions.setVisibility(View.VISIBLE);
                SetAndCalculateNextAutoOpen();
            }
            else
                SetCurAutoShow(curAutoShow); // need to add another cur auto to see when triggered next time

            // Opening by hand also picks a new target and resets the count. Closing changes
            // neither.
            cl_suggestions.setOnClickListener((view -> {
                if (SuggestionExtended)
                    rcv_suggestions.setVisibility(View.GONE);
                else {
                    rcv_suggestions.setVisibility(View.VISIBLE);
                    SetAndCalculateNextAutoOpen();
                }

                SuggestionExtended = !SuggestionExtended;
            }));

            // The button toggles the list exactly as the header does, and both read and flip the
            // same SuggestionExtended flag.
            bt_suggestions.setOnClickListener((view -> {
                if (SuggestionExtended)
                    rcv_suggestions.setVisibility(View.GONE);
                else {
                    rcv_suggestions.setVisibility(View.VISIBLE);
                    SetAndCalculateNextAutoOpen();
                }

                SuggestionExtended = !SuggestionExtended;
            }));

            rcv_suggestions.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            rcv_suggestions.setHasFixedSize(true);
            // This adapter is given the item's own Suggestions list and the HasFles flag. The add
            // handler later reads the Amount values from that same list.
            CartItemAdapter adapter_suggestions = new CartItemAdapter(context, kaartItemList.get(position).Suggestions, true,
                    HasFles);
            rcv_suggestions.setAdapter(adapter_suggestions);

            // Tapping the bottle row flips the checkbox, which fires the listener below.
            cl_suggestions_fles.setOnClickListener((view -> {
                cb_fles.setChecked(!cb_fles.isChecked());
            }));

            // Every suggestion whose name contains the bottle question is set to 1 when checked
            // and 0 when unchecked. The glasses row is shown only while the box is checked, which
            // overrides the name-based choice made below.
            cb_fles.setOnCheckedChangeListener((compoundButton, b) -> {
                for (KaartItem sug : parentItem.Suggestions)
                    if (sug.Name.contains("Wil je de fles?")) {
                        if (cb_fles.isChecked()) {
                            sug.Amount = 1;
                            ll_suggestions_glass.setVisibility(View.VISIBLE);
                        }
                        else {
                            sug.Amount = 0;
                            ll_suggestions_glass.setVisibility(View.GONE);
                        }
                    }
            });
        }
        else
            ll_suggestions.setVisibility(View.GONE);

        // Hide and show number of glasses
        if (kaartItemList.get(position).Name.toLowerCase().contains("fles") ||
                kaartItemList.get(position).Name.toLowerCase().contains("kan") ||
                kaartItemList.get(position).Name.toLowerCase().contains("pitcher") ||
                kaartItemList.get(position).Name.toLowerCase().contains("liter"))
            ll_suggestions_glass.setVisibility(View.VISIBLE);
        else
            ll_suggestions_glass.setVisibility(View.GONE);

        builder.setView(itemview);
        // The negative button is used as the add action.
        builder.setNegativeButton("TOEVOEGEN", (dialogInterface, i) -> {
            KaartItem item = kaartItemList.get(position);
            // The count is parsed from the number button's text and stored on the shared item so
            // that clones carry it. It is reset to 0 after the cart update.
            item.Amount = Integer.parseInt(txt_count.getNumber());

            try {
                if (item.IsMix) {
                    KaartItem subItem = item.clone();
                    // The mix line is named "<strong> & <fris>", for example "Rum & Cola". With no
                    // soft drink on the menu it is the strong drink alone.
                    Object frisChoice = sp_fris.getSelectedItem();
                    subItem.Name = sp_alco.getSelectedItem().toString() + (frisChoice != null ? " & " + frisChoice : "");

                    // Create sendID with alco & fris
                    subItem.MixSendID += "~" + alcoIDs.get(sp_alco.getSelectedItemPosition()) +
                            (frisChoice != null ? "~" + frisIDs.get(sp_fris.getSelectedItemPosition()) : "");

                    // Mix lines merge by MixSendID, which now carries the chosen IDs. For
                    // example, base "M1" with strong 12 and fris 30 gives "M1~12~30". Spinner
                    // positions index the IDs of the names offered.
                    boolean foundInCart = false;
                    for (KaartItem searchItem : Common.CartItems)
                        if (searchItem.MixSendID.equals(subItem.MixSendID)) {
                            searchItem.Amount += subItem.Amount;
                            foundInCart = true;
                            break;
                        }

                    // A mix line is appended only if no cart line has the same MixSendID.
                    if (!foundInCart)
                        Common.CartItems.add(subItem);
                }
                else {
                    // Plain items merge by ID instead of by MixSendID.
                    KaartItem subItem = item.clone();

                    boolean foundInCart = false;
                    for (KaartItem searchItem : Common.CartItems)
                        if (searchItem.ID.equals(item.ID)) {
                            searchItem.Amount += subItem.Amount;
                            foundInCart = true;
                            break;
                        }

                    if (!foundInCart)
                        Common.CartItems.add(subItem);

                    // A positive glass count appends a new "Glazen" line with ID -1 on every add,
                    // separate from any earlier glasses line.
                    int numberglas = Integer.parseInt(txt_glasses.getNumber());
                    if (numberglas > 0)
                        Common.CartItems.add(new KaartItem(-1L, "Glazen",
                                "", 0.0, 0.0, numberglas,
                                "", "", "", false,
                                0L, false, "", ""));

                    // Add the chosen suggestions; a chosen bottle replaces the single item
                    for (KaartItem sug : subItem.Suggestions) {
                        // Suggestions left at Amount 0 are not chosen and are skipped.
                        if (sug.Amount == 0)
                            continue;

                        KaartItem clientSug = null;
                        // A chosen bottle gets its real name back and takes back the single item
                        // just added. If that amount was merged, it is subtracted; otherwise the
                        // new line is removed. For example, a cart with 2, plus 1 added, goes to 3
                        // and then back to 2.
                        if (sug.Name.equals("Wil je de fles?")) {
                            sug.Name = sug.TempName;
                            if (foundInCart) {
                                for (KaartItem searchItem : Common.CartItems)
                                    if (searchItem.ID.equals(item.ID)) {
                                        searchItem.Amount -= subItem.Amount;
                                        break;
                                    }
                            }
                            else
                                Common.CartItems.remove(subItem);
                        }

                        // Each chosen suggestion goes into the cart as a copy flagged IsUpselling
                        // and merges with an existing line of the same ID.
                        clientSug = sug.clone();
                        clientSug.IsUpselling = true;

                        boolean foundNew = false;
                        for (KaartItem searchItem : Common.CartItems)
                            if (searchItem.ID.equals(clientSug.ID)) {
                                searchItem.Amount += clientSug.Amount;
                                foundNew = true;
                                break;
                            }

                        if (!foundNew)
                            Common.CartItems.add(clientSug);

                        // The shared suggestion is reset to unchosen, so a later add from the same
                        // list does not count it again.
                        sug.Amount = 0;
                    }
                }
            } catch (CloneNotSupportedException e) {
                // If a clone fails, the trace is printed and whatever was already added stays in
                // the cart.
                e.printStackTrace();
            }
            
            // The menu item object is shared, so its Amount is cleared after every add.
            item.Amount = 0;

            // Only these two activity types get their badge refreshed; any other context skips it.
            if (context instanceof KaartItemActivity)
                ((KaartItemActivity) context).setupBadge();
            else if (context instanceof MainActivity)
                ((MainActivity) context).setupBadge();

            Common.ShowAlert(context, "Je item is toegevoegd aan de 'shoppingcart",
                    () -> {
                        // The callback dismisses the dialog after the alert and returns null as
                        // its result.
                        dialogInterface.dismiss();
                        return null;
                    });
        });

        builder.show();
    }

    private void SetAndCalculateNextAutoOpen() {
        // nextInt(6) gives 0 to 5, so the next target is 1 to 6 dialogs away.
        int tillAutoShow = (new Random()).nextInt(6) + 1;
        SharedPreferences sp = context.getSharedPreferences("suggestions_mem", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("tillAutoshow", tillAutoShow);
        spe.putInt("currAutoshow", 0); // automatisch set next time to 1
        spe.apply();
    }

    /**
     * Stores only the count and leaves the target unchanged.
     */
    private void SetCurAutoShow(int curAutoshow) {
        SharedPreferences sp = context.getSharedPreferences("suggestions_mem", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putInt("currAutoshow", curAutoshow);
        spe.apply();
    }

    @Override
    public int getItemCount() {
        return kaartItemList.size();
    }
}
