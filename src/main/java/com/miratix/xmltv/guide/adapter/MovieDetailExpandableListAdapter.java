/*
 * Passes everything straight to SimpleExpandableListAdapter, which binds the keys in groupFrom and
 * childFrom of each map onto the view ids in groupTo and childTo. childData needs one list per
 * entry of groupData, in the same order.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * Movie detail groups (synopsis, starring) and their rows.
 */
public class MovieDetailExpandableListAdapter extends SimpleExpandableListAdapter {

	public MovieDetailExpandableListAdapter(Context context, List<? extends Map<String, ?>> groupData,
			int groupLayout, String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData, int childLayout,
			String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
	}
}
