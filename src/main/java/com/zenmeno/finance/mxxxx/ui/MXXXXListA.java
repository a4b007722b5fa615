/*
 * Account menu screen. onResume shows the user's name and avatar, or a not-logged-in state, plus
 * the latest announcement title. onClick sends each menu row through Navigator to a screen, a web
 * page, the share action or the rating page. The name comes from the "tlogin_config" preferences
 * the login screen writes; the announcement title comes from "htsetting".
 */
package com.zenmeno.finance.mxxxx.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.ImageLoader;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.a0000.widget.CircleImageView;
import com.zenmeno.finance.a1006.ui.MessageBoxA;
import com.zenmeno.finance.m1010.ui.ShouCangA;
import com.zenmeno.finance.m1011.ui.AboutA;
import com.zenmeno.finance.m1011.ui.HelpA;
import com.zenmeno.finance.m1011.ui.SuggestA;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

public class MXXXXListA extends BaseActivity {
	private SharedPreferences accountPrefs;
	private SharedPreferences settingsPrefs;
	private CircleImageView avatarView;
	private TextView nameText;
	private TextView tv_announcement;

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

		// This runs on every resume, so returning from the login or user screen shows the current
		// account state.
		if (UserPreferences.isLoggedIn(this)) {
			nameText.setText(accountPrefs.getString("name", ""));
			// When getAvatar returns "0", the view keeps its current image. Otherwise the bitmap
			// is loaded from getUserAvatar and set only when loading returns one.
			if (!"0".equals(UserPreferences.getAvatar(getContext()))) {
				Bitmap bitmap = ImageLoader
						.loadBitmap(getContext(), UserPreferences.getUserAvatar(getContext()));
				if (bitmap != null) {
					avatarView.setImageBitmap(bitmap);
				}
			}
		} else {
			nameText.setText("未登录");
			avatarView.setImageResource(R.drawable.m1011_user_default_img);
		}
		// The text is empty when no "ann_title0" entry exists.
		tv_announcement.setText(settingsPrefs.getString("ann_title0", ""));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set. Here the request also comes
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mxxxx_lista);

		accountPrefs = getSharedPreferences("tlogin_config",
				android.content.Context.MODE_MULTI_PROCESS);
		tv_announcement = (TextView) findViewById(R.id.text_last_announcement);
		avatarView = (CircleImageView) findViewById(R.id.m1011_userlogin_img);

		nameText = (TextView) findViewById(R.id.title);

		settingsPrefs = getSharedPreferences("htsetting",
				android.content.Context.MODE_MULTI_PROCESS);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// The right action-bar button opens the user screen when logged in and the login
			// screen otherwise, checked again at each click.
			case R.id.btn_ab_right:
				// 进入登陆
				if (UserPreferences.isLoggedIn(this)) {
					startActivity(new Intent(this, MXXXXUserA.class));
				} else {
					startActivity(new Intent(this, MXXXXLoginA.class));
				}
				break;

			case R.id.layout_feedback://用户反馈
				// openTrackedActivity takes an event key along with the target class. The settings
				// row uses openActivity, which takes no key.
				Navigator.openTrackedActivity(getContext(), "FEEDBACK",
						SuggestA.class);
				break;
			case R.id.layout_pricealert:
				// 消息中心
				Navigator.openTrackedActivity(this, "EARLY",
						MessageBoxA.class);
				break;
			case R.id.layout_setting:
				// 系统设置
				Navigator.openActivity(getContext(), MXXXXSettingA.class);
				break;
			case R.id.layout_shoucang:
				// 收藏中心
				Navigator.openTrackedActivity(getContext(), "COLLECT",
						ShouCangA.class);
				break;
			case R.id.layout_help:
				// 联系
				Navigator
						.openTrackedActivity(getContext(), "CONTACT", HelpA.class);
				break;
			case R.id.layout_about:
				// 关于
				Navigator.openTrackedActivity(getContext(), "ABOUT", AboutA.class);
				break;
			case R.id.layout_announcement:
				// 公告
				Navigator.openTrackedActivity(getContext(), "NOTICE",
						MXXXXAnnouncementA.class);
				break;
			case R.id.about_new:
				// 功能模块
				Navigator
						.openTrackedWebPage(
								getContext(),
								"M_ABOUT_UPDATE",
								"功能介绍",
								"http://htmdata.example/static/app/app_introduce.php");
				break;
			case R.id.about_recommended_application:
				// 应用推荐
				Navigator
						.openTrackedWebPage(
								getContext(),
								"M_ABOUT_UPDATE",
								"应用推荐",
								"https://3g.example/app/recommend/m.php");
				break;
			case R.id.about_share:
				// 分享
				Navigator.shareApp(getContext());
				break;
			case R.id.about_giveMeStar:
				// 应用商店
				Navigator.openRating(getContext());
				break;
			case R.id.about_shengming:
				// 声明条款
				Navigator.openTrackedWebPage(getContext(), "M_ABOUT_STATEMENT", "声明条款",
						"http://htmdata.example/static/disclaimer/finance.html");
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does not call super, so this screen is not finished here; MainA is asked to switch
		// to its first tab instead.
		MainA.changeToTab1();
	}
}
