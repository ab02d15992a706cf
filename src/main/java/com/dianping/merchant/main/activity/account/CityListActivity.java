/*
 * Lets the user pick a city and returns it to the caller as the "city" extra with RESULT_OK. On
 * create it starts a location refresh and fetches the full city list once. The response fills
 * allCities, and the visible list is rebuilt from the cities field. An empty search box shows
 * every city with the alphabet side bar and a floating letter label. Any other text shows only the
 * cities whose name contains it, without the side bar. Tapping the GPS row picks the located city,
 * but only once a location has arrived.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.locationservice.LocationService;
import com.dianping.model.City;
import com.dianping.model.Location;
import com.dianping.widget.AlphabetBar;

import java.util.ArrayList;

public class CityListActivity extends MerchantActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener{

    EditText searchEditText;
    TextView gpscitynameTextView;
    int gpsStatus;
    protected City gpsCity;
    protected ArrayList<City> cities;
    protected ArrayList<City> allCities;
    MApiRequestSpec getCityListReq;
    ListView listView;
    protected CityAdapter mAdapter;
    protected CityIndexAdapter mergeAdapter;
    AlphabetBar indexBar;
    TextView curChar;

    static {
        com.meituan.android.paladin.b.a("36272fd1fd25f631a4965d3a6e0fad53");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are looked up before the request and the text listener are set up, because both
        // callbacks use listView, indexBar and searchEditText.
        initView();
        locationService().refresh();
        // Must exist before the request is sent, since onRequestFinish appends to it and
        // searchCity iterates it.
        allCities = new ArrayList<City>(1);
        getCityList();
        searchEditText.addTextChangedListener(this);
    }

    protected void onSetContentView() {
        setContentView(com.meituan.android.paladin.b.a(R.layout.city_list_activity));
        // Created here so that showSelectedChar has a section indexer even before the first list
        // arrives.
        mergeAdapter = new CityIndexAdapter();
    }

    public void onClick(View v) {
        // A tap before any location has been received does nothing, because gpsCity is still null.
        if (v.getId() == R.id.gpsCityLayout && gpsCity != null) {
            chooseFinish(gpsCity);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object city = parent.getItemAtPosition(position);

        if (city != null) {
            chooseFinish((City) city);
        }
    }

    private void chooseFinish(City city) {
        Intent ret = new Intent();
        ret.putExtra("city", city);
        // The chosen City goes back to the caller under the key "city".
        setResult(RESULT_OK, ret);
        finish();
    }

    private void initView() {
        gpscitynameTextView = (TextView) findViewById(R.id.gpsCity);
        searchEditText = ((EditText) findViewById(R.id.start_search));
        curChar = (TextView) findViewById(R.id.currentChar);
        listView = (ListView)findViewById(R.id.list);

        indexBar = (AlphabetBar)findViewById(R.id.sideBar);
        // Hidden until the list has loaded, since it needs a section indexer and list contents to
        // be useful.
        indexBar.setVisibility(View.GONE);

        findViewById(R.id.gpsCityLayout).setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onLocationChanged(LocationService locationInfo) {
        // Status -1 shows a failure message and status 1 a locating message. A known location then
        // replaces either message with the city name, because that check runs last.
        if (locationInfo.status() == -1) {
            setGpsCityName("无法获取当前所在城市");
        }
        if (locationInfo.status() == 1) {
            setGpsCityName("正在定位城市...");
        }
        if (locationInfo.hasLocation()) {
            gpsCity = location().city();
            setGpsCityName(location().city().name());
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String searchText = searchEditText.getText().toString();
        // An empty box brings back the full indexed list. Any text rebuilds a filtered list on
        // each edit.
        if (searchText.length() <= 0) {
            setAdapterAllCities();
        } else {
            searchCity(searchText);
        }
    }

    private void setGpsCityName(String cityName) {
        gpscitynameTextView.setText(cityName);
    }

    private void getCityList() {
        getCityListReq = mapiGet("https://apie.dianping.com/mapi/querycitylist.mp", this, CacheType.DAILY);
        mapiService().exec(getCityListReq, this);
    }

    //设置城市的 adapter
    private void setAdapterAllCities() {
        // Shares the allCities list rather than copying it. CityAdapter reads cities only in its
        // constructor, so a new adapter is built right after every change to cities.
        cities = allCities;

        mAdapter = new CityAdapter(this);
        // The merge adapter wraps the city adapter only to serve as the side bar's section
        // indexer; the ListView itself gets the plain CityAdapter.
        mergeAdapter = new CityIndexAdapter();
        mergeAdapter.addAdapter(mAdapter);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new CharScrollListener());
        indexBar.setListView(listView);
        indexBar.setSectionIndexter(mergeAdapter);
        indexBar.setVisibility(View.VISIBLE);
        indexBar.setOnSelectedListener(new AlphabetSelectListener());
    }

    //设置搜索到的城市 adapter
    private void setAdapterSelectCities() {
        // Search results are not grouped by letter, so the side bar, the scroll listener and the
        // selection listener are all switched off.
        indexBar.setVisibility(View.GONE);
        listView.setOnScrollListener(null);
        indexBar.setOnSelectedListener(null);

        mAdapter = new CityAdapter(this);
        listView.setAdapter(mAdapter);
    }

    private void searchCity(String text) {
        ArrayList<City> tempCities = new ArrayList<City>();

        // The match is a case-sensitive substring test on the name. With no match, cities becomes
        // empty and the list shows nothing.
        for (City city : allCities) {
            if (city.name().contains(text)) {
                tempCities.add(city);
            }
        }

        cities = tempCities;
        setAdapterSelectCities();
    }

    /**
     * Returns null when the object is null, when Id is -1, or when Name or FirstChar is missing.
     * FirstChar must be non-empty, because only its first character is kept.
     */
    private City convertToCity (DPObject cityObject) {
        if (cityObject == null)
            return null;

        int id = cityObject.getInt("Id");
        String name =cityObject.getString("Name");
        String firstChar = cityObject.getString("FirstChar");

        if (id != -1 && name != null && firstChar != null) {
            City city = new City(id, name, null, false, false, 0.0, 0.0, firstChar.charAt(0), false, false, false, false, 0, 0, 0, "", "", "");
            return city;
        }

        return null;
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // Only the response to this activity's own city-list request is handled; any other request
        // is ignored.
        if (request == getCityListReq) {
            DPObject[] cityObjects = ((DPObject) response.result()).getArray("List");
            if (cityObjects != null) {
                for (int i = 0; i < cityObjects.length; i++) {
                    City city = convertToCity(cityObjects[i]);
                    // Entries that fail conversion are dropped. The valid ones keep the order the
                    // server sent.
                    if (city != null) {
                        allCities.add(city);
                    }
                }
            }

            // Runs even when the response has no list, so the side bar becomes visible over an
            // empty list.
            setAdapterAllCities();
        }
    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        if (request == getCityListReq) {
            dismissDialog();
            // Clearing the reference stops a later dialog cancel from aborting a request that has
            // already ended.
            getCityListReq = null;
            indexBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgressDialogCancel() {
        if (getCityListReq != null) {
            mapiService().abort(getCityListReq, this, true);
            getCityListReq = null;
        }
    }

    /**
     * Turns a list position into its section and shows that section's letter in the overlay. For
     * example, a city whose letter is "B" maps to section 1, which shows "B". Out-of-range
     * sections leave the label unchanged.
     */
    protected void showSelectedChar(int startPosition) {

        Object[] sections = mergeAdapter.getSections();
        int position = mergeAdapter.getSectionForPosition(startPosition);

        if (position < 0 || sections == null || position >= sections.length) {
            return;
        }

        curChar.setText(sections[position].toString());
    }

    protected class AlphabetSelectListener implements AlphabetBar.OnSelectedListener {

        @Override
        public void onSelected(int index) {
            curChar.setVisibility(View.VISIBLE);
            showSelectedChar(index);
        }

        @Override
        public void onUnselected() {
            // Hiding is posted through runOnUiThread, so the view is changed on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    curChar.setVisibility(View.INVISIBLE);
                }
            });
        }

    }



    protected class CharScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The first visible row decides which letter the overlay shows.
            int firstVisibleItemPosition = view.getFirstVisiblePosition();
            showSelectedChar(firstVisibleItemPosition);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            // The overlay shows only while the user is dragging and hides once scrolling stops.
            // Flinging leaves it as it was.
            case SCROLL_STATE_IDLE:
                curChar.setVisibility(View.INVISIBLE);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                curChar.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }

        }
    }

    /**
     * Takes a snapshot of cities when it is built and does not see later changes to that field.
     */
    protected class CityAdapter extends ArrayAdapter<City> {

        public CityAdapter(Context context) {
            super(context, com.meituan.android.paladin.b.a(R.layout.base_list_item), R.id.title);

            if (cities != null) {
                for (City city : cities) {
                    add(city);
                }
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its holder when one is given, so findViewById runs only
            // for newly inflated rows.
            ViewHolder2 holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(com.meituan.android.paladin.b.a(R.layout.base_list_item), parent, false);

                holder = new ViewHolder2();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder2) convertView.getTag();

            Object o = getItem(position);
            if (o != null) {
                String name = ((City) o).name();
                holder.titleView.setText(name);
            }

            return convertView;
        }

        public class ViewHolder2 {
            public TextView titleView;
        }
    }
    
    class CityIndexAdapter extends com.dianping.adapter.MergeAdapter implements SectionIndexer {
        
        protected final String[] sectionLabels = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

        @Override
        public int getPositionForSection(int section) {
            
            // Returns 0 for indexes outside 1 to 25. Otherwise it returns the first list index
            // whose city letter equals the label, or -1 when no city has that letter.
            if (section <= 0 || section >= sectionLabels.length) 
                return 0;
            
            String firstChar = sectionLabels[section];
            int position = 0;
            if (cities != null) {
                for (int i = 0; i< cities.size(); i++) {
                    if (cities.get(i).firstChar().equals(firstChar)) {
                        position = i + 0;
                        return position;
                    }
                }
            }
            
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            
            // Positions outside the list, and letters that match no label, both fall back to
            // section 0.
            if (position < 0 || position >=  0 + cities.size()) 
                return 0;
            
            String firstChar = cities.get(position - 0).firstChar();
            
            for (int i = 0; i < sectionLabels.length; i++) {
                if (sectionLabels[i].equals(firstChar))
                    return i;
            }
            
            return 0;
        }

        @Override
        public Object[] getSections() {
            return sectionLabels;
        }
        
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    public boolean locationCare() {
        return true;
    };

}
