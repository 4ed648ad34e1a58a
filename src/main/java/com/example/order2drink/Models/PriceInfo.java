/*
 * A serializable record of an ID, amount, VAT and extra text; the constructor stores prijs as
 * Amount and BTW as Vat.
 */
package com.example.order2drink.Models;

import java.io.Serializable;

public class PriceInfo implements Serializable {
    public Long ID;
    public Double Amount;
    public Double Vat;
    public String Extra;

    public PriceInfo(Long ID, Double prijs, Double BTW, String extra){
        this.ID = ID;
        this.Amount = prijs;
        this.Vat = BTW;
        this.Extra = extra;
    }
}
