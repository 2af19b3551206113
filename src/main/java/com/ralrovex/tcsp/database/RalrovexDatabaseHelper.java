/*
 * Opens one SQLite database holding a shopping cart table, an ADDRESS table of delivery addresses
 * and a MYFOCUS table of shop ids. A single writable connection in db is shared by every query
 * method. The generic insert, update and select calls pass straight through to that connection,
 * while the address methods map rows to AddressInfo. The default address is marked by the text
 * "true" in flags, and updateDefaultAddress clears one such mark so a new default can be set.
 */
package com.ralrovex.tcsp.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralrovex.tcsp.info.AddressInfo;

import java.util.ArrayList;

public class RalrovexDatabaseHelper extends SQLiteOpenHelper {

	public final static String ID = "_id";
	public static String SHOP_CART_ID="id";
	public static String SHOP_CART_NAME="name";
	public static String SHOP_CART_IMAGE_URL="image_url";
	public static String SHOP_CART_PRICE="price";
	public static String SHOP_CART_COUNT="count";
	/**
	 * Passed to SQLiteOpenHelper; onCreate runs only for a new database, and each of its CREATE
	 * statements uses IF NOT EXISTS.
	 */
	private static final int DATABASE_VERSION = 10;

	/**
	 * 数据库名
	 */
	private static final String DATABASE_NAME = "tcsp_db";

	private String TABLE_SHOP_CART = "shop_cart";
	/**
	 * Initialised after the superclass constructor returns, so constructing the helper opens the
	 * database at once. On first use this runs onCreate before any method here can query.
	 */
	private SQLiteDatabase db=this.getWritableDatabase();

	public RalrovexDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Cart rows get their own autoincrement _id, so the same item id can appear in more than
		// one row; price and count are stored as INTEGER.
		String sql = "CREATE TABLE if not exists " + TABLE_SHOP_CART
				+ " ("
				+ RalrovexDatabaseHelper.ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ RalrovexDatabaseHelper.SHOP_CART_ID + " TEXT,"
				+ RalrovexDatabaseHelper.SHOP_CART_NAME + " TEXT,"
				+ RalrovexDatabaseHelper.SHOP_CART_IMAGE_URL + " TEXT,"
				+ RalrovexDatabaseHelper.SHOP_CART_PRICE + " INTEGER,"
				+ RalrovexDatabaseHelper.SHOP_CART_COUNT + " INTEGER)";
		db.execSQL(sql);
		// addrId is an INTEGER PRIMARY KEY, so an insert without it gets the next row id. flags
		// holds the strings "true" or "false" rather than a number.
		sql ="CREATE table IF NOT EXISTS "
			    + ADDRESS
			    + " (" +
			          addrId + " integer PRIMARY KEY,"
			          + name + " TEXT,"
			          + phone + " TEXT,"
			          + province + " TEXT,"
			          + city+ " TEXT,"
	                  + area+ " TEXT,"
	                  + drive+ " TEXT,"				          
			          + postCode+ " TEXT,"
			          + flags+ " TEXT"
			          +");";
			db.execSQL(sql);
	    // shopId is the primary key, so inserting the same shop twice makes insert fail and return
	    // -1.
	    sql ="CREATE table IF NOT EXISTS "
	            + MYFOCUS
	            + "("+shopId+" text PRIMARY KEY"
                  +")";
        db.execSQL(sql);		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Returns an open cursor over every cart row; the caller must close it.
	 */
	public Cursor getAllShopCartInfo()
	{
		return db.query(TABLE_SHOP_CART, null, null, null, null, null, null);
	}
	
	//获取所有收藏店铺
	public Cursor getMyFocus()
	{
	    // Rows come back in storage order, and the caller must close the cursor.
	    return db.query(MYFOCUS, null, null, null, null, null, null);
	}
	/**
	 * 向指定表插入一条数据
	 * 
	 * @param table
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 if the insert fails, for example on a duplicate primary
		// key.
		return db.insert(table, nullColumnHack, values);
	}
	/**
     * 删除一条地址信息
     * 
     * @param addrid
     */
    public int deleteAddress(String addrid)
    {

        // Returns how many rows were removed: 1 for a matching id and 0 if none matches.
        return db.delete(ADDRESS, addrId + "=?", new String[] { addrid });
    }
    /**
	 * 更新
	 * 
	 * @param table 表名
	 * @param values  更新值
	 * @param whereClause 更新条件
	 * @param whereArgs 
	 */
	public void update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		// The affected-row count from SQLiteDatabase.update is discarded, so callers cannot tell
		// whether any row matched.
		db.update(table, values, whereClause, whereArgs);
	}
	 /**
	 * @param table 表名
	 * @param columns 字段
	 * @param selection
	 * @param selectionArgs 查询条件
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public Cursor select(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		// The returned cursor stays open on the shared connection and must be closed by the
		// caller.
		return db.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}
	/**
     * 数据库关闭
     */
    @Override
    public void close()
    {
        // Closes the single connection that every method in this helper shares.
        if (db != null)
        {
            db.close();
        }
    }
	 /**
     * ADDRESS表字段名称
     */
    public final static String addrId = "addrId";
   
    public final static String ADDRESS = "ADDRESS";
    public final static String name = "name";
    public final static String phone = "phone";
    public final static String province = "province";
    public final static String city = "city";
    public final static String drive = "drive";
    public static final String area = "area";
    public static final String postCode = "postCode";
    public static final String flags = "flags";
    
    /**
     * ORDER
     */
    public final static String ORDER = "ORDER";
    /**
     * OtderInfo表字段名称
     */
    public final static String ORDERID = "orderid";
    public final static String ORDERNAME = "ordername";
    public final static String SHOPNUM = "shopnum";
    public final static String PRICE = "price";
    public final static String ORDERSTATE = "orderstate";
    
    /**
     * MYFOCUS表字段名称
     */
    public static final String MYFOCUS="MYFOCUS";
    public static final String shopId="shopId";
    
	public ArrayList<AddressInfo> getAddressInfos() throws PackageManager.NameNotFoundException
    {
        ArrayList<AddressInfo> addrs = new ArrayList<AddressInfo>();
        String[] columns =
        { addrId, name, phone, province, city, area, drive, postCode,flags };
        // Sorting flags in descending order compares text, and "true" sorts after "false", so the
        // default address comes first.
        Cursor cursor = db.query(ADDRESS, columns, null, null, null, null, flags+" desc");
        while (cursor.moveToNext())
        {
            AddressInfo addr = new AddressInfo();
            // Each name read here must be in columns above. An absent name gives index -1, and
            // getString then throws.
            addr.setAddId(cursor.getString(cursor.getColumnIndex(addrId)));
            addr.setPhone(cursor.getString(cursor.getColumnIndex(phone)));
            addr.setName(cursor.getString(cursor.getColumnIndex(name)));
            addr.setProvince(cursor.getString(cursor.getColumnIndex(province)));
            addr.setCity(cursor.getString(cursor.getColumnIndex(city)));
            addr.setDriveInfo(cursor.getString(cursor.getColumnIndex(drive)));
            //区
            addr.setArea(cursor.getString(cursor.getColumnIndex(area)));
            //邮编
            addr.setPostCode(cursor.getString(cursor.getColumnIndex(postCode)));
          //是否默认地址
            addr.setFlags(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(flags))));
            addrs.add(addr);
        }
        cursor.close();
        return addrs;
    }
	   //获取地址信息
	    public AddressInfo getAddr(String Id) throws SQLException
	    {
	        // An empty Id selects the address flagged "true" and returns null when there is none;
	        // any other Id selects by addrId. Id must not be null, since Id.equals would throw.
	        AddressInfo addr = null;
	        AddressInfo addrInfo = new AddressInfo();
	        String[] columns =
	        { addrId, name, phone, province, city, area, drive, postCode,flags };
	        
	        Cursor cursor = null;
	        // 若为空选取默认地址
	        if (Id.equals(""))
	        {
	            cursor = db.query(ADDRESS, columns, flags + "=?", new String[]
	            { "true" }, null, null, null);
	            if (cursor.getCount() == 0)
	            {
	                cursor.close();
	                return addr;
	            }
	        } // 若不为空根据ID进行取地址
	        else
	        {
	            cursor = db.query(ADDRESS, columns, addrId + "=?", new String[]
	            { Id }, null, null, null);
	        }
	        // If several rows match, later rows overwrite earlier fields, so the last one wins. If
	        // an Id matches nothing, the result is an AddressInfo none of whose setters were
	        // called, not null.
	        while (cursor.moveToNext())
	        {
	            addrInfo.setAddId(cursor.getString(cursor.getColumnIndex(addrId)));
	            addrInfo.setPhone(cursor.getString(cursor.getColumnIndex(phone)));
	            addrInfo.setName(cursor.getString(cursor.getColumnIndex(name)));
	            addrInfo.setProvince(cursor.getString(cursor.getColumnIndex(province)));
	            addrInfo.setCity(cursor.getString(cursor.getColumnIndex(city)));
	            addrInfo.setArea(cursor.getString(cursor.getColumnIndex(area)));
	            addrInfo.setDriveInfo(cursor.getString(cursor.getColumnIndex(drive)));
	            addrInfo.setPostCode(cursor.getString(cursor.getColumnIndex(postCode)));
	            // Boolean.valueOf gives true only for "true" in any letter case; null or "false"
	            // give false.
	            addrInfo.setFlags(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(flags))));
	        }
	        
	        cursor.close();
	        addr = addrInfo;
	        return addr;
	    }
	    
	    public void addrFlagUpadte() throws SQLException
	    {
	        
	    }
	    
	    //将旧默认地址设为false
	    public void updateDefaultAddress(){
	      // Scans every address, stops at the first whose flags is "true", and sets only that row
	      // to "false"; with no such row nothing is written. Call it before flagging a new default
	      // so the old and new rows are not both marked.
	      Cursor cursor=db.query(ADDRESS, null, null, null, null, null, null);
	      String oldDefaultId="";
	      if(cursor!=null){
	        while(cursor.moveToNext()){
	          if(cursor.getString(cursor.getColumnIndexOrThrow(flags)).equals("true"))
	          {
	            oldDefaultId=cursor.getString(cursor.getColumnIndexOrThrow(addrId));
	            break;
	          }
	        }
	        cursor.close();
	      }
	      if(oldDefaultId.length()>0){
	        ContentValues cv=new ContentValues();
	        cv.put(flags, "false");
	        db.update(ADDRESS, cv, addrId+"=?", new String[]{oldDefaultId});
	      }
	    }
	    //根据ID获取地址
	    public AddressInfo getAddressFromId(String Id){
	      // Unlike getAddr, this returns null when no row has the id, and it reads only the first
	      // matching row.
	      AddressInfo addr = null;
	      String[] columns = { addrId, name, phone, province, city, area, drive, postCode, flags };
	      Cursor cursor=db.query(ADDRESS, columns, addrId+"=?", new String[]{Id}, null, null, null);
	      if (cursor != null)
          {
             if(cursor.moveToNext())
             {
               addr=new AddressInfo();
               addr.setAddId(cursor.getString(cursor.getColumnIndex(addrId)));
               addr.setPhone(cursor.getString(cursor.getColumnIndex(phone)));
               addr.setName(cursor.getString(cursor.getColumnIndex(name)));
               addr.setProvince(cursor.getString(cursor.getColumnIndex(province)));
               addr.setCity(cursor.getString(cursor.getColumnIndex(city)));
               //行政区
               addr.setArea(cursor.getString(cursor.getColumnIndex(area)));
               addr.setDriveInfo(cursor.getString(cursor.getColumnIndex(drive)));
               addr.setPostCode(cursor.getString(cursor.getColumnIndex(postCode)));
               //是否默认地址
               addr.setFlags(Boolean.valueOf(cursor.getString(cursor.getColumnIndex(flags))));
             }
             cursor.close();
          }
          return addr;
	    }
}
