/*
 * Shows one news item: it reads a serialized NewsModel from the launching intent and hosts a
 * detail fragment built from its fields. Around the fragment it adds an optional advert web view,
 * a sheet for choosing the text size, and menu actions to keep, unkeep and share the item. The
 * text size is saved through UserPreferences and the fragment is then rebuilt. The
 * settingSheetShown flag is shared by both sheet toggles and the animation callbacks. A Handler
 * links async steps: message 935 refreshes the keep icon, and 1000 either shares or opens login
 * after a background login check.
 */
package com.zenmeno.finance.m1010.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.share.ShareSender;
import com.zenmeno.finance.common.util.ThemeHelper;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.m1010.dao.NewsDataSource;
import com.zenmeno.finance.m1010.contract.ShareView;
import com.zenmeno.finance.m1010.data.NewsModel;
import com.zenmeno.finance.mxxxx.ui.MXXXXLoginA;
import com.zenmeno.finance.news.fragment.NewsDetail_F;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.util.ArrayList;

public class NewsDetailViewA extends BaseActivity implements ShareView {

	private RadioGroup textSizeGroup;
	/**
	 * Index 0–4 of the checked size button; values above -1 are used directly as a child index of
	 * textSizeGroup.
	 */
	private int textSize;
	private RelativeLayout settingSheet;
	private RelativeLayout webviewSpace;
	/**
	 * True while the setting sheet is up; read by both animation end callbacks to decide whether
	 * to hide views.
	 */
	private boolean settingSheetShown;

	String oid, newsId, pid;
	/**
	 * The news column, used to build every advert preference key in setupAdvert.
	 */
	private String advertId;
	private SharedPreferences prefs;
	private NewsDataSource keepStore;
	private NewsModel news;
	private RelativeLayout adLayout;
	private WebView adWebView;
	private String adUrl, adImageUrl, adTitle;
	private Button openAdButton;

	private MenuItem keepMenuItem;
	/**
	 * Null until setSharedUrl is called, and passed to ShareSender as it is.
	 */
	private String sharedUrl;
	/**
	 * Written on the LoginCheckTask worker thread just before message 1000 is sent, then read in
	 * the handler.
	 */
	private boolean loggedIn = false;
	private String favoriteTag=null;
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics session follows the activity's
		// visible lifetime.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m1010_news_detail);
		ThemeHelper.applyTheme(this);

		Intent intent = getIntent();
		// The extra is required: without it, news is null and the next line throws.
		news = (NewsModel) intent.getSerializableExtra("news_model");
		
		oid = news.getOid();
		newsId = news.getNews_id();
		pid =news.getPid();
		advertId = news.getNews_column();
		
		loadDetailFragment();
		
		// Must exist before the delayed 935 message reaches refreshKeepState, which reads it.
		keepStore = new NewsDataSource(this, "news_column_magzine");
		setupAdvert();
		settingSheet = (RelativeLayout) findViewById(R.id.webview_setting_sheet);
		webviewSpace = (RelativeLayout) findViewById(R.id.webview_space);

		textSizeGroup = (RadioGroup) findViewById(R.id.webviewsetting_textsize_rg);

		// 每次新进入从配置中获取字号设制
		textSize = UserPreferences.getWebViewTextSize(this);
		// The saved size is restored before the listener is attached, so restoring it neither
		// saves it again nor reloads the fragment.
		if (textSize > -1) {
			((RadioButton) textSizeGroup.getChildAt(textSize)).setChecked(true);
		}
		textSizeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// An unknown id leaves textSize unchanged, but the value is still saved
						// and the fragment is still reloaded.
						switch (checkedId) {
						case R.id.textsize_smallest:
							textSize = 0;
							break;
						case R.id.textsize_smaller:
							textSize = 1;
							break;
						case R.id.textsize_normal:
							textSize = 2;
							break;
						case R.id.textsize_larger:
							textSize = 3;
							break;
						case R.id.textsize_largest:
							textSize = 4;
							break;
						}
						// 将字号配置存储到配置文件中
						UserPreferences.setWebViewTextSize(NewsDetailViewA.this,
								textSize);

						loadDetailFragment();
					}
				});

		webviewSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingSheet != null) {
					// On API 11 and above the views animate; older versions swap visibility at
					// once and flip the flag immediately.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
						// Only createSlideAnimation flips settingSheetShown, and only when its
						// animation ends; createFadeAnimation reads the flag in its own end
						// callback.
						createFadeAnimation(webviewSpace, settingSheetShown);
						createSlideAnimation(settingSheet, settingSheetShown);
					} else {
						webviewSpace.setVisibility(settingSheetShown ? View.INVISIBLE
								: View.VISIBLE);
						settingSheet
								.setVisibility(settingSheetShown ? View.INVISIBLE
										: View.VISIBLE);
						settingSheetShown = settingSheetShown ? false : true;
					}
				}
			}
		});
	}
	
	/**
	 * Builds a new detail fragment with arguments from news, oid and pid, and replaces whatever is
	 * in fragment_container; called on create and after each size change.
	 */
	private void loadDetailFragment(){
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_ENTER_MASK);
		NewsDetail_F newsf = new NewsDetail_F();
		Bundle args = new Bundle();
		args.putString("news_id", news.getNews_id());
		args.putString("news_title", news.getNews_title());
		args.putString("news_time", news.getNews_time());
		args.putString("news_image", news.getNews_image());
		args.putString("news_column", news.getNews_column());
		args.putString("oid", oid);
		args.putString("pid", pid);
		newsf.setArguments(args);
		ft.replace(R.id.fragment_container, newsf);
		ft.commit();
	}
	
	/**
	 * Binds the advert views. The layout is shown only when the stored key matches its expected
	 * value: with advertId "12", "keyADVERT_12_DETAIL" must hold "ADVERT_12_DETAIL". The URL,
	 * image and title then come from sibling keys, and the title defaults to "广告位".
	 */
	private void setupAdvert(){
		openAdButton = (Button) findViewById(R.id.openAD);
		openAdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty title is passed to Navigator as a single space.
				if ("".equals(adTitle)) {
					adTitle = " ";
				}
				Navigator.openWebPage(getContext(), adTitle, adUrl);
			}
		});
		adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		adWebView = (WebView) findViewById(R.id.ad_wv);
		// MODE_MULTI_PROCESS makes the file reload when another process has written it.
		prefs = getSharedPreferences("com.fx678.finance.ad",
				Context.MODE_MULTI_PROCESS);
		adLayout.setVisibility(View.GONE);
		// Reset so that, when no advert matches, the open button still passes a title (turned into
		// a space).
		adTitle = "";
		if (("ADVERT_" + advertId + "_DETAIL").equals(prefs
				.getString(
						"keyADVERT_" + advertId + "_DETAIL", ""))
				&& !"NEWS_SHOU_CANG".equals(favoriteTag)) {
			adLayout.setVisibility(View.VISIBLE);
			adUrl = prefs.getString(
					"urlADVERT_" + advertId + "_DETAIL", "");
			adImageUrl = prefs.getString(
					"image_urlADVERT_" + advertId + "_DETAIL", "");
			adTitle = prefs.getString(
					"titleADVERT_" + advertId + "_DETAIL",
					"广告位");
			// Any error during web view setup is only printed; the advert layout stays visible.
			try {
				adWebView.getSettings().setJavaScriptEnabled(true);
				adWebView.getSettings().setSupportZoom(true);
				adWebView.getSettings().setBuiltInZoomControls(true);
				adWebView.loadUrl(adImageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
    protected void onStop() {
        super.onStop();
        // JavaScript in the advert view is switched off whenever the activity stops.
        if (adWebView!=null){
        	adWebView.getSettings().setJavaScriptEnabled(false);
        }
    }
	/**
	 * Handles clicks routed here by view id: the openAD case mirrors the button listener set in
	 * setupAdvert, and back closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.openAD:
			if ("".equals(adTitle)) {
				adTitle = " ";
			}
			Navigator.openWebPage(this, adTitle, adUrl);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.m1010_detail_vp, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other item is passed to the superclass.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_webview_setting:
			if (settingSheet != null) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					createFadeAnimation(webviewSpace, settingSheetShown);
					createSlideAnimation(settingSheet, settingSheetShown);
				} else {
					webviewSpace.setVisibility(settingSheetShown ? View.INVISIBLE
							: View.VISIBLE);
					settingSheet.setVisibility(settingSheetShown ? View.INVISIBLE
							: View.VISIBLE);
					settingSheetShown = settingSheetShown ? false : true;
				}
			}
			break;
		case R.id.menu_keep_news:
			add_delete_keepedNews(item);
			break;
		case R.id.menu_share_news:
			// From API 23, storage permission is checked at runtime before sharing.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				requestShareWithPermission();
			}else{
				shareNews(news);
			}
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	private void requestShareWithPermission() {
		// Only write access is checked, but read and write are both requested, under request code
		// 1.
		int permissionCheck = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(permissionCheck != PackageManager.PERMISSION_GRANTED){
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
		}else{
			shareNews(news);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case 1:
			// Only the first result, for READ_EXTERNAL_STORAGE, is checked. A grant leads to a
			// login check before sharing, unlike the already-granted path, which shares directly.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				// From Honeycomb, executeOnExecutor runs the task on the thread pool instead of
				// the serial default.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new LoginCheckTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					new LoginCheckTask().execute(new String[0]);
				}
			}else{
				Toast.makeText(this, "需要保存图片，请授权", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu travels in m.obj, and the 100 ms delay lets the keep icon be set after this
		// prepare pass.
		Message m = handler.obtainMessage();
		m.obj = menu;
		m.what = 935;
		handler.sendMessageDelayed(m, 100);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * These two titles are exactly the strings add_delete_keepedNews compares, so they must stay
	 * in sync.
	 */
	private void updateKeepIcon(MenuItem mi, boolean isKeeped) {
		mi.setIcon(isKeeped ? getResources().getDrawable(
				R.drawable.m1010_icon_webview_keep_on) : getResources()
				.getDrawable(R.drawable.m1010_icon_webview_keep_off));
		mi.setTitle(isKeeped ? "取消收藏" : "收藏");
	}

	/**
	 * Caches the keep item and marks it kept if newsId is among the stored ids; a null newsId
	 * leaves the icon as inflated.
	 */
	private void refreshKeepState(Menu menu) {
		keepMenuItem = menu.findItem(R.id.menu_keep_news);
		ArrayList<String> keepeds = keepStore.getKeepedNewsIds();
		if (newsId != null) {
			updateKeepIcon(keepMenuItem, keepeds.contains(newsId));
		}
	}

	/**
	 * 添加/删除收藏新闻
	 */
	public void add_delete_keepedNews(MenuItem item) {
		// Add or delete is chosen from the item's current title; a title other than the two known
		// strings does nothing.
		if (item != null && news != null) {
			if ("收藏".equals(item.getTitle().toString())) {
				keepStore.addKeepedNews(news);
				updateKeepIcon(item, true);
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else if ("取消收藏".equals(item.getTitle().toString())) {
				keepStore.deleteKeepedNews(newsId);
				updateKeepIcon(item, false);
				Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 分享新闻
	 */
	public void shareNews(NewsModel item) {
		// Description and image are left null, so only the title and sharedUrl are supplied.
		ShareSender sender = new ShareSender(this,
				10003, item.getNews_title());
		sender.setUrl(sharedUrl);
		sender.setDescription(null);
		sender.setImagePath(null);
		sender.send();
	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 935 carries the menu to refresh; 1000 follows a login check.
			switch (msg.what) {
			case 935:
				refreshKeepState((Menu) msg.obj);
				break;
			case 1000:
				if (loggedIn){
					shareNews(news);
				}else{
					// Not logged in: the login screen opens; sharing is tapped again afterwards.
					startActivity(new Intent(getContext(), MXXXXLoginA.class));
				}
				break;
			}
		}
	};

	/**
	 * Reads the login state off the main thread; the result goes through the handler rather than
	 * onPostExecute, which only calls super.
	 */
	class LoginCheckTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return checkLogin(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		protected String checkLogin(String... params) {
			loggedIn = UserPreferences.isLoggedIn(NewsDetailViewA.this);
			handler.sendEmptyMessage(1000);
			return null;
		}

		protected void handleResult(String result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * show is the current state: true slides the sheet from 0 down to its height (e.g. 0→300 px)
	 * to hide it, and false makes it visible and slides it from 300 back to 0. The end callback
	 * hides the view if the flag is set, then flips it.
	 */
	public void createSlideAnimation(final View v, Boolean show) {

		ObjectAnimator anim1 = ObjectAnimator
				.ofFloat(v, "translationY", show ? 0f : v.getHeight(),
						show ? v.getHeight() : 0f).setDuration(200);
		if (!show) {
			v.setVisibility(View.VISIBLE);
		}
		anim1.start();
		anim1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationStart(animation);
				if (settingSheetShown) {
					v.setVisibility(View.INVISIBLE);
				}
				settingSheetShown = settingSheetShown ? false : true;
			}
		});
	}

	/**
	 * Given one value, ofFloat animates from the current alpha: to 0 when hiding, to 0.5 when
	 * showing.
	 */
	public void createFadeAnimation(final View v, Boolean show) {
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(v, "alpha",
				show ? 0f : 0.5f).setDuration(200);
		if (!show) {
			v.setVisibility(View.VISIBLE);
		}
		anim2.start();
		anim2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationStart(animation);
				if (settingSheetShown) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void setSharedUrl(String sharedUrl) {
		this.sharedUrl = sharedUrl;
	}
}
