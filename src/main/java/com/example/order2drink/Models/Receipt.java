/*
 * A receipt holding a name, a parsed time, a Tafel text, an item list and an ID list, both lists
 * starting empty.
 */
package com.example.order2drink.Models;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Receipt implements Serializable {
    public Integer ID;
    public String HorecaNaam;
    public Date Tijd;
    public String Tafel;
    public List<ReceiptItem> Bestellingen;
    public List<Integer> IDs;

    public Receipt (Integer ID, String HorecaNaam, String Tijd, String Tafel){
        try{
            this.ID = ID;
            this.HorecaNaam = HorecaNaam;
            // Parses yyyy-MM-dd HH:mm:ss. On a ParseException the stack trace is printed and Tijd,
            // Tafel and both lists stay null, since they are set only after this line succeeds.
            this.Tijd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(Tijd);
            this.Tafel = Tafel;
            this.Bestellingen = new ArrayList<>();
            this.IDs = new ArrayList<>();
        }catch (ParseException e){
            e.printStackTrace();
        }
    }
}
