/*
 * Shows the driver's trips in a pull-to-refresh list that is loaded page by page from the
 * route-list endpoint, using the driver id kept in shared preferences. A pull-down reloads page 1
 * and rebuilds both the list and the adapter. A pull-up asks for the next page and appends its
 * rows. Tapping a row opens DriverRouteDetail for a result, passing the route and an evaluated
 * flag. An OK result replaces that row with the route sent back. The network callback, the adapter
 * and the result handler all share routeList, myRouteAdapter, CurrentPageIndex and enter_position.
 */
package com.dortavel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dortavel.R;
import com.dortavel.bean.MyRoute;
import com.dortavel.bean.RouteDriverId;
import com.dortavel.log.LogCat;
import com.dortavel.net.Host;
import com.dortavel.utils.MyToast;
import com.dortavel.utils.SharedPreferencesUtils;
import com.dortavel.view.CustomProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MyDriverRouteActivity extends BaseActivity {
	private MyRouteAdapter myRouteAdapter;
	private PullToRefreshListView pull_refresh_list;
	/**
	 * Stays null until the first successful reply. The adapter holds this same list instance, so
	 * rows added here appear once notifyDataSetChanged is called.
	 */
	private List<MyRoute> routeList = null;
	private Gson gson = new Gson();
	/**
	 * Request code for the detail screen; onActivityResult only acts on this code.
	 */
	private static final int MyRoute_MyEvaluate = 1;
	/**
	 * The last page whose rows were actually received. A pull-up asks for this value plus one.
	 */
	private int CurrentPageIndex = 1;
	private final int PULLDOWN = 0;
	private final int PULLUP = 1;
	/**
	 * Index of the row tapped last. The click listener sets it, and onActivityResult uses it to
	 * choose which row to replace.
	 */
	private int enter_position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydriverroute);
		initView();
		// The first load takes the pull-down path, so it creates the list and the adapter.
		getRouteOrderList(CurrentPageIndex, PULLDOWN);
	}

	private void initView() {
		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting here means the next pull-up after a refresh asks for page 2.
						CurrentPageIndex = 1;
						getRouteOrderList(CurrentPageIndex, PULLDOWN);
					}

					// 上拉
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Asks for the next page; the page number goes up only once its rows
						// arrive.
						getRouteOrderList(CurrentPageIndex + 1, PULLUP);
					}
				});
	}

	private void getRouteOrderList(final int pageIndex, final int pullDirection) {
		// The dialog opens for every request and is closed in both onSuccess and onFailure.
		CustomProgressDialog.showProgressDialog(this,"加载中……");
		// 我的行程
		RouteDriverId routeDriverId = new RouteDriverId();
		routeDriverId.setId(SharedPreferencesUtils.getString(this, "user_driver_id"));
		routeDriverId.setPageIndex(pageIndex);

		StringEntity entity = null;
		try {
			entity = new StringEntity(new Gson().toJson(routeDriverId), "utf-8");
		} catch (Exception e) {
		}
		asyncHttpClient.post(this, Host.getRouteList, entity, "",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						LogCat.e("行程列表:" + responseString);
						CustomProgressDialog.closeProgressDialog();
						// Ends the pull animation whether or not the reply parses, so the list can
						// be pulled again.
						pull_refresh_list.onRefreshComplete();
						try {
							// The reply is read as a JSON object with rst and Data fields. A parse
							// error falls into the catch, which only prints, so the list stays as
							// it was.
							JSONObject jsonObject = new JSONObject(responseString);
							String rst = jsonObject.optString("rst");
							String data = jsonObject.optString("Data");
							String msg = jsonObject.optString("msg");
							if (TextUtils.equals(rst, "OK")) {
								// A PULLDOWN reply starts from a new list and the adapter is
								// rebuilt around it; a PULLUP reply adds to the list the adapter
								// already holds.
								if (routeList == null || pullDirection == PULLDOWN) {
									routeList = new ArrayList<MyRoute>();
									myRouteAdapter = new MyRouteAdapter(
											MyDriverRouteActivity.this,
											routeList);
									pull_refresh_list
											.setAdapter(myRouteAdapter);
								}
								// An empty page adds no rows.
								if (!TextUtils.equals(data, "[]")) {
									// Data is read as a JSON array of routes. Example: a pull-up
									// asking for page 3 that returns 10 rows appends them and sets
									// CurrentPageIndex to 3. A reply of "[]" leaves
									// CurrentPageIndex at 2, so the next pull-up asks for page 3
									// again.
									List<MyRoute> pageRoutes = gson.fromJson(
											data,
											new TypeToken<List<MyRoute>>() {
											}.getType());
									routeList.addAll(pageRoutes);
									CurrentPageIndex = pageIndex;
									myRouteAdapter.notifyDataSetChanged();
								}
							} else {
								MyToast.show("获取失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						throwable.printStackTrace();
						MyToast.show(R.string.net_error);
						CustomProgressDialog.closeProgressDialog();
						pull_refresh_list.onRefreshComplete();
					}
				});

	}

	/**
	 * Wraps the activity's routeList by reference rather than a copy, and uses the row position as
	 * the item id.
	 */
	private class MyRouteAdapter extends BaseAdapter {

		public Context context;
		private List<MyRoute> list;
		private LayoutInflater inflater;

		public MyRouteAdapter(Context context, List<MyRoute> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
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

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when no recycled view is passed in. The child
			// lookups are cached in a ViewHolder stored as the view's tag and reused on later
			// binds.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_mydriverroute,
						null);
				holder.adapter_myroute_start_tv = (TextView) convertView
						.findViewById(R.id.adapter_myroute_start_tv);
				holder.adapter_myroute_evaluate = (TextView) convertView
						.findViewById(R.id.adapter_myroute_evaluate);
				holder.adapter_myroute_end_tv = (TextView) convertView
						.findViewById(R.id.adapter_myroute_end_tv);
				holder.txt_myroute_createdate = (TextView) convertView
						.findViewById(R.id.txt_myroute_createdate);
				holder.relative_evaluation = (RelativeLayout) convertView
						.findViewById(R.id.relative_evaluation);
				holder.line_evaluation = (LinearLayout) convertView
						.findViewById(R.id.line_evaluation);
				holder.line_travel_content = (LinearLayout) convertView
						.findViewById(R.id.line_travel_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.adapter_myroute_start_tv.setText(list.get(position)
					.getFrom());
			final SimpleDateFormat mSimpleDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			final SimpleDateFormat oldTimeFormat=new SimpleDateFormat("MM月dd日 HH:mm");
			// The created date is shown as the raw server string, with the "T" between date and
			// time replaced by a space.
			String oldTime = list.get(position).getCreatedDate();
			oldTime = oldTime.replace("T", " ");
			holder.txt_myroute_createdate.setText(oldTime);

			// The evaluated flag takes precedence over the order status, so an evaluated order
			// shows the evaluated label even if it was cancelled.
			if (list.get(position).isHasEvaluated()) {
				holder.adapter_myroute_evaluate.setText("已评价");
			} else {
				// 判断是否已经取消 1为已取消
				if (list.get(position).getOrderStatus() == 1) {
					holder.adapter_myroute_evaluate.setText("已取消");
				} else {
					holder.adapter_myroute_evaluate.setText("未评价");
				}
			}

			holder.adapter_myroute_end_tv
					.setText(list.get(position).getTo());
			// Both branches open the same detail screen and differ only in the HasEvaluated extra,
			// 0 or 1. A new listener is set on every bind, so a recycled row never keeps the
			// position of an older row.
			if (!list.get(position).isHasEvaluated()) {
				holder.line_travel_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stored before the screen opens so the result can be written back to this
						// exact row.
						enter_position = position;
						MyRoute routeEvaluation = list.get(position);
						Intent intent = new Intent(MyDriverRouteActivity.this, DriverRouteDetail.class);
						intent.putExtra("HasEvaluated", 0);
						intent.putExtra("myRoute",
								routeEvaluation);
						startActivityForResult(intent,
								MyRoute_MyEvaluate);
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_right_out);
					}
				});
			} else if (list.get(position).isHasEvaluated()) {
				holder.line_travel_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						enter_position = position;
						MyRoute routeEvaluation = list.get(position);
						Intent intent = new Intent(MyDriverRouteActivity.this, DriverRouteDetail.class);
						intent.putExtra("HasEvaluated", 1);
						intent.putExtra("myRoute",
								routeEvaluation);
						startActivityForResult(intent,
								MyRoute_MyEvaluate);
						overridePendingTransition(R.anim.base_slide_right_in,
								R.anim.base_slide_right_out);
					}
				});
			}
			return convertView;
		}

		/**
		 * A null argument keeps the current list; either way the view is refreshed.
		 */
		public void updatedatalistView(List<MyRoute> list) {
			if (list != null) {
				this.list=list;
			}
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public TextView adapter_myroute_start_tv;
			public TextView adapter_myroute_evaluate;
			public TextView adapter_myroute_end_tv;
			public TextView txt_myroute_createdate;
			public RelativeLayout relative_evaluation;
			public LinearLayout line_travel_content;
			public LinearLayout line_evaluation;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MyRoute_MyEvaluate:
			if(resultCode==RESULT_OK){
				// The detail screen must return the updated route under the "myRoute" key. It
				// overwrites the tapped row in place, so the row's label reflects its new
				// evaluated state.
				MyRoute myRoute = (MyRoute) data.getSerializableExtra("myRoute");
				routeList.set(enter_position, myRoute);
				myRouteAdapter.notifyDataSetChanged();
			}
			break;
			
		default:
			break;
		}
	}


	@Override
	protected void setHeadView(Button top_button, TextView top_text)
			throws Exception {
		// 上一步按钮
		top_text.setText("我的行程");
		// The back button and the hardware back key both close the activity through
		// destoryCurrentActivity.
		top_button.setBackgroundResource(R.mipmap.back);
		top_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				destoryCurrentActivity();
			}
		});
	}

	@Override
	protected void handlerBackKeyDown() {
		destoryCurrentActivity();
	}

}
