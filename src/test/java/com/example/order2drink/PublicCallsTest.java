/*
 * Calls public helpers directly, with no activity: DagEncoding's encode, decode and password
 * check, FileDownloader against the backend fixture, Common.round, and Kaart.Empty.
 */
package com.example.order2drink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.order2drink.Connection.DataBaseConnection;
import com.example.order2drink.Connection.FileDownloader;
import com.example.order2drink.Models.DagEncoding;
import com.example.order2drink.Models.Kaart;
import com.example.order2drink.Models.Receipt;
import com.example.order2drink.Utils.Common;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The public calls. */
public class PublicCallsTest extends AppTestSupport {

    @Test
    public void dagEncodingRoundTripsAndRejectsAWrongPassword() {
        String password = "Rood Nat 2025 bLij?";
        String encoded = DagEncoding.Encode(password);
        // The encoded form must not contain the plain text, must decode back exactly, and must
        // fail verification for a password differing in one character.
        assertFalse(encoded.contains("Rood"));
        assertEquals(password, DagEncoding.DeCode(encoded));
        assertTrue(DagEncoding.verifyPassword(password, encoded));
        assertFalse(DagEncoding.verifyPassword("Rood Nat 2026 bLij?", encoded));
    }

    @Test
    public void fileDownloaderSavesAReceipt() throws Exception {
        DataBaseConnection.GetAllReceiptsDevice("demo-device");
        Common.deviceID = "demo-device";
        Receipt receipt = Common.Receipts.get(0);
        // CreateReceipt returns a server path. The download is compared byte for byte with the
        // fixture's file, and a path with no file behind it makes downloadFile return false.
        String location = DataBaseConnection.CreateReceipt(receipt);
        File saved = File.createTempFile("bon", ".pdf");
        assertTrue(FileDownloader.downloadFile(backend.url() + location, saved));
        assertArrayEquals(Files.readAllBytes(backend.receiptFile(location).toPath()), Files.readAllBytes(saved.toPath()));
        assertFalse(FileDownloader.downloadFile(backend.url() + "Receipts/bon-99.pdf", saved));
    }

    @Test
    public void roundGoesToTheNearestMultiple() {
        // Rounds to the nearest multiple of the second argument, with halves going up: 12.35 gives
        // 12, 12.5 gives 13, and 1234 to the nearest 100 gives 1200.
        assertEquals(12, Common.round(12.35, 1));
        assertEquals(13, Common.round(12.5, 1));
        assertEquals(1200, Common.round(1234, 100));
    }

    @Test
    public void emptyLeavesNoCategories() {
        Kaart kaart = DataBaseConnection.GetKaart(1, "", app);
        // Empty removes all four loaded categories.
        assertEquals(4, kaart.Categorien.size());
        kaart.Empty();
        assertTrue(kaart.Categorien.isEmpty());
    }
}
