package com.ixbelix.zajel.zajelmobnnu.fragments;

import com.ixbelix.zajel.zajelmobnnu.R;

/**
 * The daily marks tab: each course's marks of this semester so far.
 */
public class DailyMarksFragment extends StudentListFragment {

    /**
     * Four keys and four views, paired by index. An entry that lacks one of the keys ends the
     * parse at that entry.
     */
    public DailyMarksFragment() {
        super("DailyMarks", new String[]{"couCod", "couNam", "mrkDes", "mrkVal"}, R.layout.daily_marks_item,
                new int[]{R.id.cou_num_val, R.id.cou_nam_val, R.id.mark_type_val, R.id.mark_val}, "لا يوجد علامات يومية");
    }
}
