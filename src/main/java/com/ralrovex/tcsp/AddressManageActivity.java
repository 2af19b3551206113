/*
 * Lists the delivery addresses stored in the local database and routes a tapped address by how the
 * screen was opened. The list is reloaded into one shared array on every resume, and the adapter
 * then redraws from it. The add button opens the address editor with no id, so the editor creates
 * an address; without a stored login it opens registration instead. Item taps either open the
 * editor for that address or hand the address id to the order screen, depending on the entry flags
 * checkEntry reads at the end of each resume.
 */
package com.ralrovex.tcsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovex.tcsp.database.RalrovexDatabaseHelper;
import com.ralrovex.tcsp.info.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class AddressManageActivity extends Activity {
	private AddrListAdapter adapter;
	private ListView addrList;
	private Button addNewBtn;
	private SharedPreferences sp;
	private List<AddressInfo> addrArray = new ArrayList<AddressInfo>();
	/**
	 * These are static, so every instance of this screen shares them and they keep their values
	 * after it closes. checkEntry overwrites both from the current intent on each resume.
	 */
	private static boolean FROM_ORDER = false;
    private static boolean FROM_MANAGE = false; 
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_address_manage_layout);
		sp = getSharedPreferences("shared_pref_file", Activity.MODE_PRIVATE);
		initUI();
	}

	private void initUI() {
		((TextView) findViewById(R.id.title_tv)).setText("收货地址管理");
		((ImageView) findViewById(R.id.title_back_Img)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressManageActivity.this.finish();
			}
		});
		addNewBtn = (Button) findViewById(R.id.address_manage_add_new_address);
		addNewBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sp.getBoolean("LOGIN_STATUS", false)) {
					   // AddressEditActivity does not read ADD_BTN. It gets no address_id here, so
					   // it treats the form as a new address.
					   Intent addIntent = new Intent(AddressManageActivity.this,AddressEditActivity.class);
					   addIntent.putExtra("ADD_BTN", true);
	                   startActivity(addIntent);
				} else {
						Intent loginIntent = new Intent(AddressManageActivity.this, TcspRegistFirstActivity.class);
						startActivity(loginIntent);
				}
			}
		});
		addrList = (ListView)findViewById(R.id.personal_address_list);
		adapter = new AddrListAdapter();
	    addrList.setAdapter(adapter);
	    addrList.setOnItemClickListener(new ItemClickListener());
	}

	protected void onResume() {
		super.onResume();
		// A new helper on each resume, closed in the finally block even when loading fails. On
		// NameNotFoundException the list keeps its previous contents.
		RalrovexDatabaseHelper dbHelper = new RalrovexDatabaseHelper(this);
		try {
			List<AddressInfo> tmp = dbHelper.getAddressInfos();
			// The adapter holds this same list object, so the list is cleared and refilled in
			// place rather than replaced.
			addrArray.clear();
			addrArray.addAll(tmp);
			adapter.notifyDataSetChanged();
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (dbHelper != null)
				dbHelper.close();
		}
		checkEntry();
	}

	class AddrListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addrArray.size();
		}

		@Override
		public Object getItem(int position) {
			return addrArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since ids are not needed for anything here.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only new rows are inflated and given a holder under the TAG_VIEW key; recycled rows
			// reuse their holder and just get new text.
			if (convertView == null) {
				ViewHolder viewHolder = new ViewHolder();
				convertView =  getLayoutInflater().inflate(R.layout.personal_address_item_layout, null);
				viewHolder.recvName = (TextView) convertView.findViewById(R.id.address_usr_name_content);
				viewHolder.recvNum = (TextView) convertView.findViewById(R.id.address_usr_phone_num_content);
				viewHolder.recvArea = (TextView) convertView.findViewById(R.id.address_usr_area_content);
				viewHolder.addrFlag = (ImageView) convertView.findViewById(R.id.address_select_flags);
				viewHolder.recvPostCode = (TextView) convertView.findViewById(R.id.address_usr_postcode_content);
				convertView.setTag(R.id.TAG_VIEW, viewHolder);
			}
			ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.TAG_VIEW);
			viewHolder.recvName.setText(addrArray.get(position).getName());
			viewHolder.recvNum.setText(addrArray.get(position).getPhone());
			// A null province shows as "null", as string concatenation does.
			viewHolder.recvArea.setText(addrArray.get(position).getProvince()
					+ addrArray.get(position).getCity()
					+ addrArray.get(position).getArea()
					+ addrArray.get(position).getDriveInfo());
			viewHolder.recvPostCode.setText(addrArray.get(position).getPostCode());
			// Only the default address shows the flag icon; other rows use GONE so the icon takes
			// no space.
			if (addrArray.get(position).getFlags()){
				viewHolder.addrFlag.setVisibility(View.VISIBLE);
			}else viewHolder.addrFlag.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView recvName, recvNum, recvArea, recvPostCode;
			ImageView addrFlag;
		}
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			String addrId = addrArray.get(position).getAddId();
			// Manage entry is checked first, so it wins when both extras are set. With neither
			// set, a tap does nothing.
			if (FROM_MANAGE) {
				Intent mIntent = new Intent(AddressManageActivity.this,AddressEditActivity.class);
				mIntent.putExtra("back_item_info", addrId);
				mIntent.putExtra("address_id", addrId);
				mIntent.putExtra("ITEM_EDIT", true);
				startActivity(mIntent);
			} else if (FROM_ORDER) {
				// The order screen gets only the address id and no address_id extra. This screen
				// then finishes, so going back from the order screen skips the address list.
				Intent mIntent = new Intent(AddressManageActivity.this,OrderEditActivity.class);
				mIntent.putExtra("back_item_info", addrId);
				mIntent.putExtra("ITEM_EDIT", true);
				startActivity(mIntent);
				finish();
			}
		}
	}
	
	public void checkEntry() {
		// Both extras default to false when absent.
		FROM_MANAGE = getIntent().getBooleanExtra("from_manage", false);
	    FROM_ORDER  = getIntent().getBooleanExtra("from_order", false);
	}
}
