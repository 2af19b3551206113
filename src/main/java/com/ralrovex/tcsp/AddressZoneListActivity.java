/*
 * Shows a province, city and district picker as a flat, indented list built from one server
 * response, and broadcasts the names the user picks. onCreate binds the adapter to data, which
 * holds only the visible rows, and starts loadDataFromNet, whose background result reaches the
 * handler on the main thread. The handler runs parseJSON, which fills dataAll with the whole tree
 * in depth-first order, each node tagged with a level and a unique id, then copies the level-1
 * rows into data. Clicks on parent rows copy children from dataAll into data or remove them again,
 * and a click on a leaf walks upward to collect its parents' names.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.custom.adapter.ZoneListAdapter;
import com.ralrovex.tcsp.info.ZoneInfo;
import com.ralrovex.tcsp.util.PostHttpInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地区管理
 *
 */
public class AddressZoneListActivity extends Activity {

	private ProgressDialog mDialog;

	private ListView mListView;
	private ZoneListAdapter mAdapter;

	/**
	 * The rows currently shown, in display order; the adapter reads this list directly, so every
	 * change is followed by notifyDataSetChanged.
	 */
	private List<ZoneInfo> data;
	/**
	 * The whole tree flattened depth-first: each node is followed by all of its descendants, and
	 * the next row at the same or a lower level starts a new branch.
	 */
	private List<ZoneInfo> dataAll;
	/**
	 * Scratch list for expand and collapse, emptied after each use.
	 */
	private List<ZoneInfo> tmp;

	/**
	 * Counter for node ids, which start at 10 and rise by one per parsed node, so ids are unique
	 * within one load.
	 */
	private int id = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.personal_address_manage_choose_zone_layout);

		initUI();

		data = new ArrayList<ZoneInfo>();
		dataAll = new ArrayList<ZoneInfo>();
		tmp = new ArrayList<ZoneInfo>();
		mAdapter = new ZoneListAdapter(data, this);
		mListView.setAdapter(mAdapter);

		loadDataFromNet();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {

				ZoneInfo info = data.get(position);
				if (info.isHasChild() == true) {

					if (info.isExpand() == true) {
						info.setExpand(false);

						// Removes the whole visible subtree, including rows from expanded
						// children, which collapse with it, stopping at the first sibling or ancestor.
						for (int i = position + 1; i < data.size(); i++) {
							if (data.get(i).getLevel() > info.getLevel()) {
								tmp.add(data.get(i));
								// Marking the removed rows collapsed means they start closed when
								// their parent is opened again.
								data.get(i).setExpand(false);

							} else {
								break;
							}
						}
						data.removeAll(tmp);
						mAdapter.notifyDataSetChanged();
						tmp.clear();

					} else {
						info.setExpand(true);

						// Finds the clicked node in dataAll by id. If it is not found, index
						// equals the list size and nothing is added.
						int index = 0;
						while (index < dataAll.size()) {
							if (dataAll.get(index).getId() == info.getId()) {
								break;
							}
							index++;
						}
						// Takes only direct children and skips deeper rows. Example: after a
						// level-1 row come city L2, district L3, district L3, city L2, district
						// L3, then the next province L1; this adds the two cities and stops at the
						// province.
						for (int i = index + 1; i < dataAll.size(); i++) {
							if (dataAll.get(i).getLevel() == info.getLevel() + 1) {
								tmp.add(dataAll.get(i));
							} else {
								if (dataAll.get(i).getLevel() <= info
										.getLevel()) {
									break;
								}
							}
						}
						data.addAll(position + 1, tmp);
						mAdapter.notifyDataSetChanged();
						tmp.clear();
					}

				} else {
					String province = "";
					String city = "";
					String zone = "";

					zone = info.getName();
					// A leaf with flag "1" sits directly under its province at level 2, so city
					// stays empty. Other leaves are at level 3: the nearest earlier row one level
					// up is the city, and the nearest row two levels up is the province.
					if (info.getFlag().equals("1")) {
						for (int i = position - 1; i >= 0; i--) {
							if (data.get(i).getLevel() == info.getLevel() - 1) {
								province = data.get(i).getName();
								break;
							}
						}
					} else {
						boolean bTag = true;
						for (int i = position - 1; i >= 0; i--) {
							if (data.get(i).getLevel() == info.getLevel() - 1
									&& bTag == true) {
								city = data.get(i).getName();
								bTag = false;
							} else if (data.get(i).getLevel() == info
									.getLevel() - 2) {
								province = data.get(i).getName();
								break;
							}
						}
					}

					Intent intent = new Intent("zone_choosed_bd");
					intent.putExtra("province", province);
					intent.putExtra("city", city);
					intent.putExtra("zone", zone);
					sendBroadcast(intent);
					finish();

				}
			}
		});
	}

	private void initUI() {
		mListView = (ListView) findViewById(R.id.zone_lv);

		TextView tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("选择地区");

		ImageView back = (ImageView) findViewById(R.id.title_back_Img);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries the response text. The dialog is closed first so that it goes away
			// on every outcome.
			if (msg.what == 1) {
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}

				String sResult = msg.obj.toString();
				if (sResult.length() == 0 || sResult.equals("请求失败")
						|| sResult.equals("未知错误")) {
					Toast.makeText(AddressZoneListActivity.this, "获取地区数据失败，请稍后重试!",
							Toast.LENGTH_SHORT).show();
				} else {
					String sCode = "";
					try {
						JSONObject json = new JSONObject(sResult);
						sCode = json.optString("Code");
					} catch (Exception e) {
					}

					// Only a Code of "1" is accepted; a body that cannot be parsed leaves sCode
					// empty and is rejected.
					if (!sCode.equals("1")) {
						Toast.makeText(AddressZoneListActivity.this,
								"获取地区数据失败，请稍后重试!", Toast.LENGTH_SHORT).show();
					} else {
						if (parseJSON(sResult) == true) {
							for (ZoneInfo info : dataAll) {
								if (info.getLevel() == 1) {
									data.add(info);
								}
							}
							mAdapter.notifyDataSetChanged();

						} else {
							// Discards any nodes added before parsing failed, so data stays empty
							// and no partial tree is shown.
							dataAll.clear();
						}
					}
				}

			}
		}
	};

	private boolean parseJSON(String sJSON) {
		boolean bResult = true;
		try {
			JSONObject jsonTotal = new JSONObject(sJSON);
			// optString returns the Msg value as text, which is then parsed as an array of
			// provinces.
			String sArray = jsonTotal.optString("Msg");

			JSONArray array = new JSONArray(sArray);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				String province = json.optString("province");
				String flag = json.optString("falg");

				ZoneInfo info = new ZoneInfo();
				info.setName(province);
				info.setLevel(1);
				info.setHasChild(true);
				info.setFlag(flag);
				info.setId(id++);
				dataAll.add(info);

				// Flag "1" provinces hold districts directly, and flag "2" provinces hold cities.
				// Any other flag adds the province with no child rows. The first failing child
				// parse stops the whole loop.
				if (flag.equals("1")) {
					if (parseZone(json.optString("city"), "1") == false) {
						bResult = false;
						break;
					}
				} else if (flag.equals("2")) {
					if (parseCity(json.optString("city")) == false) {
						bResult = false;
						break;
					}
				}
			}
		} catch (Exception e) {
			bResult = false;
		}

		return bResult;
	}

	private boolean parseCity(String sArray) {
		boolean bResult = true;
		try {
			JSONArray array = new JSONArray(sArray);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				ZoneInfo info = new ZoneInfo();
				info.setLevel(2);
				// Cities receive no flag here; the flag is read only on leaf rows.
				info.setHasChild(true);
				info.setName(json.optString("CityName"));
				info.setId(id++);
				dataAll.add(info);

				if (parseZone(json.optString("DisCity"), "2") == false) {
					bResult = false;
					break;
				}
			}
		} catch (Exception e) {
			bResult = false;
		}

		return bResult;
	}

	private boolean parseZone(String sArray, String flag) {
		boolean bResult = true;
		try {
			JSONArray array = new JSONArray(sArray);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);

				ZoneInfo info = new ZoneInfo();
				// The level follows the flag: districts under a flag "1" province are level 2, and
				// districts under a city are level 3.
				if (flag.equals("1")) {
					info.setLevel(2);
				} else {
					info.setLevel(3);
				}

				info.setHasChild(false);
				info.setFlag(flag);
				info.setName(json.optString("DisName"));
				info.setId(id++);
				dataAll.add(info);
			}
		} catch (Exception e) {
			bResult = false;
		}

		return bResult;
	}

	private void loadDataFromNet() {
		tmp.clear();

		mDialog = ProgressDialog.show(AddressZoneListActivity.this, "", "数据加载中...");
		// The request runs off the main thread, and the result is handed to the handler because
		// the views may only be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PostHttpInterface mPostHttp = PostHttpInterface.getInstance();
				String sResult;

				Map<String, Object> proMap = new HashMap<String, Object>();
				sResult = mPostHttp.postHttp("getProvinceCityDistrictList",
						proMap);

				handler.sendMessage(handler.obtainMessage(1, sResult));

			}
		}).start();
	}
}
