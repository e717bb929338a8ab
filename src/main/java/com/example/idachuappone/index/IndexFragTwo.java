/*
 * Builds the home page: fills a grid of hot items, four tag slots, a featured block, a looping
 * banner with dot indicators and a notice bar from one welcome JSON document. When offline it
 * renders the cached "maindata" JSON, or a bundled raw resource when nothing is cached. When
 * online it shows a loading dialog and starts the location client; a good fix gives a city name,
 * setCityid maps it onto the server's city list and stores it in AppShareData, and then
 * getIndexData fetches, caches and renders the page and requests notices. The fields welcome,
 * cityname, isfirst and hasTopInfo are shared by these steps. onResume uses the two flags to retry
 * a load that fell back to cached data, and reloads when the shared refresh flag is set.
 */
package com.example.idachuappone.index;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.example.idachuappone.LoadingActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.action.CookAction;
import com.example.idachuappone.cook.activity.PrompTwoCookActivity;
import com.example.idachuappone.cook.entity.Set;
import com.example.idachuappone.dialog.IDialog;
import com.example.idachuappone.index.action.IndexTwoAction;
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.activity.SearchCityActivity;
import com.example.idachuappone.index.adapter.ImgAdapter;
import com.example.idachuappone.index.dao.WelcomeDao;
import com.example.idachuappone.index.dao.impl.WelcomeDaoImpl;
import com.example.idachuappone.index.entity.Hot;
import com.example.idachuappone.index.entity.InitData;
import com.example.idachuappone.index.entity.Notice;
import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.person.entity.UserInfo;
import com.example.idachuappone.ui.MyGallery;
import com.example.idachuappone.ui.MyGridView;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.ComUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.FileUtil;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and the item click listener for the hot grid, so
 * onClick and onItemClick tell sources apart by view id and grid position.
 */
public class IndexFragTwo extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Grid of "hot" entries; its adapter holds the same list as welcome.getHot(), so grid
	 * positions index that list directly.
	 */
	private MyGridView mgv_main;
	private MGVAdapter mgvAdapter;
	private MyGallery gallery;
	private LinearLayout ll_top_dian;

	/**
	 * The four tag slots are filled only when the welcome data has exactly four tags; otherwise
	 * they keep their layout defaults.
	 */
	private LinearLayout ll_tags_0;
	private LinearLayout ll_tags_1;
	private LinearLayout ll_tags_2;
	private LinearLayout ll_tags_3;
	private ImageView img_tags_icon_0;
	private ImageView img_tags_icon_1;
	private ImageView img_tags_icon_2;
	private ImageView img_tags_icon_3;
	private TextView tv_tags_title_0;
	private TextView tv_tags_title_1;
	private TextView tv_tags_title_2;
	private TextView tv_tags_title_3;

	/**
	 * Featured block; its title, description, price and icon come from welcome.getFirst().
	 */
	private RelativeLayout rl_first;
	private TextView tv_first_title;
	private TextView tv_first_description;
	private TextView tv_first_price;
	private ImageView img_frist_icon;

	private LinearLayout ll_notice;
	private TextView tv_notice_desc;

	/**
	 * Shown while the location fix and the first fetch are pending; dismissed by the fetch
	 * callbacks or by the location fallback paths.
	 */
	private Dialog dialogLoading;

	/**
	 * Starts as an empty object from onCreate and is replaced on each successful parse, so click
	 * handlers read whatever page was rendered last.
	 */
	private Welcome welcome;
	private WelcomeDto welcomeDto;
	/**
	 * Image URLs of the top banner; its size sets both the number of dots and the modulo used to
	 * pick the highlighted dot.
	 */
	private ArrayList<String> imgList;

	/**
	 * Index of the highlighted dot; the banner click handler also uses it to choose which top
	 * entry to open.
	 */
	private int preSelImgIndex = 0;
	/**
	 * One dot view per banner image, in the same order as imgList.
	 */
	private ArrayList<ImageView> portImg;

	private TextView tv_city_name;
	private ImageView img_address_jian;
	private Button btn_phone;
	private BitmapUtils bu;

	private ImageView index_notice_close;
	private List<Notice> listNotices;

	/**
	 * Stays null on the offline path, which is why onStop checks it before stopping.
	 */
	public LocationClient mLocationClient = null;
	/**
	 * Created with the fragment, so it exists before initLocation registers it.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	@SuppressWarnings("unused")
	private double locLat;
	@SuppressWarnings("unused")
	private double locLon;
	/**
	 * Holds "longitude,latitude", longitude first, as written to preferences.
	 */
	private String paramCoordinate;
	/**
	 * Set only by a successful welcome fetch; while false, onResume retries the fetch.
	 */
	private boolean hasTopInfo = false;
	/**
	 * True until the first load finishes one way or another, so the first onResume does not start
	 * a second fetch while location is still running.
	 */
	private boolean isfirst = true;

	private String cityname = "北京";
	/**
	 * Sent to the city picker as the located city; holds the fallback text whenever no city could
	 * be found.
	 */
	private String citynameDingwei = "无法定位当前城市";
	/**
	 * Counts location callbacks that brought no usable fix; the third one triggers the
	 * default-city fallback.
	 */
	private int baiduCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Creates the dialog, the image loader and an empty Welcome before any view exists, so
		// later callbacks and clicks never see null objects.
		super.onCreate(savedInstanceState);
		dialogLoading = ComUtil
				.createCusProgressSmallBlackBgDialog(getActivity());
		bu = BitmapUtilHelper.createBitmapUtil(getActivity());
		welcome = new Welcome();
		welcomeDto = new WelcomeDto();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.index_two, null);
		initView(view);

		// Runs after initView because the offline path renders into the views at once.
		checkNet();

		return view;
	}

	/**
	 * Chooses between cached data and the location-then-network flow; only the network flow shows
	 * the loading dialog.
	 */
	private void checkNet() {
		boolean isNet = CheckUtil.checkNet(getActivity());
		if (!isNet) {
			// 若无网络，采用本地缓存数据
			InitData initData = initdataCache();
			if (initData != null) {
				initData(NetUtil.unescapeUnicode(initData.getInit()));
			} else {
				// 无缓存时使用内置初始数据
				InputStream is = getResources().openRawResource(
						R.raw.initmaindata);
				initData(NetUtil.unescapeUnicode(FileUtil.getString(is)));
			}
			// Leaves hasTopInfo false, so the next onResume tries the network again.
			isfirst = false;
		} else {
			dialogLoading.show();
			// 初始化定位
			initLocation();
		}
	}

	/**
	 * 定位
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getActivity()
				.getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.setLocOption(setOptionMap());
		// With a one-second scan span, fixes keep arriving until the listener stops the client,
		// and each failed one adds to baiduCount.
		mLocationClient.start();
	}

	private LocationClientOption setOptionMap() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标系
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开GPS
		return option;
	}

	/**
	 * 请求数据
	 */
	private void getIndexData() {
		String url = "https://www.app-host.example/api/welcome";
		// Both callbacks dismiss the loading dialog and mark the first load done; only onSuccess
		// sets hasTopInfo.
		NetUtil.get(getActivity(), url, 100, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Same fallback order as the offline path: cached JSON first, then the bundled raw
				// file.
				dialogLoading.dismiss();
				InitData initData = initdataCache();
				if (initData != null) {
					initData(NetUtil.unescapeUnicode(initData.getInit()));
				} else {
					InputStream is = getResources().openRawResource(
							R.raw.initmaindata);
					initData(NetUtil.unescapeUnicode(FileUtil.getString(is)));
				}
				// Marks the first load done while hasTopInfo stays false, so onResume retries.
				isfirst = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dialogLoading.dismiss();
				hasTopInfo = true;
				isfirst = false;
				String jsonData = info.result;
				// Stores the raw text before unescaping; both read paths unescape cached text the
				// same way before parsing.
				setDataCache(jsonData);
				initData(NetUtil.unescapeUnicode(jsonData));
				// Notices are requested only after a successful page fetch, never from cached
				// data.
				showNoticeData();
			}

		});
	}

	/**
	 * 初始数据缓存
	 * 
	 * @param dataString
	 */
	private void setDataCache(String dataString) {
		// Updates when a "maindata" row is already found, otherwise adds one.
		InitData initData = initdataCache();
		if (initData != null) {// 更新
			WelcomeDao welcomeDao = new WelcomeDaoImpl(getActivity());
			welcomeDao.update(new InitData("maindata", dataString));
		} else {// 添加
			WelcomeDao welcomeDao = new WelcomeDaoImpl(getActivity());
			welcomeDao.add(new InitData("maindata", dataString));
		}
	}

	/**
	 * 读取初始数据缓存
	 */
	private InitData initdataCache() {
		WelcomeDao welcomeDao = new WelcomeDaoImpl(getActivity());
		return welcomeDao.selectByName("maindata");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retries after a failed or offline first load; skipped while the first load is still in
		// progress.
		if (!hasTopInfo && !isfirst) {
			getIndexData();
		}
		// When the shared refresh flag is set, takes the shared city name, reloads the page and
		// the default address, then clears the flag so one request gives one reload.
		if (AppShareData.isRefreshCityIndex) {
			cityname = AppShareData.cityName;
			getIndexData();
			initDefaultAddress();
			AppShareData.isRefreshCityIndex = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops location updates when the fragment leaves the screen; the client is null when the
		// offline path was taken.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	/**
	 * 请求Notice,通用数据
	 */
	private void showNoticeData() {
		String url = "https://www.app-host.example/api/welcome/common";
		NetUtil.get(getActivity(), url, 100, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Uses a different unescape helper from the other requests before parsing.
				String jsonData = NetUtil.unescapeUnicodealipay(arg0.result);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int code = jsonObject.getInt("code");
					if (code == Constant.RESULT_OK) {

						// Replaced on every success, so the close and click handlers read the
						// newest notice list.
						listNotices = new ArrayList<Notice>();
						JSONArray noticeArray = jsonObject.getJSONObject(
								"data").getJSONArray("notice");
						for (int i = 0; i < noticeArray.length(); i++) {
							Notice notice = new Notice();
							listNotices.add(notice.parseJson(noticeArray
									.getJSONObject(i)));
						}
						// Only the first notice is ever shown; the close and click handlers also
						// read index 0.
						showNoticeDialog(0);
					} else {
						MainToast.show(getActivity(),
								jsonObject.getString("error"),
								Toast.LENGTH_SHORT);
					}

				} catch (Exception e) {
					// Parse errors are printed only; the notice bar keeps its previous state.
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 通用通知
	 * 
	 * @param index
	 */
	private void showNoticeDialog(int index) {

		// An index past the end leaves the bar as it is; an empty or missing list hides it.
		if (listNotices != null && listNotices.size() > 0) {
			if (index < listNotices.size()) {
				tv_notice_desc.setText(listNotices.get(index).getDescription());
				// The bar gets a click listener only when the notice has a uri or a non-empty url.
				if (listNotices.get(index).getUri() != null
						|| (listNotices.get(index).getUrl() != null && listNotices
								.get(index).getUrl().length() > 0)) {

					ll_notice.setOnClickListener(this);
				}

				Calendar calendar = Calendar.getInstance();
				int day = calendar.get(Calendar.DAY_OF_MONTH);

				// The stored value has the form "id-day" and is keyed per city id, as written by
				// the close button.
				String notice = PrefUtil.getInstance(getActivity())
						.getNoticeId("notice" + AppShareData.city_id);
				ll_notice.setVisibility(View.VISIBLE);
				// 判断当前显示的广告是否和之前的是同一个和天数
				if (notice != null) {
					// Splits at the first dash; for example "12-5" gives id "12" and day "5", and
					// the bar is hidden when notice 12 is shown again on day 5 of a month.
					String noticeid = notice.substring(0,
							notice.indexOf("-"));
					String noticeday = notice.substring(notice.indexOf("-") + 1);
					if (noticeid.equals(listNotices.get(index).getId())
							&& String.valueOf(day).equals(noticeday)) {
						ll_notice.setVisibility(View.GONE);
					}
				}
			}
		} else {
			ll_notice.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取默认地址并保存
	 */
	public void initDefaultAddress() {
		String url = "https://www.app-host.example/api/user/info";
		NetUtil.get(getActivity(), url, 100, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(
							NetUtil.unescapeUnicode(arg0.result));
					// On success the first address becomes the default: its coordinate is saved as
					// "lng,lat" along with area, community, door, name, id and phone.
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {
						UserInfo userInfo = new UserInfo();
						userInfo.parseJson(jsonObject.getJSONObject("data"));
						if (userInfo.getAddresses() != null
								&& userInfo.getAddresses().size() > 0) {
							PrefUtil prefUtil = PrefUtil
									.getInstance(getActivity());
							prefUtil.setFimallyLocateCoor(new StringBuilder()
									.append(userInfo.getAddresses().get(0)
											.getLng()).append(",")
									.append(userInfo.getAddresses().get(0)
											.getLat()).toString());
							prefUtil.setArea(userInfo.getAddresses().get(0)
									.getArea());
							prefUtil.setXiaoQu(userInfo.getAddresses().get(0)
									.getCommunity());
							prefUtil.setDoor(userInfo.getAddresses().get(0)
									.getDoor_number());
							prefUtil.setName(userInfo.getAddresses().get(0)
									.getName());
							prefUtil.setUserAddressId(userInfo.getAddresses()
									.get(0).getId());
							prefUtil.setPhone(userInfo.getAddresses().get(0)
									.getPhone());
						} else {
							// With no addresses, the saved default fields are reset to null.
							PrefUtil prefUtil = PrefUtil
									.getInstance(getActivity());
							prefUtil.setFimallyLocateCoor(null);
							prefUtil.setArea(null);
							prefUtil.setXiaoQu(null);
							prefUtil.setDoor(null);
							prefUtil.setUserAddressId(null);
						}

					} else if (jsonObject.getInt("code") == Constant.RESULT_ERROR) {
						MainToast.show(getActivity(),
								jsonObject.getString("error"),
								Toast.LENGTH_SHORT);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData(String jsonData) {
		try {
			// Also publishes the parsed page through LoadingActivity's static field.
			welcome = welcomeDto.getWelcome(getActivity(), jsonData);
			LoadingActivity.welcome = welcome;
			setViewData();
		} catch (Exception e) {
			// If parsing throws, welcome keeps its previous value and only the message is shown.
			MainToast.show(getActivity(), e.getMessage(),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 设置初始化数据
	 */
	private void setViewData() {
		tv_city_name.setText(cityname);

		// The grid, banner and dots are refreshed only when the featured block is present.
		if (welcome.getFirst() != null) {
			tv_first_title.setText(welcome.getFirst().getTitle());
			tv_first_description.setText(welcome.getFirst().getDescription());
			tv_first_price.setText(welcome.getFirst().getPrice());
			// Icon names are treated as drawable resource names and resolved through getImgId.
			img_frist_icon.setImageResource(getImgId(welcome.getFirst()
					.getIcon()));

			// For each tag, an icon starting with "http" is loaded from the network; any other
			// value is looked up as a local drawable.
			if (welcome.getTags() != null && welcome.getTags().size() == 4) {
				tv_tags_title_0.setText(welcome.getTags().get(0).getTitle());
				if (welcome.getTags().get(0).getIcon().startsWith("http")) {
					bu.display(img_tags_icon_0, welcome.getTags().get(0)
							.getIcon());
				} else {
					img_tags_icon_0.setImageResource(getImgId(welcome.getTags()
							.get(0).getIcon()));
				}

				tv_tags_title_1.setText(welcome.getTags().get(1).getTitle());
				if (welcome.getTags().get(1).getIcon().startsWith("http")) {
					bu.display(img_tags_icon_1, welcome.getTags().get(1)
							.getIcon());
				} else {
					img_tags_icon_1.setImageResource(getImgId(welcome.getTags()
							.get(1).getIcon()));
				}

				tv_tags_title_2.setText(welcome.getTags().get(2).getTitle());
				if (welcome.getTags().get(2).getIcon().startsWith("http")) {
					bu.display(img_tags_icon_2, welcome.getTags().get(2)
							.getIcon());
				} else {
					img_tags_icon_2.setImageResource(getImgId(welcome.getTags()
							.get(2).getIcon()));
				}

				tv_tags_title_3.setText(welcome.getTags().get(3).getTitle());
				if (welcome.getTags().get(3).getIcon().startsWith("http")) {
					bu.display(img_tags_icon_3, welcome.getTags().get(3)
							.getIcon());
				} else {
					img_tags_icon_3.setImageResource(getImgId(welcome.getTags()
							.get(3).getIcon()));
				}
			}

			// initTopData runs before initCirclePoint because the dot count comes from the imgList
			// it fills.
			initAdapter();
			initTopData();
			initCirclePoint();
		}
	}

	/**
	 * 查询控件
	 * 
	 * @param view
	 */
	private void initView(View view) {
		mgv_main = (MyGridView) view.findViewById(R.id.mgv_main);
		mgv_main.setFocusable(false);
		mgvAdapter = new MGVAdapter(getActivity());
		mgv_main.setAdapter(mgvAdapter);
		// Grid item clicks go to onItemClick, which opens the matching hot entry.
		mgv_main.setOnItemClickListener(this);

		tv_city_name = (TextView) view.findViewById(R.id.tv_city_name);
		tv_city_name.setOnClickListener(this);
		img_address_jian = (ImageView) view.findViewById(R.id.img_address_jian);
		img_address_jian.setOnClickListener(this);
		btn_phone = (Button) view.findViewById(R.id.btn_phone);
		btn_phone.setOnClickListener(this);

		rl_first = (RelativeLayout) view.findViewById(R.id.rl_first);
		rl_first.setOnClickListener(this);
		tv_first_title = (TextView) view.findViewById(R.id.tv_first_title);
		tv_first_description = (TextView) view
				.findViewById(R.id.tv_first_description);
		tv_first_price = (TextView) view.findViewById(R.id.tv_first_price);
		img_frist_icon = (ImageView) view.findViewById(R.id.img_first_icon);

		ll_tags_0 = (LinearLayout) view.findViewById(R.id.ll_tags_0);
		ll_tags_0.setOnClickListener(this);
		tv_tags_title_0 = (TextView) view.findViewById(R.id.tv_tags_title_0);
		img_tags_icon_0 = (ImageView) view.findViewById(R.id.img_tags_icon_0);

		ll_tags_1 = (LinearLayout) view.findViewById(R.id.ll_tags_1);
		ll_tags_1.setOnClickListener(this);
		tv_tags_title_1 = (TextView) view.findViewById(R.id.tv_tags_title_1);
		img_tags_icon_1 = (ImageView) view.findViewById(R.id.img_tags_icon_1);

		ll_tags_2 = (LinearLayout) view.findViewById(R.id.ll_tags_2);
		ll_tags_2.setOnClickListener(this);
		tv_tags_title_2 = (TextView) view.findViewById(R.id.tv_tags_title_2);
		img_tags_icon_2 = (ImageView) view.findViewById(R.id.img_tags_icon_2);

		ll_tags_3 = (LinearLayout) view.findViewById(R.id.ll_tags_3);
		ll_tags_3.setOnClickListener(this);
		tv_tags_title_3 = (TextView) view.findViewById(R.id.tv_tags_title_3);
		img_tags_icon_3 = (ImageView) view.findViewById(R.id.img_tags_icon_3);

		ll_top_dian = (LinearLayout) view.findViewById(R.id.ll_top_dian);
		gallery = (MyGallery) view.findViewById(R.id.gallery);

		ll_notice = (LinearLayout) view.findViewById(R.id.ll_notice);
		tv_notice_desc = (TextView) view.findViewById(R.id.tv_notice_desc);
		index_notice_close = (ImageView) view
				.findViewById(R.id.index_notice_close);
		// The close icon records the dismissal so the same notice stays hidden for the rest of
		// that day.
		index_notice_close.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IndexTwoAction indexTwoAction = new IndexTwoAction();
		// Position indexes welcome.getHot(), the same list the adapter displays.
		indexTwoAction.activityGoHot(getActivity(), welcome.getHot()
				.get(position));
	}

	/**
	 * 首页顶部轮播图片
	 */

	private void initTopData() {
		// With no banners it returns early and keeps the previous imgList and gallery adapter, so
		// initCirclePoint rebuilds dots for the old images.
		if (welcome.getTop() == null || welcome.getTop().size() == 0) {
			return;
		}
		imgList = new ArrayList<String>();
		for (int i = 0; i < welcome.getTop().size(); i++) {
			imgList.add(welcome.getTop().get(i).getImg());
		}
		// Resets to dot 0 so the first selection callback un-highlights a dot that exists in the
		// new list.
		preSelImgIndex = 0;
		gallery.setAdapter(new ImgAdapter(getActivity(), imgList));
		gallery.setFocusable(true);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selIndex, long id) {

				// The modulo folds any position back into the dot range; with 5 images, position 7
				// gives dot 2.
				int dotIndex = selIndex % imgList.size();
				// Clears the old dot before highlighting the new one, so exactly one dot shows as
				// selected.
				portImg.get(preSelImgIndex).setImageResource(
						R.drawable.icon_slide);
				portImg.get(dotIndex).setImageResource(R.drawable.icon_slide_p);
				preSelImgIndex = dotIndex;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				IndexTwoAction indexTwoAction = new IndexTwoAction();
				// Opens the entry of the currently highlighted dot instead of using the clicked
				// position.
				indexTwoAction.activityGoTop(getActivity(), welcome.getTop()
						.get(preSelImgIndex));
			}
		});
	}

	private void initCirclePoint() {
		// Cleared first so repeated loads do not add extra dots.
		ll_top_dian.removeAllViews();
		if (imgList == null || imgList.size() <= 0) {
			return;
		}
		portImg = new ArrayList<ImageView>();
		for (int i = 0; i < imgList.size(); i++) {
			ImageView dotView = new ImageView(getActivity());
			// Dot ids run from 0 to n-1, matching their indexes in portImg.
			dotView.setId(i);

			dotView.setScaleType(ImageView.ScaleType.FIT_XY);

			// LayoutParams sizes are in pixels, so each dot is 24 by 24 pixels with 5 pixels of
			// padding.
			dotView.setLayoutParams(new LinearLayout.LayoutParams(
					24, 24));
			dotView.setPadding(5, 5, 5, 5);
			// All dots start unselected; the gallery's selection callback highlights one.
			dotView.setImageResource(R.drawable.icon_slide);

			portImg.add(dotView);

			ll_top_dian.addView(dotView);
		}
	}

	/**
	 * 注入数据
	 */
	private void initAdapter() {
		mgvAdapter.setList(welcome.getHot());
		mgvAdapter.notifyDataSetChanged();
	}

	/**
	 * Holds the list reference given by initAdapter; a null list shows zero items.
	 */
	private class MGVAdapter extends BaseAdapter {
		private Context context;
		private List<Hot> list;

		public MGVAdapter(Context context) {
			super();
			this.context = context;
		}

		public void setList(List<Hot> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated once and keep their child views in a ViewHolder stored as the
			// tag; reused rows read it back.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LinearLayout.inflate(context, R.layout.simple_index_mgv_item,
						null);
				viewHolder.tv_hot_title = (TextView) view
						.findViewById(R.id.tv_hot_title);
				viewHolder.tv_hot_description = (TextView) view
						.findViewById(R.id.tv_hot_description);
				viewHolder.img_hot_icon = (ImageView) view
						.findViewById(R.id.img_hot_icon);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			Hot hot = list.get(position);
			viewHolder.tv_hot_title.setText(hot.getTitle());
			viewHolder.tv_hot_description.setText(hot.getDescription());
			// The icon is loaded by the shared BitmapUtils instance from the hot entry's image
			// URL.
			bu.display(viewHolder.img_hot_icon, hot.getImg());

			return view;
		}
	}

	private class ViewHolder {
		TextView tv_hot_title, tv_hot_description;
		ImageView img_hot_icon;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both city views open the picker with the current and the located city names.
		case R.id.tv_city_name:
		case R.id.img_address_jian:
			Intent intentCity = new Intent(getActivity(),
					SearchCityActivity.class);
			intentCity.putExtra("cityname", cityname);
			intentCity.putExtra("citynameDingwei", citynameDingwei);
			startActivity(intentCity);
			break;
		case R.id.btn_phone:
			 IDialog iDialog=new IDialog();
			 Dialog phoneDialog=iDialog.showPhone(getActivity());
			 phoneDialog.show();
			break;
		case R.id.rl_first:
			startActivity(new Intent(getActivity(), PrompTwoCookActivity.class));
			break;
		case R.id.ll_tags_0:
			if (welcome.getTags() != null && welcome.getTags().size() > 0) {
				tagsClick(0);
			}
			break;
		case R.id.ll_tags_1:
			if (welcome.getTags() != null && welcome.getTags().size() > 0) {
				tagsClick(1);
			}
			break;
		case R.id.ll_tags_2:
			if (welcome.getTags() != null && welcome.getTags().size() > 0) {
				tagsClick(2);
			}
			break;
		case R.id.ll_tags_3:
			if (welcome.getTags() != null && welcome.getTags().size() > 0) {
				tagsClick(3);
			}
			break;
		// Stores the first notice's id and today's day of month in the "id-day" form that
		// showNoticeDialog reads, then hides the bar.
		case R.id.index_notice_close:
			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			PrefUtil.getInstance(getActivity()).setNoticeId(
					"notice" + AppShareData.city_id,
					new StringBuilder().append(listNotices.get(0).getId())
							.append("-").append(day).toString());
			ll_notice.setVisibility(View.GONE);
			break;
		// Reached only when showNoticeDialog attached the listener, that is when the first notice
		// has a uri or url.
		case R.id.ll_notice:
			IndexTwoAction indexTwoAction = new IndexTwoAction();
			indexTwoAction.activityGoUriorUrl(getActivity(), listNotices.get(0)
					.getUri(), listNotices.get(0).getUrl(), listNotices.get(0)
					.getTitle(), listNotices.get(0).isUrl());
			break;
		default:
			break;
		}
	}

	private void tagsClick(int index) {
		IndexTwoAction indexTwoAction = new IndexTwoAction();
		indexTwoAction.activityGoTags(getActivity(), welcome.getTags().get(
				index));
	}

	/**
	 * 当前城市未开通服务
	 */
	public void showNoAddressService() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage("亲爱的用户，您所在的城市还未开通美食到家服务，美食到家正在快马加鞭开启中，敬请关注");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the preference flag that setCityid checks, so this dialog is not
						// offered again.
						PrefUtil.getInstance(getActivity()).setIsAddressIndexDialog(false);
					}
				}).create();
		dialog.show();
	}

	/**
	 * 把获得的cityId设置进去
	 */
	private void setCityid() {
		String url = "https://www.app-host.example/api/welcome/sets";
		// Maps the located city onto the server's city list; every failure path falls back to
		// AppShareData.cityName and still loads the page.
		NetUtil.get(getActivity(), url, 100, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Without the city list the page loads the shared city; its callbacks dismiss the
				// dialog.
				cityname = AppShareData.cityName;
				getIndexData();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String jsonData = NetUtil.unescapeUnicode(arg0.result);
				try {
					JSONObject jsonObject = new JSONObject(jsonData);
					int code = jsonObject.getInt("code");
					if (code == Constant.RESULT_OK) {
						Set set = new Set();
						set.parseJson(jsonObject.getJSONObject("data"));
						CookAction cookAction = new CookAction();
						// The returned index selects the city whose id, name and phone are
						// published through AppShareData.
						int index = cookAction.getCityIndex(cityname,
								set.getCity());
						AppShareData.cityIndex = index;
						AppShareData.city_id = set.getCity().get(index).getId();
						cityname = set.getCity().get(index).getName();
						AppShareData.cityName = set.getCity().get(index)
								.getName();
						AppShareData.cityPhone = set.getCity().get(index)
								.getTel();
						// The page is fetched only after the shared city fields are set.
						getIndexData();
						// Offers the no-service dialog when the resolved index is 0, the located
						// name is not "北京", and the preference flag still allows it.
						if (index == 0 && !citynameDingwei.equals("北京") && PrefUtil.getInstance(getActivity()).getIsAddressIndexDialog()) {
							showNoAddressService();
						}
					} else {
						MainToast.show(getActivity(),
								jsonObject.getString("error"),
								Toast.LENGTH_SHORT);
						cityname = AppShareData.cityName;
						getIndexData();
					}
				} catch (Exception e) {
					e.printStackTrace();
					cityname = AppShareData.cityName;
					getIndexData();
				}
			}
		});
	}

	/**
	 * 定位监听
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only GPS and network fix types count as success; other types and a null location go
			// to the failure branch.
			if (location != null
					&& (location.getLocType() == BDLocation.TypeGpsLocation || location
							.getLocType() == BDLocation.TypeNetWorkLocation)) {
				Log.e("aaaaa", location.getLocType() + "");
				locLat = location.getLatitude();
				locLon = location.getLongitude();
				PrefUtil.getInstance(getActivity()).setLocateTime(
						System.currentTimeMillis());
				// Coordinates are stored longitude first, for example "116.4,39.9".
				paramCoordinate = String.valueOf(locLon) + ","
						+ String.valueOf(locLat);
				Log.e("aaaa", paramCoordinate);
				PrefUtil.getInstance(getActivity()).setLocateCoor(
						paramCoordinate);
				cityname = location.getCity();
				// A fix without a city name falls back to the default city and opens the city
				// picker at once.
				if (cityname == null) {
					dialogLoading.dismiss();
					cityname = "北京";
					getIndexData();
					citynameDingwei = "无法定位当前城市";
					Intent intentCity = new Intent(getActivity(),
							SearchCityActivity.class);
					intentCity.putExtra("cityname", cityname);
					intentCity.putExtra("citynameDingwei", citynameDingwei);
					startActivity(intentCity);
					return;
				}
				// Removes the "市" character so, for example, "上海市" becomes "上海" before the lookup
				// in setCityid.
				cityname = cityname.replace("市", "");
				Log.e("city", cityname);
				citynameDingwei = cityname;
				setCityid();
				// Stops the client after the first good fix so no further callbacks arrive.
				mLocationClient.stop();
			}else{
				// A null location counts as a failed fix as well.
				if (location != null) {
					location.getLatitude();
				}
				baiduCount++;
				// 连续三次定位失败后使用默认城市
				if (baiduCount >= 3) {
					dialogLoading.dismiss();
					cityname = "北京";
					getIndexData();
					citynameDingwei = "无法定位当前城市";
					Intent intentCity = new Intent(getActivity(),
							SearchCityActivity.class);
					intentCity.putExtra("cityname", cityname);
					intentCity.putExtra("citynameDingwei", citynameDingwei);
					startActivity(intentCity);
					return;
				}
			}
		}
	}

	/**
	 * Resolves a drawable by name in this app's package; getIdentifier returns 0 when no drawable
	 * has that name.
	 */
	private int getImgId(String imgName) {
		ApplicationInfo appInfo = getActivity().getApplicationInfo();
		return getResources().getIdentifier(imgName, "drawable",
				appInfo.packageName);
	}

}
