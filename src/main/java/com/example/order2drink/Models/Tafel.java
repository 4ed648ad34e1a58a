/*
 * Describes one table of a venue: its number, bill items, QR code, prefix and orders. Bestellingen
 * starts empty, and HomeFragment refills it from the database unless Number is "0".
 */
package com.example.order2drink.Models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Tafel implements Serializable {
    public Integer ID;
    public String Number;
    public Integer HorecaID;
    public List<KaartItem> Rekening;
    public String QRCode;
    public String Prefix;
    public Boolean NoLogin;
    public List<Bestelling> Bestellingen;

    public Tafel(Integer ID, Integer horecaID, String number, String prefix, List<KaartItem> rekening, String QRCode, Integer noLogin) {
        this.ID = ID;
        HorecaID = horecaID;
        Number = number;
        Rekening = rekening;
        this.QRCode = QRCode;
        Prefix = prefix;
        // Only 1 gives true; 0 or 2 give false. A null argument throws on unboxing.
        NoLogin = noLogin == 1;
        Bestellingen = new ArrayList<>();
    }
}
