/*
 * Wraps each server endpoint the app uses in a static method that sends a parameter map through
 * HTTPRequests, parses the JSON reply, and either returns a model object or list or writes the
 * result into static fields on Common. Many methods read shared state from Common (horecas, kaart,
 * account, selectedHoreca, selectedTafel, CartItems, deviceID), so callers must fill those first:
 * venues before an account lookup, the menu before order lookups. Results are reported in several
 * ways: a "success" string or an error text, true/false or null, an empty list or an empty string.
 * Most methods catch their own exceptions instead of throwing them.
 */
package com.example.order2drink.Connection;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.example.order2drink.Models.Account;
import com.example.order2drink.Models.Agenda;
import com.example.order2drink.Models.Bestelling;
import com.example.order2drink.Models.DagEncoding;
import com.example.order2drink.Models.Horeca;
import com.example.order2drink.Models.Kaart;
import com.example.order2drink.Models.KaartCategorie;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Models.Notification;
import com.example.order2drink.Models.Receipt;
import com.example.order2drink.Models.ReceiptItem;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.Utils.Common;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataBaseConnection {

    /**
     * Base for every endpoint path and also the prefix of the menu image paths built in GetKaart.
     * It is public, static and not final, so reassigning it redirects every call in this class.
     */
    public static String URL = "https://bar-service.example/DBConnections/";

    /**
     * Copies the server's current Android version and error message into Common. Returns true on
     * success but null, not false, on any failure, so a caller that unboxes the result must check
     * for null first.
     */
    public static Boolean GetCurrentAlgemeen() {
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "v2/getCurrentAlgemeen", new HashMap<>());
            Common.CurrentVersion = json.getInt("versionAndroid");
            Common.ErrorMessage = json.getString("error");
            return true;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Logs in by name by fetching the account record and checking pass against its "Code" with
     * DagEncoding.verifyPassword. Returns null on a wrong password, "success" after setting
     * Common.account, or the exception text on JSON or null errors. A NumberFormatException from a
     * bad venue ID is not caught here and reaches the caller.
     */
    public static String GetAccount(final String naam, final String pass) {
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "getAccount", new HashMap<String, String>() {{
                put("naam", naam);
            }});

            // A wrong password returns null rather than a message, and Common.account is left as
            // it was.
            if(!DagEncoding.verifyPassword(pass, json.getString("Code"))) {
                return null;
            }

            // "Horecas" is a semicolon list of venue IDs. For example "3;7;" splits into "3" and
            // "7", because split drops trailing empty pieces, and a leading ";" piece is skipped
            // below. Each ID is kept only if a venue with that ID is already in Common.horecas, so
            // GetHoreca must have filled that list.
            String[] horecas_string = json.getString("Horecas").split(";");
            List<Horeca> horecas = new ArrayList<>();
            for (String h : horecas_string) {
                if(h.equals("")) continue;
                Integer horeca_id = Integer.parseInt(h);
                for (Horeca horeca: Common.horecas) {
                    if(horeca.ID.equals(horeca_id)) {
                        horecas.add(horeca);
                        break;
                    }
                }
            }
            // Access level 4 drops the filtered list and gets every venue in Common.horecas
            // instead.
            if(json.getInt("Accesslevel") == 4) {
                horecas = Common.horecas;
            }
            // The plain password the user typed is stored in the account, together with an empty
            // list and the "Tegoed" amount from the reply.
            Common.account = new Account(json.getInt("ID"), json.getInt("Accesslevel"), naam, pass, horecas, new ArrayList<>(), json.getDouble("Tegoed"));
            return "success";
        }  catch (JSONException | NullPointerException e) {
            return e.getLocalizedMessage();
        }
    }

    /**
     * Fetches every order placed from this device and turns each into a Receipt with its items. It
     * merges them into Common.Receipts and sorts that list newest first. Returns "success", the
     * server's "msg" when success is false, or the exception text. Common.Receipts is not cleared
     * here, so new receipts are merged into whatever it already holds.
     */
    public static String GetAllReceiptsDevice(final String deviceID) {
        try {
            List<Receipt> newReceipts = new ArrayList<>();
            JSONObject json = HTTPRequests.getJSON(URL, "Untill/v3/GetAllBestellingenDevice", new HashMap<String, String>() {{
                put("device", deviceID);
            }});

            if(!json.getBoolean("success")) {
                return json.getString("msg");
            }

            JSONArray rekeningen = json.getJSONArray("bestellingen");
            for (int j = 0; j < rekeningen.length(); j++) {
                JSONObject b = rekeningen.getJSONObject(j);
                Receipt rec = new Receipt(b.getInt("ID"), b.getString("HorecaNaam"), b.getString("Date"), b.getString("Tafel"));
                JSONArray items = b.getJSONArray("Items");
                for (int k = 0; k < items.length(); k++) {
                    JSONObject item = items.getJSONObject(k);
                    // Each item carries its order's Date, so items keep their own time after
                    // receipts are merged.
                    rec.Bestellingen.add(new ReceiptItem(b.getString("Date"), item.getString("Name"), item.getInt("Amount"), item.getDouble("Price")));
                }
                newReceipts.add(rec);
            }
            // Merge receipts of the same venue, day and table into one
            for (Receipt rec: newReceipts) {
                boolean found = false;
                // Formatting to day precision makes orders from the same day compare equal. For
                // example, orders at 14:05 and 22:30 on one date give the same "dd-MM-yyyy"
                // string.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                String newDate = dateFormat.format(rec.Tijd);
                for (Receipt receipt : Common.Receipts) {
                    String formattedDate = dateFormat.format(receipt.Tijd);
                    // The merge key is venue name plus day plus table. The matching receipt takes
                    // over the items and records this order's ID, so CreateReceipt can later send
                    // every merged order ID.
                    if (receipt.HorecaNaam.equals(rec.HorecaNaam) && formattedDate.equals(newDate) && receipt.Tafel.equals(rec.Tafel)) {
                        found = true;
                        receipt.Bestellingen.addAll(rec.Bestellingen);
                        receipt.IDs.add(rec.ID);
                        break;
                    }
                }

                // An unmatched receipt is added with its own ID in IDs. Because it is now in
                // Common.Receipts, later orders in the same batch can merge into it.
                if(!found) {
                    rec.IDs.add(rec.ID);
                    Common.Receipts.add(rec);
                }
            }
        }  catch (JSONException | NullPointerException e) {
            return e.getLocalizedMessage();
        }

        // List.sort needs API level 24, so older devices use Collections.sort. Comparing receipt2
        // against receipt1 gives descending order, newest first. The sort only runs when the try
        // block finished without returning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Common.Receipts.sort((receipt1, receipt2) -> receipt2.Tijd.compareTo(receipt1.Tijd));
        } else {
            Collections.sort(Common.Receipts, (receipt1, receipt2) -> receipt2.Tijd.compareTo(receipt1.Tijd));
        }
        return "success";
    }

    /**
     * Reloads an account by ID, as login does but with no password check. The name comes from the
     * reply, and the stored "Code" is turned back into a password with DagEncoding.DeCode. It sets
     * Common.account and returns "success" or the exception text.
     */
    public static String GetAccount(final Integer id) {
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "checkAccount", new HashMap<String, String>() {{
                put("ID", id.toString());
            }});

            String[] horecas_string = json.getString("Horecas").split(";");
            List<Horeca> horecas = new ArrayList<>();
            for (String h : horecas_string) {
                if(h.equals("")) continue;
                for (Horeca horeca: Common.horecas) {
                    // The ID string is parsed once per venue compared. A non-numeric piece throws
                    // NumberFormatException, which this method's handler does not catch.
                    if(horeca.ID.equals(Integer.parseInt(h))) {
                        horecas.add(horeca);
                        break;
                    }
                }
            }
            if(json.getInt("Accesslevel") == 4) {
                horecas = Common.horecas;
            }
            Common.account = new Account(json.getInt("ID"), json.getInt("Accesslevel"), json.getString("Naam"), DagEncoding.DeCode(json.getString("Code")), horecas, new ArrayList<>(), json.getDouble("Tegoed"));
            return "success";
        }  catch (JSONException | NullPointerException e) {
            return e.getLocalizedMessage();
        }
    }

    public static Boolean UpdateAccount(Context context) {
        // Post the updated account to the database. It runs on a worker thread, so its toasts go to the main thread.
        try {
            // Held in a final local so the anonymous map initializer can use it. If Common.account
            // is null, the resulting NullPointerException is caught below, shown as a toast and
            // answered with false. The Code goes out through DagEncoding.Encode, while
            // GetAccount(Integer) reads it back through DeCode.
            final Account updatedAccount = Common.account;
            JSONObject json = HTTPRequests.getJSON(URL, "v2/updateAccount", new HashMap<String, String>() {{
                put("ID", updatedAccount.ID.toString());
                put("Code", DagEncoding.Encode(updatedAccount.Code));
                put("Naam", updatedAccount.Naam);
            }});

            if(json.getBoolean("success")) {
                return true;
            } else {
                String msg = json.getString("msg");
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
                return false;
            }
        }  catch (Exception e) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show());
            return false;
        }
    }

    /**
     * Loads every venue. If parsing fails part way, the venues read so far are returned, which may
     * be an empty list but never null. The two service-cost flags arrive as integers: 1 means true
     * and any other value false.
     */
    public static ArrayList<Horeca> GetHoreca( ) {
        ArrayList<Horeca> res = new ArrayList<>();
        try {
            JSONArray jsonArray = HTTPRequests.getJSONArray(URL, "v2/getHoreca", new HashMap<>());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject horeca = jsonArray.getJSONObject(i);
                res.add(new Horeca(horeca.getInt("ID"), horeca.getString("Name"), horeca.getInt("Pakket"), horeca.getString("ContactInfo"), horeca.getString("Eigenaar"), horeca.getString("Kleuren"), horeca.getString("BackgroundPath"), horeca.getString("Tijdslot"), horeca.getString("PayMethods"), horeca.getInt("ServiceKostenVisible") == 1, horeca.getInt("ServiceKosteniDealOnly") == 1, horeca.getDouble("ServiceCosts")));
            }
        } catch (Exception e) {

        }
        return res;
    }

    /**
     * Looks up a table by its scanned QR code and returns null on any failure, including a missing
     * field. The code passed in is stored as the table's QR code, and the table starts with an
     * empty item list.
     */
    public static Tafel GetTafel(final String code) {
        Tafel newTafel = null;
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "getTafel", new HashMap<String, String>() {{
                put("QRCode", code);
            }});
            newTafel = new Tafel(json.getInt("ID"), json.getInt("HorecaID"), json.getString("Number"), json.getString("Prefix"), new ArrayList<KaartItem>(), code, json.getInt("NoLogin"));
        } catch (Exception e) {
            return null;
        }
        return newTafel;
    }

    /**
     * Looks up a table by number within Common.selectedHoreca, always with prefix "a". On success
     * it sets Common.selectedTafel and returns true. NoLogin is read from the outer reply object,
     * not from the "tafel" object.
     */
    public static Boolean GetTafel(final Integer number) {
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "v2/getTafelByNumber", new HashMap<String, String>() {{
                put("tafelNummer", number.toString());
                put("tafelPrefix", "a");
                put("horecaID", Common.selectedHoreca.ID.toString());
            }});
            if(json.getBoolean("success")) {
                JSONObject tafel = json.getJSONObject("tafel");
                Common.selectedTafel = new Tafel(tafel.getInt("ID"), tafel.getInt("HorecaID"), tafel.getString("Number"), tafel.getString("Prefix"), new ArrayList<KaartItem>(), tafel.getString("QRCode"), json.getInt("NoLogin"));
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetches the open orders of a table and rebuilds each one as a Bestelling from the items in
     * Common.kaart, so GetKaart must have loaded the menu first. Order keys are parsed as long
     * IDs. A malformed order is logged and skipped, a malformed article is skipped, and an article
     * missing from the menu counts in neither the items nor the price. Any other failure returns
     * the orders built so far.
     */
    public static List<Bestelling> GetBestellingen(Context context, final Integer tafelid) {
        List<Bestelling> bestellingen_lijst = new ArrayList<>();
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "Untill/v2/GetActiveOrders", new HashMap<String, String>() {{
                put("TafelId", tafelid.toString());
            }});

            if(!json.getBoolean("success")) {
                Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
                return bestellingen_lijst;
            }

            Iterator<String> bestel_ids = json.getJSONObject("orders").keys();
            while (bestel_ids.hasNext()) {
                String bestel_id = bestel_ids.next();
                try {

                    JSONObject b = json.getJSONObject("orders").getJSONObject(bestel_id);
                    String datetime = b.getString("DateTime");
                    final String orderNumber = b.getString("OrderNumber");
                    Bestelling bestelling = new Bestelling(Long.parseLong(bestel_id), datetime, orderNumber);
                    if (b.has("articles")) {
                        Iterator<String> articles = b.getJSONObject("articles").keys();
                        while (articles.hasNext()) {
                            String item = articles.next();
                            try {
                                JSONObject i = b.getJSONObject("articles").getJSONObject(item);

                                // Look up the ordered article in the loaded menu; each order gets its own copy
                                KaartItem kitem = null;
                                // The first menu item with a matching ID wins. Cloning lets Amount
                                // be set per order without changing the shared menu item.
                                for (KaartCategorie cat : Common.kaart.Categorien) {
                                    // The inner break only leaves the item loop, so this check
                                    // stops the category loop once a match is found.
                                    if(kitem != null) break;
                                    for (KaartItem k : cat.KaartItems) {
                                        if (k.ID == Long.parseLong(item)) {
                                            kitem = k.clone();
                                            break;
                                        }
                                    }
                                }
                                if (kitem != null) {
                                    // Quantity arrives as a string. The order price grows by
                                    // amount times unit price; for example, 3 at 2.50 adds 7.50.
                                    kitem.Amount = Integer.parseInt(i.getString("Quantity"));
                                    bestelling.items.add(kitem);
                                    bestelling.Price += kitem.Amount * kitem.Price;
                                }
                            } catch (JSONException | NumberFormatException | CloneNotSupportedException e) {
                            }
                        }
                    }
                    bestellingen_lijst.add(bestelling);
                } catch (JSONException | NumberFormatException e) {
                    Log.d("Department Error", e.getMessage());
                }
            }
        } catch (Exception ignored) {
        }
        return bestellingen_lijst;
    }

    /**
     * Builds the menu of a venue. Entries whose parentCat is "0" become top-level categories.
     * Other entries become KaartItems whose SubItems hold their articles, and they are attached
     * only after every key is read, so the key order of the reply does not matter. Returns an
     * empty Kaart when the server reports failure, or what was built so far on other errors.
     */
    public static Kaart GetKaart(final Integer horecaID, final String deviceID, final Context context) {
        Kaart newKaart = new Kaart();

        try {
            JSONObject json = HTTPRequests.getJSON(URL, "Untill/GetArticles", new HashMap<String, String>() {{
                put("HorecaId", horecaID.toString());
            }});
            if(!json.getBoolean("success")) {
                Toast.makeText(context, json.getString("msg"), Toast.LENGTH_LONG).show();
                return newKaart;
            }

            // Entries with a parent category become items with sub items and are attached to their parent afterwards
            List<KaartItem> subCategories = new ArrayList<>();
            Iterator<String> keys = json.getJSONObject("kaart").keys();
            while (keys.hasNext()) {
                String k = keys.next();
                try {
                    JSONObject cat = json.getJSONObject("kaart").getJSONObject(k);
                    ArrayList<KaartItem> categoryItems = new ArrayList<>();

                    // Image paths are the image folder under URL plus the file name from the
                    // reply.
                    String ImagePath = URL + "Untill/Images/" + cat.getString("image");
                    if (!cat.getString("parentCat").equals("0")) {
                        // A subcategory is stored as an item with zero price and VAT and with the
                        // parsed parent ID in ParentCat, which the attach loop below matches on.
                        KaartItem kaartItem = new KaartItem(Long.parseLong(k), cat.getString("name"), "", 0.0, 0.0, 0, "", ImagePath, "", false, Long.parseLong(cat.getString("parentCat")), false, "", "");
                        Iterator<String> articles = cat.getJSONObject("articles").keys();
                        while (articles.hasNext()) {
                            String item = articles.next();
                            try {
                                JSONObject i = cat.getJSONObject("articles").getJSONObject(item);
                                String img = URL + "Untill/Images/" + i.getString("Image");
                                KaartItem item_new = new KaartItem(Long.parseLong(item), i.getString("ArticleName"), i.getString("Description"), i.getDouble("Price"), i.getDouble("VAT"), 0, i.getString("Info"), img, i.getString("SuggestionIDs"), i.getBoolean("IsAlcohol"), 0L, i.getBoolean("IsMix"), i.getString("MixSterkIDs"), i.getString("MixFrisIDs"));
                                kaartItem.SubItems.add(item_new);
                            } catch (JSONException ignored) { }
                        }
                        subCategories.add(kaartItem);
                    } else {
                        KaartCategorie newCat = new KaartCategorie(Long.parseLong(k), cat.getString("name"), ImagePath, categoryItems);
                        Iterator<String> articles = cat.getJSONObject("articles").keys();
                        while (articles.hasNext()) {
                            String item = articles.next();
                            try {
                                JSONObject i = cat.getJSONObject("articles").getJSONObject(item);
                                String img = URL + "Untill/Images/" + i.getString("Image");
                                KaartItem item_new = new KaartItem(Long.parseLong(item), i.getString("ArticleName"), i.getString("Description"), i.getDouble("Price"), i.getDouble("VAT"), 0, i.getString("Info"), img, i.getString("SuggestionIDs"), i.getBoolean("IsAlcohol"), 0L, i.getBoolean("IsMix"), i.getString("MixSterkIDs"), i.getString("MixFrisIDs"));
                                newCat.KaartItems.add(item_new);
                            } catch (JSONException ignored) { }
                        }
                        newKaart.Categorien.add(newCat);
                    }
                } catch (JSONException ignored) { }
            }
            // Only top-level categories are searched for the parent. A subcategory whose parent is
            // another subcategory, or missing entirely, is left out of the menu.
            for(KaartItem item : subCategories) {
                for(KaartCategorie cat : newKaart.Categorien) {
                    if(cat.ID.equals(item.ParentCat)) {
                        cat.KaartItems.add(item);
                        break;
                    }
                }
            }
        } catch (Exception ignored) { }
        return newKaart;
    }

    /**
     * Returns the venue's notifications, or an empty list when the server reports failure or
     * parsing fails before the first entry. A failure part way keeps the entries read so far.
     */
    public static List<Notification> GetNotifications(final Integer horecaID) {
        List<Notification> res = new ArrayList<>();
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "Untill/GetNotifications", new HashMap<String, String>() {{
                put("HorecaId", horecaID.toString());
            }});
            if(json.getBoolean("success")) {
                JSONArray notifications = json.getJSONArray("notifications");
                for (int i = 0; i < notifications.length(); i++) {
                    JSONObject n = notifications.getJSONObject(i);
                    res.add(new Notification(n.getInt("ID"), n.getString("Date"), n.getString("Message"), n.getString("URL")));
                }
            }
        } catch (Exception ignored) { }
        return res;
    }

    /**
     * Same pattern as GetNotifications, for the venue's agenda entries with start and end time,
     * color and info.
     */
    public static List<Agenda> GetAgenda(final Integer horecaID) {
        List<Agenda> res = new ArrayList<>();
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "getAgenda", new HashMap<String, String>() {{
                put("HorecaId", horecaID.toString());
            }});
            if(json.getBoolean("success")) {
                JSONArray agenda = json.getJSONArray("agenda");
                for (int i = 0; i < agenda.length(); i++) {
                    JSONObject a = agenda.getJSONObject(i);
                    res.add(new Agenda(a.getInt("ID"), a.getString("StartTime"), a.getString("EndTime"), a.getString("Color"), a.getString("Info")));
                }
            }
        } catch (Exception ignored) { }
        return res;
    }

    /**
     * Sends the cart in Common.CartItems as an order for Common.selectedTafel and returns true
     * only when the server accepts it. With no account, the account ID sent is 0. When paying by
     * "Tegoed", the remaining balance is sent; for example, a balance of 20.00 and a price of 7.50
     * send 12.50. Other pay methods send 0.0.
     */
    public static Boolean AddBestelling(Context context, String comment, String payMethod, Double price, Double service) {
        boolean succes = false;
        Integer accountid = 0;
        Double pay;
        if(Common.account != null) {
            accountid = Common.account.ID;
            if(payMethod.equals("Tegoed")) {
                pay = Common.account.TeGoed - price;
            } else {
                pay = 0.0;
            }
        } else {
            pay = 0.0;
        }

        // Copied into effectively final locals because the anonymous map initializer below cannot
        // use the reassigned variables.
        Integer accounts = accountid;
        Double paytegoed = pay;
        StringBuilder items = new StringBuilder();
        // Each cart line becomes ID, Amount and IsUpselling joined by dashes and ended by a
        // semicolon. The "Glazen" line with ID -1 is sent by name, and mixes are sent by MixSendID
        // instead of ID.
        for(KaartItem item : Common.CartItems) {
            if(item.ID == -1 && item.Name.equals("Glazen")) {
                items.append(item.Name).append("-").append(item.Amount).append("-").append(item.IsUpselling).append(";");
            } else if(item.IsMix) {
                items.append(item.MixSendID).append("-").append(item.Amount).append("-").append(item.IsUpselling).append(";");
            } else {
                items.append(item.ID).append("-").append(item.Amount).append("-").append(item.IsUpselling).append(";");
            }
        }
        String orderItems = items.toString();
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "Untill/v3/AddOrder", new HashMap<String, String>() {{
                put("tafelNummer", Common.selectedTafel.Number);
                put("tafelPrefix", Common.selectedTafel.Prefix);
                put("horecaID", Common.selectedHoreca.ID.toString());
                put("rekening", orderItems);
                put("device", Common.deviceID);
                put("comment", comment);
                put("paymethod", payMethod);
                put("accountId", accounts.toString());
                put("leftTegoed", paytegoed.toString());
                put("serviceCosts", service.toString());
            }});
            // Only on success is the cart emptied and the local balance set to the value just
            // sent, so the account mirrors the server without being fetched again.
            if (json.getBoolean("success")) {
                Common.CartItems = new ArrayList<>();
                if (payMethod.equals("Tegoed") && Common.account != null) Common.account.TeGoed = paytegoed;
                succes = true;
            }
        } catch (Exception e) {

        }
        return succes;
    }

    /**
     * Prepares an online payment for the cart, using the same line encoding as AddBestelling.
     * Returns the payment page URL from the reply, or an empty string on any failure. Unlike
     * AddBestelling, this method does not clear the cart.
     */
    public static String StartPayment(Double price, Double tip, String comment, Boolean isAfrekening, String payMethod) {
        String url = "";
        StringBuilder items = new StringBuilder();
        for(KaartItem item : Common.CartItems) {
            if(item.ID == -1 && item.Name.equals("Glazen")) {
                items.append(item.Name).append("-").append(item.Amount).append("-").append(item.IsUpselling).append(";");
            } else if(item.IsMix) {
                items.append(item.MixSendID).append("-").append(item.Amount).append("-").append(item.IsUpselling).append(";");
            } else {
                items.append(item.ID).append("-").append(item.Amount).append("-").append(item.IsUpselling).append(";");
            }
        }
        String orderItems = items.toString();
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "Untill/v2/PrepareMollie", new HashMap<String, String>() {{
                put("tafelNummer", Common.selectedTafel.Number);
                put("tafelPrefix", Common.selectedTafel.Prefix);
                put("tafelID", Common.selectedTafel.ID.toString());
                put("horecaID", Common.selectedHoreca.ID.toString());
                put("rekening", orderItems);
                put("device", Common.deviceID);
                put("comment", comment);
                // Locale.ENGLISH keeps a dot as the decimal separator on every device, and the
                // amount is rounded to two decimals; for example, 7.5 is sent as "7.50".
                put("price", String.format(Locale.ENGLISH,"%.2f", price));
                put("tip", String.format(Locale.ENGLISH,"%.2f", tip));
                put("isAfrekening", isAfrekening.toString());
                put("paymethod", payMethod);
            }});
            if(json.getBoolean("success")) {
                url = json.getString("url");
            }
        } catch (Exception e) { }
        return url;
    }

    /**
     * Asks for a waiter at Common.selectedTafel in Common.selectedHoreca. Returns true only when
     * the server reports success; any error gives false.
     */
    public static boolean CallWaiter(String payMethod) {
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "Untill/v2/CallWaiter", new HashMap<String, String>() {{
                put("HorecaID", Common.selectedHoreca.ID.toString() );
                put("tafelNummer", Common.selectedTafel.Number );
                put("tafelPrefix", Common.selectedTafel.Prefix );
                put("payMethod", payMethod);
            }});
            if(json.getBoolean("success")) {
                return true;
            }
        } catch (Exception e) { }
        return false;
    }

    /**
     * Returns the server's success flag for Common.selectedTafel. Any error also gives false, so a
     * false result does not separate an unpaid table from a failed request.
     */
    public static boolean CheckPayment() {
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "Untill/CheckPayment", new HashMap<String, String>() {{
                put("TafelId", Common.selectedTafel.ID.toString() );
            }});

            return json.getBoolean("success");

        } catch (Exception e) { }
        return false;
    }

    /**
     * Sends every order ID merged into this receipt, for example "12;15;", together with the
     * device ID. Returns the "location" string on success, or the server's "msg" or the exception
     * text otherwise.
     */
    public static String CreateReceipt(Receipt Receipt) {
        StringBuilder ids = new StringBuilder();
        for(Integer id : Receipt.IDs) {
            ids.append(id.toString()).append(";");
        }
        String bestellingIDs = ids.toString();
        try {
            JSONObject json = HTTPRequests.getJSON(URL, "v2/CreateReceipt", new HashMap<String, String>() {{
                put("BestellingIds", bestellingIDs );
                put("device", Common.deviceID );
            }});

            if(json.getBoolean("success"))
                return json.getString("location");
            else {
                return json.getString("msg");
            }
        } catch (Exception e) {
            return e.getLocalizedMessage();
        }
    }
}
