/*
 * Lets the user find a place by keyword search in a fixed city and returns it, wrapped in a
 * CommonAddress, to the screen that started this one. The "Direction" intent extra picks which
 * side of the CommonAddress gets the place: 2 fills the from-side, 3 the to-side and 4 the
 * from-side for a broadcast. Each text change sends a search, and its reply replaces lstAddress
 * and builds a new adapter. Tapping a row finishes with RESULT_OK and the CommonAddress under
 * "address".
 */
package com.dortavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dortavel.R;
import com.dortavel.bean.CommonAddress;
import com.dortavel.bean.Loc;
import com.dortavel.bean.SearchAddress;
import com.dortavel.common.CommonAdapter;
import com.dortavel.utils.MyToast;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddressActivity extends BaseActivity{
	private EditText et_et_common_address_choose;
	/**
	 * Codes compared with the "Direction" extra. The default 0, or any other value, matches none
	 * of them.
	 */
	private final int From = 2;
	private final int To = 3;
	private final int Broadcast = 4;
	private List<SearchAddress> lstAddress;
	/**
	 * Read once in onCreate, and it stays 0 when the extra or the intent is missing.
	 */
	private int FromOrTo=0;
	protected ListView lv_common_address_choose;
	private CommonAdapter<SearchAddress> adapter;
	private PoiSearch mPoiSearch = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_address_choose);
		Intent intent = getIntent();
		if(intent != null){
		FromOrTo = intent.getIntExtra("Direction", 0);
		}
		initView();
	}
	private void initView(){
		et_et_common_address_choose = (EditText) findViewById(R.id.et_et_common_address_choose);
		lv_common_address_choose = (ListView) findViewById(R.id.lv_common_address_choose);
		// Looks up the same view as et_et_common_address_choose a second time.
		EditText editText = (EditText) findViewById(R.id.et_et_common_address_choose);
		editText.addTextChangedListener(filterTextWatcher);
		lv_common_address_choose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?>parent, View view, int position,long id) {
				// Taps made before any search results exist are ignored.
				if (lstAddress == null || lstAddress.size() <= 0)
					return;
					SearchAddress address = (SearchAddress) parent.getAdapter()
							.getItem(position);
					CommonAddress commonAddress = new CommonAddress();
					// Any FromOrTo other than the three codes leaves commonAddress with no fields
					// set.
					if(FromOrTo == From){//地址上来
						commonAddress.setFrom(address.Name);
						commonAddress.setFromLoc(address.getLoc());
					}else if(FromOrTo == To){//地址下来
						commonAddress.setTo(address.Name);
						commonAddress.setToLoc(address.getLoc());
					}else if(FromOrTo == Broadcast){//广播信息
					commonAddress.setFrom(address.Name);
					commonAddress.setFromLoc(address.getLoc());
					}
					Intent intent = new Intent();
					// When FromOrTo matches none of the codes, the intent gets no class and no
					// extra, but the result is still RESULT_OK.
					if(FromOrTo == From||FromOrTo == To){
						intent.setClass(ChooseAddressActivity.this,CommonAddressAddActivity.class);
						intent.putExtra("address", commonAddress);
					}else 	if(FromOrTo ==Broadcast){
						intent.setClass(ChooseAddressActivity.this,SendBroadcastActivity.class);
						intent.putExtra("address", commonAddress);
					}
					setResult(RESULT_OK, intent);
					finish();
					destoryCurrentActivity();
			}
		});
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				if (result == null|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
					MyToast.show("未找到结果");
					return;
				}
				// Other error codes are dropped without a toast, and the old rows stay. Results
				// here are not deduplicated.
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					List<PoiInfo> lstPoiInfo = result.getAllPoi();
					lstAddress = new ArrayList<SearchAddress>();
					for (PoiInfo poiInfo : lstPoiInfo) {
						// 没有坐标的结果无法选择
						if (poiInfo.location == null)
							continue;
							SearchAddress address = new SearchAddress();
							address.Name = poiInfo.name;
							address.Address = poiInfo.address;
							Loc loc = new Loc();
							loc.lat = String
									.valueOf(poiInfo.location.latitude);
							loc.lon = String
									.valueOf(poiInfo.location.longitude);
							address.setLoc(loc);
							lstAddress.add(address);
					}
					adapter=new CommonAdapter<SearchAddress>(lstAddress,ChooseAddressActivity.this){
						@Override
						protected View initView(int position,View convertView, ViewGroup parent) {
							// Cache is kept as the view's tag, so findViewById runs only when a
							// row is first inflated and reused rows just reset their text.
							Cache cache = null;
							if(convertView==null){
								convertView = inflater.inflate(R.layout.list_item_address_search, null);
								cache = new Cache();
								cache.address_name=(TextView) convertView.findViewById(R.id.address_name);
								cache.address=(TextView) convertView.findViewById(R.id.address_name1);
								convertView.setTag(cache);
							}else {
								cache = (Cache) convertView.getTag();
							}
							SearchAddress searchAddress = list.get(position);
							cache.address_name.setText(searchAddress.Name);
							cache.address.setText(searchAddress.getAddress());
							return convertView;
						}
					};
					lv_common_address_choose.setAdapter(adapter);
				}
			}
			@Override
			public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_common_address_choose_back:
			destoryCurrentActivity();
			break;
		}
	}
	public TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence sear, int start, int before, int count) {
				// Each change sends a new search with the whole current text as keyword on page 0.
				// The rows update when onGetPoiResult runs.
				mPoiSearch.searchInCity((new PoiCitySearchOption()).city(
						"北京").keyword(sear.toString()).pageNum(0));
		}

		@Override
		public void afterTextChanged(Editable s) {

			Log.d("TAG", "onTextChanged--------------->");
		}
	};
	@Override
	protected void setHeadView(Button top_button, TextView top_text)
			throws Exception {

	}
	/**
	 * The back key does nothing on this screen; only the back button leaves.
	 */
	@Override
	protected void handlerBackKeyDown() {

	}


	/**
	 * Holds the two text views of one row so a reused row skips the lookups.
	 */
	private class Cache{
		public TextView address_name;
		public TextView address;
	}
}
