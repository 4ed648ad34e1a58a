/*
 * An order with an ID, an order number, an item list starting empty and a price starting at 0.0.
 */
package com.example.order2drink.Models;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Bestelling implements Serializable {
    public Long ID;
    public Date Tijd;
    public String OrderNumber;
    @SuppressWarnings({"CanBeFinal"})
    public List<KaartItem> items;
    public Double Price;

    @SuppressLint("SimpleDateFormat")
    public Bestelling(Long ID, String Tijd, String OrderNumber){
        try{
            this.ID = ID;
            this.OrderNumber = OrderNumber;
            this.items = new ArrayList<>();
            this.Price = 0.0;
            // The text must match yyyy-MM-dd'T'HH:mm. On a ParseException the stack trace is
            // printed and Tijd stays null, while the fields set above keep their values.
            this.Tijd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(Tijd);
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

}
