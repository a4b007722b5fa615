/*
 * Home tab whose onClick dispatches by view id: it switches MainA to its second tab, opens news,
 * newspaper, price list, fresh news, video and calendar screens, or opens web pages. Back presses
 * go to the parent activity. Tapping the hidden "secret" view ten times shows a long toast with
 * package, token, version values and a manifest meta-data value.
 */
package com.zenmeno.finance.a1005.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.MainA;
import com.zenmeno.finance.common.util.AppConfig;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.ui.Tab_PriceListC;
import com.zenmeno.finance.a1024.ui.A1024MarketNewspaperFA;
import com.zenmeno.finance.m1005.ui.FreshNewsFA;
import com.zenmeno.finance.m1006.ui.M1006FA;
import com.zenmeno.finance.m1010.ui.M1010_NewsA;
import com.zenmeno.finance.m2007.ui.VideoA;

public class Tab_Home extends AppCompatActivity {
    /**
     * Never reset, so the toast appears only on exactly the tenth tap and not on later ones.
     */
    private int clickCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_tab_home);

        initViews();
    }

    private void initViews() {
    }


    /**
     * Public with a View argument so it can act as a click handler. Ids not listed do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.secret:
                showDebugInfo();
                break;
            case R.id.btn_01:
                MainA.changeToTab2();
                break;
            case R.id.btn_02:
                Navigator.openActivity(this, M1010_NewsA.class);
                break;

            case R.id.btn_03:
                Navigator.openWebPage(this, "模拟大赛", "http://www.adhost.example/ad/ad3.htm");
                break;
            case R.id.btn_04:
                Navigator.openActivity(this, A1024MarketNewspaperFA.class);
                break;

            case R.id.btn_05:
                // The static flag must be set before the activity starts, as it is read from
                // there.
                Tab_PriceListC.pageFlag = "hq";
                Navigator.openActivity(this, Tab_PriceListC.class);
                break;
            case R.id.btn_06:
                Navigator.openActivity(this, FreshNewsFA.class);
                break;
            case R.id.btn_07: // 专家咨询
                Navigator.openWebPage(this, "专家咨询", "http://www.adhost.example/ad/ad4.htm");
                break;

            case R.id.btn_08:
                Navigator.openActivity(this, VideoA.class);
                break;
            case R.id.btn_09: // 经济日历
                // The "CALENDAR" key is passed to Navigator's tracked variant.
                Navigator.openTrackedActivity(this, "CALENDAR", M1006FA.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Relies on being embedded as a child activity, where getParent() returns the host that
        // handles back.
        this.getParent().onBackPressed();
    }


    /**
     * 连续点击10次后显示调试用的配置信息
     */
    private void showDebugInfo() {
        this.clickCount += 1;
        // Compared with == rather than >=, which is why only the tenth tap fires.
        if (clickCount == 10) {
            AppConfig appConfig = new AppConfig();
            // Reads values by key from the manifest's application meta-data.
            String umengAppKey = AppConfig.getMetaData(getApplicationContext(), "UMENG_APPKEY");
            String umengMessageSecret = AppConfig.getMetaData(getApplicationContext(), "UMENG_MESSAGE_SECRET");
            int versionCode = appConfig.getVersionCode();
            String pkg = appConfig.getPackageName();
            String version = appConfig.getVersionName();
            String token = HQ_NET.getToken("");
            String s = "YOUR_S_SECRET";
            // The "upgrade version" line removes the dots from the version name, e.g. "3.2.1"
            // becomes "321".
            Toast.makeText(getApplicationContext(),
                    "\u5305\u540d\uff1a" + pkg +
                            "\ntoken\uff1a" + token + "\ns\uff1a" + s +
                            "\n\u7248\u672c\u53f7\uff1a" + version +
                            "\n\u5347\u7ea7\u7248\u672c\u53f7\uff1a" + version.replace(".", "") +
                            "\n\u7248\u672ccode\uff1a" + versionCode +
                            "\n\u5e73\u53f0\uff1a" + "android" +
                            "\n\u53cb\u76dfsecret\uff1a" + umengMessageSecret, Toast.LENGTH_LONG).show();
        }


    }
}
