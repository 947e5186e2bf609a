package com.ixbelix.zajel.zajelmobnnu.fragments;

import com.ixbelix.zajel.zajelmobnnu.R;

/**
 * The library books the student has borrowed, with the date each is due back.
 */
public class BorrowedBooksFragment extends StudentListFragment {

    /**
     * Each key of a BorrowedBooks entry is shown in the view at the same index, so the title goes
     * into book_title_val.
     */
    public BorrowedBooksFragment() {
        super("BorrowedBooks", new String[]{"bokTit", "borDat", "retDat"}, R.layout.books_item,
                new int[]{R.id.book_title_val, R.id.bor_dat_val, R.id.ret_dat_val}, "لا يوجد كتب مستعارة");
    }
}
