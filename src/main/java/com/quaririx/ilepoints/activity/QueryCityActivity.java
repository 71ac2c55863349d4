/*
 * Lets the user pick an airport as the trip's origin or destination. At start it lists hot
 * airports read from the local database; typing enables a search button whose HTTP GET result
 * replaces the list, and clearing the field brings the hot list back. splitString turns each
 * "code,name|english,…|country" string from either source into an AirPort. Tapping a row stores
 * that airport's code, names and an international flag in the "my_pref" preferences, under keys
 * prefixed by to_city or from_city according to the "city" extra, and then closes the screen.
 */
package com.quaririx.ilepoints.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.CityAdapter;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.AirPort;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpGetTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QueryCityActivity extends BaseActivity implements HttpGetTask.NetLinstener, android.widget.AdapterView.OnItemClickListener
{
	/**
	 * Holds the hot airports parsed at start; splitString also reassigns this field to whatever
	 * list it last parsed.
	 */
	private List<AirPort> mListAirPort;
	private EditText mEdtTarCity;
	private LinearLayout mImgBack;
	private ImageView mImgQuery;
	private ListView mLstCity;
	/**
	 * The "city" extra, expected to be "to_city" or "from_city", which decides the preference keys
	 * a choice writes.
	 */
	private String type;
	private CityAdapter mAdapter;
	private AirPort mAirPort;
	private Progress pg;
	private String[] mTarString;
	private SharedPreferences sharedPreferences;
	private AirPort mTarAirPort;
	private TextView mTxtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query_city);
		type = getIntent().getStringExtra("city");
		mEdtTarCity = (EditText) findViewById(R.id.edt_tar_city);
		mImgBack = (LinearLayout) findViewById(R.id.img_back);
		mImgQuery = (ImageView) findViewById(R.id.img_query);
		// Search stays disabled until the field holds text; see onTextWatcher.
		mImgQuery.setEnabled(false);
		mLstCity = (ListView) findViewById(R.id.lst_city);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mEdtTarCity.addTextChangedListener(onTextWatcher);
		mImgBack.setOnClickListener(listener);
		mLstCity.setOnItemClickListener(this);
		mImgQuery.setOnClickListener(listener);
		pg = new Progress(QueryCityActivity.this);
		pg.setMessage("加载中……");
		pg.show();
		sharedPreferences = getSharedPreferences("my_pref", Context.MODE_PRIVATE);
		// The hot list is read from the local database synchronously, so the progress dialog
		// opened above closes before onCreate returns.
		String result = DBWrapper.getInstance(getApplicationContext()).queryHotAirport();
		List<String> airCity = ParseJson.getCitys(result);
		mListAirPort = splitString(airCity);
		mAdapter = new CityAdapter(this, mListAirPort);
		mLstCity.setAdapter(mAdapter);
		pg.dismiss();

	}

	private View.OnClickListener listener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.img_back:
					finish();
					overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
					break;
				case R.id.img_query:
					/*
					 * 发送请求
					 */
					pg.setMessage("加载中……");
					pg.show();
					String city = mEdtTarCity.getText().toString().trim();
					HttpGetTask task = new HttpGetTask();
					task.setNetLinstener(cityLinstener);
					try
					{
						// The typed text is trimmed and URL-encoded as UTF-8 into the s query
						// parameter; the reply is handled in cityLinstener.
						task.execute(new String[]
						{ "http://api.example/services/v1/redeem/airport?s=" + URLEncoder.encode(city, "UTF-8") });
						mTxtTitle.setText("搜索结果");
					}
					catch (UnsupportedEncodingException e)
					{
						
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row is taken from the list now shown, whether hot or searched.
		mTarAirPort = (AirPort) parent.getItemAtPosition(position);
		SharedPreferences.Editor edit=sharedPreferences.edit();
		// Any other type writes nothing, but the empty edit is still committed and the screen
		// still closes.
		switch(type){
		case "to_city":
			edit.putString("to_city_code", mTarAirPort.mThreeCode);
			edit.putString("to_city_name", mTarAirPort.mName);
			edit.putString("to_city_english", mTarAirPort.mEnglish);
			// Every country code other than CN marks the airport as international.
			edit.putBoolean("isinternationalarrivecity", !mTarAirPort.mCountry.equals("CN"));
			break;
		case "from_city":
			edit.putString("from_city_code", mTarAirPort.mThreeCode);
			edit.putString("from_city_name", mTarAirPort.mName);
			edit.putString("from_city_english", mTarAirPort.mEnglish);
			edit.putBoolean("isinternationalfromcity", !mTarAirPort.mCountry.equals("CN"));
			break;
		}
		edit.commit();
		finish();
		overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
	}

	private TextWatcher onTextWatcher=new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// An empty field restores the hot list, its title and the disabled button; any text
			// only enables the button and does not search.
			if (s.toString().equals(""))
			{
				mTxtTitle.setText("热门城市");
				mLstCity.setAdapter(mAdapter);
				mImgQuery.setEnabled(false);
			}
			else
			{
				mImgQuery.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			
		}
	};

	/**
	 * Each entry needs three comma parts: the code, then name|english, then a part whose second
	 * |-field is the country. For example "AAA,Alpha|Alpha Eng,X|CN" gives code AAA, name Alpha,
	 * english Alpha Eng and country CN. Entries with fewer parts make the indexing throw.
	 */
	private List<AirPort> splitString(List<String> entries)
	{
		mListAirPort = new ArrayList<AirPort>();
		for (String str : entries)
		{
			mAirPort = new AirPort();
			mTarString = new String[]
			{};
			String[] result = str.split(",");
			mAirPort.mThreeCode = result[0];
			mTarString = result[1].split("\\|");
			mAirPort.mName = mTarString[0];
			mAirPort.mEnglish = mTarString[1];
			mAirPort.mCountry = result[2].split("\\|")[1];
			mListAirPort.add(mAirPort);
		}
		return mListAirPort;
	}

	private HttpGetTask.NetLinstener cityLinstener = new HttpGetTask.NetLinstener()
	{

		@Override
		public void onBeforeConnect()
		{
			
		}

		@Override
		public void onAfterConnect(String[] result)
		{
			ParseJson json=new ParseJson();
			// Only the first string of the result is parsed; the results get a new adapter, while
			// mAdapter keeps the hot list for onTextWatcher to restore.
			List<String> mCity = json.getCityList(result[0]);
			List<AirPort> cityName = splitString(mCity);
			CityAdapter mCityAdapter = new CityAdapter(QueryCityActivity.this, cityName);
			mLstCity.setAdapter(mCityAdapter);
			pg.dismiss();
		}
		
		@Override
		public void onProgressChanged(int contentLength, int completeLength)
		{
			
		}
	};

	@Override
	public void onBeforeConnect()
	{
		
	}

	@Override
	public void onAfterConnect(String[] result)
	{
		
	}

	@Override
	public void onProgressChanged(int contentLength, int completeLength)
	{
		
	}

}
