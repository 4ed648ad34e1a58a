/*
 * Tests this device's receipts: how GetAllReceiptsDevice groups them into Common.Receipts, and how
 * ReceiptsActivity shows, expands and downloads one. Each test fills Common.Receipts first and
 * builds the activity afterwards, and the receipts activity then lists that data.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.ReceiptsActivity;
import com.example.order2drink.Activities.ScanActivity;
import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Models.Receipt;
import com.example.order2drink.Utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The receipts of this device. */
public class ReceiptsTest extends AppTestSupport {

    @Test
    public void receiptsOfOneVenueDayAndTableAreMergedNewestFirst() {
        // The fetched receipts become two entries, newest first. The second entry merges receipts
        // 1 and 2 and keeps both of their rounds.
        assertEquals("success", DataBaseConnection.GetAllReceiptsDevice("demo-device"));
        assertEquals(2, Common.Receipts.size());
        Receipt newest = Common.Receipts.get(0);
        assertEquals("Nachtcafé De Uil", newest.HorecaNaam);
        Receipt merged = Common.Receipts.get(1);
        assertEquals(java.util.Arrays.asList(1, 2), merged.IDs);
        assertEquals(2, merged.Bestellingen.size());
    }

    @Test
    public void aReceiptExpandsAndDownloadsItsPdf() {
        DataBaseConnection.GetAllReceiptsDevice("demo-device");
        Common.deviceID = "demo-device";
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        shadowOf(scan).clickMenuItem(R.id.action_receipts);
        assertStarts(scan, ReceiptsActivity.class);

        ReceiptsActivity receipts = Robolectric.buildActivity(ReceiptsActivity.class).setup().get();
        RecyclerView list = receipts.findViewById(R.id.lst_receipts);
        // Row 1 is the merged receipt. Its item list starts hidden, and a tap on the round text
        // expands it to two lines.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(((TextView) row.findViewById(R.id.txt_bestelling_rondje)).getText().toString().contains("Café De Gouden Tap"));
        RecyclerView items = row.findViewById(R.id.lst_artikelen);
        assertEquals(View.GONE, items.getVisibility());

        row.findViewById(R.id.txt_bestelling_rondje).performClick();
        assertEquals(View.VISIBLE, items.getVisibility());
        assertEquals(2, items.getAdapter().getItemCount());

        // Downloading stores a pdf named after both receipt IDs in the fixture and opens it with a
        // view intent.
        row.findViewById(R.id.bt_receipt_downloadbon).performClick();
        Intent pdf = waitForStart(receipts);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().endsWith("/DBConnections/Receipts/bon-1-2.pdf"));
        assertTrue(backend.receiptFile("Receipts/bon-1-2.pdf").isFile());
    }

    @Test
    public void aReceiptOfAnotherDeviceToastsTheServersMessage() {
        DataBaseConnection.GetAllReceiptsDevice("demo-device");
        // With a device ID other than the one used to fetch the receipts, the download fails and
        // the server's message appears as a toast.
        Common.deviceID = "device-1";
        ReceiptsActivity receipts = Robolectric.buildActivity(ReceiptsActivity.class).setup().get();
        View row = ((RecyclerView) receipts.findViewById(R.id.lst_receipts)).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.bt_receipt_downloadbon).performClick();
        waitFor(() -> "Geen bestellingen gevonden voor deze bon".equals(ShadowToast.getTextOfLatestToast()));
    }
}
