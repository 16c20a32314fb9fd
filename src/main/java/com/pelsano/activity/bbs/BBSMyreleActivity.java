/*
 * Shows forum posts page by page, filtered by a forum class picked from a horizontal strip of
 * titles. On creation initData builds both adapters, then bbsclass fetches the class list, stores
 * the first class id in ClassId and calls ruleslist, which appends one page of posts to the shared
 * list. The fields page, pageSize, sum and ClassId are shared state: the class click listener, the
 * scroll listener and pull-to-refresh each reset or advance page before calling ruleslist. The
 * footer view serves as a loading row and is removed once every post is loaded or a request fails.
 */
package com.pelsano.activity.bbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.activity.SysApplication;
import com.pelsano.activity.activity.TopActivity;
import com.pelsano.activity.adapter.TitleAdapter;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.view.HorizontalListView;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSMyreleActivity extends TopActivity implements View.OnClickListener {
	private PullListView pullListView;
	private List<Map<String, String>> list = null;
	private SimpleAdapter adapter;
	private HorizontalListView hListView;
	/**
	 * Number of posts asked for per request; ruleslist sends it as PageSize.
	 */
	private int pageSize = 10;
	/**
	 * One-based number of the last page requested; pages after the first are appended to list.
	 */
	private int page = 1;
	ImageView tips_image;
	/**
	 * Total post count the server reports in CountNum; the scroll listener compares it with
	 * list.size() to decide whether more pages exist.
	 */
	private int sum;
	private View footer;
	ImageView more;
	SharedPreferences sharedPreferences;
	private List<Map<String, Object>> listTitle;
	private TitleAdapter titleAdapter;
	/**
	 * Class filter sent with every ruleslist request; set from the first class at load and from
	 * each tap on the class strip.
	 */
	String ClassId = "";
	private List<String> idList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs);
		SysApplication.getInstance().addActivity(this);
		initData();
	}

	public void initData() {
		list = new ArrayList<Map<String, String>>();
		idList = new ArrayList<String>();
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		((TextView) findViewById(R.id.head_title)).setText("内部论坛");
		tips_image = (ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		// The footer is inflated once and reused, so it can be removed and added back without
		// creating a new view.
		footer = getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);
		more = (ImageView) findViewById(R.id.more);
		more.setVisibility(View.GONE);
		hListView = (HorizontalListView) findViewById(R.id.hlistview);
		listTitle = new ArrayList<Map<String, Object>>();
		titleAdapter = new TitleAdapter(this, listTitle);
		hListView.setAdapter(titleAdapter);
		hListView.setOnItemClickListener(itemClickListener);
		// The from/to arrays bind four fields, but getView then replaces those texts with labelled
		// versions and also fills ReCount, which is not in the from array, so each row map must
		// hold these keys plus isTop, isGood and isHot.
		adapter = new SimpleAdapter(this, list, R.layout.bbs_item, new String[]
		{ "Title", "EditDate", "EditUserName", "Clicks" }, new int[]
		{ R.id.Title, R.id.EditDate, R.id.EditUserName, R.id.Clicks })
		{
			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				TextView tv_title = (TextView)view.findViewById(R.id.Title);
				TextView tv_by_people = (TextView)view.findViewById(R.id.EditUserName);
				TextView tv_visit = (TextView)view.findViewById(R.id.Clicks);
				TextView tv_reply = (TextView)view.findViewById(R.id.ReCount);
				TextView tv_date = (TextView)view.findViewById(R.id.EditDate);
				tv_by_people.setText("发布人："+list.get(position).get("EditUserName").toString());
				tv_visit.setText("浏览人数："+list.get(position).get("Clicks").toString());
				tv_reply.setText("回复："+list.get(position).get("ReCount").toString());
				tv_date.setText("日期："+list.get(position).get("EditDate").toString());
				// Later flags take precedence over earlier ones: hot > good > top
				tv_title.setCompoundDrawables(null,null,null,null );
				if("1".equals(list.get(position).get("isTop").toString())){
					Drawable drawable= getResources().getDrawable(R.drawable.news_top);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					tv_title.setCompoundDrawables(drawable,null,null,null );
				}
				if("1".equals(list.get(position).get("isGood").toString())){
					Drawable drawable= getResources().getDrawable(R.drawable.bbs_essence);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					tv_title.setCompoundDrawables(drawable,null,null,null );
				}
				if("1".equals(list.get(position).get("isHot").toString())){
					Drawable drawable= getResources().getDrawable(R.drawable.bbs_hot);
					drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
					tv_title.setCompoundDrawables(drawable,null,null,null );
				}
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		pullListView.setOnScrollListener(new ListOnScrollListener());
		more.setOnClickListener(this);
		pullListView.setOnItemClickListener(new ListOnItemClickListener());
		bbsclass();
	}
	/**
	 * Switching class restarts paging from page 1 and empties the list before fetching, so posts
	 * from the old class never mix with the new one.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			titleAdapter.setSelectItem(position);
			titleAdapter.notifyDataSetChanged();
			page = 1;
			// The footer may have been removed by an earlier fetch that loaded everything or
			// failed, so it is restored for the new class.
			if(pullListView.getFooterViewsCount()<=0){
				pullListView.addFooterView(footer);
			}
			ClassId=listTitle.get(position).get("id").toString();
			list.clear();
			adapter.notifyDataSetChanged();
			ruleslist(page,pageSize);
		}
	};

	/**
	 * Loads the forum classes into listTitle and starts the first post fetch; it is called only
	 * once, from initData.
	 */
	public void bbsclass()
	{
		RequestParams params = new RequestParams();
		params.put("method", "bbsclass");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart(String url)
			{
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				try
				{
					// A Status of "0" sends the user to the login screen and exits through
					// SysApplication.
					if ("0".equals(response.getString("Status")))
					{
						BBSMyreleActivity.this.showToast(response.getString("Message"));
						BBSMyreleActivity.this.startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					JSONArray array = response.getJSONArray("Data");
					for (int i = 0; i < array.length(); i++)
					{
						Map<String, Object> map = new HashMap<String, Object>();
						// Each class map holds "id" and "title"; itemClickListener reads "id", and
						// the same map list backs titleAdapter.
						map.put("id", array.getJSONObject(i).getString("BBSClassId"));
						map.put("title", array.getJSONObject(i).getString("BBSClassName"));
						listTitle.add(map);
					}
					titleAdapter.notifyDataSetChanged();
					// The first class is selected by default when Data holds at least one class.
					if (listTitle.size() > 0)
					{
						ClassId=listTitle.get(0).get("id").toString();
						ruleslist(page, pageSize);
					}
				}
				catch (JSONException e)
				{
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				BBSMyreleActivity.this.showToast("您的网络不给力呀");
			}

			@Override
			public void onFinish(String url)
			{
			}
		});
	}

	/**
	 * The page parameter is final so the failure handler can compare the page that failed with the
	 * field's current value.
	 */
	public void ruleslist(final int page, int pageSize)
	{
		RequestParams params = new RequestParams();
		params.put("method", "myrelebbs");
		params.put("Page", page + "");
		params.put("PageSize", pageSize + "");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		params.put("ClassId", ClassId);
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler()
		{
			@Override
			public void onStart(String url)
			{
				MyLogger.showloge("===" + url);
			}

			@Override
			public void onSuccess(JSONObject response)
			{
				try
				{
					if ("0".equals(response.getString("Status")))
					{
						BBSMyreleActivity.this.showToast(response.getString("Message"));
						BBSMyreleActivity.this.startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					// CountNum replaces sum on every successful page, so the paging limit follows
					// the server's latest total.
					sum = Integer.parseInt(response.getString("CountNum"));
					JSONArray jsontowarray = response.getJSONArray("Data");
					for (int i = 0; i < jsontowarray.length(); i++)
					{
						// Results are only appended, which is why every caller that restarts at
						// page 1 clears list first.
						list.add(JsonUtil.jsonObj2Map(jsontowarray.getJSONObject(i)));
					}
					adapter.notifyDataSetChanged();
				}
				catch (JSONException e)
				{
				}
			}

			@Override
			public void onFailure(Throwable error)
			{
				// Removing the footer on failure keeps the loading indicator from staying on
				// screen, and the page counter steps back so the failed page is asked for again.
				pullListView.removeFooterView(footer);
				// Example: the field is 3 and the request for page 3 fails, so the field drops to
				// 2 and the next scroll asks for 3 again. If a newer request has already changed
				// the field, it is left alone, and page 1 is never rolled back.
				if (page > 1 && BBSMyreleActivity.this.page == page)
				{
					BBSMyreleActivity.this.page = page - 1;
				}
				showToast("您的网络不给力呀");
			}

			@Override
			public void onFinish(String url)
			{
				// The limit of 10 matches the default pageSize: with sum 8, every post fits on the
				// first page, so the loading footer is dropped at once.
				if (sum <= 10)
				{
					pullListView.removeFooterView(footer);
				}
				// An empty result shows tips_image in place of the list; this also runs after a
				// failure.
				if (list.size() == 0)
				{
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}
				else
				{
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void doBack(View view)
	{
		this.finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.more)
		{
			startActivity(new Intent(this, BBSTitleRightActivity.class));
		}
	}

	private class ListOnScrollListener implements AbsListView.OnScrollListener
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Pull-to-refresh is armed only while the first row is visible, so a downward drag in
			// mid-list scrolls instead of refreshing.
			if (firstVisibleItem == 0)
			{
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			}
			else
			{
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				// getCount includes the footer, so the test passes when the last row, usually the
				// footer, is on screen. Example: sum 25 with 10 loaded makes ++page advance the
				// field to 2 before page 2 is requested.
				if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1) && list.size() < sum)
				{
					ruleslist(++page, pageSize);
				}
				// Once every reported post is loaded, the footer is removed so no loading row
				// stays at the bottom.
				if (list.size() == sum)
				{
					pullListView.removeFooterView(footer);
				}
			}
		}
	}

	private class ListOnItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				Intent intent = new Intent(BBSMyreleActivity.this, BBSDetailActivity.class);
				// The row position is one ahead of the list index; exceptions from taps that have
				// no matching entry are swallowed.
				intent.putExtra("id", list.get(position - 1).get("BBSForumId").toString());
				BBSMyreleActivity.this.startActivity(intent);
			}
			catch (Exception e)
			{
			}
		}
	}

	private class TopOnRefreshListener implements PullListView.OnRefreshListener
	{
		@Override
		public void onRefresh()
		{
			// Sleeps one second off the UI thread; onPostExecute then runs on the UI thread, where
			// the list and adapter may be changed.
			new AsyncTask<Void, Void, Void>()
			{
				@Override
				protected Void doInBackground(Void... params)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					// The refresh resets to page 1 and clears the list before refetching, but it
					// does not add back a footer removed earlier.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					ruleslist(page, pageSize);
				}
			}.execute();
		}
	}
}
