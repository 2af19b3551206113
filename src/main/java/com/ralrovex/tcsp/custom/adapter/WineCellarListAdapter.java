/*
 * Binds a list of product summaries to rows showing an image, name, parameters, sale price,
 * struck-through original price and rebate. The constructor reads the screen size once. Every row
 * sizes its image to a third of the screen width by a sixth of its height, and passes the same
 * size to BitmapManager so loaded bitmaps match the view. noticeDataChange swaps in a new list and
 * redraws, while getView reuses rows through a ViewHolder kept under a tag key.
 */
package com.ralrovex.tcsp.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovex.tcsp.R;
import com.ralrovex.tcsp.info.ProductSummaryInfo;
import com.ralrovex.tcsp.util.BitmapManager;

import java.util.ArrayList;

public class WineCellarListAdapter extends BaseAdapter
{

   /**
    * Screen size in pixels, filled once in the constructor; on a 1080 by 1920 screen each image is
    * 360 by 320.
    */
   private Point outSize;
   private Context ctx;
   private ArrayList<ProductSummaryInfo> sourceData = null;
   private BitmapManager bmpManager;

   public WineCellarListAdapter(Context ctx, ArrayList<ProductSummaryInfo> proList)
   {
      this.ctx = ctx;
      this.sourceData = proList;
      bmpManager = new BitmapManager();
      // ctx must be an Activity, because the cast on the next line throws ClassCastException for
      // any other Context.
      outSize = new Point();
      ((Activity)ctx).getWindowManager().getDefaultDisplay().getSize(outSize);
   }

   /**
    * Keeps the caller's list itself, and getCount and getView read it directly, so changeData must
    * not be null.
    */
   public void noticeDataChange(ArrayList<ProductSummaryInfo> changeData)
   {
      sourceData = changeData;
      notifyDataSetChanged();
   }

   @Override
   public int getCount()
   {
      return sourceData.size();
   }

   @Override
   public Object getItem(int position)
   {
      return sourceData.get(position);
   }

   @Override
   public long getItemId(int position)
   {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {

      ViewHolder viewHolder = null;
      // Only a fresh row looks up its child views and fixes the image size. A recycled row gets
      // its holder back from the R.id.TAG_HOLDER tag, which must use the same key as the setTag
      // call below.
      if (convertView == null)
      {
         viewHolder = new ViewHolder();
         LayoutInflater mInflater = (LayoutInflater) ctx
               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         convertView = mInflater.inflate(R.layout.wine_cellar_list_item, null);
         RelativeLayout.LayoutParams imageParams =new RelativeLayout.LayoutParams(outSize.x / 3,outSize.y / 6);
         viewHolder.proIcon = (ImageView) convertView.findViewById(R.id.wine_cellar_item_icon);
         viewHolder.proIcon.setLayoutParams(imageParams);
         viewHolder.proIcon.setBackgroundResource(R.drawable.load_image);

         viewHolder.proName = (TextView) convertView.findViewById(R.id.wine_cellar_item_name);
         viewHolder.proParams = (TextView) convertView.findViewById(R.id.wine_cellar_pro_params);
         viewHolder.proSellPrice = (TextView) convertView
               .findViewById(R.id.wine_cellar_item_sell_price);
         viewHolder.proPrimaryPrice = (TextView) convertView
               .findViewById(R.id.wine_cellar_item_primary_price);
         viewHolder.proRebate = (TextView) convertView.findViewById(R.id.wine_cellar_item_rebate);
         convertView.setTag(R.id.TAG_HOLDER, viewHolder);
         convertView.setTag(R.id.TAG_CID, sourceData.get(position).getProId());
      }
      else
      {
         viewHolder = (ViewHolder) convertView.getTag(R.id.TAG_HOLDER);
      }

      // Binding runs for both new and recycled rows, so a reused row never keeps an earlier
      // product's image or text.
      bmpManager.loadBitmap(sourceData.get(position).getImgUrl(), viewHolder.proIcon,
            outSize.x / 3, outSize.y / 6);
      viewHolder.proName.setText(sourceData.get(position).getProName());
      viewHolder.proParams.setText(sourceData.get(position).getProParams());
      viewHolder.proSellPrice.setText("￥" + sourceData.get(position).getProSellPrice());
      // Adds the strike-through to the paint's other flags.
      viewHolder.proPrimaryPrice.getPaint().setFlags(viewHolder.proPrimaryPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      viewHolder.proPrimaryPrice.setText("原价" + sourceData.get(position).getPrimaryPrice());
      viewHolder.proRebate.setText("返利￥" + sourceData.get(position).getProRebate());
      return convertView;
   }

   /**
    * Caches one row's child views so findViewById runs once per inflated row instead of on every
    * bind.
    */
   class ViewHolder
   {
      ImageView proIcon;

      TextView proName;

      TextView proParams;

      TextView proSellPrice;

      TextView proPrimaryPrice;

      TextView proRebate;
   }

}
