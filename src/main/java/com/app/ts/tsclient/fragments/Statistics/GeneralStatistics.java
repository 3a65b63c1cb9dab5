/*
 * Shows one user's delivery statistics as a bar chart, a pie chart and a revenue total. When its
 * view state is restored, it asks the parent MyStatisticsFragment for a previously saved bundle.
 * If that bundle holds a non-empty revenue text, the charts are rebuilt from the saved counts with
 * no database read. Otherwise it reads the user's deliveries once from Firebase, counts the DNAAM,
 * D and R statuses, sums a revenue and draws everything. saveCurrentInstanceState hands the same
 * four values back to the parent, which keeps them across recreation.
 */
package com.app.ts.tsclient.fragments.Statistics;

import android.content.Context;
import android.content.res.Resources;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.FireBaseAdapter;
import com.app.ts.tsclient.models.DeliveryOrder;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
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
import java.util.List;

public class GeneralStatistics extends Fragment {

    /**
     * Keys of the bundle exchanged with the parent; saveCurrentInstanceState and
     * onViewStateRestored must use the same keys or the restore path always falls back to a fresh
     * load.
     */
    private String TOTAL_REVENUE = "TOTAL_REVENUE";
    private String NUMBER_OF_DNAAM = "NUMBER_OF_DNAAM";
    private String NUMBER_OF_D = "NUMBER_OF_D";
    private String NUMBER_OF_R = "NUMBER_OF_R";

    /**
     * Per-status counts of the last drawn data, written by both the restore and the load paths and
     * read by saveCurrentInstanceState.
     */
    private int nbrDNAAM, nbrD, nbrR;
    /**
     * Set to true once the charts have been drawn, whichever path drew them.
     */
    private boolean itShouldRefresh=false;

    private View rootView;
    private BarChart barChart;
    private PieChart pieChart;
    private CardView totalPriceCV;
    private TextView totalPriceTV;
    private ProgressBar progressBar;
    /**
     * Container that is made visible only after chart data has been set.
     */
    private View includedView;
    private View item1,item2,item3;
    private AppCompatTextView item11,item22,item33;

    private Context context;

    /**
     * The uid stored in the arguments here is what loadStatistics later reads to build the
     * database path.
     */
    public static GeneralStatistics newInstance(String userUid){
        Bundle args = new Bundle();
        GeneralStatistics generalStatistics = new GeneralStatistics();
        args.putString(MainActivity.USER_UID,userUid);
        generalStatistics.setArguments(args);
        return generalStatistics;
    }



    @Override
    public void onAttach(Context ctx){
        super.onAttach(ctx);
        // Kept so resources and the host's fragment manager can be reached later, including from
        // the asynchronous database callback.
        context=ctx;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState){

        rootView = inflater.inflate(R.layout.fragment_general_statistics,container,false);
        includedView =rootView.findViewById(R.id.include);
        barChart = rootView.findViewById(R.id.barChart);
        pieChart = rootView.findViewById(R.id.pieChart);
        totalPriceCV = rootView.findViewById(R.id.totalPriceCV);
        totalPriceTV = rootView.findViewById(R.id.totalPriceTV);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Legend views must be looked up here before showLegends can change their visibility.
        initializeLegends();
        return rootView;
    }


    private void initializeLegends(){
        item1=  rootView.findViewById(R.id.item1);
        item2=  rootView.findViewById(R.id.item2);
        item3=  rootView.findViewById(R.id.item3);
        item11= rootView.findViewById(R.id.item11);
        item22= rootView.findViewById(R.id.item22);
        item33= rootView.findViewById(R.id.item33);
    }

    private void showLegends(){
        item1.setVisibility(View.VISIBLE);
        item2.setVisibility(View.VISIBLE);
        item3.setVisibility(View.VISIBLE);
        item11.setVisibility(View.VISIBLE);
        item22.setVisibility(View.VISIBLE);
        item33.setVisibility(View.VISIBLE);
    }


    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The casts rely on the host being a FragmentActivity and on the fragment in
        // frameLayout_id being a MyStatisticsFragment.
        Fragment myStatisticsFragment= ((FragmentActivity)context).getSupportFragmentManager().findFragmentById(R.id.frameLayout_id);
        Bundle restoredStatistics= ((MyStatisticsFragment) myStatisticsFragment).restoreInstanceStateGeneralStatistics();
        // A missing bundle or an empty revenue text falls through to a fresh database load below.
        if(restoredStatistics !=null){
            String totalRevenue=restoredStatistics.getString(TOTAL_REVENUE);
            if (totalRevenue!=null && !totalRevenue.isEmpty()){
                // The saved text is the already formatted line (label, amount, currency), so it is
                // shown as it is without being rebuilt.
                totalPriceTV.setText(totalRevenue);
                totalPriceCV.setVisibility(View.VISIBLE);

                // bar diagram
                nbrDNAAM=restoredStatistics.getInt(NUMBER_OF_DNAAM);
                nbrD=restoredStatistics.getInt(NUMBER_OF_D);
                nbrR=restoredStatistics.getInt(NUMBER_OF_R);
                setBarChartData(nbrDNAAM, nbrD, nbrR);

                //pie diagram
                setPieChartData(nbrDNAAM, nbrD, nbrR);

                includedView.setVisibility(View.VISIBLE);
                showLegends();

                itShouldRefresh=true;
                // Returning here skips both the progress bar and the database read.
                return;
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        loadStatistics();
    }



    /**
     * Revenue is stored as the displayed text rather than a number; if nothing has been shown yet
     * it is empty, which makes the next restore reload from the database.
     */
    public Bundle saveCurrentInstanceState() {
        Bundle outState=new Bundle();
        outState.putString(TOTAL_REVENUE,totalPriceTV.getText().toString());
        outState.putInt(NUMBER_OF_DNAAM,nbrDNAAM);
        outState.putInt(NUMBER_OF_D,nbrD);
        outState.putInt(NUMBER_OF_R,nbrR);
        return outState;
    }



    private void loadStatistics(){
        String userUID= getArguments().getString(MainActivity.USER_UID);
        // keepSynced keeps a local copy of this node synced, so this read and later ones can be
        // answered from the local cache.
        DatabaseReference databaseReferenceDelivery = FirebaseDatabase.getInstance().getReference("DELIVERIES").child("ALL").child(userUID);
        databaseReferenceDelivery.keepSynced(true);
        // A single-value listener reads the data once; later database changes do not redraw the
        // charts.
        databaseReferenceDelivery.addListenerForSingleValueEvent(new FireBaseAdapter() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Counters restart at zero so a new load does not add onto values that were
                // restored or loaded earlier.
                nbrDNAAM=0;
                nbrD=0;
                nbrR=0;
                double totalRevenue=0;
                for (DataSnapshot dataSnapshotChild:dataSnapshot.getChildren()){
                    DeliveryOrder deliveryOrder = dataSnapshotChild.getValue(DeliveryOrder.class);

                    // Deliveries with any other status are neither counted nor included in the
                    // revenue.
                    if (deliveryOrder.getDeliveryStatus().equals("DNAAM")
                            || deliveryOrder.getDeliveryStatus().equals("D")
                            ||deliveryOrder.getDeliveryStatus().equals("R")) {

                        switch (deliveryOrder.getDeliveryStatus()) {
                            case "DNAAM":
                                nbrDNAAM++;
                                // Worked example: one D order with product price 100 and delivery
                                // price 20 adds 80, and one R order with delivery price 20
                                // subtracts 20, giving 60.0. Prices are strings, and a non-numeric
                                // one throws NumberFormatException from Double.parseDouble.
                                totalRevenue= totalRevenue - Double.parseDouble(deliveryOrder.getDeliveryTag().getPriceDelivery());
                                break;
                            case "D":
                                nbrD++;
                                totalRevenue= totalRevenue + ((Double.parseDouble(deliveryOrder.getDeliveryTag().getPriceProduct()) - Double.parseDouble(deliveryOrder.getDeliveryTag().getPriceDelivery())));
                                break;
                            case "R":
                                nbrR++;
                                totalRevenue= totalRevenue - Double.parseDouble(deliveryOrder.getDeliveryTag().getPriceDelivery());
                                break;
                        }
                    }
                }
                setBarChartData(nbrDNAAM,nbrD,nbrR);
                setPieChartData(nbrDNAAM,nbrD,nbrR);

                // show total revenue
                String result=context.getResources().getString(R.string.revenue_total) + " "
                        + String.valueOf(totalRevenue) + " " + context.getResources().getString(R.string.MAD);
                totalPriceTV.setText(result);
                totalPriceCV.setVisibility(View.VISIBLE);

                itShouldRefresh = true;
                progressBar.setVisibility(View.GONE);
                includedView.setVisibility(View.VISIBLE);
                showLegends();
            }
        });
    }



    /**
     * Each count gets its own data set holding a single entry at x 1, 2 or 3, so each bar can have
     * its own color and its legend label is the count itself.
     */
    private void setBarChartData(int countDNAAM,int countD,int countR){

        List<BarEntry> entries1 = new ArrayList<BarEntry>();
        entries1.add(new BarEntry(1f,countDNAAM));

        List<BarEntry> entries2 = new ArrayList<BarEntry>();
        entries2.add(new BarEntry(2f,countD));

        List<BarEntry> entries3 = new ArrayList<BarEntry>();
        entries3.add(new BarEntry(3f,countR));

        //context declared as private member
        Resources resources=context.getResources();

        BarDataSet barDataSet1 = new BarDataSet(entries1,""+countDNAAM);
        barDataSet1.setColor(resources.getColor(R.color.DNAAM));

        BarDataSet barDataSet2 = new BarDataSet(entries2,""+countD);
        barDataSet2.setColor(resources.getColor(R.color.colorD));

        BarDataSet barDataSet3 = new BarDataSet(entries3,""+countR);
        barDataSet3.setColor(resources.getColor(R.color.colorR));


        List<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);
        dataSets.add(barDataSet3);
        // The data sets are added in DNAAM, D, R order, the same order and colors that
        // setPieChartData uses.
        BarData data = new BarData(dataSets.get(0),dataSets.get(1),dataSets.get(2));
        barChart.setData(data);

        // A width of 0.5 x-units leaves gaps between the bars placed at x 1, 2 and 3.
        data.setBarWidth(0.5f);
        data.setValueTextSize(16);

        barChart.getDescription().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBorders(false);
        barChart.setAutoScaleMinMaxEnabled(true);

        //remove the duplicate y labels
        YAxis YAxisRight = barChart.getAxisRight();
        YAxisRight.setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        //labels at the x axis to do not show
        xAxis.setEnabled(false);
        xAxis.setCenterAxisLabels(true);

        // Starting the y axis at zero keeps bar heights proportional to the counts.
        barChart.getAxisLeft().setStartAtZero(true);
        barChart.animateXY(500,500);
        barChart.setClickable(false);
        barChart.setPinchZoom(false);
        // Forces a redraw with the new data.
        barChart.invalidate();
    }

    /**
     * Slice sizes come from the raw counts; each slice's label text is its share as a truncated
     * whole percent.
     */
    private void setPieChartData(int countDNAAM, int countD, int countR){

        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5,10,5,5);
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(context.getResources().getColor(R.color.colorPrimary));
        pieChart.setCenterTextColor(context.getResources().getColor(R.color.colorBG));
        pieChart.setTransparentCircleRadius(60f);

        List<PieEntry> pieEntries = new ArrayList<PieEntry>();
        int sum= countDNAAM+countD+countR;
        float DNAAMPercentage=0,DPercentage=0,RPercentage=0;
        // With a sum of zero every percentage stays 0 and no division by zero happens. Counts 1, 2
        // and 1 give 25, 50 and 25; counts 1, 1 and 1 give 33 each after the int cast, so labels
        // can add up to less than 100.
        if(sum !=0) {
            DNAAMPercentage= ((float) countDNAAM / (float) sum)*100;
            DPercentage= ((float) countD / (float) sum)*100;
            RPercentage= ((float) countR / (float) sum)*100;
        }
        //Context defined as a member
        Resources resources=context.getResources();

        pieEntries.add(new PieEntry(countDNAAM,(int)DNAAMPercentage+"% "));
        pieEntries.add(new PieEntry(countD,(int)DPercentage+"% "));
        pieEntries.add(new PieEntry(countR,(int)RPercentage+"% "));

        PieDataSet dataSet = new PieDataSet(pieEntries,"");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(10f);

        // Colors are applied in entry order, matching the DNAAM, D, R order of the entries above.
        dataSet.setColors(context.getResources().getColor(R.color.DNAAM),
                context.getResources().getColor(R.color.colorD),
                context.getResources().getColor(R.color.colorR));

        PieData pieData = new PieData(dataSet);
        // Neither the slice values nor the entry labels are drawn on the slices themselves.
        pieData.setDrawValues(false);

        pieChart.setTouchEnabled(false);
        pieChart.setDrawEntryLabels(false);
        // The center text shows the combined count of the three statuses.
        pieChart.setCenterText(resources.getString(R.string.totale) + " " + sum);
        pieChart.setData(pieData);

        pieChart.invalidate();
    }

}
