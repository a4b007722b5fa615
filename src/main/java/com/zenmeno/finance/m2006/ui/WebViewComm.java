/*
 * Web screen that shows either an HTML string or a URL taken from the launching intent, with a
 * retry panel, a sliding text-size sheet, sharing and an image viewer. onCreate reads the extras
 * and installs a WebViewClient that hands tel, mailto, geo, mqqwpa and image links to other
 * activities while loading every other link in this view; it then posts the first load. The flags
 * contentVisible, loadSucceeded and finishOnBack carry state from the error callback to
 * onPageFinished and to the back key. settingSheetShown is shared by the menu item, the backdrop
 * tap and the animators. JavaScript is switched on in onCreate and onResume and off in onStop.
 */
package com.zenmeno.finance.m2006.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.m1010.ui.ZoomImageActivity;
import com.zenmeno.finance.m2006.util.ShareHelper;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.lang.reflect.InvocationTargetException;

public class WebViewComm extends BaseActivity {

  private ProgressBar progressBar;
  /**
   * True while the settings sheet is open. On API 11 and above it flips only when the slide
   * animation ends, not at the tap that starts it.
   */
  private boolean settingSheetShown;
  /**
   * Cleared by onReceivedError so that the following onPageFinished keeps the WebView hidden.
   * onPageFinished then resets it, so the next good load shows the view again.
   */
  boolean contentVisible = true;
  /**
   * Chooses errorLayout's visibility in onPageFinished; it stays false from a load error until the
   * retry panel is tapped.
   */
  boolean loadSucceeded = true;
  private RelativeLayout reloadLayout;
  private RelativeLayout errorLayout;
  private String webUrl;
  private String shareUrl;
  private String title;
  private String source;
  private WebView webView;
  /**
   * From the html extra; when non-null, loadContent shows this markup and webUrl is ignored.
   */
  private String html;
  /**
   * Raw JSON text received through JsonBridge.getJson and passed unparsed to ZoomImageActivity; it
   * stays null until the page calls that bridge.
   */
  private String imageUrls;

  @Override
  public void onResume() {
    super.onResume();

    MobclickAgent.onResume(this);
    // Turns JavaScript back on and reinstalls the chrome client and the bridge, undoing the
    // switch-off in onStop.
    initWebSettings();
    try {
      // WebView.onResume is looked up by reflection, so a missing or failing method only logs its
      // exception and the activity carries on.
      webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
    } catch (IllegalAccessException e1) {
      e1.printStackTrace();
    } catch (InvocationTargetException e2) {
      e2.printStackTrace();
    } catch (NoSuchMethodException e3) {
      e3.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
    try {
      // Pauses the WebView in the same reflective way; any lookup or call failure is only logged.
      webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e1) {
      e1.printStackTrace();
    } catch (NoSuchMethodException e2) {
      e2.printStackTrace();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (webView != null) {
      // Stops page scripts while the screen is hidden; onResume enables them again.
      webView.getSettings().setJavaScriptEnabled(false);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this call precedes
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.webview_momm);

    // The extras are read without a null check, so the launching intent must carry a bundle.
    // ShareHelper supplies html, share_url and web_title but no web_url.
    Bundle bundle = getIntent().getExtras();
    webUrl = bundle.getString("web_url");
    title = bundle.getString("web_title");
    source = bundle.getString("come4");
    html = bundle.getString("html");
    shareUrl = bundle.getString("share_url");

    progressBar = (ProgressBar) findViewById(R.id.pb);
    reloadLayout = (RelativeLayout) findViewById(R.id.reload_re);
    errorLayout = (RelativeLayout) findViewById(R.id.two_re);
    webView = (WebView) findViewById(R.id.webview);
    applyTextSize(UserPreferences.getWebViewTextSize(this));
    initWebSettings();

    webView.setWebViewClient(new WebViewClient() {
      // Always returns true, so the WebView never navigates on its own: special schemes go to
      // other activities, and everything else is loaded here through loadUrl.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("tel:")) {
          Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
          startExternal(intent);
        } else if (url.startsWith("mailto:")) {
          String mail = url.replaceFirst("mailto:", "").trim();
          Intent intent = new Intent(android.content.Intent.ACTION_SEND);
          intent.setType("plain/text").putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mail});
          startExternal(intent);
        } else if (url.startsWith("geo:")) {
          Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
          startExternal(intent);
        } else if (url.startsWith("mqqwpa:")) {
          Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
          startExternal(intent);
        } else if (url.startsWith("image:")) {
          // image: URLs open ZoomImageActivity instead of being loaded.
          openImageViewer(url);
        } else {
          view.loadUrl(url);
        }
        return true;
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs the two page-side image functions after every finished load, a failed one included.
        injectImageScripts();

        // onPageFinished still fires after an error, and this keeps errorLayout up until a retry
        // resets loadSucceeded.
        if (loadSucceeded) {
          errorLayout.setVisibility(View.GONE);
        } else {
          errorLayout.setVisibility(View.VISIBLE);
        }

        // When an error has hidden the view, it stays hidden for this one finish, and the flag is
        // reset for the next load.
        if (contentVisible) {
          webView.setVisibility(View.VISIBLE);
        } else {
          contentVisible = true;
        }
      }

      @Override
      public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Hides the page and raises the retry panel; the flags make the following onPageFinished
        // show errorLayout and keep the view hidden.
        webView.setVisibility(View.GONE);
        contentVisible = false;
        loadSucceeded = false;
        reloadLayout.setVisibility(View.VISIBLE);
        reloadLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Retry reloads the content and marks success at once, before the new load finishes.
            // finishOnBack then makes the back key close the screen instead of stepping back
            // through history.
            reloadLayout.setVisibility(View.GONE);
            loadContent();
            loadSucceeded = true;
            finishOnBack = true;
          }
        });
      }
    });

    webView.setDownloadListener(new FileDownloadListener());
    // Posted so that the first load runs on the UI thread after onCreate has returned; any
    // exception from it is only logged.
    webView.post(new Runnable() {
      @Override
      public void run() {
        try {
          loadContent();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    settingSheet = (RelativeLayout) findViewById(R.id.webview_setting_sheet);
    settingSpace = (RelativeLayout) findViewById(R.id.webview_space);
    textSizeGroup = (RadioGroup) findViewById(R.id.webviewsetting_textsize_rg);
    // The child order of the radio group must match textSizes, because the stored index picks the
    // child to check; a negative index checks nothing.
    textSizeIndex = UserPreferences.getWebViewTextSize(this);
    if (textSizeIndex > -1) {
      RadioButton radioButton = (RadioButton) textSizeGroup.getChildAt(textSizeIndex);
      radioButton.setChecked(true);
    }
    textSizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each radio id to its textSizes index, e.g. textsize_larger gives 3 and so LARGER;
        // an unknown id keeps the previous index. The index is then saved and applied, and the
        // content is loaded again.
        switch (checkedId) {
          case R.id.textsize_smallest:
            textSizeIndex = 0;
            break;
          case R.id.textsize_smaller:
            textSizeIndex = 1;
            break;
          case R.id.textsize_normal:
            textSizeIndex = 2;
            break;
          case R.id.textsize_larger:
            textSizeIndex = 3;
            break;
          case R.id.textsize_largest:
            textSizeIndex = 4;
            break;
        }
        UserPreferences.setWebViewTextSize(WebViewComm.this, textSizeIndex);
        applyTextSize(textSizeIndex);
        loadContent();
      }
    });
    settingSpace.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (settingSheet != null) {
          // ObjectAnimator needs API 11, the level just above GINGERBREAD_MR1. Older devices only
          // flip the visibility and the flag at once.
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            createFadeAnimation(settingSpace, settingSheetShown);
            createSlideAnimation(settingSheet, settingSheetShown);
          } else {
            settingSpace.setVisibility(settingSheetShown ? View.INVISIBLE : View.VISIBLE);
            settingSheet.setVisibility(settingSheetShown ? View.INVISIBLE : View.VISIBLE);
            settingSheetShown = !settingSheetShown;
          }
        }
      }
    });
  }

  /**
   * Indexed 0 to 4 by the stored text-size index and the radio-selected one.
   */
  private WebSettings.TextSize textSizes[] = new WebSettings.TextSize[]{
          WebSettings.TextSize.SMALLEST,
          WebSettings.TextSize.SMALLER,
          WebSettings.TextSize.NORMAL,
          WebSettings.TextSize.LARGER,
          WebSettings.TextSize.LARGEST};
  private int textSizeIndex;
  private RadioGroup textSizeGroup;
  private RelativeLayout settingSheet;
  private RelativeLayout settingSpace;

  /**
   * Runs in onCreate and again in every onResume; each run installs a fresh ChromeClient and
   * registers the bridge again.
   */
  private void initWebSettings() {
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new ChromeClient());
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setUseWideViewPort(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    addJsInterfaces();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back steps through the WebView history, except after a retry, when it closes the screen.
    // With no history, the default handling applies.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      if (finishOnBack) {
        finish();
      } else {
        webView.goBack();
      }
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // Every item this switch names counts as handled; only the default branch asks BaseActivity.
    boolean consumed = true;
    switch (menuItem.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.menu_share_momm:
        ShareHelper.shareLink(this, shareUrl, title);
        break;

      case R.id.menu_webview_setting:
        if (settingSheet != null) {
          if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            createFadeAnimation(settingSpace, settingSheetShown);
            createSlideAnimation(settingSheet, settingSheetShown);
          } else {
            settingSpace.setVisibility(settingSheetShown ? View.INVISIBLE : View.VISIBLE);
            settingSheet.setVisibility(settingSheetShown ? View.INVISIBLE : View.VISIBLE);
            settingSheetShown = !settingSheetShown;
          }
        }
        break;
      default:
        consumed = super.onOptionsItemSelected(menuItem);
        break;
    }
    return consumed;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.m2006_detail_vp, menu);
    return super.onCreateOptionsMenu(menu);
  }

  boolean finishOnBack = false;

  /**
   * Slides the view between its resting place and one view-height down over 200 ms. Example with a
   * height of 300: when isVisible is false, the view is made visible and translationY runs from
   * 300 to 0; when it is true, translationY runs from 0 to 300 and the end listener hides the
   * view. The same listener flips settingSheetShown, so the flag reflects the new state only once
   * the slide ends.
   */
  public void createSlideAnimation(final View view, final Boolean isVisible) {
    ObjectAnimator animator = ObjectAnimator
            .ofFloat(view, "translationY", isVisible ? 0.0F : view.getHeight(),
                    isVisible ? view.getHeight() : 0.0F).setDuration(200);
    if (!isVisible) {
      view.setVisibility(View.VISIBLE);
    }
    animator.start();
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationStart(animation);

        if (settingSheetShown) {
          view.setVisibility(View.INVISIBLE);
        }
        settingSheetShown = !settingSheetShown;
      }
    });
  }

  /**
   * Fades the backdrop from its current alpha toward 0.5 when opening and toward 0 when closing;
   * it never changes settingSheetShown.
   */
  public void createFadeAnimation(final View view, Boolean isVisible) {
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha",
            (isVisible ? 0.0F : 0.5F)).setDuration(200);
    if (!isVisible) {
      view.setVisibility(View.VISIBLE);
    }
    animator.start();
    animator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationStart(animation);

        if (settingSheetShown) {
          view.setVisibility(View.INVISIBLE);
        }
      }
    });
  }

  private void applyTextSize(int textSizeIndex) {
    // A negative index means no saved size and leaves WebView's default; any other index must lie
    // between 0 and 4. The reload makes the new size appear on the current page.
    if (textSizeIndex > -1 && webView != null) {
      webView.getSettings().setTextSize(textSizes[textSizeIndex]);
      webView.reload();
    }
  }

  /** The page: the HTML given ("html"), or else the address given ("web_url"). */
  private void loadContent() {
    if (html != null) {
      webView.loadDataWithBaseURL("file:///android_asset/onClickImg.js", html, "text/html", "UTF-8", null);
    } else {
      webView.loadUrl(webUrl);
    }
  }

  /**
   * javascript: URLs call the named functions in the current page, which must define them.
   */
  private void injectImageScripts() {
    webView.loadUrl("javascript:native_android_get_images()");
    webView.loadUrl("javascript:native_image_register_click()");
  }

  private class FileDownloadListener implements DownloadListener {
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
      // Downloads are not saved here: the URL goes to whichever app views it, and the MIME type
      // and length are ignored.
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      startExternal(intent);
    }
  }

  final class ChromeClient extends WebChromeClient {
    /**
     * Returning true tells WebView that this code handles the alert. The page's script waits until
     * result is confirmed or cancelled, so every way out of the dialog ends in one of the two.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
      new AlertDialog.Builder(view.getContext()).setTitle("提示：").setMessage(message)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
                }
              }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  result.cancel();
                }
              }).create().show();
      return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
      // OK confirms, while Cancel and a back dismissal cancel; the page sees these as true and
      // false.
      new AlertDialog.Builder(view.getContext()).setTitle("提示：").setMessage(message)
              .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  result.confirm();
                }
              }).setNegativeButton(android.R.string.cancel,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  result.cancel();
                }
              }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  result.cancel();
                }
              }).create().show();
      return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      // At 100 the bar hides; any lower value shows it again and sets the level, e.g. 40 shows the
      // bar at 40.
      if (newProgress == 100) {
        progressBar.setVisibility(View.GONE);
      } else {
        if (progressBar.getVisibility() == View.GONE) {
          progressBar.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(newProgress);
      }
      super.onProgressChanged(view, newProgress);
    }
  }

  /** Hands a link or download to another app; one that no installed app handles is dropped. */
  private void startExternal(Intent intent) {
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void openImageViewer(String url) {
    Intent intent = new Intent();

    Bundle bundle = new Bundle();
    bundle.putString("ImgUrls", imageUrls);
    bundle.putString("CurrentUrl", url.replace("image:", "http:"));

    intent.setClass(this, ZoomImageActivity.class);
    intent.putExtras(bundle);
    startActivity(intent);
  }

  @SuppressLint("JavascriptInterface")
  private void addJsInterfaces() {
    // Below API 17 a page reaches every public method of a registered object, so none is
    // registered there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      webView.addJavascriptInterface(new JsonBridge(this), "jsonlistener");
    }
  }

  // Bridge registered from API 17 on; receives the page's image URLs as JSON.
  public class JsonBridge {
    private Context context;

    public JsonBridge(Context context) {
      this.context = context;
    }

    @JavascriptInterface
    public void getJson(String json) {
      // Called from page script as jsonlistener.getJson; it stores the text as-is for
      // openImageViewer.
      imageUrls = json;
    }
  }

}
