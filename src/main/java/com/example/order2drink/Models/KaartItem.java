/*
 * An item record with two constructors. The full one sets the description, parent category, mix
 * fields and sub-items, while the short one leaves them null and sets IsAlcohol and IsUpselling to
 * false. Both start with an empty suggestion list and an empty TempName.
 */
package com.example.order2drink.Models;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KaartItem implements Serializable, Cloneable {
    public Long ID;
    public String Name;
    public Double Price;
    public Double VAT;
    public Integer Amount;
    public String Info;
    public String Image;
    public String SuggestionIDs;
    public List<KaartItem> Suggestions;
    public Boolean IsAlcohol;
    public Boolean IsUpselling;
    public Boolean Visible;
    public String TempName;
    public String Description;
    public Long ParentCat;
    public List<KaartItem> SubItems;

    public Boolean IsMix;
    public String MixSterkIDs;
    public String MixFrisIDs;
    public String MixSendID;

    public KaartItem(Long ID, String Naam, String beschrijving, Double Price, Double VAT, Integer Amount, String Information, String image, String SuggestionIDs, Boolean isAlcohol, Long ParentCatID, Boolean isMix, String MixSterkIDs, String MixFrisIDs){
        this.ID = ID;
        this.Name = Naam;
        this.Description = beschrijving;
        this.Price = Price;
        this.VAT = VAT;
        this.Amount = Amount;
        this.Info = Information;
        this.Image = image;
        this.SuggestionIDs = SuggestionIDs;
        this.Suggestions = new ArrayList<>();
        this.IsAlcohol = isAlcohol;
        this.IsUpselling = false;
        this.ParentCat = ParentCatID;
        this.TempName = "";
        this.SubItems = new ArrayList<>();

        this.IsMix = isMix;
        this.MixSterkIDs = MixSterkIDs;
        this.MixFrisIDs = MixFrisIDs;

        // MixSendID starts as the item's own ID as text; ID must not be null here, or toString
        // throws.
        this.MixSendID = ID.toString();
        // Only the item with this one fixed ID starts hidden; every other item starts visible.
        this.Visible = !this.ID.toString().equals("5001507671");
    }

    public KaartItem(Long ID, String Naam, Double Price, Double VAT, Integer Amount, String Information, String image){
        this.ID = ID;
        this.Name = Naam;
        this.Price = Price;
        this.VAT = VAT;
        this.Amount = Amount;
        this.Info = Information;
        this.Image = image;
        this.SuggestionIDs = "";
        this.Suggestions = new ArrayList<>();

        this.IsUpselling = IsAlcohol =  false;
        this.Visible = true;

        TempName = "";
    }

    @NonNull
    @Override
    public KaartItem clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy, so the clone shares the original's Suggestions and
        // SubItems lists; implementing Cloneable keeps this call from throwing.
        return (KaartItem) super.clone();
    }
}
