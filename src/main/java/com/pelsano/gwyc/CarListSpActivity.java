package com.pelsano.gwyc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.JsonUtil;
import com.android.util.SharedPreferecesUtil;
import com.pelsano.activity.LoginActivity;
import com.pelsano.activity.R;
import com.pelsano.activity.SysApplication;
import com.pelsano.activity.TopActivity;
import com.pelsano.utils.MyLogger;
import com.pelsano.view.PullListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 车辆审批
 *
 */
public class CarListSpActivity extends TopActivity implements View.OnClickListener
{
	
	TextView text1,text2;
	SharedPreferences sharedPreferences;
	private PullListView pullListView;

	private List<Map<String, String>> list = null;// 声明记录列表
	private SimpleAdapter adapter;// 声明适配器

	private View footer;// listView注入底部加载项，可以为图片，按钮

	private int sum = 0;
	private int pageSize = 10;
	private int page = 1;
	/**
	 * This is static, so its value is shared by every instance. When it is 1 on resume, the list
	 * is cleared and reloaded once, then it is reset to 0.
	 */
	static int check = 0;
	ImageView tips_image;
	
	DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.go_out_photo) // 在下载期间显示
	.showImageForEmptyUri(R.drawable.go_out_photo) // 图片Uri为空
	.showImageOnFail(R.drawable.go_out_photo) // 下载失败
	.cacheInMemory(true) // 加载图片时会在内存中加载缓存
	.cacheOnDisc(true)
	.considerExifParams(true) // 启用EXIF和JPEG图像格式
	.build(); // 创建配置过得DisplayImageOption对象
	int AuditState=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_sp_list);
		SysApplication.getInstance().addActivity(this);
		initData();
	}
	public void initData()
	{
		list = new ArrayList<Map<String, String>>();
		sharedPreferences=getSharedPreferences("userinfo", Context.MODE_PRIVATE);//共享变量
		((TextView) findViewById(R.id.head_title)).setText("车辆审批");
		
		text1=(TextView) findViewById(R.id.text1);
		text2=(TextView) findViewById(R.id.text2);
		tips_image=(ImageView) findViewById(R.id.tips_image);
		pullListView = (PullListView) findViewById(R.id.listview);
		footer = this.getLayoutInflater().inflate(R.layout.load, null);
		pullListView.addFooterView(footer);// 在加载数据前，设置listview底部提示信息为“数据加载中，请稍后”
		adapter = new SimpleAdapter(CarListSpActivity.this, list, R.layout.car_list_item, new String[] {
			"AutoNo","ApplyTime","CurrState","UserName","AddrStar","AddrEnd","Reason"},
						new int[] {R.id.AutoNo,R.id.ApplyTime,R.id.CurrState,R.id.UserName,R.id.AddrStar,R.id.AddrEnd,R.id.Reason })
		{
			@Override
			public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) 
			{
				android.view.View view = super.getView(position, convertView, parent);
				TextView AddrStar=(TextView) view.findViewById(R.id.AddrStar);
				TextView AddrEnd=(TextView) view.findViewById(R.id.AddrEnd);
				TextView Reason=(TextView) view.findViewById(R.id.Reason);
				TextView CurrState=(TextView) view.findViewById(R.id.CurrState);
				// Every record must hold AddrStar, AddrEnd, Reason, Pic and CurrState. A missing
				// key makes toString() throw a NullPointerException while the row is drawn.
				AddrStar.setText("始发地："+list.get(position).get("AddrStar").toString());
				AddrEnd.setText("目的地："+list.get(position).get("AddrEnd").toString());
				Reason.setText("事由："+list.get(position).get("Reason").toString());
				ImageView EditUserPic = (ImageView) view.findViewById(R.id.Pic);
				String photopath=list.get(position).get("Pic").toString();
				// The full image URL is the stored imageServerUrl prefix followed by the record's
				// Pic path.
				imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")+photopath, EditUserPic);
				// "流转中" rows get a blue state label; every other state is orange.
				if(list.get(position).get("CurrState").toString().equals("流转中"))
				{
					CurrState.setBackgroundColor(Color.parseColor("#18b4ed"));
				}else
				{
					CurrState.setBackgroundColor(Color.parseColor("#FFA500"));
				}
				return view;
			}
		};
		pullListView.setAdapter(adapter);
		
		pullListView.setOnScrollListener(new ListOnScrollListener());// 设置滚动监听事件
		pullListView.setOnItemClickListener(new ListOnItemClickListener());// 设置listitem点击监听事件
		
		
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		//默认先加载待审批
		UseCarList(page, pageSize);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(check==1)
		{
			check=0;
			pullListView.removeFooterView(footer);
			// The footer is removed first so it can never be added twice. The size check runs
			// before list.clear(), so it sees the old row count.
			if (list.size() <= pageSize) 
			{
				pullListView.addFooterView(footer);
			}
			list.clear();
			UseCarList(page, pageSize);
		}
	}
	
	
	public void UseCarList(int page,int pagesize)
	{
		RequestParams params=new RequestParams();
		// AuditState 0 asks for records waiting for approval; 1 asks for records already approved.
		// Both tab handlers and the item click rely on this mapping.
		if(AuditState==0)
		{
			params.put("method", "UseCarAutid");
		}else
		{
			params.put("method", "UseCarAutided");
		}
		
		params.put("Page", page+"");
		params.put("PageSize", pagesize+"");
		params.put("userid", sharedPreferences.getString("UserId", ""));
		params.put("Key", sharedPreferences.getString("Key", ""));
		final int requestState = AuditState;
		HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"),params, new JsonHttpResponseHandler()
		{
			public void onStart(String url)
			{
				MyLogger.showloge("==="+url);
			};
			public void onSuccess(org.json.JSONObject response) {
				if (requestState != AuditState)
				{
					return;
				}
				try 
				{
					// Status "0" means the stored UserId/Key were rejected. The message is shown,
					// the login screen opens and all activities registered with SysApplication are
					// closed.
					if ("0".equals(response.getString("Status")))
					{
						showToast(response.getString("Message"));
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
						SysApplication.getInstance().exit();
					}
					else 
					{
						sum =Integer.parseInt( response.getString("CountNum"));// 记录总数
						JSONArray rootJson = response.getJSONArray("Data");
						for (int i = 0; i < rootJson.length(); i++)
						{
							list.add(JsonUtil.jsonObj2Map(rootJson
									.getJSONObject(i)));
						}
					}
				} catch (JSONException e) {
				}
				// This runs even after a JSONException, so rows parsed before the failure are
				// still shown.
				adapter.notifyDataSetChanged();
			};
			
			public void onFinish(String url) {
				// The footer is dropped when the server's total is ten or fewer, since that fits
				// in one page. For example, CountNum 7 removes it and CountNum 25 keeps it for
				// later pages.
				if (requestState != AuditState)
				{
					return;
				}
				if (sum <= 10) {
					pullListView.removeFooterView(footer);// 移除不显示
				}
				if(list.size()==0)
				{
					tips_image.setVisibility(View.VISIBLE);
					pullListView.setVisibility(View.GONE);
				}else
				{
					tips_image.setVisibility(View.GONE);
					pullListView.setVisibility(View.VISIBLE);
				}
			};
			public void onFailure(Throwable error) {
				if (requestState != AuditState)
				{
					return;
				}
				pullListView.removeFooterView(footer);// 移除不显示
			};
		});
	}
	/**头部返回键监听事件
	 * @param v
	 */
	public void doBack(View v) 
	{
		finish(); // 结束当前activity
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
		case R.id.text1:
			text1.setBackgroundResource(R.drawable.tab_bg_click);
			text2.setBackgroundResource(R.drawable.tab_bg);
			text1.setTextColor(getResources().getColor(R.color.topcolor));
			text2.setTextColor(getResources().getColor(R.color.maop_text_color));
			// Switching tabs resets to page 1 and clears the list before requesting the new state.
			AuditState=0;
			page = 1;
			pullListView.removeFooterView(footer);// 移除不显示
			if (list.size() <= pageSize) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			UseCarList( page, pageSize);
			break;
		case R.id.text2:
			text1.setBackgroundResource(R.drawable.tab_bg);
			text2.setBackgroundResource(R.drawable.tab_bg_click);
			text1.setTextColor(getResources().getColor(R.color.maop_text_color));
			text2.setTextColor(getResources().getColor(R.color.topcolor));
			AuditState=1;
			page = 1;
			pullListView.removeFooterView(footer);// 移除不显示
			if (list.size() <= pageSize) {
				pullListView.addFooterView(footer);
			}
			list.clear();
			UseCarList( page, pageSize);
			break;
		default:
			break;
		}
	}
	private class ListOnScrollListener implements AbsListView.OnScrollListener
	{
		@Override
		public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3)
		{
			// Pull-to-refresh is enabled only while the first visible item is at index 0. A fresh
			// listener is installed on every scroll callback.
			if (arg1 == 0)
			{
				pullListView.setonRefreshListener(new TopOnRefreshListener(), true);
			} else {
				pullListView.setonRefreshListener(new TopOnRefreshListener(), false);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1)
		{
			switch (arg1) 
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (pullListView.getLastVisiblePosition() == (pullListView.getCount() - 1)) 
					{
						// The next page is requested only when the scroll stops on the last row
						// and the total exceeds ten. page is incremented before the call, so with
						// sum 25 successive stops at the bottom ask for pages 2 and 3.
						if (sum > 10) 
						{
							UseCarList(++page,pageSize);// 加载下一页数据
						}
					}
					// Once every record counted by the server is in the list, the "loading" footer
					// is no longer needed.
					if (list.size() == sum) {
						pullListView.removeFooterView(footer);// 移除不显示
					}

				break;
			}
		}
	}
	private class TopOnRefreshListener implements PullListView.OnRefreshListener
	{
		public void onRefresh()
		{
			new AsyncTask<Void, Void, Void>() 
			{
				@Override
				protected Void doInBackground(Void... unused)
				{
					try 
					{
						// This is a fixed one-second pause before the reload, so the refresh
						// animation stays visible.
						Thread.sleep(1 * 1000);
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void unused) 
				{
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					// A refresh always restarts from the first page of the current tab.
					page = 1;
					
					pullListView.removeFooterView(footer);// 移除不显示
					if (list.size() <= pageSize) 
					{
						pullListView.addFooterView(footer);
					}
					list.clear();
					UseCarList(page, pageSize);
				}
			}.execute();
		}
	}
	
	private class ListOnItemClickListener implements AdapterView.OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
		{
			try 
			{
				if(AuditState==0)//待审批
				{
					// The tapped position is shifted down by one, so view position 0 is not
					// treated as a record. Any exception, such as an index outside the list, is
					// caught and ignored, so such a tap opens nothing.
					startActivity(new Intent(CarListSpActivity.this, CarDetailActivity.class).putExtra("id", list.get(arg2-1).get("AutoFeeId")).putExtra("flag", "1"));
				}else//已审批
				{
					startActivity(new Intent(CarListSpActivity.this, CarDetailActivity.class).putExtra("id",list.get(arg2-1).get("AutoFeeId")).putExtra("flag", "0"));
				}
			} catch (Exception e) {
			}
		}
	}

	
}
