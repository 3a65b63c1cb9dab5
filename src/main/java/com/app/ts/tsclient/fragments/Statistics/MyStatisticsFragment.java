/*
 * Hosts two statistics tabs in a ViewPager, a general page and a specific page, each created with
 * the same user uid from the arguments. Switching tabs tells MainActivity to update its toolbar.
 * When this fragment is destroyed, it collects each page's saved bundle and stores it inside a
 * statistics bundle held by MainActivity. The child pages later pull their own part back through
 * the public restore methods, which return null when nothing has been stored yet.
 */
package com.app.ts.tsclient.fragments.Statistics;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.ts.tsclient.R;
import com.app.ts.tsclient.activities.MainActivity;
import com.app.ts.tsclient.adapters.TabLayoutAdapter;

public class MyStatisticsFragment extends Fragment {

    /**
     * Keys under which each child's bundle is kept inside MainActivity's statistics bundle.
     */
    private String SPECIFIC_STATISTICS="SPECIFIC_STATISTICS";
    private String GENERAL_STATISTICS = "GENERAL_STATISTICS";

    public TabLayoutAdapter tabLayoutAdapter;
    private Context context;

    public static MyStatisticsFragment newInstance(String userUid){
        Bundle args = new Bundle();
        MyStatisticsFragment myStatisticsFragment = new MyStatisticsFragment();
        args.putString(MainActivity.USER_UID,userUid);
        myStatisticsFragment.setArguments(args);
        return myStatisticsFragment;
    }


    @Override
    public void onAttach(Context ctx){
        super.onAttach(ctx);
        context=ctx;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){

       View rootView = inflater.inflate(R.layout.fragment_my_statistics,container,false);
       ViewPager viewPager = rootView.findViewById(R.id.viewPager_id);
       TabLayout tabLayout = rootView.findViewById(R.id.tabLayout_id);
       String userUID= getArguments().getString(MainActivity.USER_UID);

        // Pages are added in a fixed order; position 0 must be GeneralStatistics and position 1
        // SpecificStatistics, because onDestroy and the tab switch depend on those positions.
        tabLayoutAdapter = new TabLayoutAdapter(getChildFragmentManager());
        tabLayoutAdapter.addFragment(GeneralStatistics.newInstance(userUID),context.getResources().getString(R.string.statistics_item_1));
        tabLayoutAdapter.addFragment(SpecificStatistics.newInstance(userUID),context.getResources().getString(R.string.statistics_item_2));
        viewPager.setAdapter(tabLayoutAdapter);

        // change title toolbar when user click at tabLayout
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only positions 0 and 1 exist, so any other position is ignored.
                switch (tab.getPosition()){
                    case 0 :{
                        ((MainActivity)context).updateToolbar(false,false);
                        break;
                    }
                    case 1 :{
                        ((MainActivity)context).updateToolbar(true,false);
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Links the tabs to the pager only after the listener has been registered.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //save the current statistics
        GeneralStatistics generalStatistics = (GeneralStatistics) tabLayoutAdapter.getItem(0);
        saveInstanceStateGeneralStatistics(generalStatistics.saveCurrentInstanceState());

        SpecificStatistics specificStatistics= (SpecificStatistics) tabLayoutAdapter.getItem(1);
        saveInstanceStateSpecificStatistics(specificStatistics.saveCurrentInstanceState());
    }

    private void saveInstanceStateSpecificStatistics(Bundle savedInstanceState){
        // Fetches the whole statistics bundle from MainActivity, sets only this key and writes it
        // back, so the other child's entry is kept. This relies on MainActivity returning a
        // non-null bundle.
        Bundle outState= ((MainActivity)context).restoreInstanceStateStatistics();
        outState.putBundle(SPECIFIC_STATISTICS,savedInstanceState);
        ((MainActivity)context).saveInstanceStateStatistics(outState);
    }
    /**
     * Bundle.getBundle returns null when the key has never been saved, which callers treat as
     * having nothing to restore.
     */
    public Bundle restoreInstanceStateSpecificStatistics(){
        return ((MainActivity)context).restoreInstanceStateStatistics().getBundle(SPECIFIC_STATISTICS);
    }





    private void saveInstanceStateGeneralStatistics(Bundle savedInstanceState){
        // Same read-modify-write as the specific variant, under the general key.
        Bundle outState=((MainActivity)context).restoreInstanceStateStatistics();
        outState.putBundle(GENERAL_STATISTICS,savedInstanceState);
        ((MainActivity)context).saveInstanceStateStatistics(outState);
    }
    /**
     * A null result makes GeneralStatistics load its data from the database instead.
     */
    public Bundle restoreInstanceStateGeneralStatistics(){
        return ((MainActivity)context).restoreInstanceStateStatistics().getBundle(GENERAL_STATISTICS);
    }

}
