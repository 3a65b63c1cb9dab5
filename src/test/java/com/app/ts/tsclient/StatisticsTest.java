/*
 * Tests the statistics tab and the migration screen for the confirmed shop from ShopTest. Orders
 * are written under DELIVERIES/ALL/<uid>. The general page shows per-status counts on a bar chart
 * and a pie chart plus a revenue line, and the specific page recomputes them for one day or a date
 * range chosen with pickDate. figures flattens both charts and the revenue text into one string,
 * so each assertion compares a whole result at once. In the expected values, revenue adds product
 * minus delivery price for D orders and subtracts the delivery price for DNAAM and R orders.
 */
package com.app.ts.tsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.app.ts.tsclient.activities.ConfigActivity;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.activities.SignIn;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsTest extends ShopTest {

    private void orders() {
        // There are five orders: two D, one R, one DNAAM and one AS. The AS order appears in
        // neither the counts nor the revenue.
        write("DELIVERIES/ALL/" + uid + "/k1", order("k1", "D", "3-12-2026", "Karim Alaoui", "0612345678", "", "200", "30", "", null));
        write("DELIVERIES/ALL/" + uid + "/k2", order("k2", "R", "3-12-2026", "Sara Bennani", "0712345678", "", "150", "30", "", null));
        write("DELIVERIES/ALL/" + uid + "/k3", order("k3", "DNAAM", "5-12-2026", "Omar Tazi", "0512345678", "", "90", "20", "", null));
        write("DELIVERIES/ALL/" + uid + "/k4", order("k4", "D", "9-12-2026", "Nadia Fassi", "0622334455", "", "100", "25", "", null));
        write("DELIVERIES/ALL/" + uid + "/k5", order("k5", "AS", "5-12-2026", "Ali Berrada", "0633445566", "", "300", "40", "", null));
    }

    /** The counts of DNAAM, D and R on the bar chart, the pie's centre text and the revenue line. */
    private static String figures(View page) {
        List<String> bars = new ArrayList<>();
        for (IBarDataSet set : ((BarChart) page.findViewById(R.id.barChart)).getData().getDataSets())
            bars.add(set.getLabel() + "=" + (int) set.getEntries().get(0).getY());
        List<String> slices = new ArrayList<>();
        PieChart pie = page.findViewById(R.id.pieChart);
        for (PieEntry slice : pie.getData().getDataSet().getEntries())
            slices.add((int) slice.getValue() + ":" + slice.getLabel().trim());
        return bars + " " + slices + " " + pie.getCenterText() + " | " + text(page, R.id.totalPriceTV);
    }

    @Test
    public void generalStatisticsCountTheStatusesAndTheRevenue() {
        orders();
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.myStatistic);
        View page = page(main, 0);
        // The counts are DNAAM 1, D 2 and R 1, total 4, and each slice shows its share (1 of 4 is
        // 25%). Revenue is (200 - 30) + (100 - 25) - 20 - 30 = 195.
        assertEquals("[1=1, 2=2, 1=1] [1:25%, 2:50%, 1:25%] Total 4 | Revenu total : 195.0 DH", figures(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.include).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.item22).getVisibility());

        // k4 is deleted, yet after leaving and reopening the tab the test expects the same figures
        // as before the deletion.
        write("DELIVERIES/ALL/" + uid + "/k4", null);
        openTab(main, R.id.createDelivery);
        openTab(main, R.id.myStatistic);
        assertEquals("[1=1, 2=2, 1=1] [1:25%, 2:50%, 1:25%] Total 4 | Revenu total : 195.0 DH", figures(page(main, 0)));
    }

    @Test
    public void specificStatisticsCountOneDayOrARange() {
        orders();
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.myStatistic);
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(1).select();
        idle();
        View page = page(main, 1);

        // A single toolbar date selects one day. On 3-12-2026, k1 (D) and k2 (R) give 170 - 30 =
        // 140.
        pickDate(main, "3", "12", "2026");
        click(page, R.id.search);
        assertEquals("[0=0, 1=1, 1=1] [0:0%, 1:50%, 1:50%] Total 2 | Revenu total : 140.0 DH", figures(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.item11).getVisibility());

        // With date1 set to 3-12, a toolbar pick sets the end date. 2-12 is refused because it
        // comes before the start, and pickDate then cancels the picker.
        pickDate(main, page.findViewById(R.id.date1CV), "3", "12", "2026");
        pickDate(main, "2", "12", "2026");
        assertEquals("La date de fin doit suivre la date de début", snackbar(main));
        pickDate(main, "5", "12", "2026");
        assertEquals("Au : 5-12-2026", text(page, R.id.date2));
        click(page, R.id.search);
        // From 3-12 to 5-12 inclusive, k1, k2 and k3 give 170 - 30 - 20 = 120. k5 on 5-12 is left
        // out because of its AS status.
        assertEquals("[1=1, 1=1, 1=1] [1:33%, 1:33%, 1:33%] Total 3 | Revenu total : 120.0 DH", figures(page));

        // A long press on the end-date card hides the card and opens no picker.
        longPress(page.findViewById(R.id.date2CV));
        assertEquals(View.GONE, page.findViewById(R.id.date2CV).getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("CUSTOM_DIALOG_DATE_PICKER"));

        // The test expects a tab switch made right after a search to complete, with the toolbar
        // title following the new tab.
        page.findViewById(R.id.search).performClick();
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView_id)).setSelectedItemId(R.id.createDelivery);
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        assertEquals("Créer des livraisons", title(main));
    }

    @Test
    public void migrationCopiesEveryOrderWithItsStatusIndex() {
        // Source orders sit under the flat Deliveries node. a1 has no delivery price and a3 has a
        // remark, so records of uneven shape are covered.
        write("Deliveries/a1", order("a1", "IP", "3-12-2026", "Karim Alaoui", "0612345678", "", "200", null, "", null));
        write("Deliveries/a2", order("a2", "ID", "4-12-2026", "Sara Bennani", "0712345678", "", "150", "30", "", null));
        write("Deliveries/a3", order("a3", "D", "5-12-2026", "Omar Tazi", "0512345678", "", "90", "20", "", "ok"));
        ConfigActivity config = start(ConfigActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConfigActivity.class));
        click(root(config), R.id.button);

        Map<?, ?> all = (Map<?, ?>) read("DELIVERIES/ALL/" + uid);
        // The copy under ALL equals the source. The IP and ID orders each get an entry holding
        // their key under DELIVERIES/<status>/<uid>, while the D order a3 has none under IP.
        assertEquals(read("Deliveries"), all);
        assertEquals("a1", read("DELIVERIES/IP/" + uid + "/a1"));
        assertEquals("a2", read("DELIVERIES/ID/" + uid + "/a2"));
        assertNull(read("DELIVERIES/IP/" + uid + "/a3"));
        Fragment wait = config.getSupportFragmentManager().findFragmentByTag("WAIT_DIALOG");
        // No wait dialog remains once the migration has run.
        assertNull(wait);
    }

    @Test
    public void statisticsOfNothingAreZeroAndARangeMayCrossTheYear() {
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.myStatistic);
        // With no orders, every count and the revenue are zero, and each slice shows 0% for a zero
        // total.
        assertEquals("[0=0, 0=0, 0=0] [0:0%, 0:0%, 0:0%] Total 0 | Revenu total : 0.0 DH", figures(page(main, 0)));

        // These orders are written after sign-in, and the range search below still finds them.
        write("DELIVERIES/ALL/" + uid + "/k1", order("k1", "D", "30-12-2025", "Karim Alaoui", "0612345678", "", "99.5", "20", "", null));
        write("DELIVERIES/ALL/" + uid + "/k2", order("k2", "R", "2-1-2026", "Sara Bennani", "0712345678", "", "150", "12.5", "", null));
        write("DELIVERIES/ALL/" + uid + "/k3", order("k3", "R", "3-1-2026", "Omar Tazi", "0512345678", "", "90", "20", "", null));
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(1).select();
        idle();
        // Two toolbar picks give a start and an end across the year boundary. From 29-12-2025 to
        // 2-1-2026, k1 and k2 give (99.5 - 20) - 12.5 = 67.0, while k3 on 3-1-2026 falls outside.
        pickDate(main, "29", "12", "2025");
        pickDate(main, "2", "1", "2026");
        click(page(main, 1), R.id.search);
        assertEquals("[0=0, 1=1, 1=1] [0:0%, 1:50%, 1:50%] Total 2 | Revenu total : 67.0 DH", figures(page(main, 1)));
    }
}
