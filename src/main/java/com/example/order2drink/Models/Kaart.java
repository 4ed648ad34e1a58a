/*
 * Holds a list of KaartCategorie; Empty clears that same list in place rather than replacing it.
 */
package com.example.order2drink.Models;

import java.util.ArrayList;
import java.util.List;

public class Kaart {
    public List<KaartCategorie> Categorien;

    public Kaart(){
        Categorien = new ArrayList<>();
    }

    public void Empty(){
        Categorien.clear();
    }
}
