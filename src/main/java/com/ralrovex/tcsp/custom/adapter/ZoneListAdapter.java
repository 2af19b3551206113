/*
 * Shows a flat list of ZoneInfo entries as an indented tree. Each row's indent comes from the
 * entry's level, and an entry with children shows an icon that reflects whether it is expanded.
 * getCount and getView read the caller's list directly.
 */
package com.ralrovex.tcsp.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovex.tcsp.R;
import com.ralrovex.tcsp.info.ZoneInfo;

import java.util.List;

public class ZoneListAdapter extends BaseAdapter
{
   LayoutInflater inflater;
   private List<ZoneInfo> data;

   public ZoneListAdapter(List<ZoneInfo> data, Context ctx)
   {
      super();
      this.data = data;
      inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public int getCount()
   {
      return data.size();
   }

   @Override
   public Object getItem(int position)
   {
      return data.get(position);
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      ViewHolder holder = null;
      if (convertView == null)
      {
         holder = new ViewHolder();
         convertView = inflater.inflate(R.layout.zone_list_item_layout, null);
         holder.name = (TextView) convertView.findViewById(R.id.zone_list_item_name_tv);
         holder.blank = (TextView) convertView.findViewById(R.id.zone_list_item_blank_tv);
         holder.image = (ImageView) convertView.findViewById(R.id.zone_list_item_img);
         convertView.setTag(holder);
      }
      else
      {
         holder = (ViewHolder) convertView.getTag();
      }
      ZoneInfo info = data.get(position);
      String str = "";
      // Adds three spaces for each level above 1, so level 1 gets none and level 3 gets six. A
      // level of 0 or below also gets none.
      for (int i = 1; i < info.getLevel(); i++)
      {
         str += "   ";
      }
      holder.blank.setText(str);
      holder.name.setText(info.getName());
      
      if (info.isHasChild())
      {
        
         // An expanded entry shows the group_collapse image and a collapsed one shows
         // group_expand.
         holder.image.setVisibility(View.VISIBLE);
         if (info.isExpand())
         {
            holder.image.setBackgroundResource(R.drawable.group_collapse);
         }
         else
         {
            holder.image.setBackgroundResource(R.drawable.group_expand);
         }
      }
      else
      {
         // INVISIBLE keeps the icon's space in the layout. Setting visibility in both branches
         // stops a recycled row from keeping the previous entry's icon state.
         holder.image.setVisibility(View.INVISIBLE);
      }
      return convertView;
   }

   static class ViewHolder
   {
      public TextView name, blank;
      public ImageView image;
   }
}
