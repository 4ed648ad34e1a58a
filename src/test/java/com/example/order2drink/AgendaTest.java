/*
 * Tests the agenda tab of MainActivity. It adds an event for today to the agenda array under key 1
 * in the stub data and holds back the getAgenda answer. It checks that the calendar has no event
 * days until that answer is released, and three afterwards. It then checks today's event list. By
 * invoking the calendar's day click listener, it checks the header and event row for 24 December
 * 2026, and that the list hides for 25 December.
 */
package com.example.order2drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.utils.CalendarProperties;
import com.example.order2drink.Activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The venue's agenda. */
public class AgendaTest extends AppTestSupport {

    @Test
    public void theAgendaMarksItsDaysAndListsTheEventsOfATappedDay() throws Exception {
        // Today's date is formatted with Locale.ROOT so the digits stay ASCII whatever the test
        // locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        backend.data.getJSONObject("agenda").getJSONArray("1").put(new JSONObject().put("ID", 3)
                .put("StartTime", today + " 16:00").put("EndTime", today + " 18:00").put("Color", "#228B22").put("Info", "Borrel"));
        saveBirthDate(1, 1, 1990);
        MainActivity main = openMain(scanTable("1-2a"));
        // Naming getAgenda as held makes the backend wait on release, so the empty calendar can be
        // checked before the data arrives.
        backend.held = "getAgenda";
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_dashboard);
        shadowOf(Looper.getMainLooper()).idle();

        CalendarView calendar = main.findViewById(R.id.calendarView);
        // CalendarView keeps its properties in a private field, so reflection reads
        // calendarProperties to count event days and reach the day click listener.
        Field field = CalendarView.class.getDeclaredField("calendarProperties");
        field.setAccessible(true);
        CalendarProperties properties = (CalendarProperties) field.get(calendar);
        assertEquals(0, properties.getEventDays().size());
        // Counting down lets the held request answer; waitFor then runs the main looper until
        // three event days are set.
        backend.release.countDown();
        waitFor(() -> properties.getEventDays().size() == 3);

        ListView events = main.findViewById(R.id.lv_events);
        // The selection view is already open with one event, the one added above for today.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_selectedView).getVisibility());
        assertEquals(1, events.getAdapter().getCount());

        Calendar christmasEve = Calendar.getInstance();
        christmasEve.set(2026, Calendar.DECEMBER, 24);
        properties.getOnDayClickListener().onDayClick(new EventDay(christmasEve));
        // The header gives the weekday in Dutch and the date as dd-MM-yyyy.
        assertEquals("Donderdag 24-12-2026", ((TextView) main.findViewById(R.id.tv_selectedDate)).getText().toString());
        View row = events.getAdapter().getView(0, null, events);
        assertEquals("Kerstborrel", ((TextView) row.findViewById(R.id.tv_event_text)).getText().toString());
        assertEquals("20:00 - 23:30", ((TextView) row.findViewById(R.id.tv_event_datum)).getText().toString());

        christmasEve.set(2026, Calendar.DECEMBER, 25);
        properties.getOnDayClickListener().onDayClick(new EventDay(christmasEve));
        // The data has no event on 25 December, so the selection view is hidden.
        assertTrue(main.findViewById(R.id.rl_selectedView).getVisibility() == View.GONE);
    }
}
