/*
 * Keeps ProgramAdapter's semester-style grouping and changes only the child row: plan_child, with
 * four views filled in order from each comma-joined child.
 */
package com.ixbelix.zajel.zajelmobnnu.fragments;

import android.content.Context;

import com.ixbelix.zajel.zajelmobnnu.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows each study-plan group (hdDes) with its courses; each child is "state,code,name,score".
 */
public class StudyPlanAdapter extends ProgramAdapter {

    public StudyPlanAdapter(Context context, List<String> groupTitles, HashMap<String, List<String>> childItems) {
        super(context, groupTitles, childItems);
    }

    @Override
    protected int childLayout() {
        return R.layout.plan_child;
    }

    @Override
    protected int[] childViews() {
        // Fields beyond the fourth are ignored, and a child with fewer fields leaves the later
        // views as inflated.
        return new int[]{R.id.couState, R.id.couCode, R.id.couName, R.id.couScore};
    }
}
