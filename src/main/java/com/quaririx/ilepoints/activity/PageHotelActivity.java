/*
 * Lists club cards returned by DBWrapper.queryClubs called with "1" and "1", and opens
 * AddCardDetailActivity for the tapped card. ClubCardAdapter shows the same list that a tap
 * indexes by position, and the card's idClub goes in the "club_id" extra. onDestroy empties the
 * list after the superclass has run.
 */
package com.quaririx.ilepoints.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.ClubCardAdapter;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ClubCard;

import java.util.ArrayList;
import java.util.List;

public class PageHotelActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView mLstHotel;
    private List<ClubCard> mListHotel = new ArrayList<ClubCard>();
    private List<ClubCard> hotel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_hotel_addcard);
        mLstHotel = (ListView)findViewById(R.id.lst_addcard_hotel);

        mLstHotel.setOnItemClickListener(this);
        // 初始化一个酒店的列表
        hotel = DBWrapper.getInstance(getApplicationContext()).queryClubs("1", "1");
        ClubCardAdapter adapter = new ClubCardAdapter(this, hotel);
        mLstHotel.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddCardDetailActivity.class);
        // position indexes hotel directly, so the list must stay as the adapter shows it while
        // rows are on screen.
        intent.putExtra("club_id", hotel.get(position).idClub);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hotel.clear();
    }
}
