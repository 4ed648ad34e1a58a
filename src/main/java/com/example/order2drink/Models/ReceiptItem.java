/*
 * Holds one receipt line: a name, price, amount and a time parsed from text.
 */
package com.example.order2drink.Models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReceiptItem implements Serializable {
    public String Name;
    public Double Price;
    public Integer Amount;
    public Date Tijd;

    public ReceiptItem(String tijd, String name, Integer amount, Double price) {
        try {
            // The text must read year-month-day hour:minute:second. On a ParseException the trace
            // is printed and all four fields stay null, because parsing runs before any
            // assignment.
            Tijd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(tijd);
            Name = name;
            Amount = amount;
            Price = price;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
