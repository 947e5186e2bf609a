package com.ixbelix.zajel.zajelmobnnu.fragments;

import com.ixbelix.zajel.zajelmobnnu.R;

/**
 * The transcript tab: the final mark of each course taken, by semester.
 */
public class TranscriptFragment extends StudentListFragment {

    /**
     * Each Transcript entry becomes one row: semDes goes into sem_val, and the other keys follow
     * by index.
     */
    public TranscriptFragment() {
        super("Transcript", new String[]{"semDes", "couCod", "couNam", "couScore"}, R.layout.transcript_item,
                new int[]{R.id.sem_val, R.id.cou_num_val, R.id.cou_nam_val, R.id.mark_val}, "لا يوجد علامات");
    }
}
