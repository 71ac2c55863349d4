/*
 * Stand-in for StickyListHeaders (old package com.emilsjolander.components.stickylistheaders),
 * written for this app: the app names the list type only, so it is a plain ListView.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
