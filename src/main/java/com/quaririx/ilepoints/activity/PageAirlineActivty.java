/*
 * Lists club cards returned by DBWrapper.queryClubs called with "2" and "1", and opens
 * AddCardDetailActivity for the tapped card. The list given to ClubCardAdapter is the same one
 * indexed by position on a tap, and the card's idClub goes in the "club_id" extra. onDestroy
 * empties that list after the superclass has run.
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

public class PageAirlineActivty extends Activity implements AdapterView.OnItemClickListener {
    private List<ClubCard> mListAirline = new ArrayList<ClubCard>();
    private ListView mLstAirline;
    private List<ClubCard> airLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_airline_addcard);
        mLstAirline = (ListView)findViewById(R.id.lst_addcard_airline);
        mLstAirline.setOnItemClickListener(this);
        // 初始化一个航空的列表
        airLine = DBWrapper.getInstance(getApplicationContext()).queryClubs("2", "1");
        ClubCardAdapter adapter = new ClubCardAdapter(this, airLine);
        mLstAirline.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddCardDetailActivity.class);
        // position indexes airLine directly, so the list must not change while its rows are on
        // screen.
        intent.putExtra("club_id", airLine.get(position).idClub);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        airLine.clear();
    }
}
