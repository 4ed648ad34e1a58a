/*
 * A notification whose incoming date-and-time text is rearranged for display.
 */
package com.example.order2drink.Models;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class Notification implements Serializable {
    public Integer ID;
    public String DateTime;
    public String Message;
    public String URL;

    @SuppressLint("SimpleDateFormat")
    public Notification(Integer ID, String DateTime, String Message, String URL){
        this.ID = ID;
        String datum = DateTime.split(" ")[0];
        String tijd = DateTime.split(" ")[1];
        // With three dash parts a-b-c the date becomes c-b-a followed by the time; otherwise
        // DateTime is empty. A text without a space throws before this point.
        if(datum.split("-").length == 3){
            this.DateTime = datum.split("-")[2] + "-" + datum.split("-")[1] + "-" + datum.split("-")[0] + " " + tijd;
        }else{
            this.DateTime = "";
        }
        this.Message = Message;
        this.URL = URL;
    }
}
