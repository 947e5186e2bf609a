package com.ixbelix.zajel.zajelmobnnu.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixbelix.zajel.zajelmobnnu.R;

import java.util.HashMap;
import java.util.List;

/**
 * Shows each semester title as a group and, under it, its courses: each child is the
 * comma-joined fields that ProgramScheduleFragment builds, one field a view.
 */
public class ProgramAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groupTitles;
    private HashMap<String, List<String>> childItems;

    public ProgramAdapter(Context context, List<String> groupTitles, HashMap<String, List<String>> childItems) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childItems = childItems;
    }

    // The child row's layout and its views, in the order of the joined fields.
    protected int childLayout() {
        return R.layout.prog_child;
    }

    /**
     * Overrides must keep the views in the order of the joined fields. A field past the last view
     * is never shown.
     */
    protected int[] childViews() {
        return new int[]{R.id.couCode, R.id.couName, R.id.couDay, R.id.couTime, R.id.couRoom, R.id.couInstr, R.id.couAbs, R.id.couAbsStatus};
    }

    @Override
    public int getGroupCount() {
        // The fragments hand on whatever they parsed: after a parse error the titles may be
        // missing, or a title may have no course list.
        return groupTitles == null ? 0 : groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Courses are looked up by group title, so two groups with the same title show the same
        // course list.
        List<String> children = childItems == null ? null : childItems.get(groupTitles.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group row is reused, and only its title is set again.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.prog_group, parent, false);
        ((TextView) convertView.findViewById(R.id.groupTitle)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(childLayout(), parent, false);
        // The limit -1 keeps trailing empty fields. For example, "a,b," gives three fields, so the
        // third view is set to "" instead of keeping a recycled row's text.
        String[] fields = ((String) getChild(groupPosition, childPosition)).split(",", -1);
        int[] views = childViews();
        // Stops at whichever array ends first. A short child leaves its remaining views as they
        // were, and a long one drops its extra fields.
        for (int i = 0; i < views.length && i < fields.length; i++)
            ((TextView) convertView.findViewById(views[i])).setText(fields[i]);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
