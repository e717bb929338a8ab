/*
 * Drives the personal-centre screen, which switches between logged-out, non-member and member
 * layouts. Each onResume checks the stored UID. When logged in and AppShareData.isPersonFrag is
 * set, it fetches the user info, copies the first address into preferences, and either shows the
 * non-member panels or reloads the member-type list to pick the badge and balance. The partner
 * strip is built from the shared LoadingActivity.welcome, which is fetched and stored when empty.
 * Rows that need a login remember themselves in nowRL, and onActivityResult clicks them again
 * after a successful login.
 */
package com.example.idachuappone.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.idachuappone.LoadingActivity;
import com.example.idachuappone.R;
import com.example.idachuappone.dialog.IDialog;
import com.example.idachuappone.index.action.IndexTwoAction;
import com.example.idachuappone.index.action.WelcomeDto;
import com.example.idachuappone.index.entity.PersonExpands;
import com.example.idachuappone.person.activity.CollectActivity;
import com.example.idachuappone.person.activity.IdeaActivity;
import com.example.idachuappone.person.activity.LoginActivity;
import com.example.idachuappone.person.activity.MemberDetailActivity;
import com.example.idachuappone.person.activity.MemberTypeActivity;
import com.example.idachuappone.person.activity.MemberYuEActivity;
import com.example.idachuappone.person.activity.MyYouHuiActivity;
import com.example.idachuappone.person.activity.PersonSettingActivity;
import com.example.idachuappone.person.activity.WebViewActivity;
import com.example.idachuappone.person.entity.MemberTypee;
import com.example.idachuappone.person.entity.UserInfo;
import com.example.idachuappone.person.method.UserInfoMethod;
import com.example.idachuappone.utils.AppShareData;
import com.example.idachuappone.utils.BitmapUtilHelper;
import com.example.idachuappone.utils.Constant;
import com.example.idachuappone.utils.MainToast;
import com.example.idachuappone.utils.NetUtil;
import com.example.idachuappone.utils.PrefUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks on this fragment's views go through the single onClick switch below, keyed by view
 * id.
 */
public class PersonFragTwo extends Fragment implements OnClickListener{

	private Button btn_login;
	private TextView tv_phone;
	/**
	 * nowRL holds the login-protected row that was tapped while logged out, so it can be clicked
	 * again after login.
	 */
	private RelativeLayout rl_collect,rl_youhui,rl_idea_feedback,rl_setting,rl_phone,nowRL,rl_cook;
	/**
	 * The two request codes are only compared in onActivityResult, to tell a returning login
	 * screen from a returning balance screen.
	 */
	private int LoginRequest = 15;
	private int MemberYuERequest = 255;
	/**
	 * Set only by a successful getUserInfo callback; the ll_my_member click reads its degree.
	 */
	private UserInfo userInfo;
	private ImageView img_close_banner,img_member_deg;
	private LinearLayout ll_no_member,ll_my_member,ll_hezuo,ll_my_member_no;
	private BitmapUtils bu;

	private ImageView img_member_person_no;
	/**
	 * Replaced with a new list on every successful member-list response.
	 */
	private List<MemberTypee> listmeMemberTypees;

	private TextView tv_member_yu_e;
	/**
	 * The member type whose degree matched the user's. When it is null, a badge click opens the
	 * type list instead of the detail screen.
	 */
	private MemberTypee memberTypee;
	private TextView tv_quan_dian;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bu must exist before initMemberData, because that request's callback displays the banner
		// through it.
		bu = BitmapUtilHelper.createBitmapUtil(getActivity());
		
		// Non-member load: it fills only the list and the first banner, and hides the badge.
		initMemberData(false,-1);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.person_two, null);
		initView(contentView);
		return contentView;
	}
	private void initView(View v){
		tv_quan_dian = (TextView) v.findViewById(R.id.tv_quan_dian);
		btn_login = (Button) v.findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		tv_phone = (TextView) v.findViewById(R.id.tv_phone);
		
		rl_collect = (RelativeLayout) v.findViewById(R.id.rl_collect);
		rl_collect.setOnClickListener(this);
		
		rl_youhui = (RelativeLayout) v.findViewById(R.id.rl_youhui);
		rl_youhui.setOnClickListener(this);
		
		rl_idea_feedback = (RelativeLayout) v.findViewById(R.id.rl_idea_feedback);
		rl_idea_feedback.setOnClickListener(this);
		
		rl_setting = (RelativeLayout) v.findViewById(R.id.rl_setting);
		rl_setting.setOnClickListener(this);
		
		rl_phone = (RelativeLayout) v.findViewById(R.id.rl_phone);
		rl_phone.setOnClickListener(this);
		
		rl_cook = (RelativeLayout) v.findViewById(R.id.rl_cook);
		rl_cook.setOnClickListener(this);
		
		img_close_banner = (ImageView) v.findViewById(R.id.img_close_banner);
		img_close_banner.setOnClickListener(this);
		
		ll_no_member = (LinearLayout) v.findViewById(R.id.ll_no_member);
		ll_no_member.setOnClickListener(this);
		
		ll_my_member_no = (LinearLayout) v.findViewById(R.id.ll_my_member_no);
		ll_my_member_no.setOnClickListener(this);
		
		img_member_person_no = (ImageView) v.findViewById(R.id.img_member_person_no);
		
		ll_my_member = (LinearLayout) v.findViewById(R.id.ll_my_member);
		ll_my_member.setOnClickListener(this);
		
		tv_member_yu_e = (TextView) v.findViewById(R.id.tv_member_yu_e);
		
		ll_hezuo = (LinearLayout) v.findViewById(R.id.ll_hezuo);
		
		img_member_deg = (ImageView) v.findViewById(R.id.img_member_deg);
		img_member_deg.setOnClickListener(this);
		
		// Runs after ll_hezuo is found, because setDataLlHeZuo adds its children to that layout.
		initLlHezuo();
	}

	/**
	 * With ismember false, only the list and the banner are refreshed. With ismember true, type is
	 * the user's degree and selects both memberTypee and the badge image. For example, type 4
	 * gives the gold drawable, and type 0 or 6 hides the badge.
	 */
	private void initMemberData(final boolean ismember,final int type){
		NetUtil.get(getActivity(), "https://www.kitchen.example/api/user/member/list", 100, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {

					JSONObject jsonObject = new JSONObject(NetUtil.unescapeUnicode(responseInfo.result));
					int code =jsonObject.getInt("code");
					// A code other than RESULT_OK leaves the previous list, memberTypee and badge
					// as they were.
					if(code == Constant.RESULT_OK){
						
						listmeMemberTypees = new ArrayList<MemberTypee>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							MemberTypee memberTypee = new MemberTypee();
							memberTypee.parseJson(object);
							listmeMemberTypees.add(memberTypee);
						}
						
						
						// The first entry's banner is used for the non-member image, whatever its
						// degree.
						if(listmeMemberTypees!=null&&listmeMemberTypees.size()>0){
							bu.display(img_member_person_no, listmeMemberTypees.get(0).getBanner());
						}

						if(ismember){
							// The loop does not break, so if several entries share the degree the
							// last one wins. If none match, memberTypee keeps its earlier value.
							for (int i = 0; i < listmeMemberTypees.size(); i++) {
								
								if(type == Integer.parseInt(listmeMemberTypees.get(i).getDegree())){
									memberTypee = listmeMemberTypees.get(i);
								}
							}
							
							// Degrees 1 to 5 each show their own drawable; any other value hides
							// the badge.
							if(type == 1){
								img_member_deg.setVisibility(View.VISIBLE);
								img_member_deg.setImageResource(R.drawable.per_ex_vip);
							}else if(type == 2){
								img_member_deg.setVisibility(View.VISIBLE);
								img_member_deg.setImageResource(R.drawable.general);
							}else if(type == 3){
								img_member_deg.setVisibility(View.VISIBLE);
								img_member_deg.setImageResource(R.drawable.per_sliver_vip);
							}else if(type == 4){
								img_member_deg.setVisibility(View.VISIBLE);
								img_member_deg.setImageResource(R.drawable.per_gold_vip);
							}else if(type == 5){
								img_member_deg.setVisibility(View.VISIBLE);
								img_member_deg.setImageResource(R.drawable.per_diamond_vip_b);
							}else{
								img_member_deg.setVisibility(View.GONE);
								img_member_deg.setImageResource(R.drawable.open);
							}
						}else{
							img_member_deg.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void initLlHezuo(){
		// The cached welcome is used only if it has at least one expand. Otherwise it is fetched
		// and stored in the static field, so later instances reuse it.
		if(LoadingActivity.welcome!=null&&LoadingActivity.welcome.getExpands()!=null&&LoadingActivity.welcome.getExpands().size()>0){
			setDataLlHeZuo();
		}else{
			NetUtil.get(getActivity(), "https://www.kitchen.example/api/welcome", 100, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String json = NetUtil.unescapeUnicode(responseInfo.result);
					WelcomeDto welcomeDto = new WelcomeDto();
					try {
						// The result must be stored before setDataLlHeZuo runs, because that
						// method reads from LoadingActivity.welcome. Any exception is printed and
						// leaves the strip empty.
						LoadingActivity.welcome = welcomeDto.getWelcome(getActivity(), json);
						setDataLlHeZuo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * Appends one image per expand and never clears ll_hezuo, so each call adds a further set. It
	 * needs welcome to be non-null and the view to be initialised.
	 */
	public void setDataLlHeZuo(){

		for (int i = 0; i < LoadingActivity.welcome.getExpands().size(); i++) {
			View viewItem = LinearLayout.inflate(getActivity(), R.layout.simple_person_hezuo_item, null);
			ImageView img = (ImageView) viewItem.findViewById(R.id.imghezuo);
			// A final copy per iteration, so each image's listener opens its own expand.
			final PersonExpands personExpands = LoadingActivity.welcome.getExpands().get(i);
			bu.display(img, personExpands.getImg());
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					IndexTwoAction indexTwoAction = new IndexTwoAction();
					indexTwoAction.activityGoExpands(getActivity(),personExpands);
				}
			});
			ll_hezuo.addView(viewItem);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_phone:
			IDialog iDialog = new IDialog();
			Dialog dialog = iDialog.showPhone(getActivity());
			dialog.show();
			break;
		// There is no break here, so tapping the banner falls through to the next case and also
		// opens MemberTypeActivity.
		case R.id.ll_no_member:
			//到会员中心
		case R.id.ll_my_member_no:
			Intent intent = new Intent(getActivity(), MemberTypeActivity.class); 
			startActivity(intent);
			
			break;
		case R.id.img_member_deg:
			// memberTypee is non-null only after a member-list response matched the user's degree.
			if(memberTypee!=null){
				Intent intentDetail = new Intent(getActivity(),MemberDetailActivity.class);
				intentDetail.putExtra("memberTypee", memberTypee);
				startActivity(intentDetail);
			}else{
				Intent intentMemberType = new Intent(getActivity(), MemberTypeActivity.class); 
				startActivity(intentMemberType);
			}
			break;
		case R.id.btn_login:
			Intent intentLogin = new Intent(getActivity(), LoginActivity.class); 
			intentLogin.putExtra("islogin", true);
			startActivity(intentLogin);
			break;
		case R.id.img_close_banner:
			// Stores today's day of the month; onResume hides the banner while the stored day
			// equals the current one. For example, closing it on the 12th keeps it hidden for the
			// rest of the 12th. On the 13th it shows again and the stored value is reset to 0.
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_MONTH);
			PrefUtil.getInstance(getActivity()).setPersonImgBanner(day);
			ll_no_member.setVisibility(View.GONE);
			break;
		case R.id.ll_my_member://我的会员
			// Opens the balance screen only once setYuE has filled the text. It is started for a
			// result so that a returned balance can replace the shown one.
			if(tv_member_yu_e.getText().toString()!=null&&tv_member_yu_e.getText().toString().trim().length()>0){
				Intent intentmember = new Intent(getActivity(),MemberYuEActivity.class);
				intentmember.putExtra("memberType", userInfo.getDegree());
				startActivityForResult(intentmember,MemberYuERequest);
			}
			break;
		case R.id.rl_collect:
			// Here only a null UID counts as logged out. The row is recorded and the method
			// returns, so the target screen is not opened until login succeeds.
			if(PrefUtil.getInstance(getActivity()).getUID()==null){
				nowRL = rl_collect;
				showLogin();
				return;
			}
			Intent intentTo = new Intent(getActivity(),CollectActivity.class);
			startActivity(intentTo);
			break;
		case R.id.rl_youhui:
			if(PrefUtil.getInstance(getActivity()).getUID()==null){
				nowRL = rl_youhui;
				showLogin();
				return;
			}
			Intent intentYouhui = new Intent(getActivity(), MyYouHuiActivity.class);
			startActivity(intentYouhui);
			// The new-coupon dot is hidden as soon as the coupon list is opened.
			tv_quan_dian.setVisibility(View.GONE);
			break;
		case R.id.rl_idea_feedback:
			Intent intentIdea = new Intent(getActivity(), IdeaActivity.class);
			startActivity(intentIdea);
			break;
		case R.id.rl_cook:
			Intent intentCook = new Intent(getActivity(),WebViewActivity.class);
			intentCook.putExtra("title", "厨师招募");
			intentCook.putExtra("url", "http://www.kitchen.example/recruit");
			startActivity(intentCook);
			break;
		case R.id.rl_setting:
			Intent intentSetting = new Intent(getActivity(), PersonSettingActivity.class);
			startActivity(intentSetting);
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Logged in means the UID is non-null and non-empty. The click handlers test only for
		// null.
		if(PrefUtil.getInstance(getActivity()).getUID()!=null&&PrefUtil.getInstance(getActivity()).getUID().length()>0){
			btn_login.setVisibility(View.GONE);
			tv_phone.setVisibility(View.VISIBLE);
			tv_phone.setText(PrefUtil.getInstance(getActivity()).getLoginPhone());
			// The flag gates the refetch and is cleared only when the response has at least one
			// address. A user without addresses is therefore refetched on every resume.
			if(AppShareData.isPersonFrag){
				
				
				
				UserInfoMethod.getUserInfo(getActivity(), new UserInfoMethod.CallBack() {
					@Override
					public void onSuccess(UserInfo userInfo) {
						PersonFragTwo.this.userInfo = userInfo;
						
						PrefUtil.getInstance(getActivity()).setHasDegree(userInfo.getHas_degree_1());
						if(userInfo.getAddresses()!=null&&userInfo.getAddresses().size()>0){
							PrefUtil prefUtil = PrefUtil.getInstance(getActivity());
							// The coordinate is stored as longitude, a comma, then latitude, taken
							// from the first address.
							prefUtil.setFimallyLocateCoor(userInfo.getAddresses().get(0).getLng()+","+userInfo.getAddresses().get(0).getLat());
							prefUtil.setArea(userInfo.getAddresses().get(0).getArea());
							prefUtil.setXiaoQu(userInfo.getAddresses().get(0).getCommunity());
							prefUtil.setDoor(userInfo.getAddresses().get(0).getDoor_number());
							prefUtil.setName(userInfo.getAddresses().get(0).getName());
							prefUtil.setUserAddressId(userInfo.getAddresses().get(0).getId());
							prefUtil.setPhone(userInfo.getAddresses().get(0).getPhone());
							AppShareData.isPersonFrag = false;
						}
						// Degree 0 is treated as no membership. It clears memberTypee, shows the
						// non-member panels and applies the same day-of-month banner rule as the
						// click handler.
						if(userInfo.getDegree()==0){
							memberTypee = null;
							img_member_deg.setVisibility(View.GONE);
							img_member_deg.setImageResource(R.drawable.open);
							ll_my_member.setVisibility(View.GONE);
							ll_my_member_no.setVisibility(View.VISIBLE);
							Calendar c = Calendar.getInstance();
							int day = c.get(Calendar.DAY_OF_MONTH);
							if(day == PrefUtil.getInstance(getActivity()).getPersonImgBanner()){
								ll_no_member.setVisibility(View.GONE);
							}else{
								ll_no_member.setVisibility(View.VISIBLE);
								PrefUtil.getInstance(getActivity()).setPersonImgBanner(0);
							}
						}else{
							ll_my_member.setVisibility(View.VISIBLE);
							ll_no_member.setVisibility(View.GONE);
							ll_my_member_no.setVisibility(View.GONE);
							// Member path: reload the type list with the degree to choose the
							// badge and memberTypee, then fetch the balance text.
							initMemberData(true,userInfo.getDegree());
							setYuE();
						}
					}
					@Override
					public void onFail() {
					}
				});
				// Starts the coupon check at the same time as getUserInfo, not after its response
				// arrives.
				isQuan();
			}
		}else{
			// Logged out: reset every member-related view and show the login button instead of the
			// phone number.
			tv_quan_dian.setVisibility(View.GONE);
			memberTypee = null;
			img_member_deg.setImageResource(R.drawable.open);
			img_member_deg.setVisibility(View.GONE);
			ll_my_member.setVisibility(View.GONE);
			Calendar c = Calendar.getInstance();
			int day = c.get(Calendar.DAY_OF_MONTH);
			if(day == PrefUtil.getInstance(getActivity()).getPersonImgBanner()){
				ll_no_member.setVisibility(View.GONE);
			}else{
				ll_no_member.setVisibility(View.VISIBLE);
				PrefUtil.getInstance(getActivity()).setPersonImgBanner(0);
			}
			ll_my_member_no.setVisibility(View.VISIBLE);
			btn_login.setVisibility(View.VISIBLE);
			tv_phone.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the id of the first valid coupon with the id stored in preferences, and shows the
	 * dot when the server id is larger. For example, a server id of 42 against a stored 40 shows
	 * it. Parse errors and request failures hide the dot; a code other than RESULT_OK leaves it
	 * unchanged.
	 */
	private void isQuan(){
		NetUtil.get(getActivity(), "https://www.kitchen.example/api/coupon/my/valid", 100, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = NetUtil.unescapeUnicode(responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code == Constant.RESULT_OK){
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray results = data.getJSONArray("results");
						if(results.length()>0){
							// Only the first entry in results is compared.
							JSONObject object = results.getJSONObject(0);
							String serviceid = object.optString("id");
							String locaid = PrefUtil.getInstance(getActivity()).getYouhuiPersonDianId();
							if(Integer.parseInt(serviceid) > Integer.parseInt(locaid)){
								tv_quan_dian.setVisibility(View.VISIBLE);
							}else{
								tv_quan_dian.setVisibility(View.GONE);
							}
						}else{
							tv_quan_dian.setVisibility(View.GONE);
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					tv_quan_dian.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				tv_quan_dian.setVisibility(View.GONE);
			}
		});
	}
	private void setYuE(){
		UserInfoMethod.getUserYuE(getActivity(), new UserInfoMethod.CallBackString() {
			@Override
			public void onSuccess(String string) {
				try {
					JSONObject jsonObject = new JSONObject(string);
					// optString yields an empty string when data is missing, and that keeps the
					// ll_my_member click inert.
					tv_member_yu_e.setText(jsonObject.optString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {
			}
		});
	}
	/**
	 *  显示登录页面
	 */
	public void showLogin() {
		// Started with LoginRequest so that onActivityResult can replay the saved row.
		MainToast.show(getActivity(), "请先登录",Toast.LENGTH_SHORT);
		Intent intent = new Intent(getActivity(),LoginActivity.class);
		startActivityForResult(intent, LoginRequest);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login, performClick re-enters onClick for the saved row, which now
		// passes the UID check. nowRL is not cleared afterwards.
		if(requestCode == LoginRequest){
			if(resultCode == Activity.RESULT_OK){
				if(nowRL!=null){
					nowRL.performClick();
				}
			}
		}
		if(requestCode == MemberYuERequest){
			if(resultCode == Activity.RESULT_OK){
				// Only a non-empty "yue" extra overwrites the displayed balance.
				if(data!=null&&data.getStringExtra("yue")!=null&&data.getStringExtra("yue").length()>0){
					tv_member_yu_e.setText(data.getStringExtra("yue"));
				}
			}
		}
	}

}
