/*
 * A Horeca record whose constructor unpacks the strings it receives into a colour list, a
 * pay-method list and opening start and end texts.
 */
package com.example.order2drink.Models;

import android.annotation.SuppressLint;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Horeca implements Serializable {
    public Integer ID;
    public String Name;
    public Integer Pakket;
    public String ContactInfo;
    public String Eigenaar;
    public List<Integer> Kleuren;
    public String BackgroundPath;
    public List<String> PayMethods;
    public Boolean ShowService;
    public Boolean ShowServiceiDealOnly;
    public Double ServiceCosts;
    public String StartTijd;
    public String EindTijd;

    @SuppressLint("ResourceAsColor")
    public Horeca(Integer ID, String Name, Integer Pakket, String ContactInfo, String Eigenaar, String Colorinfo, String achtergrond, String openingstijden, String PayMethods, Boolean Service, Boolean ServiceiDeal, Double ServicePrice){
        this.ID = ID;
        this.Name = Name;
        this.Pakket = Pakket;
        this.ContactInfo = ContactInfo;
        this.Eigenaar = Eigenaar;
        this.Kleuren = new ArrayList<>();
        // Colorinfo needs at least three ';'-separated colours such as #RRGGBB. The list then
        // holds six: the first colour, that colour with alpha 88, DD and BB hex put in front, then
        // the second and third. For example #112233 becomes #88112233, about 53% opaque. Without a
        // ';' the list stays empty.
        if(Colorinfo.contains(";")){
            String[] split = Colorinfo.split(";");
            this.Kleuren.add(Color.parseColor(split[0]));
            this.Kleuren.add(Color.parseColor(split[0].replace("#","#88")));
            this.Kleuren.add(Color.parseColor(split[0].replace("#","#DD")));
            this.Kleuren.add(Color.parseColor(split[0].replace("#","#BB")));
            this.Kleuren.add(Color.parseColor(split[1]));
            this.Kleuren.add(Color.parseColor(split[2]));
        }
        // The given background name is appended to a fixed image folder address.
        this.BackgroundPath = "http://venue-app.example/DBConnections/Untill/Images/AchtergrondApp/" + achtergrond;
        this.PayMethods = new ArrayList<>();
        // Skipped for an empty string, since splitting "" would give one empty method.
        if(!PayMethods.isEmpty()){
            this.PayMethods.addAll(Arrays.asList(PayMethods.split(";")));
        }
        this.ShowService = Service;
        this.ShowServiceiDealOnly = ServiceiDeal;
        this.ServiceCosts = ServicePrice;
        // Opening times arrive as start-end and are split on '-'; an empty string sets both to the
        // text none.
        if(openingstijden.isEmpty()){
            this.StartTijd = "none";
            this.EindTijd = "none";
        }else{
            this.StartTijd = openingstijden.split("-")[0];
            this.EindTijd = openingstijden.split("-")[1];
        }
    }
}
