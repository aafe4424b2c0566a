package com.ixvilin.movita.servis.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * ListView adapter for the camera and day folders of the records listing; each row is one name.
 */
public class RecordListsAdapter extends ArrayAdapter<String> {

    public RecordListsAdapter(Context context, List<String> names) {
        super(context, android.R.layout.simple_list_item_1, names);
    }
}
