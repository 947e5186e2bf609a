/*
 * Lists the Messages array of the student record, one row per entry with its msgTit, msgTxt and
 * msgDat, or a single placeholder row when there are none.
 */
package com.ixbelix.zajel.zajelmobnnu.fragments;

import com.ixbelix.zajel.zajelmobnnu.R;

/**
 * The important messages sent to the student.
 */
public class MessagesFragment extends StudentListFragment {

    public MessagesFragment() {
        super("Messages", new String[]{"msgTit", "msgTxt", "msgDat"}, R.layout.messages_item,
                new int[]{R.id.msg_title_val, R.id.msg_text_val, R.id.msg_dat_val}, "لا يوجد رسائل");
    }
}
