/*
 * Edits or creates one delivery address, then deletes or saves it on the server and mirrors the
 * result into the local database. Opening with an "address_id" extra loads that stored address
 * into the form and makes a save an update; without one, a save adds a new address. The area is
 * not typed: the zone list screen sends a "zone_choosed_bd" broadcast that fills province, city
 * and zone. Save and delete run the HTTP call on a worker thread, and the handler gets the raw
 * reply on the main thread. On success the handler updates the local table and closes the screen;
 * on failure it leaves the form open with a toast.
 */
package com.ralrovex.tcsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovex.tcsp.database.RalrovexDatabaseHelper;
import com.ralrovex.tcsp.info.AddressInfo;
import com.ralrovex.tcsp.util.PostHttpInterface;
import com.ralrovex.tcsp.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends Activity implements View.OnClickListener {
	private RalrovexDatabaseHelper dbHelper;
	private Button saveBtn, delBtn;
	private ImageView image;
	private TextView areaChooseTv;
	private EditText driveEdit, nameEdit, phoneEdit, postCodeEdit;
	private RelativeLayout addrDefaultSet;
	private ProgressDialog mDialog;
	private AddressInfo addrInfo;
	private String addressId = "";
	private String province, city, zone;
	private SharedPreferences sp;
	/**
	 * The three message codes only tell the handler which request a reply belongs to; their
	 * numeric values carry no other meaning.
	 */
	private static final int ADDR_UPDATE = 48076;
	private static final int ADDR_ADD = 3018;
	/**
	 * Mirrors the default-address radio image and is copied into the saved address. It starts
	 * false, is set from the stored row when editing, and is flipped by each tap on the default
	 * row.
	 */
	private boolean setDefaultAddr = false;
	private static final int ADDR_DEL = 2987;
	/**
	 * Created on the main thread with no looper argument, so replies posted from worker threads
	 * are handled on the UI thread, where views and the dialog can be touched. Each branch first
	 * dismisses and clears the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			if (msg.what == ADDR_ADD) {
				try {
					JSONObject receiveJson = new JSONObject(msg.obj.toString());
					// For an add, a Code of "1" means success and Msg carries the server's id for
					// the new address. For example, the reply {"Code":"1","Msg":"57"} stores the
					// row locally under id "57".
					if (receiveJson.get("Code").equals("1")) {
						addrInfo.setAddId(receiveJson.getString("Msg"));
						insertLocalDB();
						finish();
					} else {
						Toast.makeText(AddressEditActivity.this, "地址修改错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressEditActivity.this, "JSON地址修改错误", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == ADDR_UPDATE) {
				try {
					JSONObject receiveJson = new JSONObject(msg.obj.toString());
					if (receiveJson.get("Code").equals("1")) {
						dbHelper.deleteAddress(addressId);
						// The update reply carries no id, so the local row is rebuilt under the id
						// this screen was opened with.
						addrInfo.setAddId(addressId);
						insertLocalDB();
						finish();
					} else {
						Toast.makeText(AddressEditActivity.this, "地址更新错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AddressEditActivity.this, "JSON地址更新错误", Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == ADDR_DEL) {
				try {
					JSONObject mJson = new JSONObject(msg.obj.toString());
					if (mJson.optString("Code").equals("1")) {
						dbHelper.deleteAddress(addressId);
						Toast.makeText(AddressEditActivity.this, "删除地址成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(AddressEditActivity.this, "删除地址失败", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(AddressEditActivity.this, "删除地址失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	/**
	 * Read again from shared preferences on every resume; the save request sends it as "gid". It
	 * stays empty until a login is stored.
	 */
	private String UID = "";
	private boolean loginAsked = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_address_add_item_layout);
		sp = getSharedPreferences("shared_pref_file", Activity.MODE_PRIVATE);
		addressId = this.getIntent().getStringExtra("address_id");
		if (addressId == null)
			addressId = "";
		dbHelper = new RalrovexDatabaseHelper(this);
		registerRecv();
		initUI();
		loadDataFromDb();
	}

	private void loadDataFromDb() {
		// An empty id means a new address, so the form keeps its blank layout defaults. An id with
		// no stored row also leaves the form blank, but a save still goes out as an update.
		if (addressId.length() > 0) {
			AddressInfo aInfo = dbHelper.getAddressFromId(addressId);
			if (aInfo != null) {
				province = aInfo.getProvince();
				city = aInfo.getCity();
				zone = aInfo.getArea();
				areaChooseTv.setText(aInfo.getProvince() + aInfo.getCity() + aInfo.getArea());
				driveEdit.setText(aInfo.getDriveInfo());
				nameEdit.setText(aInfo.getName());
				phoneEdit.setText(aInfo.getPhone());
				postCodeEdit.setText(aInfo.getPostCode());
				// The stored default flag sets both the radio image and setDefaultAddr, so saving
				// unchanged keeps the same default state.
				if (aInfo.getFlags()) {
					setDefaultAddr = true;
					image.setBackgroundResource(R.drawable.general_radio_btn_selected);
				} else {
					setDefaultAddr = false;
					image.setBackgroundResource(R.drawable.general_radio_btn_unselect);
				}
			}
			driveEdit = (EditText) findViewById(R.id.address_edit_streeet_edit);
			nameEdit = (EditText) findViewById(R.id.address_edit_receiver_name_edit);
			phoneEdit = (EditText) findViewById(R.id.address_edit_phone_edit);
			postCodeEdit = (EditText) findViewById(R.id.address_edit_postcode_edit);
			addrDefaultSet = (RelativeLayout) findViewById(R.id.address_edit_default_set);
		}

	}

	/**
	 * Runs on every resume, so a login finished on another screen is picked up on return. With no
	 * user id, registration is opened on top and this screen stays underneath; coming back from it
	 * still without one closes this screen.
	 */
	private void initData() {
		UID = sp.getString("user_id", "");
		if (UID.equals("") && loginAsked) {
			finish();
		} else if (UID.equals("")) {
			loginAsked = true;
			startActivity(new Intent(this, TcspRegistFirstActivity.class));
		}
	}

	private void initUI() {
		((TextView) findViewById(R.id.title_tv)).setText("编辑地址");
		areaChooseTv = (TextView) findViewById(R.id.address_edit_zone_select_btn);
		driveEdit = (EditText) findViewById(R.id.address_edit_streeet_edit);
		nameEdit = (EditText) findViewById(R.id.address_edit_receiver_name_edit);
		phoneEdit = (EditText) findViewById(R.id.address_edit_phone_edit);
		postCodeEdit = (EditText) findViewById(R.id.address_edit_postcode_edit);
		addrDefaultSet = (RelativeLayout) findViewById(R.id.address_edit_default_set);
		delBtn = (Button) findViewById(R.id.address_edit_delete_btn);
		saveBtn = (Button) findViewById(R.id.address_edit_save_btn);
		image = (ImageView) findViewById(R.id.default_address_img);
		saveBtn.setOnClickListener(this);
		delBtn.setOnClickListener(this);
		areaChooseTv.setOnClickListener(this);
		addrDefaultSet.setOnClickListener(this);
		((ImageView) findViewById(R.id.title_back_Img)).setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_edit_save_btn:
			// A fresh AddressInfo on each save, so a failed earlier attempt leaves no values
			// behind. The handler later reads this same object.
			addrInfo = new AddressInfo();
			if (!checkContent()) {
				Toast.makeText(this, "请输入完整正确的地址信息", Toast.LENGTH_SHORT).show();
			} else {
				// The dialog stays up until the handler gets a reply.
				mDialog = ProgressDialog.show(this, "", "保存中...");
				addrInfo.setProvince(province);
				addrInfo.setCity(city);
				addrInfo.setArea(zone);
				addrInfo.setName(nameEdit.getText().toString().trim());
				addrInfo.setDriveInfo(driveEdit.getText().toString().trim());
				addrInfo.setPhone(phoneEdit.getText().toString().trim());
				addrInfo.setPostCode(postCodeEdit.getText().toString().trim());
				addrInfo.setFlags(setDefaultAddr);
				Thread mThread = new Thread(saveAddressRunnable);
				mThread.start();
			}
			break;
		case R.id.address_edit_delete_btn:
		    // Sends only the id. The handler removes the local row only after the server reports
		    // Code "1".
		    mDialog = ProgressDialog.show(this, "", "删除中...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					PostHttpInterface postInstance = PostHttpInterface.getInstance();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", addressId);
					mHandler.sendMessage(mHandler.obtainMessage(ADDR_DEL, postInstance.postHttp("deleteDeliveryaddress",
				       map)));
				}
			}).start();
			
			break;
		case R.id.address_edit_zone_select_btn:
			// The chosen area comes back by broadcast, not as an activity result; the receiver
			// below fills the fields.
			Intent intent = new Intent(this, AddressZoneListActivity.class);
			startActivity(intent);
			break;
		case R.id.address_edit_default_set:
			if (setDefaultAddr) {
				setDefaultAddr = false;
				image.setBackgroundResource(R.drawable.general_radio_btn_unselect);
			} else {
				setDefaultAddr = true;
				image.setBackgroundResource(R.drawable.general_radio_btn_selected);
			}
			break;
		case R.id.title_back_Img:
             finish();
			break;
		}
	}

	private boolean checkContent() {
		// The area text is either empty or still the placeholder prompt until a zone broadcast
		// arrives, so either case blocks saving. The phone must pass Util.isValidPhoneNumber.
		// Every other field only needs to be non-blank after trimming.
		if (areaChooseTv.getText().toString().trim().length() == 0
				|| areaChooseTv.getText().toString().trim().equals("请选择地区"))
			return false;
		if (driveEdit.getText().toString().trim().length() == 0)
			return false;
		if (nameEdit.getText().toString().trim().length() == 0)
			return false;
		if (!Util.isValidPhoneNumber(phoneEdit.getText().toString().trim()))
			return false;
		if (postCodeEdit.getText().toString().trim().length() == 0)
			return false;
		return true;
	}

	/**
	 * Replaces the local copy instead of updating it in place: when editing, the old row is
	 * deleted before the new one goes in. When the saved address is marked default,
	 * dbHelper.updateDefaultAddress runs before the insert.
	 */
	private void insertLocalDB() {
		if (addressId.length() > 0) {
			dbHelper.deleteAddress(addressId);
		}
		if (addrInfo.getFlags()) {
			dbHelper.updateDefaultAddress();
		}
		ContentValues values = new ContentValues();
		values.put("addrId", addrInfo.getAddId());
		values.put("province", addrInfo.getProvince());
		values.put("city", addrInfo.getCity());
		values.put("area", addrInfo.getArea());
		values.put("drive", addrInfo.getDriveInfo());
		values.put("name", addrInfo.getName());
		values.put("phone", addrInfo.getPhone());
		values.put("postCode", addrInfo.getPostCode());
		// The flag is stored as the text "true" or "false".
		values.put("flags", String.valueOf(addrInfo.getFlags()));
		dbHelper.insert("ADDRESS", null, values);
	}

	private Runnable saveAddressRunnable = new Runnable() {
		@Override
		public void run() {
			PostHttpInterface postInstance = PostHttpInterface.getInstance();
			Map<String, Object> map = new HashMap<String, Object>();
			try {
				JSONObject addrParam = new JSONObject();
				addrParam.put("gid", UID);
				addrParam.put("cname", addrInfo.getName());
				addrParam.put("phone", addrInfo.getPhone());
				addrParam.put("province", addrInfo.getProvince());
				addrParam.put("city", addrInfo.getCity());
				addrParam.put("area", addrInfo.getArea());
				addrParam.put("zipcode", addrInfo.getPostCode());
				// The server's own field names are sent as they stand. The address is sent as a
				// JSON string inside the "info" form field.
				addrParam.put("etailedadddre", addrInfo.getDriveInfo());
				addrParam.put("remarks", "");
				map.put("info", addrParam.toString());
				// An existing id means update, otherwise a new address is added
				if (!addressId.equals("")) {
					map.put("id", addressId);
					mHandler.sendMessage(mHandler.obtainMessage(ADDR_UPDATE, postInstance.postHttp("updateDeliveryaddress", map)));
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(ADDR_ADD, postInstance.postHttp("addDeliveryaddress", map)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stores the three parts separately for saving and shows them joined without separators.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("zone_choosed_bd")) {
				province = intent.getStringExtra("province");
				city = intent.getStringExtra("city");
				zone = intent.getStringExtra("zone");
				areaChooseTv.setText(province + city + zone);
			}
		}
	};

	private void registerRecv() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("zone_choosed_bd");
		this.registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		try {
			dbHelper.close();
		}catch(Exception e) {
			
		}
		// Matches registerReceiver in onCreate, so the receiver is held only while this activity
		// exists.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
