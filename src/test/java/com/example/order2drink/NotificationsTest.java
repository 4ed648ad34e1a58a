/*
 * Opens the main screen's notifications tab and checks its list of two entries. Tapping the plain
 * entry starts nothing, while tapping the entry with a link starts a view intent for that link.
 * The adapter is waited for because the list is filled only after the tab is selected.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.order2drink.Activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

/** The venue's notifications. */
public class NotificationsTest extends AppTestSupport {

    @Test
    public void notificationsAreListedAndOneWithALinkOpensIt() {
        saveBirthDate(1, 1, 1990);
        MainActivity main = openMain(scanTable("1-2a"));
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_notifications);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.lst_notifications);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        tapRow(list, 0);
        View plain = list.findViewHolderForAdapterPosition(0).itemView;
        // The date is shown as day-month-year with hours and minutes, and an entry without a link
        // hides the link icon.
        assertEquals("01-12-2026 20:00", ((TextView) plain.findViewById(R.id.txt_date)).getText().toString());
        assertEquals(View.GONE, plain.findViewById(R.id.img_link).getVisibility());
        // Tapping the plain entry starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        tapRow(list, 1);
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://gouden-tap.example/kaart", link.getDataString());
    }
}
