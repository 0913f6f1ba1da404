/*
 * Lets the user pick a starting address from one list fed by three sources. A reverse geocode of
 * the lat/lon passed in the intent lists nearby points on start. A Baidu POI keyword search in one
 * fixed city runs as the user types. An empty box shows addresses saved from earlier picks. Each
 * source replaces lstAddress and sets a fresh ListAdapter on listview_address, so whichever result
 * arrives last is what is shown. Tapping a row adds it to the history under user_searchfromAddress
 * unless an entry with the same trimmed name and address exists, then returns it with result code
 * 3 and closes.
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

public class SearchFromActivity extends BaseActivity {

	/**
	 * Set up in onCreate and used by the text watcher for every non-empty input.
	 */
	private PoiSearch mPoiSearch = null;
	protected PullToRefreshListView listview_address;
	public GeoCoder geoCoder;
	private GeoResultListener geoResultListener;
	/**
	 * Rows from whichever source ran last; the click handler only checks that it is non-empty,
	 * while the picked row itself comes from the adapter.
	 */
	private List<SearchAddress> lstAddress;
	private ListAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchfrom);
		// Final so the touch listener below can read it.
		final EditText editText = (EditText) findViewById(R.id.eidt_where);
		listview_address = (PullToRefreshListView) findViewById(R.id.list_address);

		editText.addTextChangedListener(filterTextWatcher);
		editText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching an empty box loads the saved history, which covers the case where no
				// text change has happened yet, such as the first tap.
				if (TextUtils.isEmpty(editText.getText())) {
					initHistorySearchFromAddress();
				}
				// Returning false leaves the touch unconsumed, so the EditText still gets focus
				// and places the cursor.
				return false;
			}
		});

		geoResultListener = new GeoResultListener();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoResultListener);
		Intent intent = this.getIntent();
		// Both lat and lon extras must be decimal strings: Double.parseDouble throws on null or on
		// text that is not a number.
		if (intent != null) {
			intent.getStringExtra("para");
			String lat = intent.getStringExtra("lat");
			String lon = intent.getStringExtra("lon");
			LatLng ll = new LatLng(Double.parseDouble(lat),
					Double.parseDouble(lon));
			// 反Geo搜索
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
		}

		// POI search
		mPoiSearch = PoiSearch.newInstance();

		// Results arrive asynchronously. A successful search replaces the whole list instead of
		// appending, since only page 0 is ever requested.
		OnGetPoiSearchResultListener poiListener = new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				// 获取POI检索结果
				if (result == null
						|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					MyToast.show("未找到结果");
					return;
				}
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					List<PoiInfo> lstPoiInfo = result.getAllPoi();
					lstAddress = new ArrayList<SearchAddress>();
					for (PoiInfo poiInfo : lstPoiInfo) {
						// Points without a location are skipped, because every listed address must
						// carry coordinates in its Loc.
						if (poiInfo.location != null) {
							SearchAddress searchAddress = new SearchAddress();
							searchAddress.Name = poiInfo.name;
							searchAddress.Address = poiInfo.address;
							Loc loc = new Loc();
							loc.lat = String.valueOf(poiInfo.location.latitude);
							loc.lon = String
									.valueOf(poiInfo.location.longitude);
							searchAddress.setLoc(loc);
							lstAddress.add(searchAddress);
						}
					}
					lstAddress = removeDuplicate(lstAddress);
					listAdapter = new ListAdapter(lstAddress,
							SearchFromActivity.this);
					listview_address.setAdapter(listAdapter);
				} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {

					// 当輸入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
					String strInfo = "在";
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
		};
		mPoiSearch.setOnGetPoiSearchResultListener(poiListener);

		listview_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if (lstAddress != null && lstAddress.size() > 0) {
					try {
						// The row is read from the adapter's own list, which publishResults can
						// swap for a filtered one, so it may differ from lstAddress.
						SearchAddress selectedAddress = (SearchAddress) parent
								.getAdapter().getItem(position);

						// Reading or saving the history can throw IOException or
						// ClassNotFoundException; these are caught below, and the screen then
						// stays open with nothing returned.
						List<SearchAddress> lstAddressLocal = SharedPreferencesUtils
								.GetAddress(SearchFromActivity.this,
										"user_searchfromAddress");


						// With no stored history, a new list holding just this pick is saved.
						if (lstAddressLocal == null || lstAddressLocal.size() <= 0) {
							List<SearchAddress> newHistory = new ArrayList<SearchAddress>();

							newHistory.add(selectedAddress);

							SharedPreferencesUtils.SaveAddress(
									SearchFromActivity.this,
									"user_searchfromAddress", newHistory);
						} else {
							for (int i = 0; i < lstAddressLocal.size(); i++) {
								LogCat.e(i + "： " + "     "
										+ lstAddressLocal.get(i).Name);
							}

							// Two entries match when their trimmed Name and Address are equal, so
							// "Home " and "Home" at the same address count as one. A repeat is not
							// saved again and keeps its old position.
							boolean isRepeat = false;
							for (int i = 0; i < lstAddressLocal.size(); i++) {

								if (lstAddressLocal.get(i).Name.trim()
										.equals(selectedAddress.Name.trim())
										&& lstAddressLocal
										.get(i)
										.Address
										.trim()
										.equals(selectedAddress.Address
												.trim())) {
									isRepeat = true;
									break;
								}
							}
							if (!isRepeat) {

								lstAddressLocal.add(selectedAddress);

								SharedPreferencesUtils.SaveAddress(
										SearchFromActivity.this,
										"user_searchfromAddress",
										lstAddressLocal);
							}
						}
						Intent intent = new Intent();
						intent.setClass(SearchFromActivity.this,
								MainActivity.class);
						intent.putExtra("address", selectedAddress);
						// The pick travels as the address extra with result code 3; finish only
						// runs if the history steps above did not throw.
						setResult(3, intent);
						SearchFromActivity.this.finish();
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

	// 初始化本地历史找车地址
	private void initHistorySearchFromAddress() {
		// lstAddress is replaced before reading, and the list shows it even when no history is
		// stored, so no rows of an earlier search stay on screen.
		lstAddress = new ArrayList<SearchAddress>();
		try {
			List<SearchAddress> lstAddressLocal = SharedPreferencesUtils
					.GetAddress(SearchFromActivity.this,
							"user_searchfromAddress");
			if (lstAddressLocal != null && lstAddressLocal.size() > 0) {
				for (int i = 0; i < lstAddressLocal.size(); i++) {
					lstAddress.add(lstAddressLocal.get(i));
				}
			}
			listAdapter = new ListAdapter(lstAddress,
					SearchFromActivity.this);
			listview_address.setAdapter(listAdapter);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares entries with SearchAddress.equals and keeps the first of each equal group, in
	 * order. j walks down from the end, so removing index j never shifts the indices still to be
	 * checked. For example, [A,B,A,A] at i=0 removes index 3, then index 2, giving [A,B]. The
	 * given list is changed in place and returned.
	 */
	private List<SearchAddress> removeDuplicate(List<SearchAddress> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = list.size() - 1; j > i; j--) {
				if (list.get(j).equals(list.get(i))) {
					list.remove(j);
				}
			}
		}
		return list;
	}

	@Override
	protected void setHeadView(Button top_button, TextView top_text)
			throws Exception {

	}

	/**
	 * The back button closes the screen; any other view id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				destoryCurrentActivity();
				break;
			default:
				break;
		}
	}

	/**
	 * Keeps a reference to the list it is given, not a copy, so every new result set gets a new
	 * adapter.
	 */
	private class ListAdapter extends BaseAdapter implements Filterable {

		private List<SearchAddress> list;
		private Context context;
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

			// The id is simply the position, as rows have no stable key.
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row view is reused and only its two texts are rewritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_address_search, null);
			}

			SearchAddress address = list.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.address_name);
			TextView tv_address = (TextView) convertView.findViewById(R.id.address_name1);
			tv_name.setText(address.Name);
			tv_address.setText(address.Address);

			return convertView;
		}

		/**
		 * Built once, on first request, around the list held at that moment. That list stays the
		 * filter's source even after publishResults swaps the adapter's list, so an empty
		 * constraint restores it.
		 */
		public Filter getFilter() {

			if (filter == null) {
				filter = new PersonFilter(list);
			}
			return filter;
		}

		private class PersonFilter extends Filter {
			private List<SearchAddress> original;

			public PersonFilter(List<SearchAddress> list) {
				this.original = list;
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
						if (address.Name.toUpperCase().startsWith(
								constraint.toString().toUpperCase())
								|| address.Address
								.toUpperCase()
								.startsWith(
										constraint.toString()
												.toUpperCase())) {
							matches.add(address);
						}
					}
					results.values = matches;
					results.count = matches.size();
				}
				return results;
			}

			protected void publishResults(CharSequence constraint,
										  FilterResults results) {
				// Shows the filtered list in place of the current one and redraws the rows.
				list = (List<SearchAddress>) results.values;
				notifyDataSetChanged();

			}
		}
	}

	public TextWatcher filterTextWatcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		// Runs on every change. An empty box shows the history; otherwise each change sends a new
		// page-0 keyword search, and the last response to arrive fills the list.
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if (TextUtils.isEmpty(s)) {
				initHistorySearchFromAddress();
			} else {
				mPoiSearch.searchInCity((new PoiCitySearchOption())
						.city("北京")
						.keyword(s.toString())
						.pageNum(0));
			}

		}

		public void afterTextChanged(Editable s) {
			Log.d("TAG", "onTextChanged--------------->");
		}
	};

	private class GeoResultListener implements OnGetGeoCoderResultListener {
		public void onGetGeoCodeResult(GeoCodeResult result) {

		}

		/**
		 * The list changes only on a successful result with a non-empty POI list; otherwise the
		 * current rows stay. Unlike the keyword search path, duplicates are not removed here.
		 */
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// 获取反向地理编码结果
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				if (result.getPoiList() != null && result.getPoiList().size() > 0) {
					lstAddress = new ArrayList<SearchAddress>();
					SearchAddress searchAddress;
					for (PoiInfo poiInfo : result.getPoiList()) {
						if (poiInfo.location != null) {
							searchAddress = new SearchAddress();
							searchAddress.Name = poiInfo.name;
							searchAddress.Address = poiInfo.address;
							Loc loc = new Loc();
							loc.lat = String.valueOf(poiInfo.location.latitude);
							loc.lon = String
									.valueOf(poiInfo.location.longitude);
							searchAddress.setLoc(loc);
							lstAddress.add(searchAddress);
						}
					}
					listAdapter = new ListAdapter(lstAddress,
							SearchFromActivity.this);
					listview_address.setAdapter(listAdapter);
				}
			}
		}
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}
}
