/*
 * Search screen with three parts: a search history kept in the SQLite table records, a grid of hot
 * recommendations fetched one page of eight at a time, and a pull-to-refresh result list. Typing
 * filters the history, and pressing Enter or tapping a history entry starts search(). search()
 * picks the result page from the reload flag and the pull direction, then sends the request with
 * this activity as callback. onRequestFinish either builds the list adapter on the first data or
 * replaces or extends its items. A broadcast with action action.refreshFriend reloads page 1; the
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.beldedex.ottt;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.beldedex.ottt.Inteface.DialogLinster;
import com.beldedex.ottt.adapter.AppListAdapter;
import com.beldedex.ottt.adapter.GridViewAdapter;
import com.beldedex.ottt.adapter.SsListAdapter;
import com.beldedex.ottt.bean.KpyxBean;
import com.beldedex.ottt.bean.RqfxbBean;
import com.beldedex.ottt.bean.SousuoBean;
import com.beldedex.ottt.dialog.Dialog;
import com.beldedex.ottt.http.JsonRequestCallback;
import com.beldedex.ottt.simple.activity.DownloadManagerActivity;
import com.beldedex.ottt.utils.JsonUtil;
import com.beldedex.ottt.utils.NetUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class SouSuoActivity extends AppCompatActivity implements JsonRequestCallback{

    /**
     * Raw text of the search box, set in afterTextChanged; it stays null until the text first
     * changes.
     */
    String key;
    /**
     * Null until the first non-null result arrives; search() and onRequestFinish treat null as the
     * first load and anything else as paging.
     */
    private AppListAdapter appListAdapter;
    /**
     * Proxies for the top (header) and bottom (footer) loading labels of the result list.
     */
    private ILoadingLayout headerView;
    private ILoadingLayout footerView;
    private com.handmark.pulltorefresh.library.PullToRefreshListView pullToRefreshView;
    /**
     * Page last asked of the search endpoint: reset to 1, raised by a bottom pull, and lowered
     * again when that page brings no items.
     */
    int page;
    /** Set for a new search or a refresh, so that its request reloads page 1 whichever way the list was last pulled. */
    private boolean reload;
    LinearLayout ll_remen;
    ScrollView sc;
    GridView gv;
    TextView huan;
    IntentFilter intentFilter;
    ArrayList<RqfxbBean.RqBean> datas;
    /**
     * Starts at 1 to match the first hot request made in initData.
     */
    private int hotPage=1;
    EditText et;
    private TextView tv_tip;
    private TextView tv_clear;
    /**
     * Built with this activity as context when the field is initialised; every history read and
     * write goes through it.
     */
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(SouSuoActivity.this);
    private SQLiteDatabase db;
    private AlertDialog dialog;
    /**
     * Shows the history rows from queryData.
     */
    private MyListView listView1;
    ArrayList<Integer> list=new ArrayList<Integer>();
    /**
     * Replaced by a new cursor adapter on each queryData call.
     */
    private BaseAdapter adapter;
    ListView listView;
    ImageView back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sousuo);

        // setStatusBarColor only exists from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orange));

        }
        intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshFriend");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
         // Must run before queryData, which uses the sc and listView1 fields that initView
         // assigns.
         initView();
        queryData("");



        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success deletes every history row, which also hides the history area; Failed
                // only closes the dialog.
                dialog = Dialog.getDownLoadDialog(SouSuoActivity.this, "删除后将无法恢复", new DialogLinster() {

                    @Override
                    public void Success() {
                        deleteData();
                        dialog.dismiss();
                    }

                    @Override
                    public void Failed() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Runs as soon as the dialog opens, before any choice is made.
                queryData("");
            }

        });
        // initData wires the text, key and list listeners and fetches the first hot page.
        initData();
        initListen();
    }

    private void initListen() {
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the grid's adapter holding RqBean items; softId tells
                // AppDetailActivity which app to show.
                RqfxbBean.RqBean info = (RqfxbBean.RqBean) parent.getItemAtPosition(position);
                Intent intent = new Intent(MyApp.getContext(), AppDetailActivity.class);
                intent.putExtra("softId", info.softId);
                startActivity(intent);

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session calls, paired with onPause below.
        MobclickAgent.onResume(SouSuoActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(SouSuoActivity.this);
    }

    private void initView(){
        gv = (GridView) findViewById(R.id.gridview);
        ll_remen = (LinearLayout) findViewById(R.id.ll_remen);
        huan = (TextView) findViewById(R.id.huan);
        et = (EditText) findViewById(R.id.et);
        sc = (ScrollView) findViewById(R.id.sc);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        listView1 = (MyListView) findViewById(R.id.listView);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        pullToRefreshView = (com.handmark.pulltorefresh.library.PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        // BOTH lets the list be pulled from the top and the bottom; search() reads the current
        // mode to choose the page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        initHeaderViewAndFooterView();

        back= (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        ImageView down= (ImageView) findViewById(R.id.iv_down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SouSuoActivity.this, DownloadManagerActivity.class);
                startActivity(intent);
            }
        });



    }



    private void initHeaderViewAndFooterView() {
        // The flags select the header only here and the footer only below, so each gets its own
        // labels.
        headerView = pullToRefreshView.getLoadingLayoutProxy(true, false);
        headerView.setPullLabel("下拉以刷新");
        headerView.setReleaseLabel("松开以刷新");
        headerView.setRefreshingLabel("正在刷新...");

        footerView = pullToRefreshView.getLoadingLayoutProxy(false, true);
        footerView.setPullLabel("上拉以加载更多");
        footerView.setReleaseLabel("松开以加载更多");
        footerView.setRefreshingLabel("正在加载更多...");
    }

    private void deleteData() {
        // Removes every row, closes the database, then hides the history container since nothing
        // is left to show.
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
        sc.setVisibility(View.GONE);

    }
    private void queryData(String tempName) {
        // Matches rows containing the text anywhere, newest first; "ab" matches both "cab" and
        // "abc", and an empty string matches every row. id is aliased as _id because a
        // CursorAdapter needs that column.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ",
                new String[] { "%" + tempName + "%" });
        // The history area is hidden when no row matches and shown otherwise.
        if(cursor.getCount()==0){
            sc.setVisibility(View.GONE);
        }
        else {
            sc.setVisibility(View.VISIBLE);
        }


        // 创建adapter适配器对象
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor, new String[] { "name" },
                new int[] { android.R.id.text1 }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // 设置适配器
        listView1.setAdapter(adapter);

        adapter.notifyDataSetChanged();

    }
    private boolean hasData(String tempName) {
        // Exact match only; moveToNext is true when at least one row exists.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?", new String[] { tempName });
        return cursor.moveToNext();
    }
    private void insertData(String tempName) {
        db = helper.getWritableDatabase();
        // The text is a bind argument, so quotes in it are stored as typed.
        db.execSQL("insert into records(name) values(?)", new Object[] { tempName });
        db.close();
    }
    private void initData(){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // key keeps the raw text, spaces included; search puts it into the search URL.
                key = s.toString();
                // Whitespace-only text counts as empty for the label, but the history filter below
                // still uses the untrimmed text.
                if(s.toString().trim().length()==0){
                    tv_tip.setText("搜索历史");

                }else {
                    tv_tip.setText("搜索结果");
                }
                String tempName = et.getText().toString();
                queryData(tempName);
            }
        });
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Action 0 is ACTION_DOWN, so each Enter press runs once instead of again on key
                // up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == 0)

                {
                    //隐藏软键盘
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Checking the trimmed text first keeps one history row per term;
                    // queryData("") then shows the full history again.
                    boolean hasData = hasData(et.getText().toString().trim());
                    if (!hasData) {
                        // 数据库没有重复的数据
                        insertData(et.getText().toString().trim());// 插入输入框中的数据
                        queryData("");
                    }


                    // Forces page 1 so a new term never continues the old term's paging.
                    reload = true;
                    search();
                }
                // Returning false leaves the key to the EditText's own handling as well.
                return false;
            }
        });


        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                String name = textView.getText().toString();
                // setText triggers afterTextChanged, which updates key before search reads it.
                et.setText(name);
                reload = true;
                search();
            }
        });
        pullToRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // Items here come from AppListAdapter or the recommendation adapter and are cast
                // to AppInfo for their softId.
                KpyxBean.AppInfo bean = (KpyxBean.AppInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(SouSuoActivity.this, AppDetailActivity.class);
                intent.putExtra("softId", bean.softId);
                startActivity(intent);
            }
        });
        // Called for both top and bottom pulls; search() tells them apart by getCurrentMode.
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                search();
            }
        });
        // First hot page, eight items, shown in the grid; failures leave the grid empty.
        HttpUtils httpUtils=new HttpUtils();
        String url="http://api.gamebox.example/gameboxttsf/recommend?orderKey=isHot&status=1&page=1&pagesize=8";
        String url1=url.replaceAll(" ","%20");
        httpUtils.send(HttpRequest.HttpMethod.GET, url1, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String info=responseInfo.result;
                RqfxbBean rqfxbBean=JsonUtil.json2Bean(info, RqfxbBean.class);
                datas=rqfxbBean.data;
                // Each response gets a fresh GridViewAdapter over the new list, replacing the
                // previous grid contents.
                gv.setAdapter(new GridViewAdapter(datas));

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
        huan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hotPage cycles 2,3,4,5,6 then back to 1: values above 5 reset to 1, and anything
                // else is incremented first.
                if (hotPage > 5){
                    hotPage=1;
                    System.out.println("---------------------");

                System.out.println(hotPage);
                }else {
                   hotPage++;
                    System.out.println("---------------------");

                   System.out.println(hotPage);
                };

                HttpUtils httpUtils=new HttpUtils();
                // Asks for the page chosen above, for example page 2 on the first tap.
                String url="http://api.gamebox.example/gameboxttsf/recommend?orderKey=isHot&status=1&page="+hotPage+"&pagesize=8";
                System.out.println("---------------------");

                System.out.println(url);
                String url1=url.replaceAll(" ","%20");
                httpUtils.send(HttpRequest.HttpMethod.GET, url1, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String info=responseInfo.result;
                        RqfxbBean rqfxbBean=JsonUtil.json2Bean(info, RqfxbBean.class);
                        datas=rqfxbBean.data;
                        gv.setAdapter(new GridViewAdapter(datas));

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });

            }
        });

    }
    private void search() {
        // Hides the history and hot sections and shows the result list.
        ll_remen.setVisibility(View.GONE);
        sc.setVisibility(View.GONE);
        pullToRefreshView.setVisibility(View.VISIBLE);
        // TreeMap keeps the parameters ordered by key.
        TreeMap<String, String> params = new TreeMap<String, String>();

        // Before the first result arrives, on a new search or a refresh, or on a pull from the top,
        // the page resets to 1.
        if (appListAdapter==null||reload||pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_START){
            reload=false;
            page=1;
            params.put("page", page+"");
        }else if(pullToRefreshView.getCurrentMode()== PullToRefreshBase.Mode.PULL_FROM_END){
            page++;
            params.put("page", page+"");
        }
        // key is URL-encoded before it is added; it is null until the text first changes.
        String requestUrl="http://api.gamebox.example/gameboxttsf/gameSearch?&key="+Uri.encode(key);
        // This activity is passed as the JsonRequestCallback, so the response text reaches
        // onRequestFinish below.
        NetUtils.requestData(requestUrl, params,SouSuoActivity.this);
    }

    @Override
    public void onRequestFinish(String requestData) {
        // A null response falls through to the recommendation request in the else branch.
        if(requestData!=null) {
            System.out.println(requestData);
            KpyxBean kpyxBeank = JsonUtil.json2Bean(requestData, KpyxBean.class);
            ArrayList<KpyxBean.AppInfo> datas = null;
            if (kpyxBeank != null) {
                datas = kpyxBeank.data;
            }
            System.out.println(datas);
            System.out.println("_+++++++++++++++++++++++");
            if (appListAdapter == null) {
                // On the first load, the adapter is built only when data came back, after entries
                // without an address are removed.
                if (datas != null) {
                    KpyxBean.dropEntriesWithoutAddress(datas);

                    System.out.println("hahahahahahahahahha");

                    appListAdapter = new AppListAdapter(datas);
                    pullToRefreshView.setAdapter(appListAdapter);
                    // The top label records when the list was last filled.
                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                }
            } else {
                // A missing page or an empty later page leaves the list unchanged, and a bottom
                // pull gives its page back; an empty page 1 empties the list.
                if (datas != null && (page == 1 || !datas.isEmpty())) {
                    KpyxBean.dropEntriesWithoutAddress(datas);
                    if (page == 1) {

                        // Page 1, from a top pull, a new search or a refresh, replaces the list; a
                        // bottom pull appends to it.
                        appListAdapter.getDatas().clear();
                    }
                        appListAdapter.getDatas().addAll(datas);
                        appListAdapter.notifyDataSetChanged();

                    headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                } else if (page > 1) {
                    // Example: page 3 comes back empty, page returns to 2, and the next bottom
                    // pull asks for 3 again.
                    page--;
                }
                // Ends the pull, also when a later page comes back empty.
                pullToRefreshView.onRefreshComplete();
            }
        }else {
            // Without a search response, the list is filled from the recommendation endpoint
            // instead.
            HttpUtils httpUtils=new HttpUtils();
            String url="http://api.gamebox.example/gameboxttsf/recommend2";
            RequestCallBack<String> callBack=new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String requestData=responseInfo.result;
                    KpyxBean kpyxBeank = JsonUtil.json2Bean(requestData, KpyxBean.class);
                    ArrayList<KpyxBean.AppInfo> datas = null;
                    if (kpyxBeank != null) {
                        datas = kpyxBeank.data;
                    }

                    if (appListAdapter == null) {
                        appListAdapter = new AppListAdapter(datas);
                        pullToRefreshView.setAdapter(appListAdapter);
                        headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                    } else {
                        if (datas != null && !datas.isEmpty()) {
                            // With an adapter already in place, only a top pull replaces the
                            // items; other pulls leave them as they are.
                            if (pullToRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                appListAdapter.getDatas().clear();
                                appListAdapter.getDatas().addAll(datas);
                                appListAdapter.notifyDataSetChanged();
                            }

                            headerView.setLastUpdatedLabel(DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()));
                        }
                    }
                    // Ends the pull on success and, below, on failure, so the loading indicator
                    // always stops.
                    pullToRefreshView.onRefreshComplete();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    pullToRefreshView.onRefreshComplete();
                }
            };
            httpUtils.send(HttpRequest.HttpMethod.GET, url, callBack);
        }
    }

    /**
     * Loads the recommendation list into the result list with SsListAdapter, or shows a toast when
     * the response does not parse.
     */
    private void Http(){
        HttpUtils httpUtils=new HttpUtils();
        String url="http://api.gamebox.example/gameboxttsf/recommend2";
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                    System.out.println("----------------");
                    System.out.println(json);
                    SousuoBean sousuoBean=JsonUtil.json2Bean(json, SousuoBean.class);
                    if (sousuoBean!=null){
                        ArrayList<SousuoBean.Bean> beans=sousuoBean.data;
                        SsListAdapter ssListAdapter=new SsListAdapter(beans);
                        pullToRefreshView.setAdapter(ssListAdapter);
                    }else {
                        Toast.makeText(MyApp.getContext(),"你输入的关键字有误...",Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mRefreshBroadcastReceiver);
    }
    /**
     * Sets reload so that search() fetches page 1 and onRequestFinish replaces the list.
     */
    private void refresh() {
        reload = true;
        search();
    }


    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action.refreshFriend action triggers a reload.
            if (intent.getAction().equals("action.refreshFriend")) {
                refresh();
            }
        }
    };



}
