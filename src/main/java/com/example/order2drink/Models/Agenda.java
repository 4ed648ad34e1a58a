/*
 * An agenda entry whose start and end are texts holding a date and a time separated by a space;
 * the getters split them for display.
 */
package com.example.order2drink.Models;

public class Agenda {
    public Integer ID;
    public String StartTime;
    public String EndTime;
    public String Color;
    public String Info;

    public Agenda(Integer ID, String startTime, String endTime, String color, String info){
        this.ID = ID;
        this.StartTime = startTime;
        this.EndTime = endTime;
        this.Color = color;
        this.Info = info;
    }

    /**
     * Reverses the dash-separated parts of the start date, so a-b-c becomes c-b-a; a null start or
     * fewer than three parts gives an empty string.
     */
    public String getDate(){
        try{
            String datum = StartTime.split(" ")[0];
            return datum.split("-")[2] + "-" + datum.split("-")[1] + "-" + datum.split("-")[0];
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Returns the text after the first space of the start or end value, or an empty string when
     * there is none.
     */
    public String getTime(boolean starttime){
        try{
            if(starttime){
                return StartTime.split(" ")[1];
            }else{
                return EndTime.split(" ")[1];
            }
        }catch (Exception e){
            return "";
        }
    }
}
