package com.ixbelix.zajel.zajelmobnnu.fragments;

/**
 * Shows the university calendar page in NewsFragment's WebView, with its session guard and
 * offline cache mode.
 */
public class CalendarFragment extends NewsFragment {

    /**
     * Replaces the inherited page list with the calendar page alone.
     */
    public CalendarFragment() {
        urls = new String[]{"https://news.university.example/calendar/"};
    }
}
