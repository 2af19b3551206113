/*
 * Turns server responses into display models. Most methods expect an envelope object whose Code is
 * 1 and whose Msg field holds a JSON array as a string, so that array is parsed a second time.
 * getProDetailJson instead Base64-decodes its input first. Each method creates its result
 * container up front and returns it on success, on any Code other than 1, and on JSONException, so
 * callers get an empty or partly filled result rather than an exception.
 */
package com.ralrovex.tcsp.util;

import android.content.Context;

import com.ralrovex.tcsp.info.Constants;
import com.ralrovex.tcsp.info.IconEntity;
import com.ralrovex.tcsp.info.OrderDetailInfo;
import com.ralrovex.tcsp.info.ProductDescDetail;
import com.ralrovex.tcsp.info.ProductSummaryInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析JSONObject或者是JSONArray为显示所需要的实体对象
 */
public class ParseJsonUtil {

    private Context ctx;

    public ParseJsonUtil(Context context) {
        this.ctx = context;
    }

    /**
     * Every entry gets tid 89 and the first pic of its adimg array. A missing id or adimg key
     * aborts the loop, leaving earlier entries in the list.
     */
    public static ArrayList<IconEntity> getIconJsonData(Object jsonString) {
        ArrayList<IconEntity> iconEntityList = new ArrayList<IconEntity>();

        try {
            JSONObject jsonCode = new JSONObject(jsonString.toString());
            if (jsonCode.getInt("Code") == 1) {
                // Msg carries JSON as text, hence getString followed by a fresh JSONArray.
                JSONArray itemList = new JSONArray(jsonCode.getString("Msg"));
                for (int i = 0; i < itemList.length(); i++) {
                    IconEntity iconEntity = new IconEntity();
                    iconEntity.setTid("89");
                    iconEntity.setRid(itemList.getJSONObject(i).getString("id"));
                    JSONArray innerItem = new JSONArray(itemList.getJSONObject(i).getString("adimg"));
                    // optString returns an empty string when pic is absent, so pic is the only
                    // optional key here.
                    String pic = innerItem.getJSONObject(0).optString("pic");
                    iconEntity.setFilename(pic);

                    iconEntityList.add(iconEntity);
                }
                return iconEntityList;
            }

        } catch (JSONException e) {
        }
        return iconEntityList;
    }

    /**
     * 根据WebService返回的Json串封装对应的实体信息，此数据在商品概要信息中使用
     *
     * @param jsonString Json数据串
     * @param proList    商品信息列表
     * @return 封装完毕的商品信息
     */
    public static ArrayList<ProductSummaryInfo> getProListJson(Object jsonString, ArrayList<ProductSummaryInfo> proList) {
        // Appends to the caller's proList and returns that same list, so two calls with one list
        // accumulate entries.
        try {
            JSONObject jsonCode = new JSONObject(jsonString.toString());

            if (jsonCode.getInt("Code") == 1) {
                JSONArray itemList = new JSONArray(jsonCode.getString("Msg"));
                for (int i = 0; i < itemList.length(); i++) {
                    ProductSummaryInfo proItem = new ProductSummaryInfo();

                    JSONObject outerJson = itemList.getJSONObject(i);
                    proItem.setProId(outerJson.getString("cid"));
                    proItem.setProName(outerJson.getString("ctitle"));
                    proItem.setProParams(outerJson.getString("cparame"));
                    proItem.setProSellPrice(outerJson.getString("cdiscountprice"));
                    proItem.setPrimaryPrice(outerJson.getString("cprice"));
                    proItem.setProRebate(outerJson.getString("Rebate"));

                    JSONArray picArray = new JSONArray(outerJson.getString("titleimgs"));
                    // titleimgs is itself a JSON string, and its first element is parsed again as
                    // an object to read pic.
                    proItem.setImgUrl(new JSONObject(picArray.getString(0)).getString("pic"));
                    proList.add(proItem);

                }
                return proList;
            }

        } catch (JSONException e) {
        }
        return proList;
    }

    /**
     * Each decoded array element must have item and value strings. A repeated item key overwrites
     * the earlier value in the map.
     */
    public static Map<String, String> getProDetailJson(Object jsonString, ArrayList<ProductDescDetail> detailList) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // If Base64 decoding fails, decodeBase64Code returns the symbol-restored text, which
            // is then parsed as JSON directly.
            String base64decode = StrReplaceToBase64Util.decodeBase64Code(jsonString.toString());

            JSONArray elements = new JSONArray(base64decode);
            for (int i = 0; i < elements.length(); i++) {
                JSONObject eleItem = new JSONObject(elements.getString(i));
                map.put(eleItem.getString("item"), eleItem.getString("value"));
            }
            return map;
        } catch (JSONException e) {
        }
        return map;
    }

    /**
     * Uses only the first Msg element. Each entry of its defimgs array becomes an image URL with
     * tid 80 and that product's id as rid; for example, id 5 and pic a.jpg fill IMAGE_ADDRESS with
     * 80, 5 and a.jpg.
     */
    public static ArrayList<String> getProDetailImgUrl(Object jsonString) {
        ArrayList<String> urls = new ArrayList<String>();
        try {
            JSONObject jsonCode = new JSONObject(jsonString.toString());
            if (jsonCode.getInt("Code") == 1) {
                JSONArray itemList = new JSONArray(jsonCode.getString("Msg"));
                String imgName = itemList.getJSONObject(0).getString("defimgs");
                String rid = itemList.getJSONObject(0).getString("id");
                JSONArray elements = new JSONArray(imgName);
                for (int i = 0; i < elements.length(); i++) {
                    urls.add(UrlBuilder.getImageUrl("80", rid, new JSONObject(elements.getString(i)).getString("pic")));
                }
                return urls;
            }

        } catch (JSONException e) {
        }
        return urls;
    }

    /**
     * 此方法用来封装订单数据信息
     *
     * @param OrderDataJson 订单信息Json数据串
     * @return 返回从服务器封装完毕的订单数据
     */
    public static ArrayList<OrderDetailInfo> getOrderDataList(String OrderDataJson) {
        ArrayList<OrderDetailInfo> dataList = new ArrayList<OrderDetailInfo>();

        try {
            // Takes a String rather than Object, so no toString call is made on the input.
            JSONObject jsonCode = new JSONObject(OrderDataJson);

            if (jsonCode.getInt("Code") == 1) {
                JSONArray itemList = new JSONArray(jsonCode.getString("Msg"));
                for (int i = 0; i < itemList.length(); i++) {

                    OrderDetailInfo orderItem = new OrderDetailInfo();
                    JSONObject outerJson = new JSONObject(itemList.getString(i));

                    orderItem.setOrderID(outerJson.getString("orderid"));
                    orderItem.setOrderTitle(outerJson.getString("commodityName"));
                    orderItem.setOrderSumAmount(outerJson.getString("adjustmount"));
                    orderItem.setOrderProCount(outerJson.getString("counts"));

                    // Checked in order: unpaid first, then unshipped, then shipped. equals
                    // compares against the strings "0" and "1", so these fields must arrive as
                    // JSON strings to match. For example, baystatus "1" with shipstatus "0" gives
                    // the pending-delivery status with the confirm-receipt button.
                    if (outerJson.get("baystatus").equals("0")) {
                        orderItem.setOrderTradeStates(Constants.ORDER_PENDING_PAY);
                        orderItem.setDynamicBtnText(Constants.BTN_ACTION_PAYMENT);
                    } else if (outerJson.get("shipstatus").equals("0")) {
                        orderItem.setOrderTradeStates(Constants.ORDER_PENDING_DELIVERY);
                        orderItem.setDynamicBtnText(Constants.BTN_ACTION_REACH_CONFIRM);
                    } else {
                        orderItem.setOrderTradeStates(Constants.ORDER_DELIVERED);
                        orderItem.setDynamicBtnText(Constants.BTN_ACTION_REACH_CONFIRM);
                        // A delivered order with receivingstatus "1" keeps the confirm-receipt
                        // label, but its status text becomes the success text.
                        if (outerJson.get("receivingstatus").equals("1")) {
                            orderItem.setOrderTradeStates("交易成功");
                        }
                    }
                    // 设置picture
                    orderItem.setOrderThumbUrl(new JSONObject(outerJson.getString("titleimgs")).getString("pic"));

                    dataList.add(orderItem);
                }
                return dataList;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataList;
    }

}
