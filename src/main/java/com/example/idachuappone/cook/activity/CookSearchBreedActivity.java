/*
 * Shows a paged list of cooks filtered by one tag, with popup menus that change the area, the tag
 * and the sort order. Startup runs as a chain: a network check, a request for the tag and area
 * sets, a location lookup (or a cached coordinate less than ten minutes old), and then the cook
 * search. Every search URL is built by getUrl from the shared fields page, breedid,
 * paramCoordinate, sort and areaid, so the menus and pull gestures only change those fields and
 * call getCookData or addData. getCookData parses a page into the static cook, while addData
 * parses into a temporary Cook and appends its results; initAdapter then pushes the accumulated
 * list to the adapter and ends the refresh animation.
 */
package com.example.idachuappone.cook.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.action.CookAction;
import com.example.idachuappone.cook.adapter.CookTwoAdapter;
import com.example.idachuappone.cook.entity.Area;
import com.example.idachuappone.cook.entity.Cook;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.cook.entity.Set;
import com.example.idachuappone.cook.entity.Tags;
import com.example.idachuappone.dialog.DialogCookNav;
import com.example.idachuappone.person.activity.AddAddressActivity;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.example.idachuappone.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens both to its own buttons and to the two buttons inside the sort popup, and to item taps
 * on the cook list.
 */
public class CookSearchBreedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btn_back;
	private LinearLayout ll_no_network, ll_no_data;
	/**
	 * Pulling down reloads page 1; pulling up requests the next page and appends it.
	 */
	private PullToRefreshListView lv_cook;
	/**
	 * Coordinate sent as the location parameter, written as longitude then latitude joined by a
	 * comma. It comes from a fresh fix, the cached fix or the stored home coordinate, and is also
	 * handed to the adapter.
	 */
	private String paramCoordinate;
	private BitmapUtils bu;//必须要把全局的图片加载工具传进去

	private CookTwoAdapter myAdapater;
	private CookAction cookAction;
	/**
	 * Static holder for every result loaded so far; onItemClick indexes into its list.
	 */
	public static Cook cook;

	/**
	 * Tag name shown in the tag bar and given to the adapter; set to empty when the all-tags entry
	 * is chosen.
	 */
	private String breed;
	/**
	 * Tag id sent as tag_id; when the intent gives only a name, it is filled in from the loaded
	 * sets.
	 */
	private String breedid;

	private String fuJinLocation;//附近的地址
	private String jiaLocation;//家的地址

	private LinearLayout ll_address_main;
	private LinearLayout ll_tags;
	private LinearLayout ll_sort;
	private TextView tv_cook_address, tv_cook_tags, tv_cook_sort;
	private ImageView img_cook_address, img_cook_tags, img_cook_sort;
	private LinearLayout ll_nav;
	/**
	 * Only one of the three popups should be open; closeDialog dismisses whichever exist before
	 * another is shown.
	 */
	private PopupWindow dialogAre;
	private PopupWindow dialogTags;
	private PopupWindow dialogSort;
	/**
	 * Built once, with an all-tags entry at position 0 ahead of the server tags, so a menu
	 * position is the server index plus one.
	 */
	private List<Tags> listTags;
	/**
	 * Stays null until the sets request succeeds; tapping the area or tag bar does nothing before
	 * then.
	 */
	private Set set;
	/**
	 * Index into listAreas: 0 and 1 are the two fixed entries, 2 and up are server areas.
	 */
	private int positionAres; //附近位置
	private int positionTags; //全部标签位置

	/**
	 * Created only in initLocation, so it can still be null when onDestroy runs.
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	private List<Area> listAreas;
	
	/**
	 * Sent as the order parameter and used by showSortList to highlight the matching button.
	 */
	private int sort = 3; // 3 = 评价最好 4 = 预订次数

	/**
	 * One-based page number; pull-up advances it before the request and rolls it back on failure.
	 */
	private int page = 1;
	/**
	 * Starts empty and takes the id of the chosen area entry.
	 */
	private String areaid = "";
	
	private double locLon;//经纬度
	private double locLat;//经纬度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cook_search_breed);

		// A fresh holder per creation, so results left in the static field by an earlier instance
		// are not appended to.
		cook = new Cook();
		cookAction = new CookAction();
		bu = BitmapUtilHelper.createBitmapUtil(this);//必须要把全局的图片加载工具传进去

		// Both extras may be missing; a missing id is resolved from the title in initData.
		breedid = getIntent().getStringExtra("tag_id");
		breed = getIntent().getStringExtra("title");
		
		// Views must exist before checkNet, since every network callback touches them.
		initView();
		checkNet();

	}

	/**
	 * Also runs when the no-network panel is tapped, acting as a retry.
	 */
	private void checkNet() {
		if (!CheckUtil.checkNet(this)) {
			ll_no_network.setVisibility(View.VISIBLE);
		} else {
			initData();
		}
		
	}
	private void initData() {
		// The loading dialog stays up across the sets request and the location lookup; only the
		// cook request or a failure path dismisses it.
		showDialogLoading();
		NetUtil.get(this, "https://www.cookservice.example/api/welcome/sets", 100, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String string = NetUtil.unescapeUnicode(responseInfo.result);
				try {
					JSONObject json = new JSONObject(string);
					if (json.getInt("code") == Constant.RESULT_OK) {
						set = new Set();
						set.parseJson(json.getJSONObject("data"));
						
						// Example: if the title matches the third server tag, index is 2 and
						// positionTags is 3, because listTags puts the all-tags entry first. A
						// negative index gives 0, the all-tags entry.
						int index = cookAction.getBreedIndex(breed,set.getTag());
						positionTags = index + 1 ;
						if ((breedid == null || breedid.length() == 0) && index >= 0) // a caller giving only the tag name
							breedid = set.getTag().get(index).getId();
						
						// Location starts only after the sets arrive, so the first search already
						// carries the resolved tag id.
						initLocation();
						
					}else{
						dismissDialogLoading();
						MainToast.show(CookSearchBreedActivity.this, json.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					// Catches any exception, including missing JSON keys, so the chain stops here
					// with an error toast.
					e.printStackTrace();
					dismissDialogLoading();
					MainToast.show(CookSearchBreedActivity.this, getResources().getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				ll_no_network.setVisibility(View.VISIBLE);
			}
		});

	}
	//地图定位参数
	private LocationClientOption setOptionMap() {
		LocationClientOption option = new LocationClientOption();
		// With a scan span of 1000 ms the client would report every second, but the listener stops
		// it on the first callback, so each start yields a single fix.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		option.setAddrType("all");
		return option;
	}
	/**
	 * Example: a fix stored 4 minutes ago gives 240000 ms, under 600000, so the cached coordinate
	 * is used; an empty cache starts the client anyway.
	 */
	private void initLocation() {
		
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.setLocOption(setOptionMap());
		//防止10分钟内频繁的调用定位服务，所以这里加了此功能，10分钟内使用之前的定位
		if (System.currentTimeMillis() - PrefUtil.getInstance(this).getLocateTime() > 10 * 60 * 1000) {
			mLocationClient.start();
		} else {
			paramCoordinate = PrefUtil.getInstance(this).getLocateCoor();
			if (paramCoordinate != null && !"".equals(paramCoordinate)) {
				fuJinLocation = paramCoordinate;
				getCookData();
			} else {
				mLocationClient.start();
			}
		}

	}
	
	//获取厨师数据
	private void getCookData() {
		// Falls back to the cached coordinate when no fix or selection has set one yet.
		paramCoordinate = paramCoordinate == null ? PrefUtil.getInstance(this).getLocateCoor() : paramCoordinate;
		String path = getUrl();
		
		NetUtil.get(this, path, 100, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A successful reply hides any no-network panel left over from an earlier failure.
				ll_no_network.setVisibility(View.GONE);
				dismissDialogLoading();
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						cook.parseJson(json.getJSONObject("data"));
						
						if(cook.getResults() != null && cook.getResults().size() > 0){
							ll_no_data.setVisibility(View.GONE);
							initAdapter();
							// After a full reload the list scrolls back to the top.
							lv_cook.getRefreshableView().requestFocusFromTouch();
							lv_cook.getRefreshableView().setSelection(0);
						}else{
							// An empty first page ends the spinner and shows the no-data panel
							// instead of calling initAdapter.
							lv_cook.onRefreshComplete();
							ll_no_data.setVisibility(View.VISIBLE);
						}
						
					}else{
						MainToast.show(CookSearchBreedActivity.this, json.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MainToast.show(CookSearchBreedActivity.this, getResources().getString(R.string.app_error), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialogLoading();
				lv_cook.onRefreshComplete();
				ll_no_network.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Example: page 1, tag id empty, coordinate 116.4,39.9, sort 3 and no area gives
	 * page=1&tag_id=&location=116.4,39.9&order=3&area_id= after the search path. A null breedid is
	 * normalised to empty so it never appears as text.
	 */
	private String getUrl() {
		breedid = breedid == null ? "" : breedid;
		return  "https://www.cookservice.example/api/kitchener/search?page="+ page + "&tag_id="+breedid+"&location=" + paramCoordinate + "&order=" + sort + "&area_id=" + areaid;
	}
	/**
	 * Receives the URL from getUrl after page has been advanced, so it fetches the next page.
	 */
	private void addData(String path) {
		NetUtil.get(this, path, 100, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialogLoading();
				try {
					JSONObject json = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					if (json.getInt("code") == Constant.RESULT_OK) {
						Cook cookTemp = new Cook();
						cookTemp.parseJson(json.getJSONObject("data"));
						
						if(cookTemp.getResults() != null && cookTemp.getResults().size() > 0){
							// Appends to the shared list; initAdapter then hands the whole list,
							// not just the new page, to the adapter.
							cook.getResults().addAll(cookTemp.getResults());
							
							initAdapter();
						}else{
							lv_cook.onRefreshComplete();
							MainToast.show(CookSearchBreedActivity.this, "没有更多数据了", Toast.LENGTH_SHORT);
						}
						
					}else{
						lv_cook.onRefreshComplete();
						page -= 1;
						MainToast.show(CookSearchBreedActivity.this, json.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MainToast.show(CookSearchBreedActivity.this, getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				lv_cook.onRefreshComplete();
				page -= 1;
				MainToast.show(CookSearchBreedActivity.this, getResources().getString(R.string.netFail), Toast.LENGTH_SHORT);
			}
		});

	}

	private void initView() {
		ll_no_network = (LinearLayout) findViewById(R.id.ll_no_network);
		ll_no_network.setOnClickListener(this);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		lv_cook = (PullToRefreshListView) findViewById(R.id.lv_cook);
		
		ll_nav = (LinearLayout) findViewById(R.id.ll_nav);
		ll_address_main = (LinearLayout) findViewById(R.id.ll_address_main);
		ll_address_main.setOnClickListener(this);
		tv_cook_address = (TextView) findViewById(R.id.tv_cook_address);
		img_cook_address = (ImageView) findViewById(R.id.img_cook_address);

		ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
		ll_tags.setOnClickListener(this);
		tv_cook_tags = (TextView) findViewById(R.id.tv_cook_tags);
		img_cook_tags = (ImageView) findViewById(R.id.img_cook_tags);

		ll_sort = (LinearLayout) findViewById(R.id.ll_sort);
		ll_sort.setOnClickListener(this);
		tv_cook_sort = (TextView) findViewById(R.id.tv_cook_sort);
		img_cook_sort = (ImageView) findViewById(R.id.img_cook_sort);

		myAdapater = new CookTwoAdapter(this, bu);
		lv_cook.setAdapter(myAdapater);
		// These labels apply only to the bottom (pull-up) loading layout; the top one keeps its
		// defaults.
		lv_cook.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		lv_cook.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		lv_cook.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载...");
		lv_cook.setOnItemClickListener(this);
		lv_cook.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the refresh time on the top header each time a pull-down starts.
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);
				String formatTime = format.format(new Date());
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上次刷新:" + formatTime);
				// A pull-down discards paging and reloads from the first page.
				page = 1;
				getCookData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page is advanced before the request and undone when it fails or is refused.
				page += 1;
				addData(getUrl());
			}
		});
		
		// The tag bar shows the incoming title before the sets have loaded.
		tv_cook_tags.setText(breed);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The pull-to-refresh list has a header row at position 0, so position 1 is the first
		// cook. A null from isCookService means the cook can be opened; any other value is shown
		// as a toast.
		String result = cookAction.isCookService(cook.getResults().get(position - 1));
		if(result == null){
			Intent intent = new Intent(this, CookDetailActivity.class);
			intent.putExtra("id", cook.getResults().get(position - 1).getId());
			startActivity(intent);
		}else{
			MainToast.show(this, result, Toast.LENGTH_SHORT);
		}
	}
	@Override
	public void onClick(View v) {
		// The two sort cases are reached from buttons inside the sort popup, which showSortList
		// binds to this listener.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_no_network:
			checkNet();
			break;
		case R.id.ll_address_main: //地址
			closeDialog();
			if(set != null && set.getArea() != null){
				// Built once: two fixed entries with empty ids come first, so the first server
				// area sits at position 2.
				if(listAreas == null){
					listAreas = new ArrayList<>();
					Area area0 = new Area("", "附近");
					Area area1 = new Area("", "家");
					listAreas.add(area0);
					listAreas.add(area1);
					listAreas.addAll(set.getArea());
				}
				img_cook_address.setImageResource(R.drawable.icon_cook_nav_on);
				DialogCookNav dialogCookNav = new DialogCookNav();
				// The current selection is passed so the menu can mark it, along with the arrow
				// icon to reset.
				dialogAre = dialogCookNav.showAddressList(this, Utils.getScreenWidth(this), listAreas, positionAres, img_cook_address,new DialogCookNav.CallBackTags() {
					
					@Override
					public void onDialogDismiss() {
						dialogAre.dismiss();
					}

					@Override
					public void onClick(int position) {
						img_cook_address.setImageResource(R.drawable.icon_cook_nav_off);
						dialogAre.dismiss();
						positionAres = position;
						// Each selection reloads from page 1 with the entry's id as the area
						// filter.
						areaid = listAreas.get(positionAres).getId();
						tv_cook_address.setText(listAreas.get(positionAres).getName());
						dialogAre.dismiss();
						page = 1;
						showDialogLoading();
						//判断用戶首选项
						if(positionAres == 0){       //附近
							paramCoordinate = fuJinLocation;							
						}else if(positionAres == 1){ //家
							if(PrefUtil.getInstance(CookSearchBreedActivity.this).getUID() != null &&
									PrefUtil.getInstance(CookSearchBreedActivity.this).getUID().trim().length() > 0){
								if(PrefUtil.getInstance(CookSearchBreedActivity.this).getXiaoQu() != null &&
										PrefUtil.getInstance(CookSearchBreedActivity.this).getXiaoQu().length() > 0){//用户已经填写了地址
									paramCoordinate = PrefUtil.getInstance(CookSearchBreedActivity.this).getFimallyLocateCoor();
								}else{
									// Without a home address the user is sent to add one; request
									// code 222 is handled in onActivityResult.
									new AlertDialog.Builder(CookSearchBreedActivity.this).setMessage("亲！请先添加家的地址~").setPositiveButton("去添加", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(CookSearchBreedActivity.this,AddAddressActivity.class);
											intent.putExtra("isNoData", true);
											startActivityForResult(intent, 222);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										};
									}).create().show();
								}
							}else{
								MainToast.show(CookSearchBreedActivity.this, "请先登录", Toast.LENGTH_SHORT);
								// Not logged in: login returns under request code 111, which then
								// checks for a home address.
								startActivityForResult(new Intent(CookSearchBreedActivity.this, LoginActivity.class), 111);
							}
						}else{
							paramCoordinate = fuJinLocation;
						}
						// The search is issued for every selection, including the home cases that
						// open the login or add-address screens.
						getCookData();
					}
				});
				dialogAre.showAsDropDown(ll_nav, 0, 0);
			}
			break;
		case R.id.ll_tags://标签
			closeDialog();
			if(set != null && set.getTag() != null){
				if(listTags == null){
					listTags = new ArrayList<>();
					// The all-tags entry has an empty id, so choosing it sends an empty tag_id.
					Tags tags = new Tags("","全部","");
					listTags.add(tags);
					listTags.addAll(set.getTag());
				}
				img_cook_tags.setImageResource(R.drawable.icon_cook_nav_on);
				
				
				DialogCookNav dialogCookNav = new DialogCookNav();
				dialogTags = dialogCookNav.showTagsList(this, Utils.getScreenWidth(this), listTags, positionTags, img_cook_tags, new DialogCookNav.CallBackTags() {

					@Override
					public void onDialogDismiss() {
						dialogTags.dismiss();
					}

					@Override
					public void onClick(int position) {
						img_cook_tags.setImageResource(R.drawable.icon_cook_nav_off);
						dialogTags.dismiss();
						positionTags = position;
						breed = listTags.get(positionTags).getName();
						// The all-tags entry keeps its display name in the bar but passes an empty
						// breed to the adapter.
						if(positionTags == 0){
							breed = "";
						}
						breedid = listTags.get(positionTags).getId();
						
						tv_cook_tags.setText(listTags.get(positionTags).getName());
						dialogTags.dismiss();
						page = 1;
						showDialogLoading();
						getCookData();
					}
				});
				dialogTags.showAsDropDown(ll_nav, 0, 0);
			}
			break;
		case R.id.ll_sort://排序
			closeDialog();
			img_cook_sort.setImageResource(R.drawable.icon_cook_nav_on);
			showSortList(ll_nav);
			break;
		case R.id.btn_comment_good://评价最好
			tv_cook_sort.setText("评价最好");
			// dialogSort exists here because these buttons live only inside it.
			dialogSort.dismiss();
			page = 1;
			sort = 3;
			showDialogLoading();
			getCookData();
			break;
		case R.id.btn_promp_num://预订次数
			tv_cook_sort.setText("预订次数");
			dialogSort.dismiss();
			page = 1;
			sort = 4;
			showDialogLoading();
			getCookData();
			break;
		
		default:
			break;
		}
		
	}
	//关闭弹窗
	public void closeDialog(){
		if(dialogTags != null)
		{
			dialogTags.dismiss();
		}
		if(dialogSort != null)
		{
			dialogSort.dismiss();
		}
		if(dialogAre !=null)
		{
			dialogAre.dismiss();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111) {
			if(resultCode == RESULT_OK){
				if(PrefUtil.getInstance(this).getXiaoQu() != null &&
						PrefUtil.getInstance(this).getXiaoQu().length() > 0){
					paramCoordinate = PrefUtil.getInstance(this).getFimallyLocateCoor();
					getCookData();
				}else{
					new AlertDialog.Builder(this).setMessage("亲！请先添加家的地址~").setPositiveButton("去添加", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(CookSearchBreedActivity.this,AddAddressActivity.class);
							intent.putExtra("isNoData", true);
							startActivityForResult(intent, 222);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						};
					}).create().show();
				}
			}
		}
		if(requestCode == 222 && resultCode == RESULT_OK){//添加家成功
			paramCoordinate = PrefUtil.getInstance(this).getFimallyLocateCoor();
			getCookData();
			
		}
		
		
	}
	
	/**
	 * Builds a new full-screen popup on each call; its dismiss listener resets the sort arrow, and
	 * the dim area outside the buttons also closes it.
	 */
	private void showSortList(final LinearLayout ll) {
		View contentView = LinearLayout.inflate(this, R.layout.dialog_cook_sort, null);
		dialogSort = new PopupWindow(contentView);
		dialogSort.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				img_cook_sort.setImageResource(R.drawable.icon_cook_nav_off);
			}
		});
		
		LinearLayout ll_dismiss = (LinearLayout) contentView.findViewById(R.id.ll_dismiss);
		ll_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogSort.dismiss();
			}
		});
		LinearLayout ll_main = (LinearLayout) contentView.findViewById(R.id.ll_main);
		Button btn_comment_good = (Button) contentView.findViewById(R.id.btn_comment_good);
		btn_comment_good.setOnClickListener(this);
		Button btn_promp_num = (Button) contentView.findViewById(R.id.btn_promp_num);
		btn_promp_num.setOnClickListener(this);
		//3 = 评价最好 4 = 预订次数

		if(sort == 3){
			btn_comment_good.setTextColor(getResources().getColor(R.color.white));
			btn_promp_num.setTextColor(getResources().getColor(R.color.color_two_lable_txt));
			btn_comment_good.setBackgroundResource(R.drawable.img_round);
			btn_promp_num.setBackgroundResource(R.drawable.rbtn_cook_sort);
		}else if(sort == 4){
			btn_comment_good.setTextColor(getResources().getColor(R.color.color_two_lable_txt));
			btn_promp_num.setTextColor(getResources().getColor(R.color.white));
			btn_comment_good.setBackgroundResource(R.drawable.rbtn_cook_sort);
			btn_promp_num.setBackgroundResource(R.drawable.img_round);
		}
		
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.dialog_cook_nav_in);
		ll_main.startAnimation(animation);

		dialogSort.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		dialogSort.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		dialogSort.setBackgroundDrawable(new BitmapDrawable());
		dialogSort.setOutsideTouchable(false);
		// Focusable, so the popup takes key and touch input while open.
		dialogSort.setFocusable(true);
		dialogSort.showAsDropDown(ll_nav, 0, 0);

	}
	//初始化厨师列表
		private void initAdapter() {
			myAdapater.setBreed(breed);
			myAdapater.setLocation(paramCoordinate);
			myAdapater.setList(cook.getResults());
			myAdapater.notifyDataSetChanged();
			lv_cook.onRefreshComplete();
		}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopped first so that only this one fix is handled per start.
			mLocationClient.stop();
			if (location == null) {
				ll_no_network.setVisibility(View.VISIBLE);
				dismissDialogLoading();
				MainToast.show(CookSearchBreedActivity.this, "无法获取当前位置", Toast.LENGTH_SHORT);
			} else if (location.getLocType() == BDLocation.TypeGpsLocation ||
					location.getLocType() == BDLocation.TypeNetWorkLocation) {
				locLat = location.getLatitude();
				locLon = location.getLongitude();
				
				// Storing the time and coordinate lets initLocation reuse this fix for the next
				// ten minutes.
				PrefUtil.getInstance(CookSearchBreedActivity.this).setLocateTime(System.currentTimeMillis());
				// Example: longitude 116.4 and latitude 39.9 give the string 116.4,39.9, longitude
				// first.
				paramCoordinate = String.valueOf(locLon)+","+String.valueOf(locLat);
				fuJinLocation = paramCoordinate;
				PrefUtil.getInstance(CookSearchBreedActivity.this).setLocateCoor(paramCoordinate);
				//获取所有厨师的列表
				getCookData();
			}else{
				ll_no_network.setVisibility(View.VISIBLE);
				dismissDialogLoading();
				MainToast.show(CookSearchBreedActivity.this, "无法获取当前位置", Toast.LENGTH_SHORT);
			}
		}
		
	}
	// 友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// Session start and end for the analytics library are paired with onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			// Stops further location callbacks after the screen is gone.
			mLocationClient.stop();
		}
		super.onDestroy();
	}

}
