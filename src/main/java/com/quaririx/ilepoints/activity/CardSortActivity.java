/*
 * Lets the user reorder their stored cards by dragging and sends the new order to the server.
 * Cards are loaded from the local database into a DragListAdapter shown by a DragListView. Save
 * reads the adapter's post-drag order, joins each card's idProgram into a comma-separated "ids"
 * field and posts it with HttpPostTask. When the reply arrives the screen shows a result toast,
 * broadcasts an "ok" action on success, and closes whatever the outcome; Cancel closes without
 * sending.
 */
package com.quaririx.ilepoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.cardsort.DragListAdapter;
import com.quaririx.ilepoints.cardsort.DragListView;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.utils.HttpPostTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CardSortActivity extends BaseActivity {

	private LinearLayout mLytCancel;
	private LinearLayout mLytSave;

	private DragListView mDragListView;

	/**
	 * Cards as read from the database. The adapter is built over this list, but Save takes its
	 * order from the adapter, not from this field.
	 */
	private List<UserCard> mListUserCard;

	private DragListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		setContentView(R.layout.activity_sort_card);
		initView();
	}

	private void initView() {
		mLytCancel = (LinearLayout) findViewById(R.id.lyt_edit_cancel);
		mLytSave = (LinearLayout) findViewById(R.id.lyt_edit_save);

		mDragListView = (DragListView) findViewById(R.id.lst_drag_card);

		mListUserCard = DBWrapper.getInstance(this).queryCards();

		mAdapter = new DragListAdapter(this, mListUserCard);

		mDragListView.setAdapter(mAdapter);

		mLytCancel.setOnClickListener(listener);
		mLytSave.setOnClickListener(listener);

	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lyt_edit_cancel:
				finish();
				break;
			case R.id.lyt_edit_save:
				// The ids are built in the dragged order, so cards with idProgram 7, 3 and 9 give
				// "7,3,9". With no cards the string stays empty.
				final List<UserCard> list = mAdapter.getAfterDragData();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < list.size(); i++) {
					sb.append(list.get(i).idProgram + ",");
				}
				// drop the trailing comma
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("ids", sb.toString());

				updataSort(map);
				break;
			default:
				break;
			}
		}
	};

	private void updataSort(Map<String, String> map) {
		HttpPostTask task = new HttpPostTask();
		task.setOnLinstener(new HttpPostTask.NetLinstener() {

			@Override
			public void onAfterConnect(String str) {
				JSONObject obj;
				try {
					obj = new JSONObject(str);
					// A return_code of 0 counts as success. Any other value, or a body that is not
					// valid JSON, leads to the failure toast.
					int code = obj.getInt("return_code");
					if (code == 0) {
						Toast.makeText(CardSortActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						// The broadcast carries only the bare action "ok", so any receiver
						// registered for it can react to the new order. It is sent only on
						// success.
						intent.setAction("ok");
						sendBroadcast(intent);
					} else {
						Toast.makeText(CardSortActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CardSortActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
				}

				// This is reached after success, failure or a JSON error, so the screen closes
				// once any reply has been handled.
				finish();
			}
		});
		task.execute("http://service.example/services/v1/club/updateSort", map);
	}

}
