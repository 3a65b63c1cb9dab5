/*
 * Exercises the main screen after a shop signs in: the create tab's order forms, the in-progress,
 * processed and search pages of the deliveries tab, the order info dialog and the phone icons.
 * Each test reaches MainActivity through SignIn, then works the views as a user would and checks
 * both what is shown and what lies under DELIVERIES in the database. Orders are written directly
 * at DELIVERIES/<status>/<uid>/<key> before or during a test, and the lists show them once they
 * load or reload.
 */
package com.app.ts.tsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.activities.SignIn;
import com.app.ts.tsclient.adapters.TabLayoutAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DeliveriesTest extends ShopTest {

    static View form(MainActivity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewPager_id);
        // Goes through the adapter so any page can be reached by position, but getView is null for
        // a page the pager has not created, so tests scroll to far pages before reading them.
        return ((TabLayoutAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Types into five of the form's fields; the from address keeps the value the form already
     * shows and the note keeps whatever it holds.
     */
    static void fill(View form, String toAddress, String name, String phone, String price, String product) {
        type(form, R.id.toAddressET_id, toAddress);
        type(form, R.id.nameDeliveryET_id, name);
        type(form, R.id.phoneDeliveryET_id, phone);
        type(form, R.id.priceET_id, price);
        type(form, R.id.productTypeET_id, product);
    }


    @Test
    public void mainScreenSwitchesTitlesAndToolbarActions() {
        // Toolbar actions depend on both the bottom tab and the top tab: add-order only on create,
        // the calendar only on the second top tab of either page, search on the deliveries page
        // but not on statistics.
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        assertEquals("Créer des livraisons", title(main));
        assertTrue(shown(main, R.id.addNewOrder));
        assertFalse(shown(main, R.id.showCalendar));

        openTab(main, R.id.showMyDelivery);
        assertEquals("Mes livraisons", title(main));
        assertFalse(shown(main, R.id.addNewOrder));
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(1).select();
        idle();
        assertTrue(shown(main, R.id.showCalendar));
        assertTrue(shown(main, R.id.search));

        openTab(main, R.id.myStatistic);
        assertEquals("Mes statistiques", title(main));
        assertFalse(shown(main, R.id.showCalendar));
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(1).select();
        idle();
        assertTrue(shown(main, R.id.showCalendar));
        assertFalse(shown(main, R.id.search));

        // Both checks are needed: the screen change alone would not show that FirebaseAuth's
        // signed-in user was cleared.
        shadowOf(main).clickMenuItem(R.id.signOut);
        idle();
        started(main, SignIn.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void screensComeBackAfterARotation() {
        // Built through a controller rather than start so the same activity can be recreated
        // below, as a rotation would.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                started(start(SignIn.class), MainActivity.class)).setup();
        idle();
        MainActivity main = screen.get();
        openTab(main, R.id.showMyDelivery);
        openTab(main, R.id.myStatistic);
        // After visiting three bottom tabs the activity's manager holds a single fragment, so each
        // switch replaces the previous one rather than stacking it.
        assertEquals(1, main.getSupportFragmentManager().getFragments().size());

        // recreate destroys and rebuilds the activity from its saved state; the prefilled form and
        // the statistics page must come back as they were.
        main = screen.recreate().get();
        idle();
        assertEquals("12 rue de Fes, Rabat", text(form(main, 0), R.id.fromAddressET_id));
        openTab(main, R.id.myStatistic);
        assertEquals(View.VISIBLE, page(main, 0).findViewById(R.id.include).getVisibility());
    }

    @Test
    public void createDeliveriesChecksEveryFormThenWritesAllOrders() {
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        assertEquals("12 rue de Fes, Rabat", text(form(main, 0), R.id.fromAddressET_id));
        shadowOf(main).clickMenuItem(R.id.addNewOrder);
        idle();
        // A form added later through the toolbar action gets the same prefilled from address as
        // the first one.
        assertEquals("12 rue de Fes, Rabat", text(form(main, 1), R.id.fromAddressET_id));

        fill(form(main, 0), "5 avenue Hassan II, Sale", "Karim Alaoui", "0612345678", "200", "chaussures");
        // Only the second form's phone "0712" is rejected, yet the whole batch stops: the snackbar
        // numbers forms from 1, the second form's phone field shows the error, and nothing is
        // written though the first form is valid.
        fill(form(main, 1), "8 rue Atlas, Temara", "Sara Bennani", "0712", "150", "sac");
        click(root(main), R.id.addDeliveryButton_id);
        assertEquals("Vérifiez la commande 2", snackbar(main));
        assertEquals("Numéro invalide (ex. 0612345678)",
                ((TextInputLayout) form(main, 1).findViewById(R.id.phoneDeliveryIL_id)).getError().toString());
        // read gives null for an absent path, so not even the valid first order reached the
        // database.
        assertNull(read("DELIVERIES"));

        type(form(main, 1), R.id.phoneDeliveryET_id, "0712345678");
        type(form(main, 1), R.id.noteET_id, "fragile");
        // Leaving and reentering the create tab must keep the typed text in both forms, including
        // the one added at runtime.
        openTab(main, R.id.myStatistic);
        openTab(main, R.id.createDelivery);
        assertEquals("fragile", text(form(main, 1), R.id.noteET_id));
        assertEquals("Karim Alaoui", text(form(main, 0), R.id.nameDeliveryET_id));

        click(root(main), R.id.addDeliveryButton_id);
        assertEquals("Commandes envoyées avec succès", snackbar(main));
        // Both orders go under DELIVERIES/IP/<uid>; their keys are not known in advance, so the
        // loop checks each order's deliveryID against its own key.
        Map<?, ?> orders = (Map<?, ?>) read("DELIVERIES/IP/" + uid);
        assertEquals(2, orders.size());
        Calendar today = Calendar.getInstance();
        // Mirrors the app's date text: day, month and year joined by dashes with no zero padding,
        // and Calendar months start at 0, so 3 December 2026 gives "3-12-2026".
        String date = today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR);
        Set<Object> names = new HashSet<>();
        for (Map.Entry<?, ?> entry : orders.entrySet()) {
            Map<?, ?> order = (Map<?, ?>) entry.getValue();
            assertEquals(entry.getKey(), order.get("deliveryID"));
            assertEquals("IP", order.get("deliveryStatus"));
            assertEquals(date, order.get("date"));
            // userNames and userID come from the signed-in account, not from the form.
            assertEquals("Amina Idrissi", order.get("userNames"));
            assertEquals(uid, order.get("userID"));
            names.add(((Map<?, ?>) order.get("deliveryTag")).get("nameOfRecipient"));
        }
        assertEquals(new HashSet<>(Arrays.asList("Karim Alaoui", "Sara Bennani")), names);
        // A successful send empties the forms but puts the from address back, so the next batch
        // starts from the same address.
        assertEquals("", text(form(main, 0), R.id.nameDeliveryET_id));
        assertEquals("12 rue de Fes, Rabat", text(form(main, 0), R.id.fromAddressET_id));
    }

    @Test
    public void createDeliveriesChecksAndClearsTabsOutOfView() {
        // Three forms are sent while only one is on screen; the third is first left empty, so the
        // snackbar must name it and nothing is written, and the batch goes through once it is
        // filled.
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager_id);
        fill(form(main, 0), "5 avenue Hassan II, Sale", "Karim Alaoui", "0612345678", "200", "chaussures");
        shadowOf(main).clickMenuItem(R.id.addNewOrder);
        idle();
        // With smoothScroll false the pager jumps straight to the page, so its view exists before
        // fill types into it.
        pager.setCurrentItem(1, false);
        idle();
        fill(form(main, 1), "8 rue Atlas, Temara", "Sara Bennani", "0712345678", "150", "sac");
        pager.setCurrentItem(0, false);
        idle();
        // Added while the first page is current, so the third form is created away from view.
        shadowOf(main).clickMenuItem(R.id.addNewOrder);
        idle();
        click(root(main), R.id.addDeliveryButton_id);
        assertEquals("Vérifiez la commande 3", snackbar(main));
        assertNull(read("DELIVERIES"));

        pager.setCurrentItem(2, false);
        idle();
        fill(form(main, 2), "3 rue Sebou, Kenitra", "Omar Tazi", "0512345678", "90", "montre");
        openTab(main, R.id.myStatistic);
        openTab(main, R.id.createDelivery);
        // Looked up again because switching bottom tabs rebuilt the create tab; the earlier
        // reference may point at a detached view.
        pager = main.findViewById(R.id.viewPager_id);
        pager.setCurrentItem(2, false);
        idle();
        // Sending from the last page must still check and send the two forms out of view.
        click(root(main), R.id.addDeliveryButton_id);
        assertEquals(3, ((Map<?, ?>) read("DELIVERIES/IP/" + uid)).size());
        // Each page is scrolled to before it is read, since a form far from the current page may
        // have no view; all three must be emptied.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            idle();
            assertEquals("", text(form(main, i), R.id.nameDeliveryET_id));
        }
    }

    @Test
    public void inProgressListsIpThenIdOrdersAndReloadsOnSwipe() throws Exception {
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.showMyDelivery);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noDeliveryTV_id).getVisibility());

        // One order under ID and one under IP; they appear only after the swipe, since the list
        // first loaded while both paths were empty.
        write("DELIVERIES/ID/" + uid + "/k1", order("k1", "ID", "3-12-2026", "Karim Alaoui", "0612345678", "0537445566", "200", "30", "", null));
        write("DELIVERIES/IP/" + uid + "/k2", order("k2", "IP", "4-12-2026", "Sara Bennani", "0712345678", "", "150", null, "", null));
        swipe((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        // IP orders come first, then ID orders, whatever their dates; this IP order has no
        // delivery price, so its total row is hidden.
        RecyclerView list = list(main, 0, R.id.recyclerView_id);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("En traitement", text(row(list, 0), R.id.deliveryStatus));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.totalPriceLayout).getVisibility());
        assertEquals("En cours de livraison", text(row(list, 1), R.id.deliveryStatus));
        // The total is the product price minus the delivery price: 200 − 30 = 170.
        assertEquals("30 DH", text(row(list, 1), R.id.deliveryPrice));
        assertEquals("170 DH", text(row(list, 1), R.id.totalPrice));
        assertEquals(View.GONE, main.findViewById(R.id.noDeliveryTV_id).getVisibility());

        // A second IP order is added: rows 0 and 1 become the two IP orders, which have an empty
        // second phone and no delivery price, so those parts are hidden, and the ID order moves to
        // row 2 with its second phone shown.
        write("DELIVERIES/IP/" + uid + "/k3", order("k3", "IP", "5-12-2026", "Omar Tazi", "0512345678", "", "90", null, "", null));
        swipe((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        // The list reference is the one taken before this reload, so the reload updates the same
        // RecyclerView's adapter in place.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++)
            for (int id : new int[]{R.id.secondClientPhone, R.id.secondPhoneCall, R.id.deliveryPriceLayout, R.id.totalPriceLayout})
                assertEquals(View.GONE, row(list, i).findViewById(id).getVisibility());
        assertEquals("Tél 2 : 0537445566", text(row(list, 2), R.id.secondClientPhone));

        // With reads refused the refresh must still end, so the spinner does not stay on.
        FirebaseDatabase.denyReads(true);
        swipe((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        FirebaseDatabase.denyReads(false);
        // Once reads are allowed again, the next swipe loads all three orders.
        swipe((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void processedSearchesOneDateOrARangeAndFiltersTheRows() throws Exception {
        // Orders under ALL with statuses D, R and AS on 3, 5 and 9 December, plus one on 20
        // November that falls outside every range searched below.
        write("DELIVERIES/ALL/" + uid + "/k1", order("k1", "D", "3-12-2026", "Karim Alaoui", "0612345678", "", "200", "30", "", null));
        write("DELIVERIES/ALL/" + uid + "/k2", order("k2", "R", "5-12-2026", "Sara Bennani", "0712345678", "", "150", "25", "", null));
        write("DELIVERIES/ALL/" + uid + "/k3", order("k3", "AS", "9-12-2026", "Omar Tazi", "0512345678", "", "90", "20", "", null));
        write("DELIVERIES/ALL/" + uid + "/k4", order("k4", "D", "20-11-2026", "Nadia Fassi", "0622334455", "", "80", "20", "", null));
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.showMyDelivery);
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(1).select();
        idle();
        View page = page(main, 1);

        // Each picked date is checked before it is taken: month 13, 31 April and a year before
        // 2018 are refused with their own messages, and the upper year bound is the current year.
        pickDate(main, "3", "13", "2026");
        assertEquals("Mois invalide", snackbar(main));
        pickDate(main, "31", "4", "2026");
        assertEquals("Date invalide", snackbar(main));
        pickDate(main, "3", "12", "2017");
        assertEquals("Année invalide : de 2018 à " + Calendar.getInstance().get(Calendar.YEAR), snackbar(main));

        // A single date searches that day only: of the four orders just k1 matches, and its total
        // is 200 − 30 = 170.
        pickDate(main, "3", "12", "2026");
        click(page, R.id.search);
        RecyclerView list = list(main, 1, R.id.recyclerView_id);
        waitFor(list, 1);
        assertEquals("170 DH", text(row(list, 0), R.id.totalPrice));

        // With a start date set, the next pick becomes the end date and must not fall before 3
        // December.
        pickDate(main, "1", "12", "2026");
        assertEquals("La date de fin doit suivre la date de début", snackbar(main));
        pickDate(main, "9", "12", "2026");
        click(page, R.id.search);
        // 3 to 9 December takes k1, k2 and k3 and leaves the November order out.
        waitFor(list, 3);
        // Totals depend on status: the R order shows minus its delivery price (−25, from 150 and
        // 25), while the AS order shows 0 and still shows its delivery price of 20.
        assertEquals("-25 DH", text(row(list, 1), R.id.totalPrice));
        assertEquals("0 DH", text(row(list, 2), R.id.totalPrice));
        assertEquals("20 DH", text(row(list, 2), R.id.deliveryPrice));

        // The toolbar search filters rows already loaded, by name in any letter case ("sara") or
        // by part of a phone ("0512"); clearing the query brings all three back.
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolBar_id)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("sara", false);
        waitFor(list, 1);
        search.setQuery("0512", false);
        waitFor(list, 1);
        assertEquals("Tél 1 : 0512345678", text(row(list, 0), R.id.clientPhone));
        search.setQuery("", false);
        waitFor(list, 3);

        // The calendar action opens the date picker dialog, found by its fragment tag, and cancel
        // closes it without a new date.
        shadowOf(main).clickMenuItem(R.id.showCalendar);
        idle();
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CUSTOM_DIALOG_DATE_PICKER");
        click(picker.getView(), R.id.cancelButton);
        // No rows for 4 December means the long press removed the end date; with 9 December still
        // set, k2 and k3 would match.
        page.findViewById(R.id.date2CV).performLongClick();
        pickDate(main, page.findViewById(R.id.date1CV), "4", "12", "2026");
        click(page, R.id.search);
        waitFor(list, 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.notFoundTV).getVisibility());
    }

    @Test
    public void searchOrdersFindsByNameOrPhones() throws Exception {
        // k1's second phone is searchable too, and k2 has status IP, so this search covers orders
        // under ALL of any status.
        write("DELIVERIES/ALL/" + uid + "/k1", order("k1", "D", "3-12-2026", "Karim Alaoui", "0612345678", "0522112233", "200", "30", "", null));
        write("DELIVERIES/ALL/" + uid + "/k2", order("k2", "IP", "5-12-2026", "Sara Bennani", "0712345678", "", "150", null, "", null));
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.showMyDelivery);
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(2).select();
        idle();
        View page = page(main, 2);
        RecyclerView list = page.findViewById(R.id.recyclerView);

        click(page, R.id.appCompatButton);
        assertEquals("Champ obligatoire", ((TextInputLayout) page.findViewById(R.id.searchTIL)).getError().toString());

        // Each keyword finds exactly one order: the full name in any letter case, the first phone,
        // or the second phone, which still returns k1 and so shows k1's first phone.
        String[] keywords = {"kARIM alaoui", "0712345678", "0522112233"};
        String[] found = {"Tél 1 : 0612345678", "Tél 1 : 0712345678", "Tél 1 : 0612345678"};
        for (int i = 0; i < keywords.length; i++) {
            type(page, R.id.searchET, keywords[i]);
            click(page, R.id.appCompatButton);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(found[i], text(row(list, 0), R.id.clientPhone));
            // The fab goes back from the results to the search field and hides the list, ready for
            // the next keyword.
            click(page, R.id.fab);
            assertEquals(View.VISIBLE, page.findViewById(R.id.searchTIL).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
        }

        // A partial name finds nothing on this page, unlike the processed page's filter; the field
        // stays on screen with the no-result snackbar.
        type(page, R.id.searchET, "Karim");
        click(page, R.id.appCompatButton);
        assertEquals("Aucune commande trouvée", snackbar(main));
        assertEquals(View.VISIBLE, page.findViewById(R.id.searchTIL).getVisibility());

        // With reads refused the search reports a general error, keeps the field and hides the
        // progress bar, so the user can search again.
        FirebaseDatabase.denyReads(true);
        click(page, R.id.appCompatButton);
        assertEquals("Une erreur est survenue. Veuillez réessayer plus tard.", snackbar(main));
        assertEquals(View.VISIBLE, page.findViewById(R.id.searchTIL).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void longPressShowsTheOrderInfoAndThePhoneIconCalls() throws Exception {
        write("DELIVERIES/IP/" + uid + "/k1", order("k1", "IP", "3-12-2026", "Karim Alaoui", "0612345678", "0522112233", "200", null, "fragile", ""));
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.showMyDelivery);
        View card = row(list(main, 0, R.id.recyclerView_id), 0);

        // A long press opens the order info dialog under the tag DELIVERY_INFO_DIALOG, with
        // labelled recipient and address and the note shown as is.
        card.findViewById(R.id.deliveryCardView).performLongClick();
        idle();
        View info = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DELIVERY_INFO_DIALOG")).getView();
        assertEquals("Destinataire : Karim Alaoui", text(info, R.id.item01));
        assertEquals("Adresse : 5 avenue Hassan II, Sale", text(info, R.id.item02));
        assertEquals("fragile", text(info, R.id.item11));
        assertEquals(View.VISIBLE, info.findViewById(R.id.item1).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.item2).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.item21).getVisibility());
        click(info, R.id.close);

        // Without CALL_PHONE the tap requests the permission instead of calling; the number is
        // kept until the grant arrives, and the call then goes to the second phone that was
        // tapped.
        click(card, R.id.secondPhoneCall);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver the permission result by itself, so the test passes the
        // grant to the activity with the request code it used.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0522112233", call.getData().toString());

        // With the permission already held, the first phone icon calls at once, with no new
        // request.
        click(card, R.id.firstPhoneCall);
        assertEquals("tel:0612345678", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void listsKeepTheirStateAcrossBottomTabs() throws Exception {
        write("DELIVERIES/ALL/" + uid + "/k1", order("k1", "D", "3-12-2026", "Karim Alaoui", "0612345678", "", "200", "30", "", null));
        write("DELIVERIES/IP/" + uid + "/k2", order("k2", "IP", "4-12-2026", "Sara Bennani", "0712345678", "", "150", null, "", null));
        MainActivity main = next(start(SignIn.class), MainActivity.class);
        openTab(main, R.id.showMyDelivery);
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(1).select();
        idle();
        pickDate(main, "3", "12", "2026");
        click(page(main, 1), R.id.search);
        waitFor(list(main, 1, R.id.recyclerView_id), 1);
        ((TabLayout) main.findViewById(R.id.tabLayout_id)).getTabAt(2).select();
        idle();
        type(page(main, 2), R.id.searchET, "0612345678");
        click(page(main, 2), R.id.appCompatButton);
        // k2 is removed only after all three pages have loaded, so a page that reloaded on return
        // would no longer show it.
        write("DELIVERIES/IP/" + uid + "/k2", null);

        // A round trip through another bottom tab: each page must keep its loaded rows, the chosen
        // date and the typed search text rather than start over.
        openTab(main, R.id.myStatistic);
        openTab(main, R.id.showMyDelivery);
        assertEquals(1, list(main, 0, R.id.recyclerView_id).getAdapter().getItemCount());
        assertEquals(1, list(main, 1, R.id.recyclerView_id).getAdapter().getItemCount());
        assertEquals("Date : 3-12-2026", text(page(main, 1), R.id.date1));
        assertEquals(1, list(main, 2, R.id.recyclerView).getAdapter().getItemCount());
        assertEquals("0612345678", text(page(main, 2), R.id.searchET));
    }
}
