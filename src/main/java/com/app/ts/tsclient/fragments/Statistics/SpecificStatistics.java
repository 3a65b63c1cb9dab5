/*
 * Shows delivery statistics for one user over a chosen day or date range, as a revenue total, a
 * bar chart and a pie chart. The user picks dates through CustomDatePickerDialog, which calls back
 * changeTextViewsValues, and dateCounter decides whether the delivered date becomes the start or
 * the end. Pressing search reads the user's orders once from the Firebase path DELIVERIES/ALL/uid,
 * filters them by date, counts them by delivery status, sums a revenue figure and redraws both
 * charts and the legends. Dates, counter, revenue text and counts go to the parent
 * MyStatisticsFragment through saveCurrentInstanceState and come back in onViewStateRestored, so a
 * restore rebuilds the charts from saved counts without a new read.
 */
package com.app.ts.tsclient.fragments.Statistics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.FireBaseAdapter;
import com.app.ts.tsclient.dialogs.CustomDatePickerDialog;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.app.ts.tsclient.objects.SnackBar;
import com.app.ts.tsclient.objects.Tools;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class SpecificStatistics extends Fragment implements View.OnClickListener, CustomDatePickerDialog.ChangeTextViewsDateValue {

    /**
     * Set in onAttach and used for resources, colors and the activity's fragment manager, so the
     * view code assumes the fragment is attached.
     */
    private Context context;

    private View rootView;

    // Keys of saving instance state
    private String START_DATE = "START_DATE";
    /**
     * Each key is written by saveCurrentInstanceState and read by onViewStateRestored, so the two
     * methods must keep using the same keys.
     */
    private String END_DATE = "END_DATE";
    private String DATE_COUNTER = "DATE_COUNTER";
    private String TOTAL_REVENUE = "TOTAL_REVENUE";
    private String NUMBER_OF_DNAAM = "NUMBER_OF_DNAAM";
    private String NUMBER_OF_D = "NUMBER_OF_D";
    private String NUMBER_OF_R = "NUMBER_OF_R";


    private CardView searchButton,
            totalPriceCV,
            date1CV,
            date2CV;

    private ProgressBar progressBar;

    private TextView totalPriceTV,
            date1,
            date2;

    /**
     * An empty string means the date is not chosen; an empty endDate with a set startDate means
     * single-day mode, which loadStatistics filters by exact date match.
     */
    private String startDate = "",
            endDate = "";

    /**
     * 1 means the next date from the picker sets the start date, 2 means it sets the end date;
     * changeTextViewsValues moves it from 1 to 2 and back.
     */
    private int dateCounter = 1;

    private ImageView firstShowIV;

    private TextView firstShowTV;


    // ----- Legends
    private View item1,
            item2,
            item3,
            includedView;

    private AppCompatTextView item11,
            item22,
            item33;

    /**
     * Lets changeTextViewsValues hide the intro image and text only on the first accepted start
     * date.
     */
    private boolean firstTime = true;
    // -------

    private BarChart barChart;
    private PieChart pieChart;

    /**
     * Counts from the last load, kept as fields so saveCurrentInstanceState can store them and a
     * restore can redraw the charts without querying again.
     */
    private int nbrDNAAM,
            nbrD,
            nbrR;


    /**
     * This method is used to create a fragment instance and receiving the user uid as param.
     * @param uid the user uid
     * @return instance of this fragment
     */
    public static SpecificStatistics newInstance(String uid) {

        Bundle args = new Bundle();

        SpecificStatistics fragment = new SpecificStatistics();
        // loadStatistics reads this uid back from the arguments and uses it as the child key under
        // DELIVERIES/ALL.
        args.putString(MainActivity.USER_UID, uid);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_specific_statistics, container, false);


        // Container of both charts; it stays hidden until a load or a restore has data to show,
        // and its visibility is what onClick checks to know results are on screen.
        includedView = rootView.findViewById(R.id.include);

        firstShowIV = rootView.findViewById(R.id.firstShowIV);
        firstShowTV = rootView.findViewById(R.id.firstShowTV);

        // At the first opening of this tab in statistics only show the messages, photo, ...
        firstShowIV.setVisibility(View.VISIBLE);
        firstShowTV.setVisibility(View.VISIBLE);

        progressBar = rootView.findViewById(R.id.progressBar);

        barChart = rootView.findViewById(R.id.barChart);
        pieChart = rootView.findViewById(R.id.pieChart);

        totalPriceCV = rootView.findViewById(R.id.totalPriceCV);
        totalPriceTV = rootView.findViewById(R.id.totalPriceTV);

        date1CV = rootView.findViewById(R.id.date1CV);
        date2CV = rootView.findViewById(R.id.date2CV);

        date1 = rootView.findViewById(R.id.date1);
        date2 = rootView.findViewById(R.id.date2);

        // A long press on the end-date card drops the end date and returns to single-day mode.
        // Returning true consumes the long press, so the card's click does not follow on release.
        date2CV.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                date2CV.setVisibility(View.GONE);
                date2.setText("");

                endDate = "";

                String dateString = context.getResources().getString(R.string.date) + " : " + startDate;
                date1.setText(dateString);

                // Back to 1 so that the next picked date replaces the start date rather than
                // setting an end date.
                dateCounter = 1;

                return true;
            }
        });

        date1CV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forcing the counter before opening the picker makes the callback treat the
                // chosen date as the start date.
                dateCounter = 1;
                pickedUpDate();
            }
        });

        date2CV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the counter at 2 the callback validates the chosen date against startDate
                // and stores it as the end date.
                dateCounter = 2;
                pickedUpDate();
            }
        });

        searchButton = rootView.findViewById(R.id.search);
        // The fragment itself handles this click in onClick, which checks the view id.
        searchButton.setOnClickListener(this);


        initializeLegends();


        return rootView;
    }


    /**
     * This method is used to initialize the legends of the chart.
     */
    private void initializeLegends() {

        item1 = rootView.findViewById(R.id.item1);
        item2 = rootView.findViewById(R.id.item2);
        item3 = rootView.findViewById(R.id.item3);

        item11 = rootView.findViewById(R.id.item11);
        item22 = rootView.findViewById(R.id.item22);
        item33 = rootView.findViewById(R.id.item33);
    }


    /**
     * This method is used to show the legends of the chart after finishing getting the data from the database and initializing the charts.
     */
    private void showLegends() {

        item1.setVisibility(View.VISIBLE);
        item2.setVisibility(View.VISIBLE);
        item3.setVisibility(View.VISIBLE);

        item11.setVisibility(View.VISIBLE);
        item22.setVisibility(View.VISIBLE);
        item33.setVisibility(View.VISIBLE);
    }


    /**
     * This method is used to hide the legends of the charts.
     */
    private void hideLegends() {

        item1.setVisibility(View.GONE);
        item2.setVisibility(View.GONE);
        item3.setVisibility(View.GONE);

        item11.setVisibility(View.GONE);
        item22.setVisibility(View.GONE);
        item33.setVisibility(View.GONE);
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The parent statistics fragment is looked up by container id and cast, so this only works
        // while MyStatisticsFragment occupies frameLayout_id.
        MyStatisticsFragment myStatisticsFragment =
                (MyStatisticsFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(R.id.frameLayout_id);

        Bundle bundle = myStatisticsFragment.restoreInstanceStateSpecificStatistics();

        // A null bundle leaves every field and view as onCreateView set them.
        if (bundle != null) {

            startDate = bundle.getString(START_DATE);

            if (startDate != null && !startDate.isEmpty()) {

                endDate = bundle.getString(END_DATE);

                // A saved end date means range mode, so both labels use the start and end captions
                // and the end card is shown; otherwise the single-date caption is used and endDate
                // is reset to empty.
                if (endDate != null && !endDate.isEmpty()) {
                    String startDateString = context.getResources().getString(R.string.start_date) + " : " + startDate;
                    date1.setText(startDateString);
                    String endDateString = context.getResources().getString(R.string.end_date) + " : " + endDate;
                    date2.setText(endDateString);

                    date2CV.setVisibility(View.VISIBLE);
                } else {
                    String dateString = context.getResources().getString(R.string.date) + " : " + startDate;
                    date1.setText(dateString);
                    endDate = "";
                }

                firstShowIV.setVisibility(View.GONE);
                firstShowTV.setVisibility(View.GONE);

                dateCounter = bundle.getInt(DATE_COUNTER);

                date1CV.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);


                String totalRevenue = bundle.getString(TOTAL_REVENUE);

                // A non-empty saved revenue text is taken as the sign that results were on screen,
                // so charts, total card and legends are rebuilt from the saved counts.
                if (totalRevenue != null && !totalRevenue.isEmpty()) {
                    totalPriceTV.setText(totalRevenue);
                    totalPriceCV.setVisibility(View.VISIBLE);

                    nbrDNAAM = bundle.getInt(NUMBER_OF_DNAAM);
                    nbrD = bundle.getInt(NUMBER_OF_D);
                    nbrR = bundle.getInt(NUMBER_OF_R);

                    setBarChartData(nbrDNAAM, nbrD, nbrR);
                    setPieChartData(nbrDNAAM, nbrD, nbrR);

                    includedView.setVisibility(View.VISIBLE);

                    // ----- To show The legends
                    showLegends();
                }
            }
        }
    }

    /**
     * Collects the dates, counter, shown revenue text and last counts under the same keys that
     * onViewStateRestored reads.
     */
    public Bundle saveCurrentInstanceState() {

        Bundle bundle = new Bundle();

        bundle.putString(START_DATE, startDate);
        bundle.putString(END_DATE, endDate);
        bundle.putInt(DATE_COUNTER, dateCounter);

        // The revenue is stored as its displayed text, caption and currency included, so a restore
        // puts it back unchanged without recomputing it.
        bundle.putString(TOTAL_REVENUE, totalPriceTV.getText().toString());
        bundle.putInt(NUMBER_OF_DNAAM, nbrDNAAM);
        bundle.putInt(NUMBER_OF_D, nbrD);
        bundle.putInt(NUMBER_OF_R, nbrR);

        return bundle;
    }

    /**
     * This method will get the deliveries orders from the firebase database and view them in
     * the statistic of the specifics statistic.
     */
    private void loadStatistics() {

        // The uid comes from the argument set in newInstance.
        String uid = getArguments().getString(MainActivity.USER_UID);

        DatabaseReference ordersRef = FirebaseDatabase.getInstance().getReference("DELIVERIES").child("ALL").child(uid);

        // keepSynced(true) asks the Firebase client to keep this path's local copy up to date, so
        // repeated single-value reads can be answered from that cache.
        ordersRef.keepSynced(true);

        // The listener fires once with the snapshot of all of this user's orders; the whole count
        // and sum are redone on each search.
        ordersRef.addListenerForSingleValueEvent(new FireBaseAdapter() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Counters are fields shared with the save and restore path, so they are zeroed
                // here before each new count.
                nbrDNAAM = 0;
                nbrD = 0;
                nbrR = 0;

                double totalRevenue = 0;

                for (DataSnapshot child: dataSnapshot.getChildren()) {

                    DeliveryOrder deliveryOrder = child.getValue(DeliveryOrder.class);


                    // Skip orders outside the selected date or date range
                    if (startDate.length() > 0 && endDate.length() == 0) {

                        if (!deliveryOrder.getDate().equals(startDate)) {
                            continue;
                        }

                    } else {

                        if (!Tools.isDateBetween(deliveryOrder.getDate(), startDate, endDate)) {
                            continue;
                        }
                    }

                    // Orders with any other status are skipped: they are neither counted nor added
                    // to the revenue.
                    if (deliveryOrder.getDeliveryStatus().equals("DNAAM") ||
                            deliveryOrder.getDeliveryStatus().equals("D") ||
                            deliveryOrder.getDeliveryStatus().equals("R")) {

                        switch (deliveryOrder.getDeliveryStatus()) {

                            // Status "DNAAM" and status "R" each subtract the delivery price from
                            // the revenue, while "D" adds the product price minus the delivery
                            // price.
                            case "DNAAM" : {
                                nbrDNAAM++;
                                totalRevenue = totalRevenue - Double.parseDouble(deliveryOrder.getDeliveryTag().getPriceDelivery());
                                break;
                            }

                            case "D" : {
                                nbrD++;
                                // Example: one "D" order with product price 100 and delivery price
                                // 20 adds 80, and one "R" order with delivery price 20 subtracts
                                // 20, giving a total of 60.0.
                                totalRevenue = totalRevenue + (Double.parseDouble(deliveryOrder.getDeliveryTag().getPriceProduct()) -
                                        Double.parseDouble(deliveryOrder.getDeliveryTag().getPriceDelivery()));
                                break;
                            }

                            case "R" : {
                                nbrR++;
                                totalRevenue = totalRevenue - Double.parseDouble(deliveryOrder.getDeliveryTag().getPriceDelivery());
                                break;
                            }
                        }
                    }
                }

                // Both charts get the same three counts, in the order DNAAM, D, R, which matches
                // the color order used by each chart.
                setBarChartData(nbrDNAAM, nbrD, nbrR);

                setPieChartData(nbrDNAAM, nbrD, nbrR);

                // String.valueOf on a double always prints a decimal point, so a total of 60 is
                // shown as 60.0.
                String totalPriceString = context.getResources().getString(R.string.revenue_total) + " " +
                        String.valueOf(totalRevenue) + " " + context.getResources().getString(R.string.MAD);

                totalPriceTV.setText(totalPriceString);

                totalPriceCV.setVisibility(View.VISIBLE);

                // ---- View charts
                includedView.setVisibility(View.VISIBLE);

                showLegends();

                // Hiding the progress bar also re-enables pickedUpDate, which refuses to open the
                // picker while a load is in progress.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each count gets its own data set with one entry at x 1, 2 or 3, so each bar can have its own
     * color and its count as its legend label.
     */
    private void setBarChartData(int nbrDNAAM, int nbrD, int nbrR) {

        ArrayList<BarEntry> groupDNAAM = new ArrayList<>();

        groupDNAAM.add(new BarEntry(1, nbrDNAAM));


        ArrayList<BarEntry> groupD = new ArrayList<>();

        groupD.add(new BarEntry(2, nbrD));


        ArrayList<BarEntry> groupR = new ArrayList<>();

        groupR.add(new BarEntry(3, nbrR));

        Resources resources = context.getResources();


        BarDataSet barDataSetDNAAM = new BarDataSet(groupDNAAM, "" + nbrDNAAM);
        barDataSetDNAAM.setColor(resources.getColor(R.color.DNAAM)); // set color

        BarDataSet barDataSetD = new BarDataSet(groupD, "" + nbrD);
        barDataSetD.setColor(resources.getColor(R.color.colorD));

        BarDataSet barDataSetR = new BarDataSet(groupR, "" + nbrR);
        barDataSetR.setColor(resources.getColor(R.color.colorR));


        ArrayList<IBarDataSet> dataSets = new ArrayList<>();

        dataSets.add(barDataSetDNAAM);
        dataSets.add(barDataSetD);
        dataSets.add(barDataSetR);

        BarData data = new BarData(dataSets.get(0), dataSets.get(1), dataSets.get(2));

        barChart.setData(data);

        // With bars one x unit apart, a width of 0.5 leaves a gap of half a unit between
        // neighbouring bars.
        float barWidth = 0.5f;

        data.setBarWidth(barWidth);

        data.setValueTextSize(16f);

        barChart.getDescription().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);
        barChart.setAutoScaleMinMaxEnabled(true);

        barChart.getAxisRight().setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setEnabled(false);
        xAxis.setCenterAxisLabels(true);

        // The left axis starts at zero so a zero count draws no bar rather than one scaled from
        // the smallest value.
        barChart.getAxisLeft().setStartAtZero(true);

        barChart.animateXY(2000, 2000);
        barChart.setPinchZoom(false);

        barChart.invalidate();
    }

    /**
     * The slices use the raw counts, while each entry label holds that count's truncated share of
     * the total.
     */
    private void setPieChartData(int countDNAAM, int countD, int countR) {

        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5, 10, 5, 5);

        pieChart.setDragDecelerationFrictionCoef(0.95f);
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(context.getResources().getColor(R.color.colorPrimary));
        pieChart.setCenterTextColor(context.getResources().getColor(R.color.colorBG));

        pieChart.setTransparentCircleRadius(60f);

        ArrayList<PieEntry> yValues = new ArrayList<>();


        // ---- Calculate %
        int total = countDNAAM + countD + countR;

        float percentageDNAAM = 0;
        float percentageD = 0;
        float percentageR = 0;

        // The guard avoids dividing by zero when no order matched; all three shares then stay at
        // 0.
        if (total != 0) {
            // Example: counts 1, 2 and 1 give a total of 4 and shares 25.0, 50.0 and 25.0; counts
            // 1, 1 and 1 give 33.33 each, which the int casts below turn into 33, so labels can
            // sum below 100.
            percentageDNAAM = countDNAAM / (float) total * 100;
            percentageD = countD / (float) total * 100;
            percentageR = countR / (float) total * 100;
        }
        // ----

        Resources resources = context.getResources();

        yValues.add(new PieEntry(countDNAAM, ((int) percentageDNAAM) + "% "));
        yValues.add(new PieEntry(countD, ((int) percentageD) + "% "));
        yValues.add(new PieEntry(countR, ((int) percentageR) + "% " ));

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(10f);



        // The colors are given in the same DNAAM, D, R order as the entries above.
        dataSet.setColors(context.getResources().getColor(R.color.DNAAM),
                context.getResources().getColor(R.color.colorD),
                context.getResources().getColor(R.color.colorR));


        PieData data = new PieData(dataSet);

        // Values are not drawn and entry labels are turned off below, so slices carry no text; the
        // total count is shown in the center instead.
        data.setDrawValues(false);

        pieChart.setTouchEnabled(false);
        pieChart.setDrawEntryLabels(false);

        pieChart.setCenterText(resources.getString(R.string.totale) + " " + total);

        pieChart.setData(data);

        pieChart.invalidate();
    }

    /**
     * Callback from CustomDatePickerDialog with the chosen date; dateCounter decides whether it
     * becomes the start or the end date.
     */
    @Override
    public void changeTextViewsValues(String dateString) {

        Resources resources = context.getResources();

        if (dateCounter == 1) {

            // Non-empty end-date text means an end date is set, so the new start is checked
            // against it with Tools.higherDate and rejected with a red snackbar when that returns
            // true.
            if (date2.getText().toString().length() > 0) {
                if (Tools.higherDate(dateString, endDate)) {
                    SnackBar.showSnackBar(rootView, resources.getString(R.string.snack_bar_msg_7), Color.RED);
                    return;
                }
            }

            if (date1CV.getVisibility() == View.GONE) {
                date1CV.setVisibility(View.VISIBLE);
            }

            if (searchButton.getVisibility() == View.GONE) {
                searchButton.setVisibility(View.VISIBLE);
            }

            startDate = dateString;

            String msg = context.getResources().getString(R.string.date) + " : " + dateString;
            date1.setText(msg);

            // Moves the counter to 2, so the next date delivered by the picker is treated as an
            // end date.
            dateCounter++;

            if (firstTime) {
                firstShowIV.setVisibility(View.GONE);
                firstShowTV.setVisibility(View.GONE);
                firstTime = false;
            }


        } else if (dateCounter == 2) {

            // The end date is accepted only when Tools.lowerDate does not report it lower than the
            // start date; otherwise a red snackbar is shown and nothing changes.
            if (!Tools.lowerDate(dateString, startDate)) {

                endDate = dateString;

                String msg = context.getResources().getString(R.string.start_date) + " : " + startDate;
                date1.setText(msg);

                if (date2CV.getVisibility() == View.GONE) {
                    date2CV.setVisibility(View.VISIBLE);
                }

                msg = context.getResources().getString(R.string.end_date) + " : " + endDate;
                date2.setText(msg);

                // After a full range is set the counter returns to 1, so the next picked date
                // replaces the start date.
                dateCounter = 1;

            } else {
                SnackBar.showSnackBar(rootView, resources.getString(R.string.snack_bar_msg_8), Color.RED);
            }
        }
    }

    /**
     * Second callback from the picker dialog: a true ok flag shows the message on yellow,
     * otherwise on red.
     */
    @Override
    public void alert(String msg, boolean ok) {

        int color;

        if (ok) {
            color = Color.YELLOW;
        } else {
            color = Color.RED;
        }

        SnackBar.showSnackBar(rootView, msg, color);
    }


    /**
     * This method is used to pick up a date for the request through CustomDatePickerDialog.
     */
    public void pickedUpDate() {

        // While a load is running the picker is not opened, so the dates cannot change under the
        // pending query.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // The dialog is given dateCounter so it knows which of the two dates is being picked.
        CustomDatePickerDialog.newInstance(dateCounter).show(((FragmentActivity)context)
                .getSupportFragmentManager(), "CUSTOM_DIALOG_DATE_PICKER");
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.search) {
            // Resetting the counter means the next picked date after a search starts a new start
            // date.
            dateCounter = 1;

            // The progress bar stays visible until the single-value listener in loadStatistics
            // hides it, and during that time pickedUpDate does nothing.
            progressBar.setVisibility(View.VISIBLE);

            if (firstShowIV.getVisibility() == View.VISIBLE) {
                firstShowIV.setVisibility(View.GONE);
                firstShowTV.setVisibility(View.GONE);
            }

            if (includedView.getVisibility() == View.VISIBLE) {
                // hide and view them again if the searched is pushed again through showLegends() method
                includedView.setVisibility(View.GONE);

                totalPriceCV.setVisibility(View.GONE);

                hideLegends();
            }

            loadStatistics();
        }
    }
}
