/*
 * A serializable data record for an account. The constructor stores each argument, the two lists
 * by reference, and every field is a public boxed type that may be null.
 */
package com.example.order2drink.Models;

import java.io.Serializable;
import java.util.List;

public class Account implements Serializable {
    public Integer ID;
    public Integer Accesslevel;
    public String Naam;
    public String Code;
    public List<Horeca> Horecas;
    public List<KaartItem> Rekening;
    public Double TeGoed;

    public Account(Integer id, Integer accessLevel, String naam, String code, List<Horeca> horecas, List<KaartItem> rekening, Double teGoed) {
        ID = id;
        Accesslevel = accessLevel;
        Naam = naam;
        Code = code;
        Horecas = horecas;
        Rekening = rekening;
        TeGoed = teGoed;
    }
}
