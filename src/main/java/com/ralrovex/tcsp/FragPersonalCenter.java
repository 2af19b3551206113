/*
 * Shows the user's name and rebate on a personal-center screen, and sends taps on a grid of
 * functions to other activities. Several of those functions depend on the login flag stored in
 * "shared_pref_file". On view creation, and again when a "login_success_bd" broadcast arrives, it
 * reads the stored username and user id, shows both labels and calls getScore. getScore posts
 * getRebateInfos on a background thread and returns the raw reply to the handler, which writes the
 * rebate into the score label. Logging out from the grid clears the flag and hides both labels.
 */
package com.ralrovex.tcsp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.custom.adapter.PersonalCenterFuncListAdapter;
import com.ralrovex.tcsp.util.PostHttpInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragPersonalCenter extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * Static, so one instance is shared across all fragments; initFuncList looks the grid up in
	 * it, so it must be assigned before initFuncList runs.
	 */
	private static View mainView;
	private GridView funcList;
	private TextView mNameTv;
	private TextView mScoreTv;
	
	/**
	 * Repeats the logged-in branch of onCreateView when the login screen broadcasts success; any
	 * other action is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("login_success_bd"))
			{
				mNameTv.setVisibility(View.VISIBLE);
				mScoreTv.setVisibility(View.VISIBLE);
				mNameTv.setText(getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getString("username", ""));
				getScore(getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getString("user_id", ""));
			}
		}
	};
	
	/**
	 * Receives the what-1 messages posted by getScore; msg.obj is the raw response string.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				String result = msg.obj.toString();
				// An empty reply or either fixed error string clears the score instead of parsing
				// it.
				if (result.length() == 0 || result.equals("请求失败") || result.equals("未知错误"))
				{
					mScoreTv.setText("");
					return;
				}
				
				// Stays empty if the body is not JSON, so such replies fall into the clearing
				// branch below.
				String code = "";
				try
				{
					code = new JSONObject(result).optString("Code");
				}
				catch (Exception e)
				{
					
				}
				
				if (!code.equals("1"))
				{
					mScoreTv.setText("");
				}
				else
				{
					String rebate = "";
					try
					{
						// Msg holds a JSON string whose T1 array's first object carries
						// currentRebate; for example, Msg = {"T1":[{"currentRebate":"12.5"}]}
						// gives 12.5. Any parsing failure leaves rebate empty, so only the prefix
						// is shown.
						rebate = new JSONObject(new JSONObject(result).optString("Msg")).optJSONArray("T1").getJSONObject(0).optString("currentRebate");
					}
					catch (Exception e)
					{
						
					}
					
					mScoreTv.setText("我的返利:" + rebate);
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.fragment_personal_center_layout, null);
		
		initFuncList();
		
		mNameTv = (TextView) mainView.findViewById(R.id.personal_center_name);
		mScoreTv = (TextView) mainView.findViewById(R.id.personal_center_accumulate_score);
		
		// Logged-out users see neither label until the login broadcast arrives.
		if (getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getBoolean("LOGIN_STATUS", false))
		{
			mNameTv.setVisibility(View.VISIBLE);
			mScoreTv.setVisibility(View.VISIBLE);
			mNameTv.setText(getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getString("username", ""));
			getScore(getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getString("user_id", ""));
		}
		else
		{
			mNameTv.setVisibility(View.GONE);
			mScoreTv.setVisibility(View.GONE);
		}
		
		// Registered after the labels are looked up, because onReceive writes to both of them.
		registerRecv();
		
		return mainView;
	}
	
	private void initFuncList()
	{
		funcList = (GridView) mainView.findViewById(R.id.personal_center_function_list);
		PersonalCenterFuncListAdapter funcListAdapter = new PersonalCenterFuncListAdapter(getActivity());
		funcList.setAdapter(funcListAdapter);
		funcList.setOnItemClickListener(this);
	}
	
	private void registerRecv()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success_bd");
		getActivity().registerReceiver(receiver, filter);
	}
	
	/**
	 * The request runs off the main thread and asks for page 1 with page size 1, so it fetches a
	 * single rebate record for the given account id. The views are updated only through the
	 * handler.
	 */
	private void getScore(final String id)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				PostHttpInterface postInstance = PostHttpInterface.getInstance();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("AccountInfoId", id);
				map.put("PageIndex", "1");
				map.put("PageSize", "1");
				handler.sendMessage(handler.obtainMessage(1, postInstance.postHttp("getRebateInfos", map)));
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions follow the adapter's item order: 0 address management, 1 online service, 2
		// orders, 3 rebate, 4 about, 5 logout. The gated entries send logged-out users to
		// TcspRegistFirstActivity with login_flag from_personal_center.
		switch (position)
		{
			case 0:
				if (getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getBoolean("LOGIN_STATUS", false))
				{
					Intent it = new Intent(getActivity(), AddressManageActivity.class);
					it.putExtra("from_manage", true);
					startActivity(it);
				}
				else
				{
					Intent it = new Intent(getActivity(), TcspRegistFirstActivity.class);
					it.putExtra("login_flag", "from_personal_center");
					startActivity(it);
				}
				break;
			case 1:
				Intent serviceIntent = new Intent(getActivity(), ServiceOnlineDailActivity.class);
				startActivity(serviceIntent);
				break;
			case 2:
				if (getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getBoolean("LOGIN_STATUS", false))
				{
					Intent it = new Intent(getActivity(), OrderListActivity.class);
					startActivity(it);
				}
				else
				{
					Intent it = new Intent(getActivity(), TcspRegistFirstActivity.class);
					it.putExtra("login_flag", "from_personal_center");
					startActivity(it);
				}
				break;
			case 3:
				if (getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getBoolean("LOGIN_STATUS", false))
				{
					Intent it = new Intent(getActivity(), TcspMyRebateActivity.class);
					startActivity(it);
				}
				else
				{
					Intent it = new Intent(getActivity(), TcspRegistFirstActivity.class);
					it.putExtra("login_flag", "from_personal_center");
					startActivity(it);
				}
				break;
			case 4:
				Intent aboutUs = new Intent(getActivity(), TcspAboutUs.class);
				startActivity(aboutUs);
				break;
			case 5:
				if (getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).getBoolean("LOGIN_STATUS", false))
				{
					// The dialog is shown first, then its window content is replaced by the quit
					// layout. The buttons are looked up in that window, not in mainView.
					final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
					dlg.show();
					Window window = dlg.getWindow();
					window.setContentView(R.layout.tcsp_quit_dialog);
					
					TextView ok = (TextView) window.findViewById(R.id.tcsp_quit_confirm_btn);
					ok.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// Only the login flag is cleared; username and user_id stay in
							// preferences. commit writes synchronously before the labels are
							// hidden.
							getActivity().getSharedPreferences("shared_pref_file", Context.MODE_PRIVATE).edit().putBoolean("LOGIN_STATUS", false).commit();
							mNameTv.setVisibility(View.GONE);
							mScoreTv.setVisibility(View.GONE);
							mNameTv.setText("");
							mScoreTv.setText("");
							dlg.cancel();
						}
					});
					
					TextView cancel = (TextView) window.findViewById(R.id.tcsp_quit_cancel_btn);
					cancel.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dlg.cancel();
						}
					});
				}
				else
				{
					Toast.makeText(getActivity(), "没有登录", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onDestroy()
	{
		getActivity().unregisterReceiver(receiver);
		
		super.onDestroy();
	}
}
