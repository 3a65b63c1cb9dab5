/*
 * Checks three delivery rules: how Tools compares "day-month-year" date strings, which typed dates
 * the date picker refuses or accepts, and how DeliveryOrderAdapter shows prices, status labels and
 * filter results. Signing in lands on MainActivity because the shop inherited from ShopTest is
 * already confirmed. Adapter rows are bound by hand through bind, with no RecyclerView attached.
 * The filter loop polls because the filtered count may change only after filter() has returned.
 */
package com.app.ts.tsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.activities.SignIn;
import com.app.ts.tsclient.adapters.DeliveryOrderAdapter;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.app.ts.tsclient.models.DeliveryTag;
import com.app.ts.tsclient.objects.Tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DeliveryRulesTest extends ShopTest {

    @Test
    public void datesCompareByYearThenMonthThenDayBothEndsIncluded() {
        // Comparison goes by year first. 5 March is lower than 1 April even though its day is
        // larger, and 1-1-2021 is not lower than 31-12-2020.
        assertTrue(Tools.lowerDate("5-3-2020", "1-4-2020"));
        assertFalse(Tools.lowerDate("1-1-2021", "31-12-2020"));
        // Equal dates count as both lower and higher, so both comparisons include the bound.
        assertTrue(Tools.lowerDate("7-5-2024", "7-5-2024"));
        assertTrue(Tools.higherDate("7-5-2024", "7-5-2024"));
        assertFalse(Tools.higherDate("30-4-2024", "1-5-2024"));
        // The range 15-12-2023 to 2-1-2024 crosses a year. Both ends count as inside, and the day
        // before the start does not.
        assertTrue(Tools.isDateBetween("31-12-2023", "15-12-2023", "2-1-2024"));
        assertTrue(Tools.isDateBetween("2-1-2024", "15-12-2023", "2-1-2024"));
        assertFalse(Tools.isDateBetween("14-12-2023", "15-12-2023", "2-1-2024"));
    }

    @Test
    public void datePickerKnowsTheLengthOfEachMonthAndTheYearsAllowed() {
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.showMyDelivery);
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(1).select();
        idle();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Each row is day, month, year and the expected snackbar text. Month 0, 29 February in a
        // non-leap year, day 31 in a 30-day month, day 0 and an empty day are all refused. A year
        // one past the current one gets a message naming the allowed range from 2018.
        String[][] refused = {{"1", "0", "2020", "Mois invalide"}, {"29", "2", "2021", "Date invalide"},
                {"31", "9", "2020", "Date invalide"}, {"31", "11", "2020", "Date invalide"},
                {"0", "5", "2020", "Date invalide"}, {"", "5", "2020", "Date invalide"},
                {"1", "1", String.valueOf(year + 1), "Année invalide : de 2018 à " + year}};
        for (String[] date : refused) {
            pickDate(main, date[0], date[1], date[2]);
            assertEquals(date[3], snackbar(main));
        }
        // Accepted cases cover the lowest allowed year, 29 February in a leap year and several
        // 31-day months. They go through the date1 card, so the chosen date appears in its label.
        String[][] accepted = {{"28", "2", "2018"}, {"29", "2", "2024"}, {"31", "7", "2020"}, {"31", "8", "2020"}, {"31", "12", "2020"}};
        for (String[] date : accepted) {
            pickDate(main, page(main, 1).findViewById(R.id.date1CV), date[0], date[1], date[2]);
            assertEquals("Date : " + date[0] + "-" + date[1] + "-" + date[2], text(page(main, 1), R.id.date1));
        }
    }

    private DeliveryOrder order(String status, String name, String phone, String price, String deliveryPrice) {
        DeliveryTag tag = new DeliveryTag();
        tag.setNameOfRecipient(name);
        tag.setPhone(phone);
        tag.setPriceProduct(price);
        tag.setPriceDelivery(deliveryPrice);
        tag.setProductType("sac");
        DeliveryOrder order = new DeliveryOrder();
        order.setDeliveryStatus(status);
        order.setDeliveryTag(tag);
        return order;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static View bind(RecyclerView.Adapter adapter, int position) {
        // A bare FrameLayout serves as the parent and view type 0 is used, so a row can be
        // rendered without any RecyclerView or layout pass.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void adapterPricesFollowTheStatusAndTheFilterMatchesNameOrPhone() throws Exception {
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        List<DeliveryOrder> orders = new ArrayList<>(Arrays.asList(
                order("D", "Karim Alaoui", "0612345678", "200", "30"),
                order("DNAAM", "Sara Bennani", "0712345678", "150", "25"),
                order("RBC", "Omar Tazi", "0512345678", "90", "20"),
                order("D", "Nadia Fassi", "0622334455", "80", null)));
        // The third argument selects the processed-deliveries mode, where the total depends on the
        // status.
        DeliveryOrderAdapter processed = new DeliveryOrderAdapter(main, orders, "MyDeliveriesProcessed");
        // Status D shows product price minus delivery price, 200 - 30 = 170. DNAAM shows only the
        // negated delivery price, -25, and RBC shows 0. A null delivery price turns both price
        // fields into "---".
        assertEquals("170 DH", text(bind(processed, 0), R.id.totalPrice));
        assertEquals("-25 DH", text(bind(processed, 1), R.id.totalPrice));
        assertEquals("0 DH", text(bind(processed, 2), R.id.totalPrice));
        assertEquals("---", text(bind(processed, 3), R.id.totalPrice));
        assertEquals("---", text(bind(processed, 3), R.id.deliveryPrice));
        assertEquals("Reportée par le client", text(bind(processed, 2), R.id.deliveryStatus));

        // In in-progress mode the total block is visible only when a delivery price is set.
        DeliveryOrderAdapter inProgress = new DeliveryOrderAdapter(main,
                Arrays.asList(order("ID", "Karim Alaoui", "0612345678", "200", "30"), order("IP", "Sara Bennani", "0712345678", "150", null)),
                "MyDeliveriesInProgress");
        assertEquals(View.VISIBLE, bind(inProgress, 0).findViewById(R.id.totalPriceLayout).getVisibility());
        assertEquals(View.GONE, bind(inProgress, 1).findViewById(R.id.totalPriceLayout).getVisibility());

        // Matching ignores case, so "ARIM" finds Karim. Phones match as substrings, so "345678"
        // hits three numbers. An empty query restores all four rows.
        String[] queries = {"ARIM", "345678", "0622", "zz", ""};
        int[] counts = {1, 3, 1, 0, 4};
        for (int i = 0; i < queries.length; i++) {
            processed.getFilter().filter(queries[i]);
            // Polls up to 100 times, 20 ms apart (about two seconds), draining the main looper
            // each time so a published filter result reaches the adapter.
            for (int wait = 0; wait < 100 && processed.getItemCount() != counts[i]; wait++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(queries[i], counts[i], processed.getItemCount());
        }
    }
}
