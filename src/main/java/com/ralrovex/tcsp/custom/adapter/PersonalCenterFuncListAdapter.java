/*
 * Supplies a fixed six-entry list of labelled icons to an adapter-backed view. Each position pairs
 * the caption in funcName with the selector drawable at the same index in drawableID, and getView
 * builds a row showing that caption with its drawable above it.
 */
package com.ralrovex.tcsp.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovex.tcsp.R;

public class PersonalCenterFuncListAdapter extends BaseAdapter
{

   private Context ctx;

   LayoutInflater inflater;
   /**
    * funcName and drawableID are parallel arrays, and getCount uses funcName's length. Both must
    * keep the same length and order, or getView throws ArrayIndexOutOfBoundsException or shows the
    * wrong icon for a caption.
    */
   private static final String[] funcName =
   {"地址管理", "客服服务", "我的订单", "我的返利", "关于我们", "退出登录"};
   private static final int[] drawableID =
   {
         R.drawable.personal_center_address_manage_selector,
         R.drawable.personal_center_custom_service_selector,
         R.drawable.personal_center_my_order_list_selector,
         R.drawable.personal_center_my_rebate_selector,
         R.drawable.personal_center_about_us_selector,
         R.drawable.personal_center_logout_selector };

   public PersonalCenterFuncListAdapter(Context ctx)
   {
      super();
      this.ctx = ctx;
      inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public int getCount()
   {
      return funcName.length;
   }

   @Override
   public Object getItem(int position)
   {
      return funcName[position];
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      // Each call wraps the inflated text view in a new LinearLayout instead of reusing
      // convertView. The drawable goes in the top slot, so position 0 shows its selector above its
      // caption.
      LinearLayout ll = new LinearLayout(ctx);
      LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                          ViewGroup.LayoutParams.WRAP_CONTENT);
      View view = inflater.inflate(R.layout.testview, null);
      TextView funcItem = (TextView) view.findViewById(R.id.general_text_of_image_text_test);
      funcItem.setText(funcName[position]);
      funcItem.setCompoundDrawablesWithIntrinsicBounds(0, drawableID[position], 0, 0);
      funcItem.setLayoutParams(tvParams);
      ll.addView(funcItem);
      return ll;
   }

}
