/*
 * Shows one article as a web page. onCreateView sets the text zoom from the stored size, builds
 * the page address from the fragment's arguments, hands it to a sharing host and starts loading.
 * The end of the load hides the progress bar and notifies the optional listener. The WebView lives
 * only as long as the fragment's view.
 */
package com.zenmeno.finance.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m1010.contract.ShareView;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

/**
 * One article in a WebView, at the stored web text size. The page URL follows the article's
 * column; the host, when a ShareView, is told that URL to share.
 */
public class NewsDetail_F extends Fragment {

    /** Text zoom in percent for the stored sizes 0-4 (smallest to largest). */
    static final int[] TEXT_ZOOM = {80, 90, 100, 115, 130};

    public interface OnDetailReadyListener {
        void onDetailReady(boolean hasReady);
    }

    private OnDetailReadyListener readyListener;
    private WebView webView;

    public void setOnDetailReadyListener(OnDetailReadyListener listener) {
        readyListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m1010_news_detail_f, container, false);
        final View progress = view.findViewById(R.id.detail_pb);
        webView = (WebView) view.findViewById(R.id.detail_wv);
        int size = UserPreferences.getWebViewTextSize(getActivity());
        // A negative stored size falls back to index 2, 100 percent; for example, stored size 3
        // gives 115 percent.
        webView.getSettings().setTextZoom(TEXT_ZOOM[size < 0 ? 2 : size]);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
                // The listener is optional; without setOnDetailReadyListener the finished load
                // only hides the progress bar.
                if (readyListener != null) readyListener.onDetailReady(true);
            }
        });
        // The fragment needs its arguments, because detailUrl reads news_column, oid and news_id
        // from them.
        String url = detailUrl(getArguments());
        // The host gets the address before loading starts, so it already has it while the page is
        // still loading.
        if (getActivity() instanceof ShareView) {
            ((ShareView) getActivity()).setSharedUrl(url);
        }
        webView.loadUrl(url);
        return view;
    }

    /** The article page of the column: magazine, exchange, exchange-wen, top news or column news. */
    private String detailUrl(Bundle args) {
        NewsUrlBuilder urls = new NewsUrlBuilder(getActivity());
        String column = args.getString("news_column");
        String oid = args.getString("oid");
        String nid = args.getString("news_id");
        // Only the magazine column also uses pid.
        if ("news_column_magzine".equals(column)) return urls.getPaperDetailUrl(oid, args.getString("pid"), nid);
        if ("column_hq_news".equals(column)) return urls.getExchangeUrl(oid, nid);
        if ("column_hq_news_yb".equals(column)) return urls.getWenDetailUrl(oid, nid);
        // Home top news, and pushed items that name no oid, open as top news.
        if ("HOME_NEWS_TOP".equals(column) || oid == null) return urls.getTopNewsUrl(oid, nid);
        return urls.getDetailUrl(oid, nid);
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView makes a new WebView, so the old one is destroyed together with its
        // view.
        webView.destroy();
        super.onDestroyView();
    }
}
