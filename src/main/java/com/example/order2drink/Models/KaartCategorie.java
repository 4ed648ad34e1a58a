/*
 * A category with an ID, name, image text and item list; the constructor keeps the given list
 * itself, not a copy.
 */
package com.example.order2drink.Models;

import java.util.List;

public class KaartCategorie {
    public Long ID;
    public String Name;
    public String Image;
    public List<KaartItem> KaartItems;

    public KaartCategorie(Long ID, String naam, String image, List<KaartItem> items){
        this.ID = ID;
        Name = naam;
        Image = image;
        KaartItems = items;
    }
}
