/*
 * Base for tests that need a shop already past onboarding. Before each test it signs up an account
 * and writes a user node with path MS, so starting SignIn leads straight to MainActivity. The
 * static helpers reach into MainActivity's views: the bottom navigation, the toolbar menu and
 * title, the ViewPager pages and their lists, and the custom date picker dialog. The order builder
 * reads uid, so it only gives a usable userID after confirmedShop has run.
 */
package com.app.ts.tsclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.TabLayoutAdapter;

import org.junit.Before;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * A signed-in shop that the administrator has confirmed, and the user's ways around the main
 * screen.
 */
public abstract class ShopTest extends AppTest {

    /**
     * Set by confirmedShop before each test. order stores it as userID.
     */
    String uid;

    @Before
    public void confirmedShop() {
        uid = signUp("shop@example.com", "secret1");
        Map<String, Object> user = new HashMap<>();
        user.put("firstName", "Amina");
        user.put("lastName", "Idrissi");
        user.put("address", "12 rue de Fes, Rabat");
        // MS is the path code that routes sign-in to MainActivity.
        user.put("path", "MS");
        write("USERS/" + uid, user);
    }

    /**
     * Selects a bottom navigation item as a tap would, then drains the main looper so the fragment
     * change has run before the caller reads views.
     */
    static void openTab(MainActivity main, int itemId) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView_id)).setSelectedItemId(itemId);
        idle();
    }

    static boolean shown(MainActivity main, int itemId) {
        // findItem returns null for an id that is not in the toolbar menu, so such an id fails
        // here with a NullPointerException.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolBar_id)).getMenu();
        return menu.findItem(itemId).isVisible();
    }

    static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolBar_id)).getTitle().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** An order as the administrator's side writes it. */
    Map<String, Object> order(String id, String status, String date, String name, String phone, String secondPhone,
                              String price, String deliveryPrice, String note, String remark) {
        // Addresses and product type are fixed, so orders differ only in the parameters a test
        // passes.
        Map<String, Object> tag = new HashMap<>();
        tag.put("fromAddress", "12 rue de Fes, Rabat");
        tag.put("toAddress", "5 avenue Hassan II, Sale");
        tag.put("nameOfRecipient", name);
        tag.put("phone", phone);
        tag.put("secondPhone", secondPhone);
        tag.put("priceProduct", price);
        tag.put("priceDelivery", deliveryPrice);
        tag.put("productType", "chaussures");
        tag.put("note", note);
        tag.put("productChangesRemark", remark);
        Map<String, Object> order = new HashMap<>();
        order.put("userID", uid);
        order.put("deliveryID", id);
        order.put("deliveryStatus", status);
        order.put("date", date);
        // userNames matches the first and last name that confirmedShop writes.
        order.put("userNames", "Amina Idrissi");
        order.put("deliveryTag", tag);
        return order;
    }

    /** The view of a page of the tabbed screen shown now. */
    static View page(MainActivity main, int pageIndex) {
        ViewPager pager = main.findViewById(R.id.viewPager_id);
        // Fragments come straight from TabLayoutAdapter, so the page must already have its view
        // created, or getView returns null.
        return ((TabLayoutAdapter) pager.getAdapter()).getItem(pageIndex).getView();
    }

    static RecyclerView list(MainActivity main, int pageIndex, int listId) {
        return page(main, pageIndex).findViewById(listId);
    }

    static View row(RecyclerView list, int position) {
        // Scrolling first and draining the looper makes the RecyclerView lay out the row. Without
        // this, findViewHolderForAdapterPosition returns null for rows off screen.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the date picker from the toolbar calendar and submits the typed date. */
    static void pickDate(MainActivity main, String day, String month, String year) {
        pickDate(main, null, day, month, year);
    }

    /** Opens the date picker from the given date card, or the toolbar calendar, and submits. */
    static void pickDate(MainActivity main, View card, String day, String month, String year) {
        // A null card means the toolbar calendar item opens the picker.
        if (card == null)
            shadowOf(main).clickMenuItem(R.id.showCalendar);
        else
            card.performClick();
        idle();
        // The picker is found by its tag after idle has let the dialog transaction commit.
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CUSTOM_DIALOG_DATE_PICKER");
        View dialog = picker.getView();
        type(dialog, R.id.dayNumber, day);
        type(dialog, R.id.monthNumber, month);
        type(dialog, R.id.yearNumber, year);
        click(dialog, R.id.submitButton);
        // A refused date leaves the dialog open. Cancelling it lets the next pickDate open a fresh
        // picker instead of finding this one under the same tag.
        if (picker.getDialog() != null && picker.getDialog().isShowing())
            click(dialog, R.id.cancelButton);
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the main looper 500 ms past the long-press timeout, so the pending long-click
        // runs before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500));
        // The up event reuses the down time as its gesture start, so both events belong to one
        // gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    static void waitFor(RecyclerView list, int count) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, for rows that may load later. The final assertion
        // makes a timeout fail with both counts shown.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
    }
}
