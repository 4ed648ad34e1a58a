/*
 * Stand-in for the venue backend that DataBaseConnection calls (PHP pages under /DBConnections/),
 * which cannot be had here. It is not that backend: a small HTTP server written from the app's
 * calls, listening on 127.0.0.1 only, answering JSON as DataBaseConnection reads it. Its data
 * starts from seed.json and changes with the calls (accounts, orders, waiter calls, receipts).
 * iDeal payments are billing and are not rebuilt: PrepareMollie hands back a link into the app
 * and CheckPayment always answers unpaid.
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=backend.StubBackend -Dexec.classpathScope=test -Dexec.arguments=8080
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubBackend {
    private static final String BASE = "/DBConnections/";
    private static final String DATE = "yyyy-MM-dd HH:mm:ss";

    /** The whole state, in the shape of seed.json; tests may read and change it. */
    public final JSONObject data;
    /** Every waiter call, as {HorecaID, tafelNummer, tafelPrefix, payMethod}. */
    public final List<Map<String, String>> waiterCalls = new ArrayList<>();
    private final File receipts;
    private HttpServer server;

    public StubBackend() throws IOException, JSONException {
        try (InputStream in = StubBackend.class.getResourceAsStream("/seed.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        receipts = Files.createTempDirectory("receipts").toFile();
    }

    /** Starts listening on 127.0.0.1 at the port (0: any free one). */
    public StubBackend start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE, this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL that DataBaseConnection.URL takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    /** The folder of the receipts that CreateReceipt writes; a location is relative to BASE. */
    public File receiptFile(String location) {
        return new File(receipts, location.substring("Receipts/".length()));
    }

    /** Whether the iDeal payment of the table went through: the stand-in takes no payments. */
    protected boolean isPaid(int tafelId) {
        return false;
    }

    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE.length());
        byte[] body;
        int status = 200;
        try {
            if (path.startsWith("Receipts/")) {
                File file = receiptFile(path);
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                status = file.isFile() ? 200 : 404;
            } else {
                Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
                Object answer;
                synchronized (this) {
                    answer = answer(path.replace(".php", ""), q);
                }
                body = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
                if (answer == null) {
                    status = 404;
                    body = new byte[0];
                }
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private Object answer(String call, Map<String, String> q) throws Exception {
        switch (call) {
            case "v2/getCurrentAlgemeen":
                return new JSONObject().put("versionAndroid", data.getInt("versionAndroid")).put("error", data.getString("error"));
            case "v2/getHoreca":
                return data.getJSONArray("horecas");
            case "getAccount":
                return account("Naam", q.get("naam"), false);
            case "checkAccount":
                return account("ID", q.get("ID"), true);
            case "v2/updateAccount":
                return updateAccount(q);
            case "getTafel": {
                JSONObject t = find(data.getJSONArray("tafels"), "QRCode", q.get("QRCode"));
                return t == null ? new JSONObject() : copy(t, "ID", "HorecaID", "Number", "Prefix", "NoLogin");
            }
            case "v2/getTafelByNumber": {
                JSONObject t = table(q.get("horecaID"), q.get("tafelNummer"), q.get("tafelPrefix"));
                if (t == null) return failure("Tafel niet gevonden");
                return new JSONObject().put("success", true).put("tafel", copy(t, "ID", "HorecaID", "Number", "Prefix", "QRCode"))
                        .put("NoLogin", t.getInt("NoLogin"));
            }
            case "Untill/GetArticles": {
                JSONObject kaart = data.getJSONObject("kaart").optJSONObject(String.valueOf(q.get("HorecaId")));
                return kaart == null ? failure("Geen kaart voor deze horeca") : new JSONObject().put("success", true).put("msg", "").put("kaart", kaart);
            }
            case "Untill/v2/GetActiveOrders":
                return activeOrders(q.get("TafelId"));
            case "Untill/v3/AddOrder":
                return addOrder(q);
            case "Untill/v3/GetAllBestellingenDevice":
                return ordersOfDevice(q.get("device"));
            case "Untill/GetNotifications":
                return perHoreca("notifications", q.get("HorecaId"));
            case "getAgenda":
                return perHoreca("agenda", q.get("HorecaId"));
            case "Untill/v2/PrepareMollie": {
                JSONObject t = table(q.get("horecaID"), q.get("tafelNummer"), q.get("tafelPrefix"));
                if (t == null) return failure("Tafel niet gevonden");
                String screen = "true".equals(q.get("isAfrekening")) ? "rekening" : "cart";
                return new JSONObject().put("success", true)
                        .put("url", "order2drink://" + screen + "?tafel=" + t.getInt("ID") + "&price=" + q.get("price"));
            }
            case "Untill/CheckPayment":
                return new JSONObject().put("success", isPaid(Integer.parseInt(q.get("TafelId"))));
            case "Untill/v2/CallWaiter": {
                if (table(q.get("HorecaID"), q.get("tafelNummer"), q.get("tafelPrefix")) == null) return failure("Tafel niet gevonden");
                waiterCalls.add(q);
                return new JSONObject().put("success", true);
            }
            case "v2/CreateReceipt":
                return createReceipt(q);
            default:
                return null;
        }
    }

    private static JSONObject failure(String msg) throws JSONException {
        return new JSONObject().put("success", false).put("msg", msg);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            if (String.valueOf(o.get(key)).equals(value)) return o;
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) to.put(key, from.get(key));
        return to;
    }

    private JSONObject table(String horecaId, String number, String prefix) throws JSONException {
        JSONArray tafels = data.getJSONArray("tafels");
        for (int i = 0; i < tafels.length(); i++) {
            JSONObject t = tafels.getJSONObject(i);
            if (String.valueOf(t.getInt("HorecaID")).equals(horecaId) && t.getString("Number").equals(number)
                    && t.getString("Prefix").equals(prefix)) return t;
        }
        return null;
    }

    private JSONObject account(String key, String value, boolean withName) throws JSONException {
        JSONObject a = find(data.getJSONArray("accounts"), key, value);
        if (a == null) return new JSONObject();
        JSONObject answer = copy(a, "ID", "Accesslevel", "Code", "Horecas", "Tegoed");
        return withName ? answer.put("Naam", a.getString("Naam")) : answer;
    }

    private JSONObject updateAccount(Map<String, String> q) throws JSONException {
        JSONObject a = find(data.getJSONArray("accounts"), "ID", q.get("ID"));
        if (a == null) return failure("Account niet gevonden");
        String naam = q.get("Naam");
        if (naam == null || naam.isEmpty() || q.get("Code") == null || q.get("Code").isEmpty()) return failure("Naam en code zijn verplicht");
        JSONObject other = find(data.getJSONArray("accounts"), "Naam", naam);
        if (other != null && other != a) return failure("Deze naam is al in gebruik");
        a.put("Naam", naam).put("Code", q.get("Code"));
        return new JSONObject().put("success", true).put("msg", "");
    }

    private JSONObject perHoreca(String key, String horecaId) throws JSONException {
        JSONArray list = data.getJSONObject(key).optJSONArray(String.valueOf(horecaId));
        return list == null ? failure("Onbekende horeca") : new JSONObject().put("success", true).put(key, list);
    }

    /** The article of the menu of any venue, or null. */
    private JSONObject article(String id) throws JSONException {
        JSONObject kaarten = data.getJSONObject("kaart");
        for (String horeca : keys(kaarten)) {
            JSONObject kaart = kaarten.getJSONObject(horeca);
            for (String cat : keys(kaart)) {
                JSONObject a = kaart.getJSONObject(cat).getJSONObject("articles").optJSONObject(id);
                if (a != null) return a;
            }
        }
        return null;
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    /** "id-amount-upselling;" per line; a mix line's id is "base~strong~fris", glasses are "Glazen". */
    private JSONObject addOrder(Map<String, String> q) throws Exception {
        JSONObject t = table(q.get("horecaID"), q.get("tafelNummer"), q.get("tafelPrefix"));
        if (t == null) return failure("Tafel niet gevonden");
        JSONArray lines = new JSONArray();
        for (String line : String.valueOf(q.get("rekening")).split(";")) {
            if (line.isEmpty()) continue;
            String[] parts = line.split("-");
            int quantity = Integer.parseInt(parts[1]);
            if (quantity <= 0) continue;
            String[] ids = parts[0].split("~");
            JSONObject l = new JSONObject().put("Article", ids[0]).put("Quantity", quantity).put("Upselling", Boolean.parseBoolean(parts[2]));
            if (ids.length == 3) l.put("Mix", ids[1] + ";" + ids[2]);
            lines.put(l);
        }
        if (lines.length() == 0) return failure("De bestelling is leeg");
        JSONArray orders = data.getJSONArray("orders");
        JSONObject order = new JSONObject().put("ID", orders.length() + 1).put("TafelID", t.getInt("ID"))
                .put("Device", String.valueOf(q.get("device"))).put("DateTime", new SimpleDateFormat(DATE, Locale.ROOT).format(new Date()))
                .put("Comment", String.valueOf(q.get("comment"))).put("PayMethod", String.valueOf(q.get("paymethod")))
                .put("ServiceCosts", Double.parseDouble(q.get("serviceCosts"))).put("Paid", false).put("Lines", lines);
        orders.put(order);
        if ("Tegoed".equals(q.get("paymethod"))) {
            JSONObject a = find(data.getJSONArray("accounts"), "ID", q.get("accountId"));
            if (a != null) a.put("Tegoed", Double.parseDouble(q.get("leftTegoed")));
        }
        return new JSONObject().put("success", true).put("msg", "");
    }

    private JSONObject activeOrders(String tafelId) throws JSONException {
        if (find(data.getJSONArray("tafels"), "ID", tafelId) == null) return failure("Tafel niet gevonden");
        JSONObject answer = new JSONObject();
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if (!String.valueOf(o.getInt("TafelID")).equals(tafelId) || o.getBoolean("Paid")) continue;
            Map<String, Integer> quantities = new LinkedHashMap<>();
            JSONArray lines = o.getJSONArray("Lines");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject l = lines.getJSONObject(j);
                if (l.getString("Article").matches("\\d+")) quantities.merge(l.getString("Article"), l.getInt("Quantity"), Integer::sum);
            }
            JSONObject articles = new JSONObject();
            for (Map.Entry<String, Integer> e : quantities.entrySet()) articles.put(e.getKey(), new JSONObject().put("Quantity", String.valueOf(e.getValue())));
            answer.put(String.valueOf(o.getInt("ID")), new JSONObject().put("DateTime", o.getString("DateTime").substring(0, 16).replace(' ', 'T'))
                    .put("OrderNumber", String.valueOf(o.getInt("ID"))).put("articles", articles));
        }
        return new JSONObject().put("success", true).put("msg", "").put("orders", answer);
    }

    /** The receipt of one order: venue, date, table and its lines with name, amount and unit price. */
    private JSONObject receipt(JSONObject order) throws JSONException {
        JSONObject t = find(data.getJSONArray("tafels"), "ID", String.valueOf(order.getInt("TafelID")));
        JSONObject h = find(data.getJSONArray("horecas"), "ID", String.valueOf(t.getInt("HorecaID")));
        JSONArray items = new JSONArray();
        JSONArray lines = order.getJSONArray("Lines");
        for (int j = 0; j < lines.length(); j++) {
            JSONObject l = lines.getJSONObject(j);
            JSONObject a = article(l.getString("Article"));
            items.put(new JSONObject().put("Name", a == null ? l.getString("Article") : a.getString("ArticleName"))
                    .put("Amount", l.getInt("Quantity")).put("Price", a == null ? 0.0 : a.getDouble("Price")));
        }
        return new JSONObject().put("ID", order.getInt("ID")).put("HorecaNaam", h.getString("Name"))
                .put("Date", order.getString("DateTime")).put("Tafel", "Tafel " + t.getString("Number")).put("Items", items);
    }

    private JSONObject ordersOfDevice(String device) throws JSONException {
        if (device == null || device.isEmpty()) return failure("Geen apparaat opgegeven");
        JSONArray bestellingen = new JSONArray();
        JSONArray orders = data.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("Device").equals(device)) bestellingen.put(receipt(orders.getJSONObject(i)));
        }
        return new JSONObject().put("success", true).put("msg", "").put("bestellingen", bestellingen);
    }

    private JSONObject createReceipt(Map<String, String> q) throws Exception {
        List<JSONObject> chosen = new ArrayList<>();
        JSONArray orders = data.getJSONArray("orders");
        for (String id : String.valueOf(q.get("BestellingIds")).split(";")) {
            JSONObject o = find(orders, "ID", id);
            if (o != null && o.getString("Device").equals(q.get("device"))) chosen.add(receipt(o));
        }
        if (chosen.isEmpty()) return failure("Geen bestellingen gevonden voor deze bon");
        String name = "bon-" + String.join("-", String.valueOf(q.get("BestellingIds")).split(";")) + ".pdf";
        writePdf(chosen, new File(receipts, name));
        return new JSONObject().put("success", true).put("location", "Receipts/" + name);
    }

    private static void writePdf(List<JSONObject> chosen, File file) throws Exception {
        List<String> text = new ArrayList<>();
        text.add(chosen.get(0).getString("HorecaNaam") + " - " + chosen.get(0).getString("Tafel"));
        double total = 0;
        for (JSONObject r : chosen) {
            text.add(r.getString("Date"));
            JSONArray items = r.getJSONArray("Items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                double line = item.getInt("Amount") * item.getDouble("Price");
                total += line;
                text.add(String.format(Locale.ROOT, "%d x %s  EUR %.2f", item.getInt("Amount"), item.getString("Name"), line));
            }
        }
        text.add(String.format(Locale.ROOT, "Totaal EUR %.2f", total));
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
                content.setLeading(16);
                content.newLineAtOffset(50, 740);
                for (String line : text) {
                    content.showText(line);
                    content.newLine();
                }
                content.endText();
            }
            document.save(file);
        }
    }

    public static void main(String[] args) throws Exception {
        StubBackend backend = new StubBackend().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in backend at " + backend.url());
    }
}
