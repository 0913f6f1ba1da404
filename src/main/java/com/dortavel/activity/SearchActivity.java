/*
 * Lets the user pick an address and hand it back to the calling screen. On start it
 * reverse-geocodes the "lat"/"lon" intent extras and lists the nearby places that have
 * coordinates; each text change either runs a Baidu POI keyword search or, when the field is
 * empty, shows the saved history. The Baidu callbacks and initHistoryAddress each replace the
 * shared lstAddress and its adapter, so the list shows whichever source answered last. Tapping a
 * row appends it to the "user_searchAddress" history if it is new, returns it with result code 1
 * and finishes.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchActivity extends BaseActivity {
	private PoiSearch mPoiSearch = null;
	/**
	 * Page number sent with every keyword search; it starts at the first page, 0.
	 */
	private int load_Index = 0;
	protected PullToRefreshListView lv_address;
	/**
	 * Rows currently shown. Each data source replaces it with a new list, and the click handler
	 * ignores taps while it is null or empty.
	 */
	private List<SearchAddress> lstAddress;
	private ListAdapter listAdapter;
	private GeoResultListener geoResultListener;
	public GeoCoder geoCoder;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		EditText et_where = (EditText) findViewById(R.id.eidt_where);
		lv_address = (PullToRefreshListView) findViewById(R.id.listview_address);
		et_where.addTextChangedListener(filterTextWatcher);
		et_where.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching an empty field shows the history. Returning false lets the normal touch
				// handling, such as focus and cursor placement, still run.
				if (TextUtils.isEmpty(et_where.getText())) {
					initHistoryAddress();
				}
				return false;
			}
		});
		geoResultListener = new GeoResultListener();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoResultListener);
		Intent intent = getIntent();
		if (intent != null) {
			@SuppressWarnings("unused") String para = intent.getStringExtra("para");
			String lat = intent.getStringExtra("lat");
			String lon = intent.getStringExtra("lon");
			// Both extras must be present and parse as doubles. The reverse-geocode answer arrives
			// later in GeoResultListener.
			LatLng ll = new LatLng(Double.parseDouble(lat),Double.parseDouble(lon));
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}
		// 初始化搜索模块，注册搜索事件监听
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				// With no result the current list is left as it was and only a toast is shown.
				if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					MyToast.show("未找到结果");
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					final List<PoiInfo> lstPoiInfo = result.getAllPoi();
					lstAddress = new ArrayList<SearchAddress>();
					// POIs without a location are skipped because each row needs coordinates,
					// which are stored as strings.
					for (PoiInfo poiInfo : lstPoiInfo) {
						if (poiInfo.location != null) {
							SearchAddress searchAddress = new SearchAddress();
							searchAddress.Name = poiInfo.name;
							searchAddress.Address = poiInfo.address;
							Loc loc = new Loc();
							loc.lat = String.valueOf(poiInfo.location.latitude);
							loc.lon = String.valueOf(poiInfo.location.longitude);
							searchAddress.setLoc(loc);
							lstAddress.add(searchAddress);
						}
					}
					// Duplicates are judged by SearchAddress equality through a HashSet, keeping
					// the first occurrence.
					lstAddress = removeDuplicate(lstAddress);
					listAdapter = new ListAdapter(lstAddress, SearchActivity.this);
					lv_address.setAdapter(listAdapter);
				} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
					// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
					String strInfo = "在";
					// Lists every suggested city, each followed by a comma, including the last,
					// before the closing text.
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

		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lstAddress != null && lstAddress.size()>0) {
					try {
						// The row is read from the adapter, so it matches what is on screen even
						// if the adapter's list was swapped by its filter.
						SearchAddress searchAddress = (SearchAddress)parent.getAdapter().getItem(position);
						// 用户搜索地址持久化
						List<SearchAddress> lstSearchAddress = SharedPreferencesUtils.GetAddress(SearchActivity.this, "user_searchAddress");
						if(lstSearchAddress != null && lstSearchAddress.size()>0){
							boolean isRepeat = false;
							for(int i=0;i<lstSearchAddress.size();i++){
								// A saved entry counts as the same place when both its trimmed
								// name and trimmed address match.
								if(TextUtils.equals(lstSearchAddress.get(i).Name.trim(),searchAddress.Name.trim()) && TextUtils.equals(lstSearchAddress.get(i).Address.trim(),searchAddress.Address.trim())){
									isRepeat = true;
									break;
								}
							}
							if (!isRepeat) {
								// New picks are appended, so the history keeps the order in which
								// places were first chosen.
								lstSearchAddress.add(searchAddress);
								SharedPreferencesUtils.SaveAddress(SearchActivity.this,
										"user_searchAddress", lstSearchAddress);
							}
						}
						else
						{
							// With no saved history yet, a one-entry list is written.
							List<SearchAddress> newHistory = new ArrayList<SearchAddress>();
							newHistory.add(searchAddress);
							SharedPreferencesUtils.SaveAddress(SearchActivity.this,
									"user_searchAddress", newHistory);
						}
						Intent intent = new Intent();
						intent.setClass(SearchActivity.this, MainActivity.class);
						intent.putExtra("address", searchAddress);
						// Result code 1 carries the chosen address under "address" for the
						// caller's onActivityResult.
						setResult(1, intent);
						finish();
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}

	/**
	 * Only reverse-geocode answers are used; forward geocode results are ignored.
	 */
	public class GeoResultListener implements OnGetGeoCoderResultListener {
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// 反向地理编码查询结果回调函数
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// An empty or missing POI list leaves the current rows unchanged. Unlike keyword
				// results, these rows are not deduplicated.
				if (result.getPoiList() != null && result.getPoiList().size()>0) {
					lstAddress = new ArrayList<SearchAddress>();
					for (PoiInfo poiInfo : result.getPoiList()) {
						if (poiInfo.location != null) {
							SearchAddress searchAddress = new SearchAddress();
							searchAddress.Name = poiInfo.name;
							searchAddress.Address = poiInfo.address;
							Loc loc = new Loc();
							loc.lat = String.valueOf(poiInfo.location.latitude);
							loc.lon = String.valueOf(poiInfo.location.longitude);
							searchAddress.setLoc(loc);
							lstAddress.add(searchAddress);
						}
					}
					listAdapter = new ListAdapter(lstAddress, SearchActivity.this);
					lv_address.setAdapter(listAdapter);
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The back button closes the screen the same way as the hardware back key.
		case R.id.btn_back:
			destoryCurrentActivity();
			break;
		}
	}

	/**
	 * Returns a new list in the original order without later duplicates. For example, [A, B, A2]
	 * where A2 equals A becomes [A, B].
	 */
	private List<SearchAddress> removeDuplicate(List<SearchAddress> list) {
		Set<SearchAddress> set = new HashSet<SearchAddress>();
		List<SearchAddress> newList = new ArrayList<SearchAddress>();
		for (Iterator<SearchAddress> iter = list.iterator(); iter.hasNext();) {
			SearchAddress element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		return newList;
	}

	public TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Clearing the text brings back the history. Any other text starts a new city search
			// whose answer comes to onGetPoiResult, so fast typing can issue several searches.
			if (TextUtils.isEmpty(s)) {
				initHistoryAddress();
			} else {
				mPoiSearch.searchInCity((new PoiCitySearchOption()).city("北京").keyword(s.toString()).pageNum(load_Index));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Renders each SearchAddress as a row of name and address, and can narrow the rows through its
	 * filter.
	 */
	private class ListAdapter extends BaseAdapter implements Filterable {
		private List<SearchAddress> list;
		@SuppressWarnings("unused")
		private Context context;
		@SuppressWarnings({ "rawtypes", "FieldCanBeLocal" })
		private PersonFilter filter;

		public ListAdapter(List<SearchAddress> list, Context context) {
			this.list = list;
			this.context = context;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only new ones are inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_address_search,null);
			}
			SearchAddress address = list.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.address_name);
			TextView tv_address = (TextView) convertView.findViewById(R.id.address_name1);
			tv_name.setText(address.Name);
			tv_address.setText(address.Address);
			return convertView;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Filter getFilter() {
			// Created on first use and bound to the list the adapter held at that moment.
			if (filter == null) {
				filter = new PersonFilter(list);
			}
			return filter;
		}

		private class PersonFilter extends Filter {
			private List<SearchAddress> original;

			public PersonFilter(List<SearchAddress> list) {
				original = list;
			}

			@SuppressLint("DefaultLocale")
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				if (constraint == null || constraint.length() == 0) {
					results.values = original;
					results.count = original.size();
				} else {
					List<SearchAddress> matches = new ArrayList<SearchAddress>();
					for (SearchAddress address : original) {
						if (address.Name.toUpperCase().startsWith(constraint.toString().toUpperCase()) || address.Address.toUpperCase().startsWith(constraint.toString().toUpperCase()))
							matches.add(address);
					}
					results.values = matches;
					results.count = matches.size();
				}
				return results;
			}

			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint,FilterResults results) {
				// Only the adapter's displayed list is replaced; the filter keeps its original
				// list, so each later filter starts from the full set.
				list = ((List<SearchAddress>) results.values);
				notifyDataSetChanged();
			}
		}
	}

	private void initHistoryAddress() {
		// lstAddress is reset before reading, so missing or empty history shows an empty list.
		lstAddress = new ArrayList<SearchAddress>();
		try {
			List<SearchAddress> lstSearchAddress = SharedPreferencesUtils.GetAddress(this, "user_searchAddress");
			if(lstSearchAddress != null && lstSearchAddress.size()>0){
				for (int i = 0; i < lstSearchAddress.size(); i++) {
					lstAddress.add(lstSearchAddress.get(i));
				}
			}
			listAdapter = new ListAdapter(lstAddress, SearchActivity.this);
			lv_address.setAdapter(listAdapter);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setHeadView(Button top_button, TextView top_text) throws Exception {
	}
	
}
