/*
 * Lists the products of one series chosen from the action-bar drop-down, and opens a product's
 * detail screen when a row is tapped. onCreateView loads the series names, wires the list, fetches
 * series 0 and then switches the activity's support action bar to list navigation. Each drop-down
 * pick calls selectItem with its position. selectItem runs a GetProList task that posts
 * getProductList in the background, then parses the reply into proList and installs a new adapter.
 */
package com.ralrovex.tcsp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrovex.tcsp.custom.adapter.WineCellarListAdapter;
import com.ralrovex.tcsp.info.ProductSummaryInfo;
import com.ralrovex.tcsp.util.ParseJsonUtil;
import com.ralrovex.tcsp.util.PostHttpInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragWineCellar extends Fragment
{
	/**
	 * Filled from R.array.series_name, the same array behind the drop-down, so a drop-down
	 * position indexes it directly.
	 */
	private String[] mSeriesTitles;
	private ListView cellarGridView;
	private View cellarView;
	private ActionBar cellarNavigationBar;
	private ArrayList<ProductSummaryInfo> proList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		cellarView = inflater.inflate(R.layout.general_pro_list_layout, null,
				false);

		mSeriesTitles = getResources().getStringArray(R.array.series_name);

		initGrid();
		initActionBar();

		return cellarView;
	}

	private void initActionBar()
	{
		cellarNavigationBar = ((ActionBarActivity) getActivity())
				.getSupportActionBar();
		cellarNavigationBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		ArrayAdapter<CharSequence> dropDownAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.series_name,
						android.R.layout.simple_list_item_1);

		cellarNavigationBar.setListNavigationCallbacks(dropDownAdapter,
				new ActionBar.OnNavigationListener()
				{
					@Override
					public boolean onNavigationItemSelected(int position,
							long arg1)
					{
						selectItem(position);
						return true;
					}
				});
	}

	private void initGrid()
	{
		cellarGridView = (ListView) cellarView.findViewById(R.id.general_pro_list);
		cellarGridView.setOnItemClickListener(new GridListItemClickListener());

		// Loads the first series at once; onCreateView fills mSeriesTitles before calling initGrid
		// so this index lookup works.
		selectItem(0);
	}

	private void selectItem(int mIndex)
	{		
		// Values in the order doInBackground reads them: method name, page index, page size, and
		// the series name used as the Where filter. For example, position 0 asks for page 1 with
		// up to 20 items of the first series.
		String[] params = { "getProductList", "1", "20", mSeriesTitles[mIndex] };
		GetProList task = new GetProList();
		task.execute(params);
	}

	class GetProList extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			PostHttpInterface postInstance = PostHttpInterface.getInstance();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("PageIndex", params[1]);
			map.put("PageSize", params[2]);
			map.put("Where", params[3]);
			return postInstance.postHttp(params[0], map);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Each finished task replaces proList and the adapter, so the list and the click
			// handler show whichever load finished last.
			proList = new ArrayList<ProductSummaryInfo>();
			proList = ParseJsonUtil.getProListJson(result, proList);
			
			WineCellarListAdapter adapter = new WineCellarListAdapter(getActivity(), proList);
			cellarGridView.setAdapter(adapter);
			adapter.noticeDataChange(proList);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	class GridListItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView,
				int position, long id)
		{
			Bundle mBundle = new Bundle();
			// The row position indexes proList, and that product's id is passed under cid.
			mBundle.putString("cid", proList.get(position).getProId());
			Intent mIntent = new Intent();
			mIntent.setClass(getActivity(), ProductDetailActivity.class);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
		} 
	 }
}
