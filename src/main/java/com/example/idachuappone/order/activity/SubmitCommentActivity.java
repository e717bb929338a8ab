/*
 * Runs the screen where a user rates a cook's order, writes a comment, attaches up to ten photos
 * and can choose to share afterwards. Picked photos come back through the static Bimp.drr list and
 * are rebuilt into list, with a trailing null slot that acts as the "add photo" cell. Each photo
 * is shrunk, saved and uploaded one at a time by shangChuan, which records server values in map.
 * Tapping submit sets isShangChuang. The upload chain then calls submitComment once map covers
 * every real path. A successful submit navigates to MainTWo and may start a moments share, whose
 * callbacks reach the UI through handler.
 */
package com.example.idachuappone.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.idachuappone.BaseActivity;
import com.example.idachuappone.LoadingActivity;
import com.example.idachuappone.MainTWo;
import com.example.idachuappone.R;
import com.example.idachuappone.cook.entity.CookResult;
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.entity.Welcome;
import com.example.idachuappone.order.adapter.AdapterUploading;
import com.example.idachuappone.order.entity.AlbumHelper;
import com.example.idachuappone.order.entity.Bimp;
import com.example.idachuappone.order.entity.ImageBucket;
import com.example.idachuappone.ui.MyGridView;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.CheckUtil;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.CusProSmallBgDialog;
import com.example.idachuappone.utils.FileUtil;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitCommentActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {

	private RatingBar rbar_comment_star;

	private AdapterUploading adapterUploading;

	private Button btn_back;// 返回按钮

	private EditText et_content;
	private Button btn_submit;
	/**
	 * Decoded in initData from the camera icon resource and kept in a static field, so it outlives
	 * this activity instance.
	 */
	public static Bitmap bimap;
	private MyGridView gridView;// 图片GridView
	private AlbumHelper helper;// 相册缓存类

	List<ImageBucket> listBuckets;// 相册文件列表

	/**
	 * Holds the chosen paths in order, ending with a null placeholder while fewer than ten are
	 * chosen; uploadIndex walks this list.
	 */
	private List<String> list;// 选择完的图像list

	/**
	 * Maps each local path of the current selection to its server value; replaced with an empty
	 * map on every reselection, and its size gates submitComment.
	 */
	private Map<String, String> map;// map中为服务器的图像地址路径

	/**
	 * Unlike map, this is never reset, so a path uploaded once is reused without another request
	 * after the user reselects.
	 */
	private Map<String, String> uploadedUrlCache;

	private HttpUtils httpUtils;// 联网工具类

	/**
	 * Sent as the star value; "0.0" means not rated yet, which blocks submit and lets back exit
	 * without asking.
	 */
	private String paramScore = "0.0";// 评分

	private CusProSmallBgDialog cusProSmallBgDialog;// 透明加载框

	private TextView tv_friend_content;// 分享到朋友圈的奖励文案
	private TextView tv_comment_content;// 评论奖励内容文案
	private TextView tv_comment_title;// 评论奖励标题

	private CookResult cookResult;// 大厨对象，这里为了要分享大厨头像
	private String id;// 订单id

	private ImageView img_isName, img_isfriend;// 匿名 分享到朋友圈
	/**
	 * Request code that onActivityResult matches for the image picker.
	 */
	private int imageRequest = 255;
	
	/**
	 * Set when submit passes its checks and cleared when the selection changes; upload callbacks
	 * only call submitComment while it is true.
	 */
	private boolean isShangChuang=false;// 是否已点击提交
	/**
	 * True only while an upload request is in flight, so a submit tap in that window waits for the
	 * running chain instead of starting a second one.
	 */
	private boolean isUploading=false;// 是否有图片正在上传

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 初始化方法
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_comment);

		// The share SDK is initialised here so weiXin can later get a platform from it.
		ShareSDK.initSDK(this);

		uploadedUrlCache = new HashMap<String, String>();
		map = new HashMap<String, String>();
		// A fresh list on every creation, so selections from an earlier visit do not leak into
		// this one.
		Bimp.drr = new ArrayList<String>();
		cusProSmallBgDialog = new CusProSmallBgDialog(this);

		cusProSmallBgDialog.setCancelable(true);

		// getExtras() must not be null here; cookResult later supplies the cook name and head
		// image for the share.
		cookResult = (CookResult) getIntent().getExtras().getSerializable("cookResult");
		id = getIntent().getExtras().getString("id");

		httpUtils = new HttpUtils(); // 实例化联网工具类

		initView();// 相关控件实例化
		initData();// 初始化内容页

	}

	private void initView() {

		tv_friend_content = (TextView) findViewById(R.id.tv_friend_content);
		tv_comment_content = (TextView) findViewById(R.id.tv_comment_content);
		tv_comment_title = (TextView) findViewById(R.id.tv_comment_title);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		img_isName = (ImageView) findViewById(R.id.img_isName);
		img_isName.setOnClickListener(this);

		img_isfriend = (ImageView) findViewById(R.id.img_isfriend);
		img_isfriend.setOnClickListener(this);

		rbar_comment_star = (RatingBar) findViewById(R.id.rbar_comment_star);
		rbar_comment_star.setOnRatingBarChangeListener(this);
		rbar_comment_star.setRating(Float.valueOf(paramScore));

		gridView = (MyGridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(this);

		adapterUploading = new AdapterUploading(this);
		gridView.setAdapter(adapterUploading);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

		// An empty or null entry is the add-photo cell, so a tap opens the picker; any other tap
		// opens the delete screen.
		if (list.get(position) == null || list.get(position).length() <= 0) {

			helper = new AlbumHelper();
			helper.init(getApplicationContext());
			listBuckets = helper.getImagesBucketList(false);

			Intent intent = new Intent(this, ImageGridActivity.class);
			intent.putExtra("listBuckets", (Serializable) listBuckets);
			int index = 0;
			// Preselects the bucket named "Camera", falling back to index 0; with no buckets the
			// loop never runs and the toast below is shown.
			for (int i = 0; i < listBuckets.size(); i++) {
				if (listBuckets.get(i).bucketName.equals("Camera")) {
					index = i;
					break;
				}
			}
			intent.putExtra("index", index);
			if (listBuckets != null && listBuckets.size() > 0) {
				startActivityForResult(intent, imageRequest);
			} else {
				MainToast.show(this, "手机暂无照片", Toast.LENGTH_SHORT);
			}
		} else {
			// Passes the tapped position so the delete screen knows which picked image to act on.
			Intent intent = new Intent(this, MyOrderImageDeleteActivity.class);
			intent.putExtra("index", position);
			startActivity(intent);

		}
	}

	private void initData() {

		// Reuses the welcome data already cached in LoadingActivity and only requests it again
		// when that is missing.
		if (LoadingActivity.welcome != null && LoadingActivity.welcome.getAwards() != null && LoadingActivity.welcome.getAwards().getFriend() != null) {

			String comment = LoadingActivity.welcome.getAwards().getComment().getText();
			// Text before the first "|" is the title and the rest is the body, e.g. "A|B" gives
			// title "A" and content "B"; without "|" the title is hidden.
			if(comment.indexOf("|") != -1) {
				tv_comment_content.setText(comment.substring(comment.indexOf("|")+1));
				tv_comment_title.setText(comment.substring(0, comment.indexOf("|")));
			} else {
				tv_comment_content.setText(comment);
				tv_comment_title.setVisibility(View.GONE);
			}
			tv_friend_content.setText(LoadingActivity.welcome.getAwards().getFriend().getText());

		} else {
			initContent();

		}

		helper = new AlbumHelper();
		helper.init(getApplicationContext());
		listBuckets = helper.getImagesBucketList(false);

		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_carmera);
		list = new ArrayList<String>();
		// Starts with just the placeholder, so the grid shows a single add cell.
		list.add(null);

		initAdapter();

	}

	private void initContent() {

		String urlContent = "https://www.service.example/api/welcome";

		// A failed request is ignored, leaving the reward labels as the layout set them.
		NetUtil.get(this, urlContent, 100, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				String json = NetUtil.unescapeUnicode(arg0.result);

				WelcomeDto welcomeDto = new WelcomeDto();

				try {
					Welcome welcome = welcomeDto.getWelcome(SubmitCommentActivity.this, json);
					// Caches the result in LoadingActivity so later screens can skip this request.
					LoadingActivity.welcome = welcome;

					String comment = LoadingActivity.welcome.getAwards().getComment().getText();
					if(comment.indexOf("|") != -1) {
						tv_comment_content.setText(comment.substring(comment.indexOf("|")+1));
						tv_comment_title.setText(comment.substring(0, comment.indexOf("|")));
					} else {
						tv_comment_content.setText(comment);
						tv_comment_title.setVisibility(View.GONE);
					}
					tv_friend_content.setText(LoadingActivity.welcome.getAwards().getFriend().getText());
				} catch (Exception e) {
					MainToast.show(SubmitCommentActivity.this, e.getMessage(), Toast.LENGTH_SHORT);
				}

			}
		});

	}

	private void initAdapter() {
		adapterUploading.setList(list);
		adapterUploading.notifyDataSetChanged();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

		// Snaps any value up to the next whole star, e.g. 2.5 becomes 3 and 0 becomes 1; setRating
		// re-enters this listener with a whole value, which maps to itself.
		if (rating >= 0 && rating <= 1) {
			rating = 1;
			ratingBar.setRating(rating);
		} else if (rating > 1 && rating <= 2) {
			rating = 2;
			ratingBar.setRating(rating);
		} else if (rating > 2 && rating <= 3) {
			rating = 3;
			ratingBar.setRating(rating);
		} else if (rating > 3 && rating <= 4) {
			rating = 4;
			ratingBar.setRating(rating);
		} else {
			rating = 5;
			ratingBar.setRating(rating);
		}

		// Stored as text such as "3.0" because it is posted as a form field.
		paramScore = String.valueOf(rating);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回

			// Back asks for confirmation if anything was entered: a rating, non-blank text, or at
			// least one real photo (size above 1 because of the placeholder).
			if (Float.valueOf(paramScore) > 0) {
				dialogBack();
				return;
			}

			if (et_content.getText().toString().trim().length() > 0) {
				dialogBack();
				return;
			}

			if (list != null && list.size() > 1) {
				dialogBack();
				return;
			}

			finish();

			break;
		case R.id.btn_submit:// 提交
			if (!CheckUtil.checkNet(this)) {
				MainToast.show(this, getResources().getString(R.string.txt_network), Toast.LENGTH_SHORT);
				return;
			}

			if (Float.valueOf(paramScore) <= 0) {
				MainToast.show(this, "请您给大厨评下星级吧", Toast.LENGTH_SHORT);
				return;
			}

			if (et_content.getText().toString().trim().length() == 0) {
				MainToast.show(this, "请您填写建议", Toast.LENGTH_SHORT);
				return;
			}

			cusProSmallBgDialog.setMsg("提交评论中");
			cusProSmallBgDialog.show();
			// The flag is set before the isUploading check so that the running upload's callback
			// sees it and submits when it finishes.
			isShangChuang=true;
			if (isUploading) {
				return;// 正在上传的图片传完后提交评论
			}
			// Restarts the chain at the first slot; paths already in uploadedUrlCache are skipped
			// without network, so only unsent images are uploaded.
			uploadIndex=0;
			if (list != null && list.size() > 0) {
				if (list.get(0) != null && list.get(0).length() > 0) {
					// 1,上传图片本地图片
					shangChuan(list.get(0));
				} else {
					// A null first slot means no photos; map is empty and list size is 1, so
					// submitComment's check 0 >= 0 passes.
					submitComment();// 内部已经做了图片选择后不进行上传的逻辑
				}
			} else {
				submitComment();
			}

			break;

		case R.id.img_isName:// 匿名,点选方法

			// Toggles the anonymous flag and swaps the check icon to match; the flag is read in
			// submitComment.
			if (isAnonymous) {
				img_isName.setImageResource(R.drawable.icon_select);
				isAnonymous = false;
			} else {
				img_isName.setImageResource(R.drawable.icon_select_p);
				isAnonymous = true;
			}

			break;

		case R.id.img_isfriend:// 分享朋友圈,点选方法

			if (isfriend) {
				img_isfriend.setImageResource(R.drawable.icon_select);
				isfriend = false;
			} else {
				img_isfriend.setImageResource(R.drawable.icon_select_p);
				isfriend = true;
			}

			break;

		default:
			break;
		}
	}

	public void dialogBack() {
		new AlertDialog.Builder(this).setMessage("是否放弃评价").setPositiveButton("放弃", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				SubmitCommentActivity.this.finish();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				arg0.dismiss();
			}
		}).create().show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 返回键按下方法

		// Same three checks as the back button; with none of them, the key falls through to
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (Float.valueOf(paramScore) > 0) {
				dialogBack();
				return true;
			}

			if (et_content.getText().toString().trim().length() > 0) {
				dialogBack();
				return true;
			}

			if (list != null && list.size() > 1) {
				dialogBack();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/** ShareSDK朋友圈回调 **/
	private PlatformActionListener paListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {

			handler.sendEmptyMessage(111);
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			handler.sendEmptyMessage(1111);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			handler.sendEmptyMessage(11111);
		}

	};

	/**
	 * 朋友圈分享
	 */
	private void weiXin(String url) {

		// Builds a webpage share titled with the cook's name, using the cook's head image and the
		// link returned by the comment request, and sends it to the WechatMoments platform.
		SinaWeibo.ShareParams spweixinf = new SinaWeibo.ShareParams();
		spweixinf.setTitle("刚体验了爱大厨" + cookResult.getName() + "厨师的服务，推荐给你，快去预约吧！");
		spweixinf.setText("69元约个私厨上门做饭，窝在沙发上看完电视，美味佳肴就上桌啦！");

		spweixinf.setImageUrl(cookResult.getHead());
		spweixinf.setUrl(url);
		spweixinf.setShareType(Platform.SHARE_WEBPAGE);
		Platform weixinf = ShareSDK.getPlatform(WechatMoments.NAME);
		weixinf.setPlatformActionListener(paListener);
		weixinf.share(spweixinf);

	}

	private boolean isfriend = false;// 分享朋友圈
	private boolean isAnonymous = false;// 匿名

	/**
	 * Codes 1111, 111 and 11111 mean success, error and cancel; only success triggers shareOk.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1111:// 分享成功
				MainToast.show(SubmitCommentActivity.this, "分享成功", Toast.LENGTH_LONG);

				shareOk();
				break;
			case 111:// 分享失败
				MainToast.show(SubmitCommentActivity.this, "分享失败", Toast.LENGTH_SHORT);
				break;
			case 11111:// 分享取消
				MainToast.show(SubmitCommentActivity.this, "分享取消", Toast.LENGTH_SHORT);
				break;

			default:
				break;
			}
		}
	};

	private void shareOk() {// 分享成功

		// This local map shadows the upload field; only the order id is posted and the server
		// reply is ignored.
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		String url = "https://www.service.example/api/bespeak/comment/shared";

		NetUtil.post(this, url, map, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

			}
		});

	}

	/**
	 * Index into list of the next path to process, advanced by both the cache branch and the
	 * upload callback.
	 */
	int uploadIndex = 0;// 图片上传索引

	private void submitComment() {// 提交评论
	    Log.e("aaaaaa","aaaaaaaaa");
		Log.e("aaaaaa", map.size()+"aaaaaaaaa");
		// 所有已选图片都上传完成后才提交
		if ((list.size() < 10) ? map.size() >= (list.size()-1) : (list.get(list.size() - 1) != null)?map.size() >= list.size():map.size()>=(list.size()-1)) {
			RequestParams params = new RequestParams();
			HttpUtils httpUtils = new HttpUtils();
			// The comment request carries the headers from NetUtil, while the image upload builds
			// its own Cookie header.
			List<Header> headers = NetUtil.getHeaders(this);
			params.setHeaders(headers);
			params.addBodyParameter("id", id);
			params.addBodyParameter("star", paramScore);

			if (isAnonymous) {
				params.addBodyParameter("anonymous", "1");
			} else {
				params.addBodyParameter("anonymous", "0");
			}

			params.addBodyParameter("content", et_content.getText().toString());

			// One "img[]" field per uploaded value, in HashMap key order rather than selection
			// order.
			for (String str : map.keySet()) {
				params.addBodyParameter("img[]", map.get(str));
			}

			String url = "https://www.service.example/api/bespeak/comment";

			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					cusProSmallBgDialog.dismiss();
					MainToast.show(SubmitCommentActivity.this, "网络不给力，请重试", Toast.LENGTH_SHORT);

				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					cusProSmallBgDialog.dismiss();
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(NetUtil.unescapeUnicode(arg0.result));

						// On success the shared refresh flags are raised, MainTWo is opened, and
						// the share runs only if the user ticked it.
						if (jsonObject.getInt("code") == Constant.RESULT_OK) {

							String url = jsonObject.getJSONObject("data").getString("url");

							Log.e("aa", url);
							AppShareData.isRefreshOrderAll = true;
							AppShareData.isRefreshOrderPay = true;
							AppShareData.isRefreshOrderComment = true;
							AppShareData.ISSHOWDIALOGORDERCOMMENT = true;

							startActivity(new Intent(SubmitCommentActivity.this, MainTWo.class));

							if (isfriend) {
								weiXin(url);// 分享朋友圈

							}

						} else {
							MainToast.show(SubmitCommentActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						MainToast.show(SubmitCommentActivity.this, getString(R.string.app_error), Toast.LENGTH_SHORT);
					}
				}
			});
		}
	}

	/**
	 * 更新图片集合
	 */
	private void updateImageList() {
		// Any change to the selection requires a new submit tap before the comment is sent.
		isShangChuang = false;// 图片有变化，需重新点击提交
		// At ten images no placeholder is appended, which caps the selection at ten.
		if (Bimp.drr.size() < 10) {
			list = new ArrayList<String>();
			list.addAll(Bimp.drr);
			list.add(null);
		} else {
			list = new ArrayList<String>();
			list.addAll(Bimp.drr);
		}

		adapterUploading.setList(list);
		adapterUploading.notifyDataSetInvalidated();

		// Uploading starts right after picking; since isShangChuang is false, the chain finishes
		// without submitting.
		if (list != null && list.size() > 0) {
			if (list.get(0) != null && list.get(0).length() > 0) {
				uploadIndex = 0;
				// 1,上传图片本地图片
				shangChuan(list.get(0));
			}
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == imageRequest) {
			if (resultCode == RESULT_OK) {
				// Values from the previous selection are dropped; uploadedUrlCache still lets
				// unchanged paths skip re-upload.
				map = new HashMap<String, String>();
				updateImageList();

			}
		}
	}


	private void shangChuan(final String path) {// 上传图片


		// Cache hit: records the known value and moves straight to the next slot, recursing
		// without a request.
		if (uploadedUrlCache.get(path) != null && uploadedUrlCache.get(path).length() > 0) {// 已上传过的图片不再上传
			

			map.put(path, uploadedUrlCache.get(path));
			uploadIndex++;
			// Reaching the placeholder or the end of list means every real path is processed, so
			// the comment goes out if submit was tapped.
			if (uploadIndex < list.size()) {
				if (list.get(uploadIndex) != null && list.get(uploadIndex).length() > 0) {
					shangChuan(list.get(uploadIndex));//调用本身
				} else {// 直接提交评论
					if(isShangChuang){
						submitComment();// 已点击提交时才提交评论
					}
				}
			} else {// 直接提交评论
				
				if(isShangChuang){
					submitComment();// 已点击提交时才提交评论
				}
			}
			
		} else {

		// Without network the chain stops where it is; isUploading stays false, so the next submit
		// tap restarts from index 0.
		if (!CheckUtil.checkNet(this)) {
			
			if(isShangChuang){
				
				MainToast.show(this, getResources().getString(R.string.txt_network), Toast.LENGTH_SHORT);
			}
			
			return;
		}

		RequestParams params = new RequestParams();
		File file = new File(path);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {

			// First pass reads only the dimensions so the sample size can be chosen before the
			// full decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			opts.inSampleSize = computeSampleSize(opts, -1, 1400);

			Log.e("computeSampleSize(options,-1,1400)", computeSampleSize(opts, -1, 1400) + "");
			opts.inJustDecodeBounds = false;

		} catch (Exception e) {
			// Falls back to a fixed quarter-size decode if measuring throws.
			opts.inSampleSize = 4;
		}

		Bitmap bmp = BitmapFactory.decodeFile(path, opts);

		try {
			// 保存压缩后的图片到本地
			file = this.saveMyBitmap(getPicStoreName("head"), bmp);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The bitmap is recycled once written, since only the saved file is uploaded.
		if (!bmp.isRecycled()) {
			bmp.recycle();
		}

		params.addBodyParameter("file", file);

		// The stored auth value is URL-encoded and sent as an "auth" cookie.
		String auth = String.valueOf(PrefUtil.getInstance(this).getAuth());
		auth = URLEncoder.encode(auth);
		params.setHeader("Cookie", "auth=" + auth);

		String url = "https://www.service.example/api/common/upload";

		isUploading = true;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				isUploading = false;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(NetUtil.unescapeUnicode(arg0.result));
					if (jsonObject.getInt("code") == Constant.RESULT_OK) {

						// 1,存入本地缓存
						uploadedUrlCache.put(path, jsonObject.getJSONObject("data").getString("value"));
						// 2,存入当前map中
						map.put(path, jsonObject.getJSONObject("data").getString("value"));
						uploadIndex++;
						if (uploadIndex < list.size()) {
							if (list.get(uploadIndex) != null && list.get(uploadIndex).length() > 0) {
								shangChuan(list.get(uploadIndex));
							} else {// 直接提交评论
								if(isShangChuang){
									submitComment();// 已点击提交时才提交评论
								}
							}
						} else {// 直接提交评论
							if(isShangChuang){
								submitComment();// 已点击提交时才提交评论
							}
						}
					} else {
						// A server error dismisses the progress dialog and stops the chain;
						// uploadIndex is left where it failed.
						cusProSmallBgDialog.dismiss();
						MainToast.show(SubmitCommentActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					cusProSmallBgDialog.dismiss();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				// The dialog and toast are shown only if submit was tapped, since background
				// uploads run without it.
				isUploading = false;
				if(isShangChuang){
					cusProSmallBgDialog.dismiss();
					MainToast.show(SubmitCommentActivity.this, "网络不给力，请重试", Toast.LENGTH_SHORT);}
			}
		});
		
	}
	}

	/**
	 * 保存图片到本地
	 */
	public File saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
		// Stored under the user head icon directory; createNewFile does nothing if the file
		// exists, and the output stream then truncates it.
		File f = new File(FileUtil.getUserHeadIcDir(), bitName);

		f.createNewFile();
		FileOutputStream fOut = null;

		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Re-encodes as JPEG at quality 100, so the size saving comes from the sampled decode.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return f;
	}

	/**
	 * 生成图片名称
	 */
	private String getPicStoreName(String type) {
		// Names are the type prefix plus a 14-digit timestamp to the second; uploads run one at a
		// time, so a file is sent before another save can reuse its name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

		String fName = sdf.format(new Date(System.currentTimeMillis()));

		return type + fName + ".jpg";
	}

	public int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		Log.e("aaaaa", initialSize + "");
		int roundedSize;
		// Small ratios round up to a power of two, e.g. 3 gives 4 and 5 gives 8.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Larger ratios round up to a multiple of 8, e.g. 10 gives 16.
			roundedSize = ((initialSize + 7) / 8) * 8;
		}
		return roundedSize;
	}

	private int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {

		/**
		 * 计算压缩比例
		 */
		int initialSize = 1;
		int w = options.outWidth;
		int h = options.outHeight;

		// maxNumOfPixels is compared against each side, e.g. a 4000x3000 image gives ratios 2 and
		// 2, hence 3, which computeSampleSize rounds to 4.
		if (w > maxNumOfPixels || h > maxNumOfPixels) {
			int widthRatio = w / maxNumOfPixels;
			int heightRatio = h / maxNumOfPixels;
			initialSize = (widthRatio > heightRatio) ? widthRatio + 1 : heightRatio + 1;
		}

		return initialSize;

	}

	@Override
	protected void onResume() {// 页面跳转时

		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilds the selection when the shared flag asks for it, then clears the flag so it runs
		// once.
		if (AppShareData.isRefreshImageUpload) {
			map = new HashMap<String, String>();
			updateImageList();
			AppShareData.isRefreshImageUpload = false;
		}

	}

	/**
	 * Pairs with the analytics onResume call so the page session is closed.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
