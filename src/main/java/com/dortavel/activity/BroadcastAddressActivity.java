/*
 * Lets the user pick an address and returns it to the screen that started this one. Three sources
 * fill the shared lstAddress and a new adapter. A reverse geocode of the intent's "lat"/"lon" runs
 * on start, a city keyword search runs on each non-empty edit, and the saved "broadcast_Address"
 * list loads when the box is empty or is touched while empty. Each source replaces the list
 * outright, so the rows on screen come from whichever reply arrived last. Tapping a row saves it
 * unless an equal entry exists, then finishes with RESULT_OK.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dortavel.R;
import com.dortavel.bean.Loc;
import com.dortavel.bean.SearchAddress;
import com.dortavel.log.LogCat;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public class BroadcastAddressActivity extends BaseActivity {
	private ListAdapter listAdapter;
	/**
	 * Rows currently on screen. Each search, geocode or history load replaces this list rather
	 * than appending to it, and the row click handler checks it to ignore taps while it is empty.
	 */
	private List<SearchAddress> lstAddress;
	protected PullToRefreshListView listview_address;
	private GeoResultListener geoResultListener;
	/**
	 * Its replies go to geoResultListener; only reverse geocoding is requested from it here.
	 */
	public GeoCoder geoCoder;
	private PoiSearch mPoiSearch = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broadcastaddress);
		EditText editText = (EditText) findViewById(R.id.eidt_where);
		listview_address = (PullToRefreshListView) findViewById(R.id.list_address);
		//搜索框的文本监听
		editText.addTextChangedListener(filterTextWatcher);
		//默认的获取收藏的搜索地址的记录
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(TextUtils.isEmpty(editText.getText())){
					initHistorySearchFromAddress();
				}
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement. Only an empty box swaps in the history, so touching to edit existing
				// text keeps the search rows.
				return false;
			}
		});

		geoResultListener = new GeoResultListener();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoResultListener);
		Intent intent = getIntent();
		if (intent != null) {
			intent.getStringExtra("para");
			String lat = intent.getStringExtra("lat");
			String lon = intent.getStringExtra("lon");
			// Both coordinates arrive as strings and are parsed here. The reverse geocode reply
			// comes back later in GeoResultListener, which fills the list with nearby places.
			LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
					.location(latLng));

		}
		//搜索框的POI搜索结果监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null or not-found reply shows a toast and leaves the rows already on screen
				// untouched.
				if (result == null
						|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					MyToast.show("未找到结果");
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					List<PoiInfo> lstPoiInfo = result.getAllPoi();
					lstAddress = new ArrayList<SearchAddress>();
					for (PoiInfo poiInfo : lstPoiInfo) {

						// Places without coordinates are skipped, because every row must carry a
						// Loc for the caller.
						if (poiInfo.location == null)
							continue;
							SearchAddress adress = new SearchAddress();
							adress.Name = poiInfo.name;
							adress.Address = poiInfo.address;
							Loc loc = new Loc();
							// Coordinates are kept as decimal strings, so a latitude of 39.9
							// becomes "39.9".
							loc.lat = String
									.valueOf(poiInfo.location.latitude);
							loc.lon = String
									.valueOf(poiInfo.location.longitude);
							adress.setLoc(loc);
							lstAddress.add(adress);
					}
					// removeDuplicate edits the new list in place before a fresh adapter wraps it.
					lstAddress = removeDuplicate(lstAddress);
					listAdapter=new ListAdapter(lstAddress, BroadcastAddressActivity.this);
					listview_address.setAdapter(listAdapter);
				} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
					String strInfo = "在";
					// Builds the toast text from the suggested cities. For two cities A and B it
					// reads "在A,B,找到结果", with a comma after each name.
					for (CityInfo cityInfo : result.getSuggestCityList()) {
						strInfo += cityInfo.city;
						strInfo += ",";
					}
					strInfo += "找到结果";
					MyToast.show(strInfo);
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

			}
		});

		listview_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
									long id) {
				// Taps made before any rows have loaded are ignored.
				if (lstAddress == null || lstAddress.size() <= 0)
					return;
				try {
					SearchAddress address = (SearchAddress) parent.getAdapter().getItem(position);
					List<SearchAddress> lstSearchAddress = SharedPreferencesUtils
							.GetAddress(BroadcastAddressActivity.this, "broadcast_Address");
					if (lstSearchAddress != null && lstSearchAddress.size() > 0) {
						// 地址收藏表不为空,查询是否有重复地址(地名和地址一样才是重复)
						for (int i = 0; i < lstSearchAddress.size(); i++) {
							// Logs each saved name with its index before the duplicate check.
							LogCat.e(i+"：      "+lstSearchAddress.get(i).Name);
						}
						boolean isRepeat = false;
						// Both fields are trimmed before comparing and both must match, so " Park"
						// and "Park" at the same address count as one entry. An equal name at a
						// different address is kept as a separate entry.
						for (int i = 0; i < lstSearchAddress.size(); i++) {
							if (TextUtils.equals(lstSearchAddress.get(i).Name
									.trim(), address.Name.trim())
									&& TextUtils.equals(
									lstSearchAddress.get(i).Address.trim(),
									address.Address.trim())) {
								isRepeat = true;
								break;
							}
						}
						if (!isRepeat) {
							// 没有重复地址,添加新的收藏地址
							lstSearchAddress.add(address);
							// The whole list is written back under the same key, with the new pick
							// appended at the end.
							SharedPreferencesUtils.SaveAddress(
									BroadcastAddressActivity.this,
									"broadcast_Address", lstSearchAddress);
						}
					} else {
						// 地址收藏表是空,直接插入新的地址
						lstSearchAddress = new ArrayList<SearchAddress>();
						lstSearchAddress.add(address);
						SharedPreferencesUtils.SaveAddress(
								BroadcastAddressActivity.this,
								"broadcast_Address", lstSearchAddress);
					}
					Intent intent = new Intent();
					intent.setClass(BroadcastAddressActivity.this,BroadcastActivity.class);
					intent.putExtra("address", address);
					// The picked SearchAddress travels under "address". setClass only names a
					// class; setResult hands the intent back to whichever screen started this one
					// for a result.
					setResult(RESULT_OK,intent);
					finish();
					destoryCurrentActivity();
				} catch (StreamCorruptedException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 收藏的数据
	 */
	private void initHistorySearchFromAddress() {
		// lstAddress is reset before the history is read, and the list shows it even when the
		// history is empty, so no rows of an earlier search stay on screen.
		lstAddress= new ArrayList<SearchAddress>();
		try {
			List<SearchAddress> lstSearchAddress = SharedPreferencesUtils
					.GetAddress(BroadcastAddressActivity.this, "broadcast_Address");
			// A null or empty saved list leaves lstAddress empty, so the screen shows no rows.
			if (lstSearchAddress != null && lstSearchAddress.size() > 0) {
				for (int i = 0; i < lstSearchAddress.size(); i++) {
					// Entries are copied one by one, so lstAddress is a separate list from the one
					// read back.
					lstAddress.add(lstSearchAddress.get(i));
				}
			}
			listAdapter=new ListAdapter(lstAddress,BroadcastAddressActivity.this);
			listview_address.setAdapter(listAdapter);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
   //过滤有相关字母的筛选的数据
	public TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing the box brings the history back. Any other text starts a new search of the
			// fixed city with the full text as keyword on page 0, once per keystroke, and the
			// reply is handled in onGetPoiResult.
			if(TextUtils.isEmpty(s)){
				initHistorySearchFromAddress();

			}else{
				mPoiSearch.searchInCity((new PoiCitySearchOption()).city(
						"北京").keyword(s.toString()).pageNum(0));
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			Log.d("TAG", "onTextChanged--------------->");
		}
	};
/*
 *收藏的地理编码信息 
 */
	private class GeoResultListener implements
			OnGetGeoCoderResultListener {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

		}

		@Override
		public void onGetReverseGeoCodeResult(
				ReverseGeoCodeResult reverseGeoCodeResult) {

			// A failed reply, or one with no places, leaves the current rows as they are.
			if (reverseGeoCodeResult != null
					&& reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {

				if (reverseGeoCodeResult.getPoiList() != null
						&& reverseGeoCodeResult.getPoiList().size() > 0) {
					// Unlike the keyword search, these rows are not passed through removeDuplicate
					// and keep the geocoder's order.
					lstAddress = new ArrayList<SearchAddress>();
					for (PoiInfo poiInfo : reverseGeoCodeResult.getPoiList()) {
						if (poiInfo.location == null)
							continue;

							SearchAddress adress = new SearchAddress();
							adress.Name = poiInfo.name;
							adress.Address = poiInfo.address;
							Loc loc = new Loc();
							loc.lat = String
									.valueOf(poiInfo.location.latitude);
							loc.lon = String
									.valueOf(poiInfo.location.longitude);
							adress.setLoc(loc);
							lstAddress.add(adress);
					}
					listAdapter=new ListAdapter(lstAddress,BroadcastAddressActivity.this);
					listview_address.setAdapter(listAdapter);
				}
			}
		}
	}
	/**
	 * 过滤相同的对象列表的单元，保证不出现重复的对象
	 * @param list 对象的集合
	 * @return 过滤重复后的集合
	 */
	private List<SearchAddress> removeDuplicate(List<SearchAddress> list) {
		// Each pair is compared with equals. j walks from the end down to i+1, so a removal never
		// shifts an item that has not been checked yet, and the first of any equal items is kept.
		// For example, [A,B,A'] with A'.equals(A) becomes [A,B]. The passed list itself is changed
		// and returned.
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
		return list;
	}
	/**
	 * 列表的收藏地址的匹配使用
	 *查询框的搜索地址筛选
	 */
	private class ListAdapter extends BaseAdapter implements Filterable {
		/**
		 * Starts as the list given to the constructor, which is the same object as lstAddress at
		 * that moment. publishResults replaces it with the filter's output.
		 */
		private List<SearchAddress> list;
		private Context context;
		private PersonFilter filter;

		public ListAdapter(List<SearchAddress> list, Context context) {
			this.list = list;
			this.context = context;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Views are inflated without a parent. A reused view gets its two text fields
				// looked up and set again on every call.
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_address_search, null);
			}
			SearchAddress address = list.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.address_name);
			TextView tv_address = (TextView) convertView.findViewById(R.id.address_name1);
			tv_name.setText(address.Name);
			tv_address.setText(address.Address);

			return convertView;
		}

		@Override
		public Filter getFilter() {
			// The filter is created once and keeps the list held at that moment as the base for
			// every later filtering.
			if (filter == null)
				filter = new PersonFilter(list);
			return filter;
		}
		/**
		 * 查询框的地址搜索结果的筛选类
		 */
		private class PersonFilter extends Filter {
			private List<SearchAddress> original;
			public PersonFilter(List<SearchAddress> list) {
				original = list;
			}
			@SuppressLint("DefaultLocale")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty or null constraint restores the full base list.
				if (constraint == null || constraint.length() == 0) {
					results.values = original;
					results.count = original.size();
				} else {
					List<SearchAddress> matches = new ArrayList<SearchAddress>();
					for (SearchAddress address : original) {
						// Matches by case-insensitive prefix on either the name or the address, so
						// "ab" matches "Abbey Road" but not "Grab".
						if (address.Name
								.toUpperCase()
								.startsWith(
										constraint.toString().toUpperCase())
								|| address.Address
								.toUpperCase()
								.startsWith(
										constraint.toString().toUpperCase()))
							matches.add(address);
					}
					results.values = matches;
					results.count = matches.size();

				}
				return results;
			}
			@Override
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// The cast is unchecked. The adapter then draws the filtered list until the next
				// filtering.
				list = (List<SearchAddress>) results.values;
				notifyDataSetChanged();
			}
		}
	}
	@Override
	protected void setHeadView(Button top_button, TextView top_text)
			throws Exception {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The back button leaves through destoryCurrentActivity without setting a result.
		case R.id.btn_back:
			destoryCurrentActivity();
			break;
		}
	}


	@Override
	protected void handlerBackKeyDown() {
		// The hardware back key leaves the same way as the back button, without a result.
		destoryCurrentActivity();
	}
}
