/*
 * Lets the user look up places by keyword with the AMap POI search and pick one, handing its
 * coordinates and title back to the caller. On start the list shows the saved history that
 * ListDataSave keeps under "poiList". The search button starts an asynchronous query limited to
 * ConfigData.cityCode, and onPoiSearched replaces the list with the results. The state field
 * decides the header text, whether the clear-history icon shows, and whether a tapped item is
 * added to history. Picking an item stores the history, sets RESULT_OK on the launching intent and
 * finishes the screen.
 */
package com.app.hpyx.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.adapter.PoiListAdapter;
import com.app.hpyx.bean.PoiBean;
import com.app.hpyx.utils.ListDataSave;
import com.app.hpyx.utils.T;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private EditText editext;
    private ListView listView;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private TextView rightText;
    private ImageView back,delete,deleteHistory;
    private TextView searchRescult;
    private PoiListAdapter adapter;
    /**
     * Display mode: 1 while the list shows history, 2 once a successful search shows results;
     * setState, the clear-text button and the item click handler all read it.
     */
    private int state=1;
    private List<PoiBean> poiList;
    /**
     * Never null after initData, because a missing or empty stored list is replaced with a new
     * empty one, so item clicks can append to it directly.
     */
    private List<PoiBean> historyList;
    private ListDataSave dataSave;
    @Override
    public int initLayout() {
        return R.layout.activity_search_address;
    }

    @Override
    public void initView() {
        rightText=(TextView)findViewById(R.id.rightText1);
        rightText.setText("搜索");
        back=(ImageView)findViewById(R.id.back);
        listView=(ListView)findViewById(R.id.list);
        editext=(EditText)findViewById(R.id.editext);
        delete=(ImageView)findViewById(R.id.delete);
        searchRescult=(TextView)findViewById(R.id.searchRescult);
        deleteHistory=(ImageView)findViewById(R.id.deleteHistory);
    }

    @Override
    public void initData() {
        // The "share_data" store and the "poiList" key are the same ones written back on item
        // click and when history is cleared.
        dataSave=new ListDataSave(this,"share_data");
        historyList=dataSave.getPoiList("poiList");
        // Only a non-empty history gets an adapter here; otherwise the list stays unbound until a
        // search succeeds.
        if (historyList != null&&historyList.size()>0) {
            setDatas(historyList);
        }else {
            historyList=new ArrayList<>();
        }
        // Runs after history is loaded so the clear-history icon shows only when there is
        // something to clear.
        setState();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAddressActivity.this.finish();
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editext.getText() != null&&editext.getText().toString().length() != 0) {
                    PoiSearch.Query query = new PoiSearch.Query(editext.getText().toString(), "", ConfigData.cityCode);//第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
                    query.setPageSize(10);// 设置每页最多返回多少条poiitem
                    // A new PoiSearch is built on every tap; its result arrives later in
                    // onPoiSearched on this activity.
                    poiSearch = new PoiSearch(SearchAddressActivity.this, query);
                    poiSearch.setOnPoiSearchListener(SearchAddressActivity.this);
                    poiSearch.searchPOIAsyn();//异步搜索
                }else {
                    T.showShort(SearchAddressActivity.this,"请输入搜索内容");
                }
            }

        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editext.setText("");
                // Clearing the text returns to the history view only while results are showing;
                // poiList is set whenever state is 2, so clearing it here is always possible.
                if(state==2){
                    state=1;
                    poiList.clear();
                    setDatas(historyList);
                    setState();
                }
            }
        });
        editext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear-text icon is visible only while the box holds text.
                if (editext.getText().toString().length() > 0) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        deleteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored history is overwritten with an empty list as well, and the list is
                // rebound to show nothing.
                historyList=new ArrayList<>();
                dataSave.setDataList("poiList",historyList);
                setDatas(historyList);
                deleteHistory.setVisibility(View.GONE);
                T.showShort(SearchAddressActivity.this,"已删除搜索记录");
            }
        });
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // An empty or failed search (a code other than 1000, with no result) leaves the current
        // list and state unchanged.
        if (rCode == 1000 && poiResult.getPois().size() > 0) {
            // Each result becomes a PoiBean whose address is the snippet and whose coordinates are
            // kept as strings, e.g. latitude 39.9 becomes "39.9".
            poiList=new ArrayList<>();
            for(int j=0;j<poiResult.getPois().size();j++){
                PoiBean bean=new PoiBean();
                bean.setAddress(poiResult.getPois().get(j).getSnippet());
                bean.setTitle(poiResult.getPois().get(j).getTitle());
                bean.setLat(poiResult.getPois().get(j).getLatLonPoint().getLatitude()+"");
                bean.setLon(poiResult.getPois().get(j).getLatLonPoint().getLongitude()+"");
                poiList.add(bean);
            }
            setDatas(poiList);
            // state must change before setState so the header switches to the results text and the
            // clear-history icon hides.
            state=2;
            setState();
        }
    }
    /**
     * Values other than 1 and 2 leave the header and icon as they are.
     */
    private void setState(){
        if(state==1){
            searchRescult.setText("搜索记录");
            if(historyList!=null&&historyList.size()>0){
                deleteHistory.setVisibility(View.VISIBLE);
            }else {
                deleteHistory.setVisibility(View.GONE);
            }
        }else if(state==2){
            deleteHistory.setVisibility(View.GONE);
            searchRescult.setText("搜索结果");
        }
    }
    /**
     * The click handler captures the same mList the adapter shows, so pos always indexes the list
     * on screen, history or results.
     */
    private void setDatas(final List<PoiBean> mList){
        adapter=new PoiListAdapter(mList,this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Only a picked search result is appended, with no duplicate check, so picking the
                // same result twice stores it twice; picking a history entry writes the history
                // back unchanged.
                if(state==2){
                    historyList.add(mList.get(pos));
                }
                dataSave.setDataList("poiList",historyList);
                // The result intent is the launching intent, with the picked place's lat, lon and name.
                Intent intent=getIntent().putExtra("lat",mList.get(pos).getLat()).putExtra("lon",mList.get(pos).getLon()).putExtra("name",mList.get(pos).getTitle());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });
    }
}
