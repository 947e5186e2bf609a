/*
 * Shows the marks screen as two swipeable pages, daily marks first and the transcript second, with
 * a tab strip bound to the pager. The page opened first comes from an optional integer "tab" extra
 * on the host activity's intent. Each page is a new child fragment built by the inner adapter
 * through the child fragment manager.
 */
package com.ixbelix.zajel.zajelmobnnu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixbelix.zajel.zajelmobnnu.R;

public class MarksFragment extends Fragment {

    /**
     * Static, so every instance shares these two fields and the most recently created view
     * replaces the previous references.
     */
    public static TabLayout tabLayout;
    public static ViewPager viewPager;

    public static int pageCount = 2;

    class MarksPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public MarksPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // getItem and getPageTitle handle only positions 0 and 1 and return null for any other
            // position.
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "العلامات اليومية";
                case 1:
                    return "كشف العلامات";
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new DailyMarksFragment();
                case 1:
                    return new TranscriptFragment();
            }
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int curpos = 0;

        Bundle bundle = this.getActivity().getIntent().getExtras();

        if (bundle != null && bundle.get("tab") != null){
            // The extra must be stored as an Integer, since any other type fails this cast with a
            // ClassCastException.
            curpos = (int) bundle.get("tab");
        }

        View v = inflater.inflate(R.layout.fragment_marks,null);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);

        viewPager.setAdapter(new MarksPagerAdapter(getChildFragmentManager()));

        viewPager.setCurrentItem(curpos);

        // Runs the tab binding on a later pass of the UI thread, after this view has been returned
        // and attached.
        tabLayout.post(new Runnable(){

            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);

            }
        });

        return v;


    }
}
