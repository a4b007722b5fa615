/*
 * Shows one video category as a two-per-row list, with a large header item, swipe-to-refresh and a
 * footer that loads more when tapped. The category code comes from the "VC" argument; on "V0" the
 * first item of the first page becomes the header. loadData signs each request over the category,
 * lastId and a timestamp nonce, and pages by lastId: "0" fetches the first page and replaces the
 * list, while later pages are appended. After each successful page the list is padded to an even
 * length, and a handler message refreshes the adapter and the header. The footer also shows
 * status: a spinner while loading, then "load more" or a retry text.
 */
package com.zenmeno.finance.m2007.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenmeno.finance.R;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;
import com.zenmeno.finance.common.util.NetworkUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m2007.adapter.VideoGridAdapter;
import com.zenmeno.finance.m2007.tools.VideoItem;
import com.zenmeno.finance.m2007.ui.VideoDetailA;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class VideoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private String category;//视频分类标签
    /**
     * "0" requests the first page; otherwise it holds the id of the last real item loaded.
     */
    private String lastId = "0";//最后一项id
    private LayoutInflater inflater;
    /**
     * This same instance is handed to VideoGridAdapter and is changed in place, never replaced.
     */
    private List<VideoItem> videoItems;
    private boolean isAllCategory = false; //用于识别是否为全部分类，如果是显示header,如果不是不显示
    /**
     * Set only from the first page of the all-category list.
     */
    private VideoItem headerItem;
    private ListView listView;
    private View rootView;
    private View footerView;
    private TextView loadMoreText;
    private ProgressBar loadingBar;
    private VideoGridAdapter adapter;
    private ImageView headImage;
    private TextView headTitle;
    private View headerView;
    private RelativeLayout headerLayout; //header区域，用于整体控制显示与隐藏

    private SwipeRefreshLayout refreshLayout;

    /**
     * The no-argument Handler binds to the thread that constructs the fragment; message 1, sent
     * after each successful page, runs updateHeader there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    updateHeader();
                }
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system inflater is kept for the footer, the header and the adapter; onCreateView
        // uses its own parameter instead.
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.m2007_text_video, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must hold "VC"; VideoTabFragment sets it for each page.
        category = getArguments().getString("VC");
        // The list is created before initViews, because the adapter built there keeps this
        // instance.
        videoItems = new ArrayList<>();
        if (category.equals("V0")) { //V0=全部分类展示，需要显示顶部header
            isAllCategory = true;
        } else {
            isAllCategory = false;
        }
        initViews();
        loadData();
    }

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_video);
        footerView = inflater.inflate(R.layout.m2007_list_footer, null, false);
        loadMoreText = (TextView) footerView.findViewById(R.id.newsmore);
        loadingBar = (ProgressBar) footerView.findViewById(R.id.newsmore_pb);

        loadMoreText.setVisibility(View.GONE);//默认不显示

        //Header区域初始化
        headerView = inflater.inflate(R.layout.m2007_head_item, null, false);
        headImage = (ImageView) headerView.findViewById(R.id.iv_head_bg);
        headTitle = (TextView) headerView.findViewById(R.id.tv_head_title);

        // Header and footer are added before setAdapter, because older platform versions accept
        // header views only before an adapter is set. The header takes list position 0, so grid
        // rows start at 1.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        adapter = new VideoGridAdapter(videoItems, inflater, getContext());
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.primary2), getResources().getColor(R.color.primary2),
                getResources().getColor(R.color.primary2), getResources().getColor(R.color.primary2));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // While nothing has loaded, any tap retries the load.
                if (videoItems == null || videoItems.size() == 0) {
                    loadData();
                    return;
                }

                // Position 0 is the header view.
                if (pos == 0 && headerItem != null) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), VideoDetailA.class);
                    intent.putExtra("VID", headerItem.getVideoId());
                    getContext().startActivity(intent);
                }
                // The footer position is rows + 1 = size / 2 + 1, since size is kept even. With 6
                // items, rows sit at 1..3 and the footer at 4. A trailing padding item stays until
                // the next page arrives, so a failed load leaves the list and footer as they were.
                if (pos == (videoItems.size() / 2 + 1)) {
                    loadData();
                }
            }
        });

        // updateHeader makes this area visible only on the all-category page.
        headerLayout = (RelativeLayout) headerView.findViewById(R.id.m2007_Relative_header);

    }

    //请求视频列表数据
    private void loadData() {
        final String secretKey = "YOUR_API_KEY";
        String nonce = RequestSigner.getTimestamp(getActivity());
        // The signed string is the plain concatenation, e.g. "V0" + "0" + nonce for the first
        // all-category page.
        String rawSignature = category + lastId + nonce;
        String signature = RequestSigner.sign(rawSignature);

        // When offline, no request is sent and the footer shows the retry text.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            showLoading();
            NetworkClient.getService().getVideoList(secretKey, category, lastId, nonce, signature,
                    new retrofit.Callback() {
                        @Override
                        public void success(Object o, Response response) {
                            // The response body is treated as a RestData of VideoItem.
                            handleVideoList((RestModel.RestData<VideoItem>) o, response);
                        }

                        public void handleVideoList(RestModel.RestData<VideoItem> video, Response response) {
                            // Code "0" marks success; any other code keeps the current list and
                            // shows the retry text.
                            if (video.code.equals("0")) {
                                // lastId "0" means a first load or a refresh, so the old items are
                                // dropped before the new page is added.
                                if (videoItems != null && lastId.equals("0")) {
                                    videoItems.clear();
                                }
                                // Pages hold 30 items. A shorter page is the last one, and
                                // last=true hides the footer.
                                if (video.data.size() < 30) {
                                    //小于每页显示的条数，则说明没有更多数据
                                    showLoadMoreState("加载更多...", true);
                                } else {
                                    showLoadMoreState("加载更多...", false);
                                }

                                // Only the first page of the all-category list gives up its first
                                // item, which moves out of the grid into the header.
                                if (isAllCategory && lastId.equals("0") && !video.data.isEmpty()) {
                                    headerItem = video.data.get(0);
                                    video.data.remove(0);
                                }

                                // A trailing padding item (null or empty title) is dropped
                                // before appending the next page.
                                if (!videoItems.isEmpty() && (videoItems.get(videoItems.size() - 1).getTitle() == null || videoItems.get(videoItems.size() - 1).getTitle().equals(""))) {
                                    videoItems.remove(videoItems.size() - 1);
                                }
                                videoItems.addAll(video.data);

                                // After appending, an odd total gets an empty item so the grid's
                                // item 2p+1 exists. For 29 items one padding item makes 30, and
                                // lastId comes from index 28, the last real item.
                                if (videoItems.size() % 2 != 0) {
                                    //奇数时补一个空项，使每行都有两项
                                    videoItems.add(new VideoItem());
                                    // With the padding item last, size - 2 is the last real item.
                                    lastId = videoItems.get(videoItems.size() - 2).getVideoId();
                                } else if (!videoItems.isEmpty()) {
                                    lastId = videoItems.get(videoItems.size() - 1).getVideoId();
                                }

                                // The adapter and header are updated through the handler, not
                                // directly in this callback.
                                handler.sendEmptyMessage(1);
                            } else {
                                // A non-"0" code keeps the loaded items and offers a retry.
                                showLoadMoreState("加载失败，点击重试", false);
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            showLoadMoreState("加载失败，点击重试", false);
                            // The page may have been left while the request was pending.
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                    });
        } else {
            // This branch shows the toast without the context check that the failure callback
            // uses.
            Toast.makeText(getContext(), "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
            showLoadMoreState("加载失败，点击重试", false);
        }
    }

    private void showLoading() {
        // The opposite of showLoadMoreState: the spinner shows and the text is hidden.
        loadMoreText.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * last=true hides the footer and shifts it up by its own height with negative padding.
     * onRefresh restores both.
     */
    private void showLoadMoreState(String state, boolean last) {
        // The footer is shown first and hidden again only when this is the last page.
        footerView.setVisibility(View.VISIBLE);
        if (refreshLayout != null) {
            if (last) {
                footerView.setVisibility(View.GONE);
                // getHeight is 0 before the footer has been laid out, and then this padding has no
                // effect.
                footerView.setPadding(0, -footerView.getHeight(), 0, 0);
            }
            // The swipe spinner stops whatever the result.
            refreshLayout.setRefreshing(false);
            loadMoreText.setText(state);
            loadMoreText.setVisibility(View.VISIBLE);
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void updateHeader() {
        if (isAllCategory) {
            // Other categories leave the header area as the layout sets it.
            headerLayout.setVisibility(View.VISIBLE);
        }
        // The adapter reads the same list, so this is enough to show the new rows.
        adapter.notifyDataSetChanged();
        // Without a context (the page was left before the answer came) there is no image to load.
        if (headerItem != null && getContext() != null) {
            Glide
                    .with(getContext())
                    .load(headerItem.getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.newslist_img_big_default)
                    .into(headImage);
            headTitle.setText(headerItem.getTitle());
        }
    }

    @Override
    public void onRefresh() {
        // Undoes the hiding and negative padding applied when the last page was reached.
        footerView.setVisibility(View.VISIBLE);
        footerView.setPadding(0, 0, 0, 0);
        // Going back to the first page makes the next success clear the list and, on "V0", pick
        // the header again.
        lastId = "0";
        loadData();
    }
}
