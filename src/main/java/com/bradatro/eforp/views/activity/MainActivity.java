/*
 * Runs the app's main screen: a Cordova web view and a native page that switches between company
 * news, team news and attendance check-in, under a bottom menu bar that swaps between the two.
 * getMenus parses a fixed menu JSON, and createMenus turns it into the bar; each menu item is
 * either shown in the web view ("url") or the native page ("app"). News pages come from
 * requestData, which appends each page to datas for the adapter. A check-in tap calls alertDialog,
 * which opens the location dialog and a 20-second CountdownThread; location results reach the
 * static dingwei, and the Submit button sends the chosen result through qiandao, after which
 * getQiandao redraws the day's slots. The views, flags and location results are static so that the
 * static methods and the static handler can reach them through myActivity.
 */
package com.bradatro.eforp.views.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.bradatro.eforp.models.DynamicMessage;
import com.bradatro.eforp.models.Menu;
import com.bradatro.eforp.service.http.HttpUtil;
import com.bradatro.eforp.system.Eforp;
import com.bradatro.eforp.system.EforpApplication;
import com.bradatro.eforp.system.NotificationPrompt;
import com.bradatro.eforp.utils.DownloadUtil;
import com.bradatro.eforp.utils.FileUtils;
import com.bradatro.eforp.utils.PreferenceUtils;
import com.bradatro.eforp.utils.TimeUtil;
import com.bradatro.eforp.utils.Utils;
import com.bradatro.eforp.utils.WinJudgeUtil;
import com.bradatro.eforp.view.ProgressWebView;
import com.bradatro.eforp.view.PullDownView;
import com.bradatro.eforp.view.ScrollOverListView;
import com.bradatro.eforp.views.adapter.DynicAdapter;
import com.bradatro.eforp.views.custom.PopupWindowSubMenus;
import com.bradatro.xunjian.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP入口界面
 */
public class MainActivity extends BaseActivity implements CordovaInterface, RadioGroup.OnCheckedChangeListener {
	
    public static final String DYNOBJ = "data-dynobj";
    public static final String ID = "data-id";

    /**
     * Native page container; whenever it is shown the web view is hidden, and the reverse, so
     * exactly one of the two fills the screen.
     */
    private LinearLayout mainLayout;
    
    private LinearLayout menusLinearLayout;  //菜单层

    private TextView title_Text_content;  //标题名称
    
    /**
     * Start page from the "indexurl" intent extra; it stays null when the intent has no such
     * extra.
     */
    private String indexUrl;
    
    /**
     * Plugin that receives onActivityResult; set by startActivityForResult or
     * setActivityResultCallback and not cleared here, so a later result also goes to the last
     * plugin set.
     */
    private CordovaPlugin activityResultCallback;
    /**
     * Copy of keepRunning taken in startActivityForResult before keepRunning is forced to false.
     */
    private Object activityResultKeepRunning;
    private Object keepRunning;
    
    /**
     * Highest download progress reported so far. The download thread writes it and the update
     * handler reads it on the main thread; a value of 100 dismisses the notification.
     */
    private int progress = 0;    //下载进度
    
    /**
     * Filled by getMenus. Index i is also the id of the i-th menu view and its position in
     * menusLinearLayout, so the click handler and the badge update look items up by that index.
     */
    private List<Menu> menuList = null;  //底部菜单列表
    
    /**
     * Set when a menu loads a URL. The next onPageFinished clears the WebView history and resets
     * it, so the new menu page becomes the start of history.
     */
    private boolean isClearHistory = false;  //是否清除WEB历史记录标志
    /**
     * Set in onMainCreate to the newest instance; the static methods and the static handler use it
     * as their Context and to show toasts.
     */
    private static Activity myActivity;
    
    /**
     * Tab bar for the native page; onCheckedChanged shows either qdLyout (check-in) or listLayout
     * (news list) and hides the other.
     */
    RadioGroup radioGroup;
    LinearLayout qdLyout;
    FrameLayout listLayout;
    //签到控件
    private static TextView qD_Loading , qD_Text_time ,nodata_tv ,qd_Text_SWDS,qd_Text_SWDD,qd_Text_SWTS,qd_Text_SWTD,
    qd_Text_XWDS,qd_Text_XWDD,qd_Text_XWTS,qd_Text_XWTD ;
    
    /**
     * One button per check-in slot, in the order getQiandao maps them to AMStartTime, AMEndTime,
     * PMStartTime and PMEndTime; their clicks call alertDialog with types 1 to 4.
     */
    private static Button swsbqd_image_shanghudao,swsbqd_image_zhongwutui,swsbqd_image_xiawudao,
    swsbqd_image_xiawutui;
    /**
     * Shown when a slot has a recorded time but an empty location; clicking one sets buqian and
     * starts locating for the same slot type.
     */
    private static ImageView qd_Image_SWDD,qd_Image_SWTD,qd_Image_XWDD,qd_Image_XWTD;
    
    /**
     * Per-slot rows holding recorded time and location; getQiandao shows a row exactly when its
     * time is non-empty and hides the matching button then.
     */
    private static RelativeLayout relativeLayout01 ,relativeLayout02, relativeLayout03, relativeLayout04;
    
    //定位控件
    static RelativeLayout min_Dingwei_Relative_GPS,min_Dingwei_Relative_WIFI,min_Dingwei_Relative_Mobile;
    
    /**
     * The location dialog's views, looked up again by showDingwei each time it builds a dialog, so
     * they always point at the newest dialog.
     */
    static Button min_Dingwei_Button_GPS,min_Dingwei_Button_WIFI,min_Dingwei_Button_Mobile,min_Dingwei_Button_TiJiao;
    private static Button min_Dingwei_Button_Quxiao;
    static TextView min_Dingwei_Text_GPS_tishi,min_Dingwei_Text_WIFI_tishi,min_Dingwei_Text_Mobile_tishi,
    min_Dingwei_Text_GPS,min_Dingwei_Text_WIFI,min_Dingwei_Text_Mobile,min_Text_Tishi;
    
    static ProgressBar min_Dingwei_Progress_GPS,min_Dingwei_Progress_WIFI,min_Dingwei_Progress_Mobile;
    static ImageView min_Dingwei_Image_GPS,min_Dingwei_Image_WIFI,min_Dingwei_Image_Mobile;
    private static View min_Dingwei_View_03;
    
    private static ImageView title_Image_life;
    private static ImageView title_Image_right;    //标题右边按钮图标
    
    /**
     * True sends "updateLocation" for record ZID instead of "doClockIn", and makes a failed
     * location end the countdown at once with typexuanze 4.
     */
    private static boolean buqian = false;  //签到与补签的判断 默认签到 false
    
	/**
	 * Slot type (1 to 4) of the current location run. dingwei copies it, qiandao sends it as
	 * "Type", and a failed reverse geocode restarts location with it.
	 */
	static int typeData;
    /**
     * Request code for DynamicActivity; onActivityResult reloads the news list only for this code.
     */
    private static int  typeIntent = 30258;
    /**
     * Total pages reported by the last news response; onMore stops paging once pageNum passes it.
     */
    private static int PageCount;
    private static AlertDialog dlg ;    //定位弹出框
    /**
     * 0 means nothing chosen, 1 GPS, 2 WiFi, 3 mobile network, 4 location failed (submit with no
     * location), 5 location permission missing; the Submit handler branches on it.
     */
    private static int typexuanze = 0;   //选择的定位
    /**
     * The application's shared client; InitLocation sets its options before each location run.
     */
    private  static LocationClient mLocationClient ;
    /**
     * ID of the User object in the last getQiandao response; qiandao sends it as "Id" for a buqian
     * update.
     */
    private static String ZID;
    private ProgressWebView myWebView;
    
    ScrollOverListView listView;
    PullDownView pullDownView;  //下拉控件
    DynamicView dynamicView;    //动态类
    /**
     * Pages loaded so far. Refresh, tab switch and a new post replace it with an empty list before
     * requestData appends to it; the adapter receives it through updateDatas.
     */
    private ArrayList<DynamicMessage>  datas;
    DynicAdapter adapter;
    LinearLayout noDataLayout;
    RadioButton tddt,gsdt,  kqqd;
    
    /**
     * Loop condition for CountdownThread. Clearing it stops the countdown.
     */
    static boolean flag = true;  //定位超时判断
//	定位数据汇总
	static String dingweiGPS = "";
	/**
	 * Each holds the raw '|'-separated result for its source, with empty meaning none. The row
	 * click handlers refuse an empty one, and cancel, back or submit clear all three.
	 */
	static String dingweiWIFI = "";
	static String dingweiMobile =""; 
	/**
	 * Incremented once per second by CountdownThread. Reaching 20 triggers the timeout message.
	 */
	static int theTime = 0; //定位计时(秒)
	/**
	 * Created during class initialization, so it is bound to that thread's Looper; CountdownThread
	 * posts message 1 to it so that the dialog updates run there.
	 */
	final static Handler handler = new Handler() {

        // Receives message 1 from CountdownThread when the countdown reaches 20, or when dingwei forces
        // theTime to 20. Only the GPS row is updated here, and only while no GPS fix is stored.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                	// Location is stopped first, whatever state the GPS row is in.
                	EforpApplication.stop();
                    if (Utils.isEmpty(MainActivity.dingweiGPS)){
                        // GPS定位失败
                        if (Utils.getKaifa(myActivity)) {
                            min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                            min_Dingwei_Text_GPS.setText("请关闭GPS后在使用该定位");
                        } else {
                        	boolean gpPrviderEnabled;
							try {
								// isGpsEnable can throw, and the catch treats that as location
								// permission refused. Only GPS being off sets typexuanze to 4, so
								// Submit can then post without a location; with GPS on, the row
								// keeps its progress bar.
								gpPrviderEnabled = WinJudgeUtil.isGpsEnable(myActivity);
								if (gpPrviderEnabled == false) {
	                                min_Dingwei_Progress_GPS.setVisibility(View.GONE);
	                                min_Dingwei_Text_GPS.setText("定位失败,请您换个位置重新定位");
	                                typexuanze = 4;
                                }
							} catch (Exception e) {
								min_Dingwei_Progress_GPS.setVisibility(View.GONE);
	                            min_Dingwei_Button_GPS.setVisibility(View.GONE);
	                            min_Dingwei_Text_GPS.setText("您已禁止quqi定位功能，请在系统中设置为允许后再试");
							}
                        		
	                            EforpApplication.stop();
	                            
                        }
                    }
                // Case 1 has no break, so it also reaches super.handleMessage.
                default:
            
            super.handleMessage(msg);

            }

        }

    };

    private static LinearLayout qD_LinearLayout01;

    /** 离线地图对象, shared by OfflineMap, its fragments and adapters. */
    public static MKOfflineMap mOffline = null;

	/**
	 * Gives plugins the ProgressWebView as their CordovaWebView.
	 */
	public CordovaWebView getWebView() {
		return myWebView;
	}

	/**
	 * Called by the map plugin: leaves the web page for the app's own view, as the "app" menu does.
	 */
	public void BackApp() {
		// The view changes are posted with runOnUiThread so they run on the main thread whatever
		// thread the plugin calls from. Checking gsdt fires onCheckedChanged, and so reloads
		// company news, only when it was not already checked.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myWebView.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				gsdt.setChecked(true);
			}
		});
	}
    
    @Override
    public void onMainCreate(Bundle savedInstanceState) {
        // BaseActivity's creation hook. myActivity is set before checkAppUpdate and initComponent
        // because their callbacks use it.
        setContentView(R.layout.activity_main);
        
        System.out.println("------进入首页面-----");
        
        myActivity = this;
        // 检查应用更新
        checkAppUpdate();
        
        initComponent();
        
    }

    /**
     * 获取控件
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void initComponent(){
        
    	Intent intentIndex = getIntent();
        if(intentIndex != null){
        	indexUrl = intentIndex.getStringExtra("indexurl");
        }
        // Must be set before showDingwei runs, since InitLocation configures this client.
        mLocationClient = ((EforpApplication) getApplication()).mLocationClient;
		//*****************************签到控件获取***********************************
        swsbqd_image_shanghudao =(Button) findViewById(R.id.swsbqd_image_shanghudao);
        swsbqd_image_zhongwutui =(Button) findViewById(R.id.swsbqd_image_zhongwutui);
        swsbqd_image_xiawudao =(Button) findViewById(R.id.swsbqd_image_xiawudao);
        swsbqd_image_xiawutui =(Button) findViewById(R.id.swsbqd_image_xiawutui);
        relativeLayout01 = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        relativeLayout02 = (RelativeLayout) findViewById(R.id.RelativeLayout02);
        relativeLayout03 = (RelativeLayout) findViewById(R.id.RelativeLayout03);
        relativeLayout04 = (RelativeLayout) findViewById(R.id.RelativeLayout04);
        
        qd_Text_SWDS = (TextView) findViewById(R.id.Qd_Text_SWDS); 
        qd_Text_SWDD= (TextView) findViewById(R.id.Qd_Text_SWDD);
        qd_Text_SWTS = (TextView) findViewById(R.id.Qd_Text_SWTS); 
        qd_Text_SWTD = (TextView) findViewById(R.id.Qd_Text_SWTD);
        qd_Text_XWDS = (TextView) findViewById(R.id.Qd_Text_XWDS); 
        qd_Text_XWDD = (TextView) findViewById(R.id.Qd_Text_XWDD);
        qd_Text_XWTS= (TextView) findViewById(R.id.Qd_Text_XWTS); 
        qd_Text_XWTD = (TextView) findViewById(R.id.Qd_Text_XWTD);
        qD_Loading = (TextView) findViewById(R.id.   QD_Loading);
        qD_LinearLayout01 =(LinearLayout) findViewById(R.id.   QD_LinearLayout01);
        
        title_Image_life =(ImageView) findViewById(R.id.Title_Image_life);
        title_Image_right =(ImageView) findViewById(R.id.Title_Image_right);
        title_Text_content = (TextView)findViewById(R.id.Title_Text_content);
        qd_Image_SWDD= (ImageView) findViewById(R.id.  Qd_Image_SWDD);//补签
        qd_Image_SWTD= (ImageView) findViewById(R.id.  Qd_Image_SWTD);
        qd_Image_XWDD= (ImageView) findViewById(R.id.  Qd_Image_XWDD);
        qd_Image_XWTD= (ImageView) findViewById(R.id.  Qd_Image_XWTD);
        // The four images share onClickListener with the slot buttons; their ids select buqian
        // mode there.
        qd_Image_SWDD.setOnClickListener(onClickListener);
        qd_Image_SWTD.setOnClickListener(onClickListener);
        qd_Image_XWDD.setOnClickListener(onClickListener);
        qd_Image_XWTD.setOnClickListener(onClickListener);
        
        // The left title icon is hidden, and the right one becomes an edit icon that opens
        // DynamicActivity for a new post.
        title_Image_life.setVisibility(View.GONE);
        title_Image_right.setVisibility(View.VISIBLE);
        title_Image_right.setImageResource(R.drawable.edit);
        qD_Text_time= (TextView) findViewById(R.id.  QD_Text_time);
        swsbqd_image_shanghudao.setOnClickListener(onClickListener);
        swsbqd_image_zhongwutui.setOnClickListener(onClickListener);
        swsbqd_image_xiawudao.setOnClickListener(onClickListener);
        swsbqd_image_xiawutui.setOnClickListener(onClickListener);
        title_Image_right.setOnClickListener(onClickListener);
        
        mainLayout = (LinearLayout) findViewById(R.id.main_linear);
        listLayout =(FrameLayout) findViewById(R.id.main_listview);
        qdLyout =(LinearLayout) findViewById(R.id.main_qd);
        title_Text_content.setText("公司动态");

        //切换tab标签
        dynamicView = new DynamicView(this);
    	 menusLinearLayout = (LinearLayout) findViewById(R.id.ll_menus);
    	 // Brought to the front so the menu bar is drawn above the overlapping page content.
    	 menusLinearLayout.bringToFront();

    	 
        //*****************************动态控件获取***********************************
    	 pullDownView = (PullDownView) findViewById(R.id.orderlist);
         noDataLayout = (LinearLayout)findViewById(R.id.nodata);
         nodata_tv =(TextView) findViewById(R.id.nodata_tv);
         
         
    	 // The list comes from PullDownView; initList must run after this because it attaches
    	 // listeners to it.
    	 listView = pullDownView.getListView();
         listView.setDivider(null);
         listView.setDividerHeight(10);
         listView.setPadding(10, 0, 10, 10);
         listView.setVerticalScrollBarEnabled(true);
         initList();
         
    	 radioGroup=(RadioGroup) findViewById(R.id.main_group);
    	 radioGroup.setOnCheckedChangeListener(this);
    	 gsdt =(RadioButton) findViewById(R.id.gsdt);
    	 tddt =(RadioButton) findViewById(R.id.tddt);
    	 kqqd =(RadioButton) findViewById(R.id.kqqd);
 		 datas=new ArrayList<DynamicMessage>();
 		for(int i=0;i<datas.size();i++){
 			Utils.print((i+"====="+datas.get(i).getCreateDate()));
 		}
         // The adapter starts on this empty list. Later code assigns new lists to datas, so the
         // adapter is kept current through updateDatas, not through a shared reference.
         adapter=new DynicAdapter(datas, this);
         listView.setAdapter(adapter);
         
         
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

            @Override
            public void onRefresh() {
            	// Back to page 1 with a fresh list, so the response replaces the shown items
            	// instead of being appended.
            	pageNum = 1;
               datas =new ArrayList<DynamicMessage>();
                requestData();
            }

            @Override
            public void onMore() {
            	// Example: with PageCount 3, a fourth onMore makes pageNum 4, which is greater
            	// than 3, so the footer is removed, auto-fetch is turned off and no request is
            	// sent. pageNum stays at 4 until a refresh resets it.
            	pageNum++;
            	if(pageNum > PageCount){
            		pullDownView.removeFootView();
            		pullDownView.enableAutoFetchMore(false, 1);
        	        Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
    	        }else{
    	        	 requestData();
    	        }
               
            }
        });
        
        
        myWebView = (ProgressWebView) this.findViewById(R.id.webview_cordova);
        WebSettings webSettings = myWebView.getSettings();
	    // JavaScript is needed for the Cordova pages and for the pause and resume events fired in
	    // onPause and onResume.
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setSupportZoom(true);
	    webSettings.setBuiltInZoomControls(true);
        
         myWebView.setWebViewClient(new WebViewClient() {
             @Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// A URL containing "__type" is handed to DownloadUtil as an attachment and true is
				// returned so the WebView does not navigate; any other URL returns false and the
				// WebView loads it itself.
				boolean isDownload = false;
            	 
            	 if(url.indexOf("__type") > -1){
            		 System.out.println("url==="+url);
            	 	 isDownload = true; 
        		 	 DownloadUtil.downloadAppendix(url, myActivity, "附件", "网络附件");
            	 }
                 
			     return isDownload;  
            } 

             @Override  
			public void onLoadResource(WebView view, String url) {  
                 super.onLoadResource(view, url);
             }  
             
             @Override  
			public void onPageFinished(WebView view, String url) {  
            	 // The history is cleared only after the page has finished, so the page just
            	 // loaded becomes the first history entry and the back key cannot return to the
            	 // previous menu's page.
            	 hideProgressDialog();
             	
             	if(isClearHistory){
             		myWebView.clearHistory();
             		isClearHistory = false;
				}
            	
                super.onPageFinished(view, url);  
             }  
             
             @Override  
             public void onPageStarted(WebView view, String url, Bitmap favicon) {  
                 super.onPageStarted(view, url, favicon);  
             }  

         });

       // Bind the button event
         myWebView.bindButton(true);
         // Binds the back key; onKeyDown uses the WebView history to decide between going back and
         // asking to exit.
         myWebView.bindButton(KeyEvent.KEYCODE_BACK, true, true);

	     // Cordova's configuration is initialized before any page is loaded.
	     Config.init(this);	
	     
         // Load our HTML (none when opened without a login's "indexurl", e.g. from the offline map)
         if (indexUrl != null) myWebView.loadUrl(indexUrl);
        
	     // Runs last because createMenus toggles mainLayout and myWebView and checks gsdt, all of
	     // which must already exist.
	     getMenus();
    }

    /**
     * 1-based page index shared by requestData, the pull listener, the tab switch and
     * onActivityResult.
     */
    int pageNum = 1;
    /**
     * Feed sent as "Type": "comp" for the company tab, "team" for the team tab.
     */
    String type = "comp";
    /**
     * Sends a GET of the form ?p=<encoded token and "getdynlist">&b=<encoded paging>. Example:
     * page 2 of the team tab sends b = {"Type":"team","pageindex":2,"pagesize":10}.
     */
    private void requestData(){
    	String releaseURL = com.bradatro.eforp.service.Config.URL_API_SERVER
    			+ com.bradatro.eforp.service.Config.URL_GET_RELEASE + "?p=";
    	
    	JSONObject jsonObject = new JSONObject();
    	JSONObject jsonObject2 = new JSONObject();
        String httpGetURL = "";
    	try {
    		
    		jsonObject.putOpt("token",PreferenceUtils.getUser().getToken());
    		jsonObject.putOpt("function", "getdynlist");
    		jsonObject2.putOpt("Type", type);
    		jsonObject2.putOpt("pageindex", pageNum);
    		jsonObject2.putOpt("pagesize", 10);
    		
    		String jsonParam = jsonObject.toString();
            String jsonParam2 = jsonObject2.toString();
            
            Utils.print("releaseURL===" + releaseURL +"&b="+ jsonParam2);
            // Both JSON strings are URL-encoded as UTF-8 because they are passed as query values.
            httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8")+"&b="
            		+ URLEncoder.encode(jsonParam2, "UTF-8");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
        HttpUtil.get(this, httpGetURL, new HttpUtil.ResponseListener() {
            @Override
            public void responseListener(String result) {
                	Utils.print("result==" + result);
                	// Both pull indicators are ended and the progress dialog is hidden before the
                	// result is inspected, so they stop on every outcome.
                	pullDownView.RefreshComplete();
            	    pullDownView.notifyDidMore();
                	hideProgressDialog();
                	if(!Utils.isEmpty(result)){
                		JSONObject json;
						try {
							json = new JSONObject(result);
							// A ret of "0" means no items: on page 1 the no-data layout shows the
							// server's msg, on later pages it is only toasted and the shown list
							// is kept.
							if(json.get("ret").equals("0")){
								if(pageNum >1){
									Toast.makeText(myActivity, json.getString("msg"), Toast.LENGTH_LONG).show();
								}else{
									noDataLayout.setVisibility(View.VISIBLE);
				                    nodata_tv.setText(json.getString("msg"));										
								}
							}else{
								JSONObject businessdata = json.getJSONObject("businessdata");
								PageCount = businessdata.getInt("PageCount");
								// Example: PageCount 2 with pageNum 2 keeps the footer and
								// auto-fetch; PageCount 0 with pageNum 1 removes them and toasts
								// that there is nothing more.
								if(pageNum <= PageCount){
									pullDownView.addFootView();
									pullDownView.enableAutoFetchMore(true, 1);
								}else{
									pullDownView.removeFootView();
									pullDownView.enableAutoFetchMore(false, 1);
					        	    Toast.makeText(myActivity, "没有更多信息", Toast.LENGTH_SHORT).show();
					            }
								
								Gson gson = new GsonBuilder().serializeNulls().create();
								// "Datas" arrives as a JSON string and is parsed by Gson into
								// DynamicMessage objects.
								List<DynamicMessage> tempDynamicMessages = gson.fromJson(businessdata.getString("Datas"), new TypeToken<ArrayList<DynamicMessage>>() {}.getType());
								// An empty page also turns auto-fetch off, even when PageCount
								// says more pages exist.
								if(tempDynamicMessages.size()== 0){
									pullDownView.removeFootView();
									pullDownView.enableAutoFetchMore(false, 1);
								}
								// The new page is appended to the existing items, and the no-data
								// layout is hidden whenever items were parsed.
								datas.addAll(tempDynamicMessages);
								adapter.updateDatas(datas);
								noDataLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                		
                	}else{
                		// An empty result is treated as a network failure.
                		showToastMessage(myActivity,
    							getString(R.string.networ_anomalies));
                	}
            }

        }, false);
    }
    
    @SuppressLint("NewApi")
   	private void initList() {
   		// 设置RecyclerListener,这里在界面View不需要显示的时候回收数据，避免内存溢出
   		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
   			@Override
   			public void onMovedToScrapHeap(View view) {
   				// When a row leaves the screen, each child of its grid is cast to ImageView and
   				// loses its bitmap, so recycled rows do not keep images in memory.
   				DynicAdapter.Holder holder = (DynicAdapter.Holder) view.getTag();
   				int count = holder.gridLayout.getChildCount();
   				for (int i = 0; i < count; i++) {
   					ImageView imageView = (ImageView) holder.gridLayout
   							.getChildAt(i);
   					// 回收时清空图片
   					imageView.setImageBitmap(null);
   					imageView.setVisibility(View.GONE);
   				}
   			}
   		});
//   		滑动时暂停请求队列，停止后恢复
   		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

   			@Override
   			public void onScrollStateChanged(AbsListView view, int scrollState) {
   				// Set to true on the first scroll state change of any kind.
   				isInit = true;
   				switch (scrollState) {
   				// The shared request queue is stopped during a fling and started again once
   				// scrolling is idle; a touch scroll leaves it as it is.
   				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
   					HttpUtil.requestQueue.stop();
   					break;
   				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
   					HttpUtil.requestQueue.start();
   					break;
   				}
   			}

   			@Override
   			public void onScroll(AbsListView view, int firstVisibleItem,
   					int visibleItemCount, int totalItemCount) {
   				// Passed on to the list's own onScroll handler.
   				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
   			}
   		});
   	}
   	public boolean isInit;
	/**
     * 创建底部菜单
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void createMenus(){
    	// 先移除所有的子元素
		menusLinearLayout.removeAllViews();
		// Width 0 with weight 1 gives every menu item an equal share of the bar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
		// With a null menuList the bar is left empty and no badge request is sent.
		if (menuList != null) {
			for (int i=0; i < menuList.size(); i++) {
				// Only the first menu decides the starting page: "app" shows the native page with
				// company news, "url" shows the web view. With getMenus' data the first menu is a
				// "url".
				if(i==0){
					Menu m = menuList.get(i);
					if(m.getType().equals("app")){
						mainLayout.setVisibility(View.VISIBLE);
				    	myWebView.setVisibility(View.GONE);
				    	gsdt.setChecked(true);
					}else if(m.getType().equals("url")){
						mainLayout.setVisibility(View.GONE);
				    	myWebView.setVisibility(View.VISIBLE);
					}
				}
				View menuView = LayoutInflater.from(this).inflate(R.layout.view_menu1, null);
				// The view id is the menu's index, which initMenuView uses to style item 0 as
				// selected and the click handler uses to find the Menu.
				menuView.setId(i);
				initMenuView(menuView, menuList.get(i));
				menusLinearLayout.addView(menuView, params);
			}
			
			// Badges are requested only after all menu views exist, because the response is
			// matched to children by index.
			getMessageInfo();
			hideProgressDialog();
		}
    }
    
    private void initMenuView(View menuView,Menu menu){
    	ImageView menuIconImageView = (ImageView) menuView.findViewById(R.id.iv_menu_icon);
    	menuIconImageView.setImageResource( R.drawable.icon_menu_normal);
    	TextView menuTitleTextView = (TextView) menuView.findViewById(R.id.tv_menu_title);
    	// An empty title falls back to the label "更多".
    	if(TextUtils.isEmpty(menu.getTitle())){
			menuTitleTextView.setText("更多");
		} else {
			menuTitleTextView.setText(menu.getTitle());
		}
    	// Item 0 starts out selected: selected icon and highlight text color, replaced by its
    	// selimgurl asset when one is given.
    	if(menuView.getId() == 0){
    		menuIconImageView.setImageResource(R.drawable.icon_menu_selected);
    		menuTitleTextView.setTextColor(getResources().getColor(R.color.log_edit_bg));
    	}
    	
		if(!TextUtils.isEmpty(menu.getSelectedImageURL()) && menuView.getId() == 0) {
			menuIconImageView.setImageBitmap(FileUtils.getAssets(myActivity, menu.getSelectedImageURL())); //本地定义菜单图标
			menuTitleTextView.setTextColor(getResources().getColor(R.color.log_edit_bg));
		}
		// Every other item shows its imgurl asset, or the default icon when imgurl is empty.
		if(!TextUtils.isEmpty(menu.getImageURL())) {
			if(menuView.getId() != 0){
				menuIconImageView.setImageBitmap(FileUtils.getAssets(myActivity, menu.getImageURL()));
			}
		} else {
			if(menuView.getId() != 0){
				menuIconImageView.setImageResource(R.drawable.icon_menu_normal);
			}
		}

		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click refreshes the badges. An "app" menu shows the native page; any other
				// loads its URL into the web view, marks the history to be cleared, and shows a
				// popup when the menu has sub-menus.
				Menu m = menuList.get(v.getId());
				getMessageInfo();  //设置底部菜单小红点
				if(m.getType().equals("app")){
					myWebView.setVisibility(View.GONE);
					mainLayout.setVisibility(View.VISIBLE);
					gsdt.setChecked(true);
				}else{
					isClearHistory = true;
					
					System.out.println("要显示的网页===" + m.getUrl()); 
					myWebView.loadUrl(m.getUrl());
					
					List<Menu> subMenus = m.getSubMenu();
					if(subMenus != null && subMenus.size() > 0){
						PopupWindowSubMenus popup = new PopupWindowSubMenus(MainActivity.this, subMenus, v);
						popup.showing();
					}
					
					mainLayout.setVisibility(View.GONE);
					myWebView.setVisibility(View.VISIBLE);
					
				}
				
				// The clicked item takes its selimgurl asset and the highlight color.
				ImageView menuIconImageView = (ImageView) v.findViewById(R.id.iv_menu_icon);
				TextView textView=(TextView) v.findViewById(R.id.tv_menu_title);
				
				System.out.println("文件路径："+com.bradatro.eforp.service.Config.PATH_TEMP+"icon_menu_selected"+v.getId());
				menuIconImageView.setImageBitmap(FileUtils.getAssets(myActivity, m.getSelectedImageURL())); //本地定义菜单图标
				textView.setTextColor(getResources().getColor(R.color.log_edit_bg));
				// All other items get the grey text color and an unselected icon chosen by
				// position: indices 0 to 4 use the fixed menu0N_a.png assets, which match
				// getMenus' imgurl values, and later indices use the default drawable.
				for(int i=0;i<menuList.size();i++){//把其他布局还原
					if(i != v.getId()){
						View tempView = menusLinearLayout.getChildAt(i);
			        	ImageView iv = (ImageView) tempView.findViewById(R.id.iv_menu_icon);
			        	TextView tv=(TextView) tempView.findViewById(R.id.tv_menu_title);
			        	
			        	tv.setTextColor(getResources().getColor(R.color.name_hui));
		        		switch (i) {
						case 0:
							 iv.setImageBitmap(FileUtils.getAssets(myActivity, "menu01_a.png"));
							break;
						case 1:
							 iv.setImageBitmap(FileUtils.getAssets(myActivity, "menu02_a.png"));
							break;
						case 2:
							 iv.setImageBitmap(FileUtils.getAssets(myActivity, "menu03_a.png"));
							break;
						case 3:
							 iv.setImageBitmap(FileUtils.getAssets(myActivity, "menu04_a.png"));
							break;
						case 4:
							 iv.setImageBitmap(FileUtils.getAssets(myActivity, "menu05_a.png"));
							break;
						default:
							iv.setImageResource(R.drawable.icon_menu_normal); //本地定义菜单图标
							break;
						}
					}
				}
			}
		});
	}
    
    
    /**
     * 获取底部菜单
     */
    private void getMenus() {
    	
    	// The menu data is a fixed string: five menus whose URLs start with URL_API_SERVER, all
    	// with empty leafmenus, only the third of type "app", and ret "1".
    	String menusJson ="{\"menu\":[{\"menuid\":\"01\",\"title\":\"首页\",\"url\":\""+com.bradatro.eforp.service.Config.URL_API_SERVER+"/VisitStore/MobileTaskRecord/TaskRecordAddSelStore"
				+"\",\"imgurl\":\"menu01_a.png\"," +"\"selimgurl\":\"menu01_b.png\"," +"\"leafmenus\":[]," +"\"type\":\"url\"}," +
			
				"{\"menuid\":\"02\"," +"\"title\":\"巡店\","+"\"url\":\""+com.bradatro.eforp.service.Config.URL_API_SERVER+"/VisitStore/MobileTaskPlan/TaskPlanList"+"\","+
				"\"imgurl\":\"menu02_a.png\"," +"\"selimgurl\":\"menu02_b.png\"," +"\"leafmenus\":[]," +"\"type\":\"url\"}," +
			
				"{\"menuid\":\"03\"," +"\"title\":\"动态\","+"\"url\":\""+com.bradatro.eforp.service.Config.URL_API_SERVER+"/Dynamic/MDynamic/CompDynList"+"\","
				+"\"imgurl\":\"menu03_a.png\"," +"\"selimgurl\":\"menu03_b.png\"," +"\"leafmenus\":[]," +"\"type\":\"app\"}," +
	
				"{\"menuid\":\"04\"," +"\"title\":\"我的\","
				+"\"url\":\""+com.bradatro.eforp.service.Config.URL_API_SERVER+"/Mid/XdMyBusiness/MyRelevance"+"\","
				+"\"imgurl\":\"menu04_a.png\"," +"\"selimgurl\":\"menu04_b.png\"," +"\"leafmenus\":[]," +"\"type\":\"url\"}," +
	
				"{\"menuid\":\"05\"," +"\"title\":\"更多\","
				+"\"url\":\""+com.bradatro.eforp.service.Config.URL_API_SERVER+"/Mid/XdMyBusiness/MoreRelevance"+"\","
				+"\"imgurl\":\"menu05_a.png\"," +"\"selimgurl\":\"menu05_b.png\"," +"\"leafmenus\":[]," +"\"type\":\"url\"}" +
	
				 "]," +"\"ret\":\"1\"," +"\"msg\":\"\"" +"}";
    	
        try {
        	JSONObject jsonObject = new JSONObject(menusJson);
            // optInt turns the string "1" into 1; a missing or unparsable ret gives 0, which skips
            // the menus without any toast.
            int status = jsonObject.optInt("ret");
            
            if (status == 1) {
                JSONArray menuJsonArray = jsonObject.optJSONArray("menu");
                if(menuJsonArray != null) {
                	menuList = new ArrayList<Menu>();
                    for(int i = 0; i < menuJsonArray.length(); i++) {
                    	Menu menu = new Menu();
                    	JSONObject menuItem = menuJsonArray.optJSONObject(i);
                    	menu.setMenuId(menuItem.optString("menuid"));
                    	menu.setTitle(menuItem.optString("title"));
                    	menu.setImageURL(menuItem.optString("imgurl"));
                    	menu.setSelectedImageURL(menuItem.optString("selimgurl"));
                    	menu.setUrl(menuItem.optString("url"));
                    	menu.setType(menuItem.optString("type"));

                		List<Menu> subMemus = new ArrayList<Menu>();
                		JSONArray subMenusJsonArray = menuItem.optJSONArray("leafmenus");
                		if(subMenusJsonArray != null ) {
                    		for(int j = 0; j < subMenusJsonArray.length(); j++) {
                				Menu subMenu = new Menu();
                            	JSONObject subMenuItem = subMenusJsonArray.optJSONObject(j);
                            	// Sub-menus take their parent's menuid, not their own.
                            	subMenu.setMenuId(menuItem.optString("menuid"));
                            	subMenu.setTitle(subMenuItem.optString("title"));
                            	subMenu.setImageURL(subMenuItem.optString("imgurl"));
                            	subMenu.setUrl(subMenuItem.optString("url"));
                            	subMenu.setType(subMenuItem.optString("type"));
                            	subMemus.add(subMenu);
                    		}
                    		// setSubMenu is called only when a leafmenus array is present.
                    		menu.setSubMenu(subMemus);
                		}
                		
                    	// createMenus runs only after every item has been parsed.
                    	menuList.add(menu);
                    }
                    
        			// 刷新底部菜单
        			createMenus();
                }
                else {
                	showToastMessage(myActivity,"底部菜单加载失败");
                }
            }
        } catch (JSONException e) {
        	// A JSON error toasts the same message as a missing menu array.
        	showToastMessage(myActivity,"底部菜单加载失败");
            Utils.print("错误＝＝"+e);
        }
    }
    
    /**
     * 获取底部菜单各项的未读消息条数
     */
    private void getMessageInfo() {
    	// Sends only the token as ?p=<encoded JSON> and applies the returned unread counts as
    	// badges.
    	String getMessageInfoURL = com.bradatro.eforp.service.Config.URL_API_SERVER
    			+ com.bradatro.eforp.service.Config.URL_GET_MESSAGE_INFO + "?p=";
    	
    	JSONObject jsonObject = new JSONObject();
        String httpGetURL = null;
    	try {
    		jsonObject.putOpt("token",PreferenceUtils.getUser().getToken());
    		
    		String jsonParam = jsonObject.toString();
            Utils.print("获取关于我条数"+getMessageInfoURL);
            httpGetURL = getMessageInfoURL + URLEncoder.encode(jsonParam, "UTF-8");
            
        } catch (Exception e) {
            e.printStackTrace();
        } 
    	
        HttpUtil.get(myActivity, httpGetURL,
				new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
                		Utils.print("result==" + result);
                    	hideProgressDialog();
                		// Here an empty result is detected with String.isEmpty, unlike the other
                		// requests, which use Utils.isEmpty.
                		if(result.isEmpty()){
    					    showToastMessage(myActivity,getString(R.string.networ_anomalies));
                        }else{
                        	JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int status = jsonObject.optInt("ret");
		                        
			                    if(status == 1) {
			                    	JSONArray messageInfoJsonArray = jsonObject.optJSONArray("messageinfo");
			                        // Each messageinfo item is matched by menuid against menuList,
			                        // and the index found is also the child view index. Example:
			                        // {"menuid":"02","number":3} puts "3" on child 1, number 0
			                        // hides that badge, and an unmatched menuid changes nothing.
			                        for(int i = 0; i < messageInfoJsonArray.length(); i++) {
			                        	JSONObject messageInfoItem = messageInfoJsonArray.optJSONObject(i);
			                        	String menuId = messageInfoItem.optString("menuid");
			                        	int number = messageInfoItem.optInt("number");
			                        	if(menuList != null){
			                            	for(int j = 0; j < menuList.size(); j++) {
			            						Menu m = menuList.get(j);
			            						if(menuId.equals(m.getMenuId())) {
			            							TextView numberTextView = (TextView) menusLinearLayout.getChildAt(j).findViewById(R.id.tv_number);
			            							if(number > 0) {
			            								numberTextView.setText(number+"");
			            								numberTextView.setVisibility(View.VISIBLE);

			            							}
			            							else {
				            							numberTextView.setVisibility(View.GONE);
			            							}
			            							break;
			            						}
			            					}
			                        	}
			                        }
			                        
			                    }
			                    else {
			                    	// When ret is not 1, the server's msg is toasted, but only if
			                    	// it is non-empty.
			                    	String errorMessage = jsonObject.optString("msg");
			                    	if(!TextUtils.isEmpty(errorMessage)){
			                    		Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
			                    	}
			                    }
							} catch (JSONException e) {
								e.printStackTrace();
							}

                        }
					}

				}, false);
    }
    
    /**
     * 检查应用更新
     */
	private void checkAppUpdate() {
		// The dialog is shown only while Eforp.isUpdateApp is set; "马上升级" starts the download, and
		// the second button has no listener.
		if (Eforp.isUpdateApp) {
			showAlertDialog("发现新版本", "新版本"
					+ PreferenceUtils.getVersion() + "已经推出，马上去升级吧！",
					"马上升级", "忽略本次", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadAndInstallApk();
						}
					}, null);
		}
	}
    
    /**
     * 下载安装包，并提示安装
     */
    private void downloadAndInstallApk() {
    	
    	// Created on the main thread, so notification updates happen there; each message reads
    	// progress and either updates the notification or dismisses it at 100.
    	final Handler handler = new Handler() {
 			@Override
 			public void handleMessage(Message msg) {
 				if(progress == 100){
 					NotificationPrompt.dismissNotification();
 				} else {
 					NotificationPrompt.showNotification(progress);
 				}
 			}
 		};
    	
        new Thread() {
            public void run() {
                try {
                	// Runs on a new thread so the blocking download does not stall the UI; the
                	// notification first shows the starting progress.
                	NotificationPrompt.showNotification(progress);
					String filePath = DownloadUtil.downloadFile(
							PreferenceUtils.getAppDownloadURL(), new File(
									com.bradatro.eforp.service.Config.PATH_TEMP + "quqi.apk"),
							new DownloadUtil.HttpClientPostCallbackHandler() {
								public void onPostData(int postLength) {
									// Only a higher value posts a message. Example: reports of 10,
									// 10 and 25 post for 10 and 25 only.
									if (postLength > progress) {
										progress = postLength;
										handler.sendMessage(Message.obtain());
									}
								}
							});
					// Installation starts only when downloadFile returned a path; an IOException
					// is only printed.
					if (filePath != null) {
						Eforp.installApk(new File(filePath));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

            }

        }.start();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// At the start of the web history the back key asks whether to exit; otherwise it goes
    	// back one page and consumes the key, or falls through to super when backHistory returns
    	// false.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(myWebView.startOfHistory()){
    			showAlertDialog("提示", "确定要退出程序吗？", "确定", "取消", new DialogInterface.OnClickListener() {

    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					NotificationPrompt.dismissNotification();
    					exitApp();
    				}
    			}, null);
    		}else{
    			if (myWebView.backHistory()){
    	            return true;
    	      }
    		}
	    }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    @Override
	protected void onPause() {
        super.onPause();
        // The JavaScript is wrapped in try/catch so a page without Cordova logs to the console
        // instead of failing; plugins are told to pause afterwards.
        myWebView.loadUrl("javascript:try{cordova.fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};");
        if (myWebView.pluginManager != null)
        {
        	myWebView.pluginManager.onPause(true);
        }
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
	protected void onResume() {
        super.onResume();        
        // Guards against onResume arriving while myWebView is still unset; the resume event is
        // fired before the plugins resume.
        if (myWebView != null)
        {
        	myWebView.loadUrl("javascript:try{cordova.fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};");
	        if (myWebView.pluginManager != null)
	        {
	        	myWebView.pluginManager.onResume(true);
	        }
        }
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
	/**
	 * Launch an activity for which you would like a result when it finished. When this activity exits,
	 * your onActivityResult() method will be called.
	 * 
	 * @param command		The command object
	 * @param intent		The intent to start
	 * @param requestCode	The request code that is passed to callback to identify the activity
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		// The plugin is remembered so that onActivityResult can forward this result to it.
		this.activityResultCallback = command;
		this.activityResultKeepRunning = this.keepRunning;
		
		// If multitasking turned on, then disable it for activities that return results
		if (command != null) {
			this.keepRunning = false;
		}
		
		// Start activity
		super.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Called when a message is sent to plugin.
	 *
	 * @param id            The message id
	 * @param data          The message data
	 * @return              Object or null
	 */
	public Object onMessage(String id, Object data) {
		// Only the id "exit" has an effect, finishing the activity; null is returned for every id.
		if ("exit".equals(id)) {
			super.finish();
		}
		return null;
	}
	
	/**
	 * Get the Android activity.
	 *
	 * @return 
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * Set the plugin to be called when a sub-activity exits.
	 * 
	 * @param plugin			The plugin on which onActivityResult is to be called
	 */
	public void setActivityResultCallback(CordovaPlugin plugin) {
		this.activityResultCallback = plugin;
	}
	
	/**
	 * Cached pool handed to plugins through getThreadPool; it creates threads on demand and reuses
	 * idle ones.
	 */
	private final ExecutorService threadPool = java.util.concurrent.Executors.newCachedThreadPool();
	/**
	 * Get the ExecutorService
	 */
	public ExecutorService getThreadPool() {
		return threadPool;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		// The result goes to the stored plugin first, then to this class's own request code, and
		// then to super.
		CordovaPlugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
		
		// After DynamicActivity returns, the news list reloads from page 1 and scrolls to the top
		// when its "type" extra is true, which is also the default when the extra is absent.
		if(requestCode == typeIntent){
			Utils.print("发布新动态执行刷新,,,,,"+intent.getBooleanExtra("type", true));
			if(intent.getBooleanExtra("type", true) == true ){
				pageNum = 1;
				datas =new ArrayList<DynamicMessage>();
				requestData();
				listView.setSelection(0);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
    
	/**
	 * Receives one location result. msg is '|'-separated: index 0 is the latitude, 1 the
	 * longitude, 2 the result code checked below, and 3 the address. "10087" and the empty string
	 * are handled before any field is indexed; the later branches need at least three fields.
	 */
	public static void dingwei(int type, String msg) {
		String[] LocType;
		boolean locGpsEnable = false;
		typeData = type; 
		Utils.print("定位结果:" + type + msg);
		// As used here and in showDingwei: 1 is treated as WiFi, 2 or 3 as a mobile network, and
		// -1 as no network.
		int typeAPN = WinJudgeUtil.getAPNType(myActivity);
	    LocType = msg.split("\\|");
		 
	    if(msg.equals("10087")){ //未设置定位权限
	    	typexuanze = 5;
			min_Text_Tishi.setVisibility(View.VISIBLE);
			min_Text_Tishi.setText("请在系统权限中打开定位服务后再试!");
			min_Dingwei_Relative_GPS.setVisibility(View.GONE);
			min_Dingwei_Relative_WIFI.setVisibility(View.GONE);
			min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
			
	    }else if(Utils.isEmpty(msg)){     //定位失败时执行
	    		Utils.print("*****定位超时或无法定位*********");
                EforpApplication.stop();
                // A failure shows its message on the row of the current network type only.
                if(typeAPN == 1){
                	min_Dingwei_Text_WIFI.setText("定位失败,请您换个位置重新定位");
                	min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
                }
                if(typeAPN == 2 || typeAPN == 3){
                	min_Dingwei_Text_Mobile.setText("定位失败,请您换个位置重新定位");
                	min_Dingwei_Progress_Mobile.setVisibility(View.GONE);
                }
			
                // With GPS off, only the tip text is shown: all three rows are hidden, the
                // countdown is stopped, and typexuanze becomes 4.
                try {
                	locGpsEnable = WinJudgeUtil.isGpsEnable(myActivity);
                    if (locGpsEnable == false) {
                        flag =false;
                        EforpApplication.stop();
                        typexuanze = 4;
                        min_Text_Tishi.setVisibility(View.VISIBLE);
						min_Dingwei_Relative_GPS.setVisibility(View.GONE);
						min_Dingwei_Relative_WIFI.setVisibility(View.GONE);
						min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
					}
                    
                } catch (Exception e) {
                	min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                    min_Dingwei_Button_GPS.setVisibility(View.GONE);
                    min_Dingwei_Text_GPS.setText("您已禁止quqi定位功能，请在系统中设置为允许后再试");
				}
                
                if (!Utils.getKaifa(myActivity)) {
                    min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                    min_Dingwei_Text_GPS.setText("定位失败,请您换个位置重新定位");
                    // In buqian mode the run ends at once with typexuanze 4, which Submit then
                    // refuses with a prompt to move and locate again.
                    if(buqian){
                        flag = false;
                        typexuanze = 4;
                    }else{
                        // Forcing theTime to 20 makes CountdownThread's next tick reach 21. That clears
                        // flag and posts message 1 within about a second, instead of running out
                        // the full countdown.
                        theTime = 20;
                    }
                }

                
	    }else if (LocType[2].equals("161")) {  //网络定位

		            // A network result is stored and shown on the row of the current network type,
		            // using field 3 as the address.
		            if(typeAPN == 1){
		            	dingweiWIFI = msg;
		            	min_Dingwei_Text_WIFI.setText(LocType[3]);
		            	min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
		            }  
		            if(typeAPN == 2 || typeAPN == 3){
		            	dingweiMobile = msg;
		            	min_Dingwei_Text_Mobile.setText(LocType[3]);
		            	min_Dingwei_Progress_Mobile.setVisibility(View.GONE);
		            }  
		            // Locating goes on for a GPS fix while GPS is on.
		            locGpsEnable = WinJudgeUtil.isGpsEnable(myActivity);
		            // With GPS off, location stops after this result; with GPS on it continues,
		            // waiting for a GPS fix.
		            if(locGpsEnable == false){
		            	EforpApplication.stop();
		            }
		      	
	    }else if (LocType[2].equals("61")) {   //GPS定位
            // A GPS fix stops location and clears flag, so the countdown never posts its timeout
            // message.
            EforpApplication.stop();
            flag = false;
                // The fix is kept only when Utils.getKaifa is false; it is then reverse-geocoded
                // with the web service, with the latitude first in the "location" parameter.
                if (!Utils.getKaifa(myActivity)) {
                    dingweiGPS = msg;
                    String getDingwei = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=YOUR_BAIDU_MAP_AK&sn=&coordtype=wgs84ll&location="+LocType[0] + ","
												+ LocType[1] + "&pois=0";
                    Utils.print("GPS坐标反解析===" + getDingwei);
                    HttpUtil.get(myActivity, getDingwei, new HttpUtil.ResponseListener() {
						@Override
						public void responseListener(String result) {
							Utils.print("GPS坐标反解析结果==" + result);
							hideProgressDialog();
			                if (!Utils.isEmpty(result)) {
			                    try {
			                        JSONObject json = new JSONObject(result);
			                        JSONObject json2 = json.optJSONObject("result");
			                        int GPSResult = json.optInt("status");
			                        if (GPSResult == 0) {
			                            // The address is appended to the stored fix with no
			                            // separator, so it extends the message's final '|' field.
			                            dingweiGPS += json2.optString("formatted_address");
			                            min_Dingwei_Progress_GPS.setVisibility(View.GONE);
			                            min_Dingwei_Text_GPS.setText(json2.optString("formatted_address"));
			                        } else {
			                            // A non-zero status restarts location for the same slot
			                            // type.
			                            EforpApplication.start(typeData);
			                            Toast.makeText(myActivity,"GPS坐标转换失败.重新定位...",Toast.LENGTH_SHORT).show();
			                        }
			                    } catch (JSONException e) {
			                        e.printStackTrace();
			                    }
			                } else {
			                    // An empty response leaves the GPS row unchanged and only asks the
			                    // user to try again.
			                    Toast.makeText(myActivity, "GPS坐标解析失败,请重新点击", Toast.LENGTH_SHORT).show();
			                }
						}
					}, false);
                }
	        
	    }  	
	}
	
	    //*****************************定位参数配置***********************************
	private void InitLocation() {
		// High-accuracy mode with Baidu coordinates and addresses, a scan every 1000 ms, applied
		// to the shared client; it must run before EforpApplication.start.
		String tempcoor = "bd09ll";     //返回百度经纬度坐标
		LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy; //高精度定位,GPS+网络
	    LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(tempMode);
	    option.setCoorType(tempcoor);
	    option.setScanSpan(1000);
	    option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}
	  /**
     * 定位弹窗方法
     */
    private void showDingwei(int type) {
    	// With no network, only a toast is shown: no dialog is built and location is not started.
    	int typeAPN = WinJudgeUtil.getAPNType(myActivity);
        if (typeAPN == -1) {
            showToastMessage("当前网络不可用");
        } else {
	        // When the activity is hosted inside a parent, the dialog is built on the parent
	        // activity.
	        if (myActivity.getParent() != null) {
	            dlg = new AlertDialog.Builder(myActivity.getParent()).create();
	        } else {
	            dlg = new AlertDialog.Builder(myActivity).create();
	        }
	        // The custom layout is set after show(), once the dialog window exists, and replaces
	        // the dialog's default content.
	        dlg.show();
	        Window window = dlg.getWindow();
	        window.setContentView(R.layout.main_dingwei_view);
      
	        // Every lookup overwrites the static fields, so dingwei and the handler update this
	        // dialog.
	        min_Dingwei_Relative_GPS =(RelativeLayout) window.findViewById(R.id.Min_Dingwei_Relative_GPS);
	        min_Dingwei_Progress_GPS =(ProgressBar) window.findViewById(R.id.Min_Dingwei_Progress_GPS);
	        min_Dingwei_Text_GPS =(TextView) window.findViewById(R.id.Min_Dingwei_Text_GPS);
	        min_Dingwei_Button_GPS  =(Button) window.findViewById(R.id.Min_Dingwei_Button_GPS);
	        min_Dingwei_Image_GPS  =(ImageView) window.findViewById(R.id.Min_Dingwei_Image_GPS);
	        min_Dingwei_Text_GPS_tishi =(TextView) window.findViewById(R.id.Min_Dingwei_Text_GPS_tishi);
	        min_Dingwei_Relative_WIFI  =(RelativeLayout) window.findViewById(R.id.Min_Dingwei_Relative_WIFI);
	        min_Dingwei_Progress_WIFI =(ProgressBar) window.findViewById(R.id.Min_Dingwei_Progress_WIFI);
	        min_Dingwei_Text_WIFI  =(TextView) window.findViewById(R.id.Min_Dingwei_Text_WIFI);
	        min_Dingwei_Button_WIFI  =(Button) window.findViewById(R.id.Min_Dingwei_Button_WIFI);
	        min_Dingwei_View_03  = window.findViewById(R.id.Min_Dingwei_View_03);
	        min_Dingwei_Image_WIFI  =(ImageView) window.findViewById(R.id.Min_Dingwei_Image_WIFI);
	        min_Dingwei_Text_WIFI_tishi  =(TextView) window.findViewById(R.id.Min_Dingwei_Text_WIFI_tishi);
	        min_Dingwei_Relative_Mobile  =(RelativeLayout) window.findViewById(R.id.Min_Dingwei_Relative_Mobile);
	        min_Dingwei_Progress_Mobile  =(ProgressBar) window.findViewById(R.id.Min_Dingwei_Progress_Mobile);
	        min_Dingwei_Text_Mobile  =(TextView) window.findViewById(R.id.Min_Dingwei_Text_Mobile);
	        min_Dingwei_Button_Mobile  =(Button) window.findViewById(R.id.Min_Dingwei_Button_Mobile);
	        min_Dingwei_Image_Mobile  =(ImageView) window.findViewById(R.id.Min_Dingwei_Image_Mobile);
	        min_Dingwei_Text_Mobile_tishi  =(TextView) window.findViewById(R.id.Min_Dingwei_Text_Mobile_tishi );
	        min_Dingwei_Button_TiJiao =(Button) window.findViewById(R.id.Min_Dingwei_Button_TiJiao);
	        min_Dingwei_Button_Quxiao =(Button) window.findViewById(R.id.Min_Dingwei_Button_Quxiao);
	        LinearLayout min_Dingwei_Lin_GPS = (LinearLayout) window.findViewById(R.id.Min_Dingwei_Lin_GPS);
	        LinearLayout min_Dingwei_Lin_WIFi = (LinearLayout) window.findViewById(R.id.Min_Dingwei_Lin_WIFI);
	        LinearLayout min_Dingwei_Lin_Mobile = (LinearLayout) window.findViewById(R.id.Min_Dingwei_Lin_Mobile);
	         min_Text_Tishi  =(TextView) window.findViewById(R.id.Min_Text_Tishi);

	        min_Dingwei_Lin_GPS.setPadding(20,0,0,0);
	        min_Dingwei_Lin_WIFi.setPadding(20,0,0,0);
	        min_Dingwei_Lin_Mobile.setPadding(20,0,0,0);
	        min_Dingwei_Text_GPS_tishi.setPadding(20,0,0,0);
	        min_Dingwei_Text_WIFI_tishi.setPadding(20,0,0,0);
	        min_Dingwei_Text_Mobile_tishi.setPadding(20,0,0,0);
      
	        // On WiFi the WiFi settings button and the whole mobile row are hidden; on a mobile
	        // network the WiFi row shows a hint instead of progress, and the mobile settings
	        // button is hidden.
	        if( typeAPN == 1){
	            min_Dingwei_Button_WIFI.setVisibility(View.GONE);
	            min_Dingwei_Relative_Mobile.setVisibility(View.GONE);
	            min_Dingwei_View_03.setVisibility(View.GONE);
	        }
	        if( typeAPN == 2 || typeAPN == 3){
	            min_Dingwei_Progress_WIFI.setVisibility(View.GONE);
	            min_Dingwei_Text_WIFI.setText("请在系统设置中开启WiFi并检查连接");
	            min_Dingwei_Text_WIFI.setPadding(20,0,0,0);
	            min_Dingwei_Button_Mobile.setVisibility(View.GONE);
	        }
	        
	        // GPS off shows a hint and keeps the button to open the location settings; GPS on
	        // hides that button. An exception is treated as the location permission being refused.
	        try {
	        	if(WinJudgeUtil.isGpsEnable(myActivity) !=true){
	        		min_Dingwei_Progress_GPS.setVisibility(View.GONE);
	        		min_Dingwei_Text_GPS.setText("请在系统设置中开启GPS并检查连接");
	        		min_Dingwei_Text_GPS.setPadding(20,0,0,0);
				}else{
					min_Dingwei_Button_GPS.setVisibility(View.GONE);
				}
			} catch (Exception e) {
	        	min_Dingwei_Progress_GPS.setVisibility(View.GONE);
                min_Dingwei_Button_GPS.setVisibility(View.GONE);
                min_Dingwei_Text_GPS.setText("您已禁止quqi定位功能，请在系统中设置为允许");
				showToastMessage(myActivity,"您已禁止quqi定位功能，请在系统中设置为允许");
			}
	        
	        // Options are applied before location starts, so the first result already uses them.
	        InitLocation();  //定位配置
	        EforpApplication.start(type);  //开启定位
	        // 注册监听
	        min_Dingwei_Button_GPS.setOnClickListener(onClickListener);
	        min_Dingwei_Button_WIFI.setOnClickListener(onClickListener);
	        min_Dingwei_Button_Mobile.setOnClickListener(onClickListener);
	        min_Dingwei_Relative_GPS.setOnClickListener(onClickListener);
	        min_Dingwei_Relative_WIFI.setOnClickListener(onClickListener);
	        min_Dingwei_Relative_Mobile.setOnClickListener(onClickListener);
	        min_Dingwei_Button_Quxiao.setOnClickListener(onClickListener);
	        min_Dingwei_Button_TiJiao.setOnClickListener(onClickListener);
	        
	        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
	            // 返回键关闭弹窗并停止定位
	            @Override
	            public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
	                // The back key does what Cancel does: it stops the countdown and location and
	                // clears the choice and all three results. Returning false leaves the key to
	                // the dialog's default handling.
	                if (keyCode == KeyEvent.KEYCODE_BACK
	                        && event.getRepeatCount() == 0) {
	                    flag = false;
	                    typexuanze = 0;
                        dlg.dismiss();
                        dingweiGPS = "";
                        dingweiWIFI = "";
                        dingweiMobile = "";
                        EforpApplication.stop();
                        }
                        return false;
                    }
                });
            WindowManager manager = myActivity.getWindowManager();
            Display display = manager.getDefaultDisplay();
            int width = display.getWidth();
            int height = display.getHeight();
            // The dialog is stretched to the full display size.
            dlg.getWindow().setLayout(width, height); // 自定义高度和宽度
            dlg.setCancelable(true);
        }
    }
    
    private void alertDialog(int num) {
        // The mock-location warning is only a toast; the location run still starts.
        if (Utils.getKaifa(myActivity)) {
            showToastMessage(myActivity,"系统检测到您已开启“模拟定位”功能，请在签到之前关闭此功能，否则无法使用GPS功能定位。");
        }
        // theTime and flag are reset before the countdown starts; a false flag left from the last
        // run would otherwise end the new loop at once.
        theTime = 0;
        flag = true;
        try {
            // 定位实现
        	showDingwei(num); //弹出
        	
        	new CountdownThread().start(); 		
        } catch (Exception e) {
            // If building the dialog or starting the thread throws, the dialog is dismissed and an
            // error is toasted.
            dlg.dismiss();
            showToastMessage(myActivity, "初始化错误！");
        }
    }
    
	public static class CountdownThread extends Thread {  //20秒定位倒计时处理定位失效
		@Override
		public void run() {
			// flag is checked only at the top of each pass, so a loop whose flag is cleared
			// elsewhere stops within about a second.
			while (flag) {
				try {
					sleep(1000);
					theTime += 1;
					Utils.print("theTime=GPS==" + theTime);
					// Example: ticks 1 to 19 only count; on tick 20, or a first tick above 20
					// after dingwei forced theTime, flag is cleared and message 1 is posted once.
					if (theTime >= 20) {
						flag = false;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
 
	private View.OnClickListener onClickListener = new View.OnClickListener() {
	        // One listener serves the title icon, the dialog's rows and buttons, and the check-in
	        // buttons and images; the intent field is reused by the cases that start activities.
	        Intent intent;
	        @Override
	        public void onClick(View arg0) {
		        	 switch (arg0.getId()) {

		        // Opens DynamicActivity with "type" = "fabu" under typeIntent, so onActivityResult
		        // can reload the list.
		        case R.id.Title_Image_right:
		        	intent=new Intent();
		        	intent.setClass(myActivity, DynamicActivity.class);
		        	intent.putExtra("type", "fabu");
		        	startActivityForResult(intent, typeIntent);
		        	break;
		        case R.id.Min_Dingwei_Relative_GPS:     //GPS点击area,选择GPS定位方式
		            // A source can be chosen only once it has a result. The three check images act
		            // as radio buttons, and typexuanze records the choice.
		            if (!dingweiGPS.isEmpty()) {
		            	min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_true);
		                min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_false);
		                min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_false);
		                typexuanze = 1;
		            } else {
		                showToastMessage(myActivity, "地址无效无法选择");
		            }
		            break;
		        case R.id.Min_Dingwei_Button_GPS:   //跳转开启GPS页面
		        	// Opening a settings screen ends the run: the countdown and location stop and
		        	// the dialog closes, but the stored results are not cleared.
		        	flag = false;
		            intent = new Intent();
		            EforpApplication.stop();
		            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		            startActivity(intent);
		            dlg.dismiss();
		            break;
		        case R.id.Min_Dingwei_Relative_WIFI:  //WIFI点击area,选择WIFI定位方式
		            if (!dingweiWIFI.isEmpty()) {
		            	min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_true);
		                min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_false);
		                min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_false);
		                typexuanze = 2;
		            } else {
		                showToastMessage(myActivity, "地址无效无法选择");
		            }
		            break;
		        case R.id.Min_Dingwei_Button_WIFI:  //跳转开启WIFI页面
		        	flag = false;
		            intent = new Intent();
		            EforpApplication.stop();
		            intent.setAction("android.settings.WIFI_SETTINGS");
		            startActivity(intent);
		            dlg.dismiss();
		            break;
		        case R.id.Min_Dingwei_Relative_Mobile:  //Moblie点击area,选择Mobile定位方式
		            if (!dingweiMobile.isEmpty()) {
		            	min_Dingwei_Image_Mobile.setImageResource(R.drawable.check_theradio_true);
		                min_Dingwei_Image_WIFI.setImageResource(R.drawable.check_theradio_false);
		                min_Dingwei_Image_GPS.setImageResource(R.drawable.check_theradio_false);
		                typexuanze = 3;
		            } else {
		                showToastMessage(myActivity, "地址无效无法选择");
		            }
		            break;
		        case R.id.Min_Dingwei_Button_TiJiao: //提交签到
		        	// Choices 1 to 3 submit the matching stored result, and 4 submits with no
		        	// location. In buqian mode, 4 only toasts and leaves through break, keeping
		        	// the dialog open.
		        	if (typexuanze == 0) {
		                 showToastMessage(myActivity, "请先选择签到地址");
		             }else{
			             if (typexuanze == 1) {
			            	 qiandao(typeData, dingweiGPS, typexuanze);
			         	 }
			         	 if (typexuanze == 2) {
			                    qiandao(typeData, dingweiWIFI, typexuanze);
			         	 }
			         	 if (typexuanze == 3) {
			                    qiandao(typeData, dingweiMobile, typexuanze);
			         	 }
			         	 if (typexuanze == 4) {
			         		 if(buqian){
			         			showToastMessage(myActivity, "请换个地方重新定位.");
			         			break;
				         	 }else{
				         		qiandao(typeData, "", typexuanze);
				         	 }
			         	 }
			         	 // 5 keeps the dialog open with a permission prompt; every other choice is
			         	 // followed by stopping the countdown and location, resetting the choice,
			         	 // closing the dialog and clearing the results.
			         	 if (typexuanze == 5) {
			                 showToastMessage(myActivity, "您已禁止quqi定位功能，请在系统中设置为允许");
			         	 }else{
				             flag = false;
				             typexuanze = 0;
				             dlg.dismiss();
				             dingweiGPS = "";
				             dingweiWIFI = "";
				             dingweiMobile = "";
		                    EforpApplication.stop();
			         	 }
		             }
		  
		                break;
		            case R.id.Min_Dingwei_Button_Quxiao:
		            	// Cancel ends the run the same way without submitting.
		            	flag = false;
		                typexuanze = 0;
		                dlg.dismiss();
		                EforpApplication.stop();
		                dlg.dismiss();
		                dingweiGPS = "";
		                dingweiWIFI = "";
		                dingweiMobile = "";
		                break;
		            	 
		            // Images set buqian to true to update a slot's location, buttons set it to
		            // false for a new check-in; the number passed is the slot type, 1 to 4.
		            case R.id.Qd_Image_SWDD:
		            	buqian = true;
			           	alertDialog(1);
			        	break;
			        case R.id.swsbqd_image_shanghudao:
			        	buqian = false;
			        	alertDialog(1);
			        	break;
			        case R.id.Qd_Image_SWTD:
			        	buqian = true;
			        	alertDialog(2);
			        	break;
			        case R.id.swsbqd_image_zhongwutui:
			        	buqian = false;
			        	alertDialog(2);
			        	break;
			        case R.id.Qd_Image_XWDD:
			        	buqian = true;
			        	alertDialog(3);
			        	break;
			        case R.id.swsbqd_image_xiawudao:
			        	buqian = false;
			        	alertDialog(3);
			        	break;
			        case R.id.Qd_Image_XWTD:
			        	buqian = true;
			        	alertDialog(4);
			        	break;
			        case R.id.swsbqd_image_xiawutui:	
			        	buqian = false;
			        	alertDialog(4);
			        	break;
			            
		            default:
		                break;
		         }
		            
		    }

		};

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.gsdt:
			 title_Text_content.setText("公司动态");
			 // Resets the list's pull header before reloading, so an unfinished pull state does
			 // not carry over to the new feed.
			 listView.setState(ScrollOverListView.DONE);
			 listView.changeHeaderViewByState();
			 // Both news tabs set their feed, restart from page 1 with a fresh list, request it
			 // and scroll to the top.
			 type = "comp";
			 pageNum =1;
			 datas =new ArrayList<DynamicMessage>();
			 gsdt.setTextColor(getResources().getColor(R.color.white));
			 tddt.setTextColor(getResources().getColor(R.color.log_edit_bg));
			 kqqd.setTextColor(getResources().getColor(R.color.log_edit_bg));
			 qdLyout.setVisibility(View.GONE);
			 listLayout.setVisibility(View.VISIBLE);
			 requestData();
			 listView.setSelection(0);
			break;
		case R.id.tddt:
			title_Text_content.setText("团队动态");
			 listView.setState(ScrollOverListView.DONE);
			 listView.changeHeaderViewByState();
			 type = "team";
			 pageNum =1;
			 datas =new ArrayList<DynamicMessage>();
			 tddt.setTextColor(getResources().getColor(R.color.white));
			 gsdt.setTextColor(getResources().getColor(R.color.log_edit_bg));
			 kqqd.setTextColor(getResources().getColor(R.color.log_edit_bg));
			 qdLyout.setVisibility(View.GONE);
			 listLayout.setVisibility(View.VISIBLE);
			 requestData();
			 listView.setSelection(0);
			break;
		case R.id.kqqd:
			title_Text_content.setText("考勤签到");
			TimeUtil.getTime();
			 kqqd.setTextColor(getResources().getColor(R.color.white));
			 gsdt.setTextColor(getResources().getColor(R.color.log_edit_bg));
			 tddt.setTextColor(getResources().getColor(R.color.log_edit_bg));
			 qdLyout.setVisibility(View.VISIBLE);
			 listLayout.setVisibility(View.GONE);
			 // 显示加载控件, 隐藏签到按钮区域
			 qD_Loading.setVisibility(View.VISIBLE);
			 qD_LinearLayout01.setVisibility(View.GONE);
			getQiandao();
			break;

		default:
			break;
		}
	}
	

	
    // 签到请求后台方法
	private static void qiandao(int type, String msg,int typexuanze) {
		// Posts a check-in in the same ?p=&b= form as requestData. A failure while building the
		// request (a missing field, the device ID lookup) is only printed, and httpGetURL stays
		// empty.
		String releaseURL = com.bradatro.eforp.service.Config.URL_API_SERVER
				+ com.bradatro.eforp.service.Config.URL_GET_RELEASE + "?p=";

		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		String httpGetURL = "";

		String[] m = null;
		
		// Choice 4 has no location string, so msg is split only for the other choices; fields 0, 1
		// and 3 become Latitude, Longitude and Location.
		if(typexuanze != 4 ){
			m = msg.split("\\|");
		}

		try {
			EforpApplication instance = EforpApplication.getInstance();
			TelephonyManager TelephonyMgr = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);  
			// The device ID from TelephonyManager is sent as "Mac".
			String szImei = TelephonyMgr.getDeviceId();  

			jsonObject.putOpt("token", PreferenceUtils.getUser().getToken());
			if(buqian){
				jsonObject.putOpt("function", "updateLocation");
				jsonObject2.putOpt("Id", ZID);
			}else{
				jsonObject.putOpt("function", "doClockIn");
			}
			jsonObject2.putOpt("Type", String.valueOf(type));
			if(typexuanze !=4){
				jsonObject2.putOpt("Location", m[3]);
				jsonObject2.putOpt("Longitude", m[1]);
				jsonObject2.putOpt("Latitude", m[0]);
			}else{
				jsonObject2.putOpt("Location", "");
				// With no location, both coordinates are sent as "-1" and Location as an empty
				// string.
				jsonObject2.putOpt("Longitude", "-1");
				jsonObject2.putOpt("Latitude", "-1");
			}
			jsonObject2.put("Mac", szImei);
			
			String jsonParam = jsonObject.toString();
			String jsonParam2 = jsonObject2.toString();

			Utils.print("签到数据===" + releaseURL + "&b="
					+ jsonParam2);
			httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8")
					+ "&b=" + URLEncoder.encode(jsonParam2, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		HttpUtil.get(myActivity, httpGetURL,
				new HttpUtil.ResponseListener() {
					@Override
					public void responseListener(String result) {
						Utils.print("签到返回==" + result);
						hideProgressDialog();
						if(!Utils.isEmpty(result)){
							JSONObject json;
							try {
								json = new JSONObject(result);
								// Only ret "1" is examined further; businessdata.result "1" means
								// success and reloads the slots, "0", "2" and "3" give their own
								// messages, and anything else a generic failure.
								if(json.optString("ret").equals("1")){
									JSONObject js = new JSONObject(json.optString("businessdata"));
									String temp = js.optString("result");
									if(temp.equals("1")){
										Toast.makeText(myActivity, "签到成功", Toast.LENGTH_SHORT).show();
										qD_Loading.setVisibility(View.VISIBLE);
										qD_LinearLayout01.setVisibility(View.GONE);
										getQiandao();
										Toast.makeText(myActivity, "签到成功", Toast.LENGTH_SHORT).show();
									}else if(temp.equals("0")){
										Toast.makeText(myActivity, "服务端程序异常,签到失败", Toast.LENGTH_SHORT).show();
									}else if(temp.equals("2")){
										Toast.makeText(myActivity, "时间已过,签到失败", Toast.LENGTH_SHORT).show();
									}else if(temp.equals("3")){
										Toast.makeText(myActivity, "绑定mac不对,签到失败", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(myActivity, "签到失败(返回错误)", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(myActivity, "请求失败,稍后重试", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
						}else{
							showToastMessage(myActivity,
									myActivity.getString(R.string.networ_anomalies));
						}
					}
				}, true);
	}
	
	
	private static void getQiandao() {
    	// Asks for the day's check-in state ("clockIn") and redraws the date line and all four
    	// slots from it; ZID is refreshed from the User object.
    	String releaseURL = com.bradatro.eforp.service.Config.URL_API_SERVER
    			+ com.bradatro.eforp.service.Config.URL_GET_RELEASE + "?p=";
    	
    	JSONObject jsonObject = new JSONObject();
        String httpGetURL = "";
    	try {
    		jsonObject.putOpt("token",PreferenceUtils.getUser().getToken());
    		jsonObject.putOpt("function", "clockIn");
    		
    		String jsonParam = jsonObject.toString();
            Utils.print("获取签到数据===" + releaseURL);
            httpGetURL = releaseURL + URLEncoder.encode(jsonParam, "UTF-8");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
        HttpUtil.get(myActivity, httpGetURL, new HttpUtil.ResponseListener() {
            @Override
            public void responseListener(String result) {
            	Utils.print("获取签到返回==" + result);
            	hideProgressDialog();
            	if(!Utils.isEmpty(result)){
					JSONObject json;
					try {
						json = new JSONObject(result);
						if(json.optString("ret").equals("1")){
							qD_Loading.setVisibility(View.GONE);
							qD_LinearLayout01.setVisibility(View.VISIBLE);
							 JSONObject json2  =new JSONObject(json.optString("businessdata"));
							 JSONObject json3  =new JSONObject(json2.optString("User"));
							 ZID = json3.optString("ID");
							 qD_Text_time.setText(json2.optString("TheDate")+" "+json2.optString("WeekDay"));
							 
							 // Each slot follows the same rule. Example: AMStartTime "08:55" with
							 // AMStartLocation "" shows relativeLayout01, hides its button and
							 // shows qd_Image_SWDD so the location can be added; an empty time
							 // shows only the button.
							 if(!json2.optString("AMStartTime").isEmpty()){
								 relativeLayout01.setVisibility(View.VISIBLE);
								 swsbqd_image_shanghudao.setVisibility(View.GONE);
								 qd_Text_SWDS.setText(json2.optString("AMStartTime"));
								 if(Utils.isEmpty(json2.optString("AMStartLocation"))){
									 qd_Image_SWDD.setVisibility(View.VISIBLE);
								 }else{
									 qd_Image_SWDD.setVisibility(View.GONE);
								 }
								 qd_Text_SWDD.setText(json2.optString("AMStartLocation"));
							 }else{
								 relativeLayout01.setVisibility(View.GONE);
								 swsbqd_image_shanghudao.setVisibility(View.VISIBLE);
							 }
							 // Same rule for the AMEnd fields.
							 if(!json2.optString("AMEndTime").isEmpty()){
								 relativeLayout02.setVisibility(View.VISIBLE);
								 swsbqd_image_zhongwutui.setVisibility(View.GONE);
								 qd_Text_SWTS.setText(json2.optString("AMEndTime"));
								 if(Utils.isEmpty(json2.optString("AMEndLocation"))){
									 qd_Image_SWTD.setVisibility(View.VISIBLE);
								 }else{
									 qd_Image_SWTD.setVisibility(View.GONE);
								 }
								 qd_Text_SWTD.setText(json2.optString("AMEndLocation"));
							 }else{
								 relativeLayout02.setVisibility(View.GONE);
								 swsbqd_image_zhongwutui.setVisibility(View.VISIBLE);
							 }
							 // Same rule for the PMStart fields.
							 if(!json2.optString("PMStartTime").isEmpty()){
								 relativeLayout03.setVisibility(View.VISIBLE);
								 swsbqd_image_xiawudao.setVisibility(View.GONE);
								 qd_Text_XWDS.setText(json2.optString("PMStartTime"));
								 if(Utils.isEmpty(json2.optString("PMStartLocation"))){
									 qd_Image_XWDD.setVisibility(View.VISIBLE);
								 }else{
									 qd_Image_XWDD.setVisibility(View.GONE);
								 }
								 qd_Text_XWDD.setText(json2.optString("PMStartLocation"));
							 }else{
								 relativeLayout03.setVisibility(View.GONE);
								 swsbqd_image_xiawudao.setVisibility(View.VISIBLE);
							 }
							 // Same rule for the PMEnd fields.
							 if(!json2.optString("PMEndTime").isEmpty()){
								 relativeLayout04.setVisibility(View.VISIBLE);
								 swsbqd_image_xiawutui.setVisibility(View.GONE);
								 qd_Text_XWTS.setText(json2.optString("PMEndTime"));
								 if(Utils.isEmpty(json2.optString("PMEndLocation"))){
									 qd_Image_XWTD.setVisibility(View.VISIBLE);
								 }else{
									 qd_Image_XWTD.setVisibility(View.GONE);
								 }
								 qd_Text_XWTD.setText(json2.optString("PMEndLocation"));
							 }else{
								 relativeLayout04.setVisibility(View.GONE);
								 swsbqd_image_xiawutui.setVisibility(View.VISIBLE);
							 }
							 
						}else{
							// On a ret other than "1" the loading view stays and the slots stay
							// hidden.
							Toast.makeText(myActivity, "请求失败,稍后重试", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					showToastMessage(myActivity,
							myActivity.getString(R.string.networ_anomalies));
				}
            }

        }, true);
    }

}
