package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.example.order2drink.Activities.MainActivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.KaartCategorie;
import com.example.order2drink.Models.KaartItem;
import com.example.order2drink.Models.Tafel;
import com.example.order2drink.Utils.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import com.sun.net.httpserver.HttpExchange;

/**
 * Runs each test against a fresh stand-in backend on a loopback port, with the app's shared state
 * as a new process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected TestBackend backend;
    protected Application app;

    /** Holds back the menu's answer until MainActivity's action bar is built. */
    private volatile CountDownLatch actionBarBuilt = new CountDownLatch(0);

    /** The stand-in backend as the tests use it: payments may be set to paid here. */
    protected class TestBackend extends StubBackend {
        public volatile boolean paid;
        /** Calls whose path contains this are answered only once release is counted down. */
        public volatile String held;
        public final CountDownLatch release = new CountDownLatch(1);

        TestBackend() throws Exception {
        }

        @Override
        protected boolean isPaid(int tafelId) {
            return paid;
        }

        // A backend over a real network answers after the first frame, which builds the action bar.
        @Override
        protected void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            try {
                if (path.contains("GetArticles")) actionBarBuilt.await(10, TimeUnit.SECONDS);
                if (held != null && path.contains(held)) release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            super.handle(exchange);
        }
    }

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new TestBackend();
        backend.start(0);
        DataBaseConnection.URL = backend.url();
        Common.account = null;
        Common.deviceID = "";
        Common.IsMaster = false;
        Common.horecas = new ArrayList<>();
        Common.kaart = null;
        Common.currentCategory = null;
        Common.selectedTafel = null;
        Common.selectedHoreca = null;
        Common.CartItems = new ArrayList<>();
        Common.Receipts = new ArrayList<>();
        Common.CurrentVersion = 0;
        Common.ErrorMessage = "";
        Common.Is18 = false;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper, a frame at a time, while the app's worker threads work, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The device as it is with no internet connection. */
    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Types the text into the field as a user does: focus in, type, focus out. */
    protected static void enter(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the alert with this message and returns it. */
    protected static Dialog waitForAlert(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && dialogText(ShadowDialog.getLatestDialog()).equals(message));
        return ShadowDialog.getLatestDialog();
    }

    protected static void pressOk(Dialog alert) {
        ((androidx.appcompat.app.AlertDialog) alert).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one and returns its intent. */
    protected static Intent waitForStart(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void assertStarts(Activity activity, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), waitForStart(activity).getComponent().getClassName());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lays the list out and taps its row. */
    protected static void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The venue, table and menu as a scan of the table's code loads them. */
    protected void atTable(String qrCode) {
        Common.selectedTafel = scanTable(qrCode);
        Common.selectedHoreca = Common.horecas.get(Common.selectedTafel.HorecaID - 1);
        Common.kaart = DataBaseConnection.GetKaart(Common.selectedHoreca.ID, "", app);
    }

    /** A copy of the menu's item with this amount, as the add-to-cart dialog puts it in the cart. */
    protected static KaartItem cartItem(String name, int amount) throws CloneNotSupportedException {
        for (KaartCategorie cat : Common.kaart.Categorien) {
            for (KaartItem item : cat.KaartItems) {
                if (item.Name.equals(name)) {
                    KaartItem line = item.clone();
                    line.Amount = amount;
                    return line;
                }
            }
        }
        throw new AssertionError("not on the menu: " + name);
    }

    /** Places a round of these items at the selected table, as the cart does. */
    protected static void placeRound(KaartItem... lines) {
        for (KaartItem line : lines) Common.CartItems.add(line);
        assertTrue(DataBaseConnection.AddBestelling(RuntimeEnvironment.getApplication(), "", "PIN", 0.0, 0.0));
    }

    protected static String euro(double amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setMaximumFractionDigits(2);
        format.setCurrency(Currency.getInstance("EUR"));
        return format.format(amount);
    }

    /** The options menu as the activity builds it into its action bar. */
    protected static Menu optionsMenu(AppCompatActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    protected static CharSequence title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle();
    }

    protected void saveBirthDate(int day, int month, int year) {
        app.getSharedPreferences("login_prefs", Context.MODE_PRIVATE).edit()
                .putInt("geboorteDag", day).putInt("geboorteMaand", month).putInt("geboorteJaar", year).commit();
    }

    /** The venues as the start loads them, and the table of the QR code. */
    protected Tafel scanTable(String qrCode) {
        Common.horecas = DataBaseConnection.GetHoreca();
        return DataBaseConnection.GetTafel(qrCode);
    }

    /** MainActivity as a scan opens it, with the menu and the table's rounds loaded. */
    protected MainActivity openMain(Tafel tafel) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("deviceID", "device-1").putExtra("tafel", tafel);
        actionBarBuilt = new CountDownLatch(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.searchView != null || main.isFinishing());
        actionBarBuilt.countDown();
        waitFor(() -> Common.kaart != null && main.spinner.getVisibility() != View.VISIBLE);
        return main;
    }
}
