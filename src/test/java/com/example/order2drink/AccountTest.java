/*
 * Robolectric tests of AccountActivity against the stub backend. One test saves a new name and
 * code, then checks that a later login with them finds account 7. The other checks the alert for
 * topping up and the alert for a failed save. openAccount loads the venues and logs in as Jan
 * before the screen opens, so the screen has an account to show.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.example.order2drink.Activities.AccountActivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The account screen. */
public class AccountTest extends AppTestSupport {

    private AccountActivity openAccount() {
        Common.horecas = DataBaseConnection.GetHoreca();
        // A "success" answer also fills Common.account, which the screen reads for the name and
        // the credit of 25.00.
        assertEquals("success", DataBaseConnection.GetAccount("Jan", "geheim1"));
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    @Test
    public void savingANewNameAndCodeUpdatesTheAccountAndCloses() {
        AccountActivity account = openAccount();
        assertEquals("Jan", text(account, R.id.et_naam));
        assertTrue(text(account, R.id.tv_tegoed).contains("25.00"));

        ((EditText) account.findViewById(R.id.et_naam)).setText("Jan de Vries");
        ((EditText) account.findViewById(R.id.et_code)).setText("BeL%+ 1");
        click(account, R.id.bt_akkoord);
        waitFor(account::isFinishing);

        // A second screen opened after the save shows the saved values, and saving them unchanged
        // closes it too.
        AccountActivity again = Robolectric.buildActivity(AccountActivity.class).setup().get();
        click(again, R.id.bt_akkoord);
        waitFor(again::isFinishing);

        // Clearing the account first means the ID checked below can only come from the new login,
        // whose code keeps its spaces and symbols.
        Common.account = null;
        assertEquals("success", DataBaseConnection.GetAccount("Jan de Vries", "BeL%+ 1"));
        assertEquals(Integer.valueOf(7), Common.account.ID);
    }

    @Test
    public void aFailedSaveAlertsAndTopUpIsNotOffered() {
        AccountActivity account = openAccount();
        click(account, R.id.bt_opwaarderen);
        waitForAlert("Het is momenteel nog niet mogelijk om via de app op te waarderen, vraag de ober!");

        ((EditText) account.findViewById(R.id.et_naam)).setText("Piet");
        click(account, R.id.bt_akkoord);
        // With the name Piet the save is expected to fail; the screen shows the alert and does not
        // finish.
        waitForAlert("Er ging iets mis tijdens het opslaan van het account, probeer het later opnieuw!");
        assertFalse(account.isFinishing());
    }
}
