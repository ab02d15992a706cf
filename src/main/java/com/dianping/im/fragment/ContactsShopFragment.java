/*
 * Shows the account's shops in a two-level list, cities on one side and the chosen city's shops on
 * the other, and opens a chat list for a tapped shop. onCreateView sends one request for the whole
 * shop list. On success the raw record array is kept, and a de-duplicated city list headed by an
 * entry with id -1 is built. The shops of that first entry are then shown. Picking a city rebuilds
 * the shop list from the kept array through getShopList. getShopList refills shopBeans in the same
 * order as the names it returns, so a tapped shop position indexes shopBeans directly. A failed
 * request shows an error view whose click sends the request again.
 */
package com.dianping.im.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dianping.archive.DPObject;
import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.OtherUtils;
import com.dianping.widget.DoubleList;

import java.util.ArrayList;
import java.util.List;

public class ContactsShopFragment extends MerchantFragment {

    /**
     * The pending shop-list request; the callbacks only act on a response to this exact object,
     * then set it to null.
     */
    private MApiRequest getCityShopListReq;
    /**
     * Raw shop records from the last successful response. getShopList filters this array, so it
     * must be set before any city is picked.
     */
    private DPObject[] dpCityShopList;
    /**
     * Display names kept in step with cityBeans: each index in one list is the same city in the
     * other.
     */
    private List<String> cities;
    private List<CityBean> cityBeans;
    /**
     * Rebuilt by every getShopList call, so it matches the shop names last given to the list view.
     */
    private List<ShopBean> shopBeans;
    private DoubleList city_shopList;
    private int cityID = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_shop, container, false);
        city_shopList = (DoubleList) view.findViewById(R.id.list);
        cityBeans = new ArrayList<CityBean>();
        cities = new ArrayList<String>();
        shopBeans = new ArrayList<ShopBean>();
        getCityList();
        city_shopList.setCityItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes cityBeans directly, because cityBeans was filled in
                // the same order as the names passed to setCities.
                city_shopList.setShops(getShopList(cityBeans.get(position).getCityID()), position);
            }
        });
        city_shopList.setShopItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://chatlist"));
                // Sends the shop id as a string extra and the shop's display name, including any
                // branch, as the title.
                intent.putExtra("shopid", "" + shopBeans.get(position).getShopID());
                intent.putExtra("title", shopBeans.get(position).getShopName());
                intent.putExtra("isShowFind", false);
                startActivity(intent);
            }
        });
        return view;
    }


    private void getCityList() {
        Uri.Builder builder = Uri.parse("https://api.merchant.example/gmop/sales/loadshoplist.mp").buildUpon();
        // edper travels in the URL query string; the POST itself carries no other fields.
        builder.appendQueryParameter("edper", accountService().edper());
        getCityShopListReq = mapiPost(builder.build().toString(), this, CacheType.DISABLED);
        mapiService().exec(getCityShopListReq, this);
    }

    /**
     * Pairs a city's display name with its id; the id -1 marks the entry for all cities.
     */
    public class CityBean {
        String cityName;
        int cityID;

        public CityBean(String cityName, int cityID) {
            this.cityName = cityName;
            this.cityID = cityID;
        }

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public int getCityID() {
            return cityID;
        }

        public void setCityID(int cityID) {
            this.cityID = cityID;
        }
    }

    /**
     * Pairs a shop's display name with the id sent when its chat list is opened.
     */
    public class ShopBean {
        String shopName;
        int shopID;

        public ShopBean(String shopName, int shopID) {
            this.shopName = shopName;
            this.shopID = shopID;
        }

        public int getShopID() {
            return shopID;
        }

        public void setShopID(int shopID) {
            this.shopID = shopID;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }
    }


    /**
     * Builds the shop names for one city and refills shopBeans in the same order. cityID -1 takes
     * every record; any other id takes only records whose CityId matches. A shop with a non-empty
     * BranchName is shown as the name with the branch in parentheses, e.g. ShopName "A" and
     * BranchName "B" give "A(B)"; otherwise just the shop name is shown. It reads dpCityShopList,
     * so it must run after a successful response.
     */
    private List<String> getShopList(int cityID) {
        List<String> shopList = new ArrayList<String>();
        // Cleared first, so shop click positions never point at the previous city's shops.
        shopBeans.clear();

        // -1 stands for all cities
        if(cityID == -1){
            for (DPObject cityShop : dpCityShopList) {
                String shopName;
                if (TextUtils.isEmpty(cityShop.getString("BranchName")))
                    shopName = cityShop.getString("ShopName");
                else
                    shopName = cityShop.getString("ShopName") + "(" + cityShop.getString("BranchName") + ")";
                ShopBean shopBean = new ShopBean(shopName, cityShop.getInt("ShopId"));
                shopBeans.add(shopBean);
                shopList.add(shopName);
            }
        } else {
            for (DPObject cityShop : dpCityShopList) {
                if (cityID == cityShop.getInt("CityId")) {
                    String shopName;
                    if (TextUtils.isEmpty(cityShop.getString("BranchName")))
                        shopName = cityShop.getString("ShopName");
                    else shopName = cityShop.getString("ShopName") + "(" + cityShop.getString("BranchName") + ")";
                    ShopBean shopBean = new ShopBean(shopName, cityShop.getInt("ShopId"));
                    shopBeans.add(shopBean);
                    shopList.add(shopName);
                }
            }
        }

        return shopList;
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        if (request == getCityShopListReq) {
            // Removes any error view left from an earlier failed attempt.
            OtherUtils.dismissNetErrorView(getActivity());
            getCityShopListReq = null;
            DPObject dpObject = (DPObject) response.result();
            // A null or empty List falls to the else branch, which shows an error view instead of
            // the lists.
            dpCityShopList = dpObject.getArray("List");
            if (dpCityShopList != null && dpCityShopList.length != 0) {

                // The first city entry uses id -1, which getShopList treats as all cities, so the
                // initial view lists every shop.
                CityBean cityBeanQuanbu = new CityBean("全部", -1);
                cityBeans.add(cityBeanQuanbu);
                cities.add("全部");

                // Adds each distinct CityId once, in first-seen order, by scanning the cities
                // already added. E.g. records with CityId 1, 2, 1 give the -1 entry plus 1 and 2.
                for (int i = 0; i < dpCityShopList.length; i++) {
                    boolean existed = false;
                    for (CityBean cityBean:cityBeans){
                        if (dpCityShopList[i].getInt("CityId") == cityBean.getCityID()){
                            existed = true;
                            break;
                        }
                    }
                    if (!existed){
                        CityBean cityBean = new CityBean(dpCityShopList[i].getString("CityName"), dpCityShopList[i].getInt("CityId"));
                        cityBeans.add(cityBean);
                        cities.add(dpCityShopList[i].getString("CityName"));
                        cityID = dpCityShopList[i].getInt("CityId");
                    }
                }
                city_shopList.setCities(cities);
                // Shows the shops for index 0, the all-cities entry, and marks it as the selected
                // city.
                city_shopList.setShops(getShopList(cityBeans.get(0).getCityID()), 0);
            } else {
                // No records: an error view is shown with an empty click handler, so tapping it
                // does nothing.
                OtherUtils.showNetErrorView(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }, 2);
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == getCityShopListReq) {
            getCityShopListReq = null;
            // Here a tap on the error view calls getCityList and sends the same request again.
            OtherUtils.showNetErrorView(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getCityList();
                }
            }, 1);
        }
    }


}
