/*
 * Stand-in for StickyListHeaders (old package com.emilsjolander.components.stickylistheaders),
 * written for this app: the adapter that gives each row a header.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
