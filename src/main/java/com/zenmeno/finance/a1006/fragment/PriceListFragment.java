/*
 * Shows one page of instrument quotes in a list and keeps it live. A load runs fetchPriceList on
 * an AsyncTask, which builds a signed request (a whole exchange list when controller is "list", a
 * code list when it is "custom") and replaces priceList; when the task ends it posts 902 so the
 * adapter rebinds. Pushed quotes go through the handler: 962 starts a UDPThreadManage for
 * udpSelection one second after a refresh, 963 stops it, each packet (903) is merged by
 * updateFromUdp, 891 redraws the row and 892 clears its highlight 800 ms later. The visibility
 * callbacks and onResume decide when refreshData runs, while onPause and hiding stop the push. A
 * popup radio group picks the value shown in each row's second column, with a six-column day style
 * and a two-column detail style switched through the static PricelistSlidingF.detailStyle.
 */
package com.zenmeno.finance.a1006.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.trading.model.DecimalFormats;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.common.util.Navigator;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.a1004.db.CustomSelectionLoader;
import com.zenmeno.finance.a1004.ui.EditCustomDragA;
import com.zenmeno.finance.a1006.data.HQ_NET;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.JsonParser;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The arguments read in onCreate must include "controller" and "flag": onCreateView calls
 * controller.equals, and onPause and refreshData call flag.equals, so a missing value throws
 * NullPointerException there.
 */
public class PriceListFragment extends Fragment {

    /**
     * Compared with "hq" and "flag_yb" to choose the preference key for the UDP selection, and
     * passed to HQ_NET for the domain, token and signing key and to UDPtools.initUDP.
     */
    public String flag;
    public ListView listView;
    public View priceDetailsView;
    private LoadingListener loadListener;
    /**
     * Highlight backgrounds for a row the push has just changed, indexed by the stored color code:
     * 0 up (red edge), 1 down (green edge), 2 flat (grey edge).
     */
    private int[] updownBackgrounds;
    /**
     * Same 0/1/2 index as updownBackgrounds: red, green, then a neutral title color. Only the
     * neutral entry differs in the night array.
     */
    private int[] textColors, textColorsNight;
    // 实时数据
    private List<PriceData> priceList = new ArrayList<PriceData>();
    // 回调接口
    private PriceListCallback listener;
    /**
     * Null until setupListView runs, which is why handler cases 945 and 891 and refreshView check
     * it before rebinding.
     */
    private PriceAdapter adapter;
    private View rootView;
    private LayoutInflater inflater;
    // 接收上个页面传递的东西
    private String selected;
    /**
     * Either "list" or "custom". It selects the request template, how the code passed to the
     * detail page is derived, and whether the edit footer and the stored UDP selection are used.
     */
    private String controller;

    /**
     * Created in onCreateView and handed to each new UDPThreadManage.
     */
    private QuoteUtils dataFetcher;
    /**
     * Non-null only while a push session is running: case 962 creates it and case 963 closes it
     * and sets it back to null, so a second 963 does nothing.
     */
    private UDPThreadManage udpThreadManager;
    /**
     * Every list redraw and push step is sent through these message codes, so updates to priceList
     * and the adapter are applied in the order they were posted.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 963:
                    // 关闭udp
                    if (udpThreadManager != null) {
                        udpThreadManager.closeUDP();
                        udpThreadManager = null;
                    }
                    break;
                // A start goes ahead only once udpSelection holds text. Until then the message
                // re-posts itself every second, and this chain stops only when closeUdp removes
                // the pending 962.
                case 962:
                    // 开启udp
                    if (udpSelection != null && !udpSelection.equals("")) {
                        udpThreadManager = new UDPThreadManage(udpSelection, null,
                                dataFetcher, handler);
                        // initUDP is called with this page's flag before startUDP, on each start.
                        UDPtools.initUDP(flag);
                        udpThreadManager.startUDP();
                    } else {
                        handler.sendEmptyMessageDelayed(962, 1000);
                    }
                    break;
                case 909:
                    Toast.makeText(getActivity(), "THREAD_SENDACTIVE_FAIL", Toast.LENGTH_SHORT).show();
                    break;
                case 908:
                    Toast.makeText(getActivity(), "THREAD_AUTOUPDATE_FAIL", Toast.LENGTH_SHORT).show();
                    break;

                // Redraws from the data already held, without a new load. It is posted when a
                // refresh begins and whenever the display column changes.
                case 945:
                    // 刷新adapter
                    if (adapter != null && priceList != null) {
                        adapter.setPrices(priceList);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // PriceLoadTask sends this after every load, including one whose fetch threw, so
                // the list is redrawn from whatever priceList then holds.
                case 902:
                    // 数据到达，刷新UI
                    refreshView();
                    break;
                case 903:
                    // 传递到listview
                    PriceData priceData = (PriceData) msg.obj;
                    // Each pushed packet is matched here on the main thread, where the list is
                    // drawn and a load's new list is taken up, so rows never change under them.
                    // The redraw comes back to this handler as 891.
                    // 解析报文
                    updateFromUdp(priceData);

                    break;
                // arg1 is the index of the row updateFromUdp changed. That method posts 891 only
                // with an index of 0 or more, so in practice a clear is always scheduled.
                case 891:
                    // 刷新adapter
                    if (adapter != null && priceList != null) {
                        adapter.setPrices(priceList);
                        adapter.notifyDataSetChanged();
                        if (msg.arg1 != -1) {
                            Message cMsg = handler.obtainMessage();
                            cMsg.what = 892;
                            cMsg.arg1 = msg.arg1;
                            // 800ms后清除高亮，不然用户还没看到
                            handler.sendMessageDelayed(cMsg, 800);
                        }
                    }
                    break;
                // Runs 800 ms after the redraw and removes the highlight from row arg1.
                case 892:
                    clearUdpFlag(msg.arg1);
                    break;
                // Does the same as selectPriceItem(msg.arg1). The row index must be within
                // priceList, and in custom mode it must also be within the entries of selected.
                case 17:
                    PriceData data = priceList.get(msg.arg1);
                    String controller_code = "";
                    if ("list".equals(controller)) {
                        controller_code = selected;
                    } else if ("custom".equals(controller)) {
                        // selected holds comma-separated entries, each a code followed by '|' and
                        // more text. The entry at the row index gives the code before its first
                        // '|'. For example, "AU|a,AG|b" with row 1 gives "AG". The limit -1 keeps
                        // empty entries, so the indexes stay aligned with the rows.
                        controller_code = selected.split(",", -1)[msg.arg1].split("\\|", -1)[0];
                    }
                    // The derived code is passed both as the controller and as the selection
                    // argument.
                    listener.openPriceDetail(flag, data.getPrice_code(),
                            data.getPrice_name(), controller_code, controller_code,
                            data.getPrice_Decimal(), data.getPrice_last(), data.getPrice_open(),
                            data.getPrice_high(), data.getPrice_low(), data.getPrice_lastclose(),
                            data.getPrice_updown(), data.getPrice_updownrate(), data.getPrice_quotetime(),
                            data.getP_start(), data.getP_middle(), data.getP_end(),
                            data.getP_draw());
                    break;
            }
        }
    };

    /**
     * Rebuilt by each setupDayPopup and setupDetailPopup call. The param button's click listener
     * is replaced at the same time, so the button always opens the newest popup.
     */
    private PopupWindow popupWindow;
    /**
     * Kept so that a tap on a row's value in the adapter can check the next radio button in
     * whichever popup is current.
     */
    private View dayPopupView;
    private View detailPopupView;
    private RadioGroup popupRadioGroup;
    /**
     * setUserVisibleHint can run before the view exists. It starts a refresh only once this
     * becomes true at the end of onCreateView.
     */
    private boolean viewCreated;
    /**
     * Set in onCreateView when a non-custom page gets "come4" equal to "trading". onResume then
     * restarts the push on selected instead of calling refreshData.
     */
    private boolean comeFromTrading = false;
    private boolean fragmentVisible = false;// 表示Fragment是否可见，有需要在显示时才加载数据时用到
    /**
     * setUserVisibleHint sets this just before its own refreshData, so the onResume that follows
     * does not refresh a second time. Both onResume and onPause clear it.
     */
    private boolean dataReadyPending = false;// 表示Fragment是否需要显示新数据
    private DecimalFormat[] decimalFormats = new DecimalFormat[]{DecimalFormats.FORMAT_0,
            DecimalFormats.FORMAT_1, DecimalFormats.FORMAT_2, DecimalFormats.FORMAT_3, DecimalFormats.FORMAT_4};

    /**
     * Read from the arguments and used only in the log lines.
     */
    private int position = -1;
    /**
     * Becomes true only when the "isSimulation" argument equals "Simulation".
     */
    boolean simulation = false;// true为模拟交易
    // 默认日内样式
    private int displayMode = 0;
    private String[] labels = {"涨跌", "涨跌幅", "开盘", "昨收", "最高价", "最低价"};
    /**
     * Radio ids in displayMode order. The seventh id does not select a column; it switches to the
     * detail style.
     */
    private int[] dayModeIds = {R.id.price_updown, R.id.price_updownrate, R.id.price_open,
            R.id.price_lastclose, R.id.price_high, R.id.price_low, R.id.price_detail};
    /**
     * Ids for the two detail columns, then price_hide, which switches back to the day style.
     */
    private int[] detailModeIds = {R.id.price_updown, R.id.price_updownrate, R.id.price_hide};

    // 增加按钮
    Button paramButton;
    LinearLayout moduleLayout;
    ImageView spinnerArrow;
    /**
     * Preferences file "setselectedudp". The keys "selected_udp_hq" and "selected_udp_yb" store
     * the last UDP selection for the "hq" and "flag_yb" pages.
     */
    SharedPreferences selectedUdpPrefs;
    ImageView editCustomIcon;
    TextView editCustomText;
    /**
     * The selection string handed to UDPThreadManage. While it is empty, a 962 keeps waiting
     * instead of starting.
     */
    String udpSelection = "";
    /**
     * Set to true by every custom refreshData. It decides whether refreshData writes the stored
     * selection before its final save, and onPause updates it.
     */
    boolean selectionChanged = false;

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes UDP (963) and drops a start still pending (962), so none runs after the close.
     */
    private void closeUdp() {
        // The close is queued rather than run at once. Only starts that are already pending are
        // removed, so a 962 posted after this call, as refreshData does, still runs.
        handler.sendEmptyMessage(963);
        handler.removeMessages(962);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No UDP updates arrive while the fragment is paused, nor does a pending start run.
        closeUdp();
        // In custom mode, the current udpSelection is saved only when nothing is stored yet for
        // this flag. Otherwise only selectionChanged changes: it stays true when the stored value
        // equals udpSelection and it was already true, and it becomes false in every other case.
        if ("custom".equals(controller)) {
            if (flag.equals("hq")) {
                String hqUdpSelected = selectedUdpPrefs.getString("selected_udp_hq",
                        "");
                if (hqUdpSelected.equals("")) {
                    selectedUdpPrefs.edit().putString("selected_udp_hq", udpSelection)
                            .commit();
                } else if (hqUdpSelected.equals(udpSelection) && selectionChanged) {
                    selectionChanged = true;
                } else {
                    selectionChanged = false;
                }
            } else if (flag.equals("flag_yb")) {
                String ybUdpSelected = selectedUdpPrefs.getString("selected_udp_yb", "");
                if (ybUdpSelected.equals("")) {
                    selectedUdpPrefs.edit().putString("selected_udp_yb", udpSelection)
                            .commit();
                } else if (ybUdpSelected.equals(udpSelection) && selectionChanged) {
                    selectionChanged = true;
                } else {
                    selectionChanged = false;
                }
            }
        }

        dataReadyPending = false;
    }

    @Override
    public void onResume() {

        super.onResume();
        Log.e("priceListF", "----------onResume------,position=" + position + ",isFragmentVisible="
                + fragmentVisible + ",isGetData2ShowView=" + dataReadyPending + ",isFragmentHint="
                + fragmentHinted + ",selected=" + selected);

        // moduleLayout的背景颜色
        if (UserPreferences.isDarkMode(getActivity())) {
            moduleLayout.setBackgroundColor(getResources().getColor(R.color.activity_module_bg_night));
            rootView.setBackgroundColor(getResources().getColor(R.color.activity_bg_night));
            ((TextView) moduleLayout.findViewById(R.id.tv_module_name)).setTextColor(getResources().getColor(R.color.text_color_dark_sub));
            ((TextView) moduleLayout.findViewById(R.id.tv_module_last)).setTextColor(getResources().getColor(R.color.text_color_dark_sub));
            spinnerArrow.setImageResource(R.drawable.spinner_right_img_night);
            // The edit icon and text exist only when setupListView added the custom footer, which
            // is why they are checked for null.
            if ("custom".equals(controller) && editCustomIcon != null && editCustomText != null) {
                editCustomIcon.setImageResource(R.drawable.a1006_ic_edit_custom_night);
                editCustomText.setTextColor(getActivity().getResources().getColor(R.color.text_color_dark_sub));
            }
        } else {
            moduleLayout.setBackgroundColor(getResources().getColor(R.color.activity_module_bg));
            rootView.setBackgroundColor(getResources().getColor(R.color.activity_bg));
            ((TextView) moduleLayout.findViewById(R.id.tv_module_name)).setTextColor(getResources().getColor(R.color.text_color_grey));
            ((TextView) moduleLayout.findViewById(R.id.tv_module_last)).setTextColor(getResources().getColor(R.color.text_color_grey));
            spinnerArrow.setImageResource(R.drawable.spinner_right_img);
            if ("custom".equals(controller) && editCustomIcon != null && editCustomText != null) {
                editCustomIcon.setImageResource(R.drawable.a1006_ic_edit_custom_day);
                editCustomText.setTextColor(getActivity().getResources().getColor(R.color.text_color_tab_text));
            }
        }

        // Coming from trading, the list was already loaded in onCreateView, so only the push is
        // restarted, one second after closing, on the plain selected code, and the popup is
        // rebuilt for the current style.
        if (comeFromTrading){
            udpSelection = selected;
            closeUdp();
            handler.sendEmptyMessageDelayed(962, 1 * 1000);

            if (PricelistSlidingF.detailStyle) {
                setupDetailPopup();
            } else {
                setupDayPopup();
            }
        } else if (fragmentVisible && !fragmentHinted && !dataReadyPending) {
            refreshData();
        }

        dataReadyPending = false;
    }


    /**
     * Order: stop the push, redraw the current rows, rebuild the popup, resolve the selection,
     * start the async load, save udpSelection, then start the push one second later. The push
     * start does not wait for the load, so early packets are matched against the list held at that
     * moment.
     */
    private void refreshData() {
        closeUdp();
        handler.sendEmptyMessage(945);
        if (PricelistSlidingF.detailStyle) {
            setupDetailPopup();
        } else {
            setupDayPopup();
        }

        if ("custom".equals(controller)) {
            // In custom mode both strings come from the loader: udpSelection for the push and
            // selected for the request. The loader is closed right after the two reads.
            CustomSelectionLoader loader = new CustomSelectionLoader(getActivity(), flag);
            udpSelection = loader.getUdpSelection();
            selected = loader.getSelection();
            loader.close();

            if ("hq".equals(flag) && selectionChanged) {
                selectedUdpPrefs.edit().putString("selected_udp_hq", udpSelection)
                        .commit();
            }
            if ("flag_yb".equals(flag) && selectionChanged) {
                selectedUdpPrefs.edit().putString("selected_udp_yb", udpSelection)
                        .commit();
            }
            selectionChanged = true;
        } else {
            // For a list page the same selected value serves as both the request code and the push
            // selection.
            udpSelection = selected;
        }

        loadData(selected);
        Log.e("priceListF", "----------getDataByShowView---------,position=" + position
                + ",isFragmentVisible=" + fragmentVisible + ",isGetData2ShowView=" + dataReadyPending
                + ",isFragmentHint=" + fragmentHinted + ",selected=" + selected);
        // 最后一次进行保存
        if (flag.equals("hq")) {
            selectedUdpPrefs.edit().putString("selected_udp_hq", udpSelection).commit();
        } else if (flag.equals("flag_yb")) {
            selectedUdpPrefs.edit().putString("selected_udp_yb", udpSelection).commit();
        }

        // If udpSelection is still empty when this fires, case 962 keeps re-posting itself every
        // second.
        handler.sendEmptyMessageDelayed(962, 1 * 1000);

    }

    // 表示Fragment是否被设为不可见
    private boolean fragmentHinted = false;

    /**
     * Showing the page refreshes it only after its view exists. Hiding it stops the push only if
     * it was visible, and resets all three flags, so the next resume while hidden does not reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            Log.e("priceListF", "----------setUserVisibleHint---true------,position=" + position
                    + ",isFragmentVisible=" + fragmentVisible + ",isGetData2ShowView=" + dataReadyPending
                    + ",isFragmentHint=" + fragmentHinted + ",selected=" + selected);
            fragmentVisible = true;
            fragmentHinted = false;
            if (viewCreated) {
                dataReadyPending = true;
                refreshData();
            }
        } else {
            Log.e("priceListF", "----------setUserVisibleHint--false------,position=" + position
                    + ",isFragmentVisible=" + fragmentVisible + ",isGetData2ShowView="
                    + dataReadyPending + ",isFragmentHint=" + fragmentHinted + ",selected=" + selected);
            if (fragmentVisible) {
                closeUdp();
            }
            fragmentVisible = false;
            fragmentHinted = true;
            dataReadyPending = false;
        }
    }
    /**
     * 初始化listview
     */
    private void setupListView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // 自选页面按需添加编辑尾布局

        if ("custom".equals(controller)) {
            // The footer is added only when the "add_edit_view" preference is true, and that
            // preference is reset right away. onCreateView reuses rootView and its list, so a
            // later setupListView does not add a second footer.
            if (getActivity().getSharedPreferences("edit_custom_view", Context.MODE_MULTI_PROCESS)
                    .getBoolean("add_edit_view", false)) {
                View footerView = inflater.inflate(R.layout.a1006_edit_custom_footer, null, false);
                editCustomIcon = (ImageView) footerView.findViewById(R.id.iv_edit_custom);
                editCustomText = (TextView) footerView.findViewById(R.id.tv_edit_custom);
                listView.addFooterView(footerView);
                getActivity().getSharedPreferences("edit_custom_view", Context.MODE_MULTI_PROCESS)
                        .edit().putBoolean("add_edit_view", false).commit();

            }

        }
        // A new adapter starts with no list, so it shows zero rows until a 945, 891 or 902 rebinds
        // it.
        adapter = new PriceAdapter();
        listView.setAdapter(adapter);

        // 设置项目的监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击品种进入价格查询界面
                if (position < priceList.size()) {
                    selectPriceItem(position);
                }
                if ("custom".equals(controller)) {
                    if (priceList != null && position == priceList.size()) {
                        // 点击了编辑按钮
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", flag);
                        // 打开编辑自选界面
                        Navigator.startActivity(getActivity(), bundle, EditCustomDragA.class);
                    }
                }
            }
        });
    }

    /**
     * Same derivation as handler case 17. In custom mode the rows of priceList must be in the same
     * order as the entries of selected.
     */
    private void selectPriceItem(int position) {
        PriceData data = priceList.get(position);
        String controller_code = "";
        if ("list".equals(controller)) {
            controller_code = selected;
        } else if ("custom".equals(controller)) {
            // 在此进行分割 并传递给即将跳转的价格页面
            controller_code = selected.split(",", -1)[position].split("\\|", -1)[0];
        }
        listener.openPriceDetail(flag, data.getPrice_code(), data.getPrice_name(),
                controller_code, controller_code, data.getPrice_Decimal(), data.getPrice_last(),
                data.getPrice_open(), data.getPrice_high(), data.getPrice_low(),
                data.getPrice_lastclose(), data.getPrice_updown(), data.getPrice_updownrate(),
                data.getPrice_quotetime(), data.getP_start(), data.getP_middle(), data.getP_end(),
                data.getP_draw());
    }

    /**
     * Runs on the AsyncTask worker thread. The URL is built from a template by placeholder
     * substitution, and the key signs excode (or the literal "custom"), the encoded time, the
     * token and the MD5 key in that order. priceList is replaced only when parsing returns; if
     * anything throws first, the old list stays.
     */
    private void fetchPriceList(String excode) {
        String time = RequestSigner.getTimestamp(getActivity());
        String key = null;
        if ("list".equals(controller)) {
            String PRICE_LIST_URL = "list.php?excode=PA_EX&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
            String url = HQ_NET.getDomain(flag) + PRICE_LIST_URL;
            url = url.replaceFirst("PA_EX", excode);
            url = url.replaceFirst("PA_TIME", time);
            // replace swaps every PA_TOKEN literally, while replaceFirst treats its first argument
            // as a pattern and swaps only the first match.
            url = url.replace("PA_TOKEN", HQ_NET.getToken(flag));
            key = RequestSigner.sign(excode + RequestSigner.encodeTime(time) + HQ_NET.getToken(flag)
                    + HQ_NET.getMd5Key(flag));
            url = url.replaceFirst("PA_KEY", key);
            priceList = new JsonParser().parsePriceList(url);
        } else if ("custom".equals(controller)) {
            String CUSTOM_URL = "custom.php?excode=custom&code=PA_CUSTOMS&time=PA_TIME&token=PA_TOKEN&key=PA_KEY";
            String url = HQ_NET.getDomain(flag) + CUSTOM_URL;
            url = url.replaceFirst("PA_CUSTOMS", excode);
            // 当有数字，字母组合时，使用get获取为空
            // 数字开头也不行 汉字不行
            url = url.replace("|", "%7C");
            url = url.replaceFirst("PA_TIME", time);
            url = url.replace("PA_TOKEN", HQ_NET.getToken(flag));
            // The signed string uses "custom", the same value as the excode parameter, not the
            // code list placed in the URL.
            key = RequestSigner.sign("custom" + RequestSigner.encodeTime(time) + HQ_NET.getToken(flag)
                    + HQ_NET.getMd5Key(flag));
            url = url.replaceFirst("PA_KEY", key);
            priceList = new JsonParser().parsePriceList(url);
        }
    }

    /**
     * 用UDP推送的行情更新列表中对应的品种
     */
    public void updateFromUdp(PriceData data) {
        // A packet changes a row only when the codes match and the quote time differs, so
        // repeating a quote time does nothing. All matching rows are updated, but only the last
        // matching index is reported in 891.
        if (priceList.size() > 0) {
            // 与之前的价格进行比较
            int size = priceList.size();
            int updatedItem = -1;
            for (int i = 0; i < size; i++) {
                PriceData priceData = priceList.get(i);
                if (priceData.getPrice_code().equals(data.getPrice_code())
                        && !priceData.getPrice_quotetime().equals(data.getPrice_quotetime())) {
                    updatedItem = i;

                    priceData.setUdp_flag(true);
                    // 比较价格： 涨跌，涨跌幅，最高价，最低价，最新价：红色上涨，绿色下跌
                    double lastClosed = Double.parseDouble(priceData.getPrice_lastclose());
                    double newLast = Double.parseDouble(data.getPrice_last());
                    double highPrice = Double.parseDouble(priceData.getPrice_high());
                    double lowPrice = Double.parseDouble(priceData.getPrice_low());

                    // Example: stored previous close 100.00 and pushed last 101.50 give an updown
                    // of 1.5 and a rate of 1.5%. With a close of 0, both are 0. With a negative
                    // close, updown keeps its value and the rate stays 0.
                    double updown = newLast - lastClosed;
                    if (lastClosed == 0) {
                        updown = 0;
                    }
                    double updownrate = 0;
                    if (lastClosed > 0) {
                        updownrate = updown / lastClosed * 100;
                    }

                    String priceDetails = "0";
                    DecimalFormat decimalFormat = null;
                    // Price_Decimal "0" to "4" selects that many decimals. Any other value, or
                    // null, falls back to four.
                    if (priceData.getPrice_Decimal() != null) {
                        priceDetails = priceData.getPrice_Decimal();
                        if ("0".equals(priceDetails)) {
                            decimalFormat = DecimalFormats.FORMAT_0;
                        } else if ("1".equals(priceDetails)) {
                            decimalFormat = DecimalFormats.FORMAT_1;
                        } else if ("2".equals(priceDetails)) {
                            decimalFormat = DecimalFormats.FORMAT_2;
                        } else if ("3".equals(priceDetails)) {
                            decimalFormat = DecimalFormats.FORMAT_3;
                        } else if ("4".equals(priceDetails)) {
                            decimalFormat = DecimalFormats.FORMAT_4;
                        } else {
                            decimalFormat = DecimalFormats.FORMAT_4;
                        }
                    } else {
                        decimalFormat = DecimalFormats.FORMAT_4;
                    }
                    // 保留对应位数有效小数
                    priceData.setPrice_updown(decimalFormat.format(updown));
                    // 涨跌幅 统一为2位有效小数
                    priceData.setPrice_updownrate(DecimalFormats.FORMAT_2.format(updownrate));
                    // 行情时间
                    priceData.setPrice_quotetime(data.getPrice_quotetime());
                    priceData.setPrice_high(decimalFormat.format(Double.parseDouble(data.getPrice_high())));
                    priceData.setPrice_low(decimalFormat.format(Double.parseDouble(data.getPrice_low())));
                    // 根据汇总的调价好的数据进行颜色设置：0上涨，1下跌，2持平
                    int textColor;
                    if (updown > 0) {
                        textColor = 0;
                    } else if (updown < 0) {
                        textColor = 1;
                    } else {
                        textColor = 2;
                    }
                    // 背景和字体颜色同色系
                    priceData.setUpdown_textcolor(textColor);
                    priceData.setUpdown_bgcolor(textColor);
                    priceData.setUpdownrate_textcolor(textColor);
                    priceData.setUpdownrate_bgcolor(textColor);
                    // This is worked out from the prices and not from updown, so it can differ
                    // when the close is 0. For example, a close of 0 and a last of 5 give a flat
                    // change color (2) but an up last color (0).
                    int colorlast;
                    if (newLast > lastClosed) {
                        colorlast = 0;
                    } else if (newLast < lastClosed) {
                        colorlast = 1;
                    } else {
                        colorlast = 2;
                    }

                    priceData.setLast_textcolor(colorlast);
                    priceData.setPrice_last(decimalFormat.format(newLast));
                    // 开盘
                    double open = Double.parseDouble(priceData.getPrice_open());
                    int colorOpen;
                    if (open > lastClosed) {
                        colorOpen = 0;
                    } else if (open < lastClosed) {
                        colorOpen = 1;
                    } else {
                        colorOpen = 2;
                    }
                    if (String.valueOf(open).equals(String.valueOf(lastClosed))) {

                        colorOpen = 2;
                    }
                    priceData.setOpen_textcolor(colorOpen);
                    priceData.setOpen_bgcolor(colorOpen);

                    // 最高
                    int colorHigh;
                    if (highPrice > lastClosed) {
                        colorHigh = 0;
                    } else if (highPrice < lastClosed) {
                        colorHigh = 1;
                    } else {
                        colorHigh = 2;
                    }
                    priceData.setHigh_textcolor(colorHigh);
                    priceData.setHigh_bgcolor(colorHigh);
                    // 最低
                    int colorLow;
                    if (lowPrice > lastClosed) {
                        colorLow = 0;
                    } else if (lowPrice < lastClosed) {
                        colorLow = 1;
                    } else {
                        colorLow = 2;
                    }
                    priceData.setLow_textcolor(colorLow);
                    priceData.setLow_bgcolor(colorLow);
                }
            }
            // One redraw message is sent per packet, however many rows matched.
            if (updatedItem != -1) {
                Message msg = handler.obtainMessage();
                msg.what = 891;
                msg.arg1 = updatedItem;
                handler.sendMessage(msg);

            }
        }
    }

    /**
     * Only the row at position loses its flag. A negative index, or one past the end of the list,
     * changes no row, but the list is still redrawn.
     */
    public void clearUdpFlag(int position) {
        int size = priceList.size();
        if (size > 0 && position > -1) {
            for (int i = 0; i < size; i++) {
                if (position == i) {
                    priceList.get(i).setUdp_flag(false);
                }
            }
        }
        if (adapter != null && priceList != null) {
            adapter.setPrices(priceList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Without an adapter, a new load is started instead of a redraw. Without an activity (the
     * fragment is detached) nothing happens.
     */
    public void refreshView() {
        // The edit footer's icon and text are hidden while the list is empty and shown again once
        // it has rows.
        if ("custom".equals(controller) && editCustomIcon != null && editCustomText != null) {
            if (priceList != null && priceList.size() > 0) {
                editCustomIcon.setVisibility(View.VISIBLE);
                editCustomText.setVisibility(View.VISIBLE);
            } else {
                editCustomIcon.setVisibility(View.GONE);
                editCustomText.setVisibility(View.GONE);
            }
        }

        if (getActivity() != null && adapter != null && priceList != null) {
            // 刷新操作
            adapter.setPrices(priceList);
            adapter.notifyDataSetChanged();
        } else if (getActivity() != null) {
            loadData(selected);
        }
    }

    /**
     * The host activity must implement both PriceListCallback and LoadingListener, otherwise
     * attaching throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PriceListCallback) activity;
            loadListener = (LoadingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnItemSelectedListener,LoadDataListener");
        }
    }

    // 接收传值
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        selectedUdpPrefs = getActivity().getSharedPreferences("setselectedudp",
                Context.MODE_MULTI_PROCESS);
        flag = getArguments().getString("flag");
        selected = getArguments().getString("selected");
        controller = getArguments().getString("controller");
        position = getArguments().getInt("position");
        String isSimulation = getArguments().getString("isSimulation");
        if (isSimulation != null && isSimulation.equals("Simulation")) {
            simulation = true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The inflater kept for the adapter and footer comes from the activity's system service
        // rather than from the parameter.
        this.inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        updownBackgrounds = new int[]{R.drawable.rect_with_edge_red, R.drawable.rect_with_edge_green,
                R.drawable.rect_with_edge_grey};
        textColors = new int[]{R.color.red_graph, R.color.green_graph, R.color.item_title_color};
        textColorsNight = new int[]{R.color.red_graph, R.color.green_graph, R.color.item_title_color_night};

        // rootView is inflated only once and reused on later calls. The header views, the list and
        // the adapter are looked up and set up again each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.a1006_pricelist_f, parent, false);
        }
        paramButton = (Button) rootView.findViewById(R.id.btn_price_param);
        moduleLayout = (LinearLayout) rootView.findViewById(R.id.ll_module);
        spinnerArrow = (ImageView) rootView.findViewById(R.id.iv);

        dataFetcher = new QuoteUtils();

        setupListView(rootView);
        // Only non-custom pages can take the trading path. It loads at once and stores
        // udpSelection as it stands at this point (it is set from selected only later, in
        // onResume) under the "hq" key, whatever the flag.
        if (!controller.equals("custom")) {
            String isCome4Trading = getArguments().getString("come4");
            if (isCome4Trading!=null&&isCome4Trading.equals("trading")) {
                loadData(selected);
                comeFromTrading = true;
                Log.e("priceListF", "----------onCreateView模拟交易------,position=" + position
                        + ",isCome4Trading=" + comeFromTrading + ",selected=" + selected);
                selectedUdpPrefs.edit().putString("selected_udp_hq", udpSelection)
                        .commit();
            }
        }
        viewCreated = true;
        return rootView;
    }

    /**
     * Only the first string is used, as the exchange or custom code. From Honeycomb on, the task
     * runs on the shared thread pool, so loads from several pages can run at the same time instead
     * of one after another on the default serial executor.
     */
    private void loadData(String excode) {
        // ----------异步请求服务器部分-------------
        PriceLoadTask loadTask = new PriceLoadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{excode, null, null});
        } else {
            loadTask.execute(new String[]{excode, null, null});
        }
    }

    /**
     * Used by the load task to post 900 on failure and 902 when done.
     */
    private void sendMessageWhat(int what) {
        handler.sendEmptyMessage(what);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 上下折叠 布局处理
     */
    private void setupDayPopup() {
        LayoutInflater popupInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (UserPreferences.isDarkMode(getActivity())) {
            dayPopupView = popupInflater.inflate(R.layout.a1006_popwindow_updown_night, null);
        } else {
            dayPopupView = popupInflater.inflate(R.layout.a1006_popwindow_updown, null);
        }

        popupRadioGroup = (RadioGroup) dayPopupView.findViewById(R.id.popup_rg);

        popupRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int mode;
                switch (checkedId) {
                    case R.id.price_updown:
                        mode = 0;
                        break;
                    case R.id.price_updownrate:
                        mode = 1;
                        break;
                    case R.id.price_open:
                        mode = 2;
                        break;
                    case R.id.price_lastclose:
                        mode = 3;
                        break;
                    case R.id.price_high:
                        mode = 4;
                        break;
                    case R.id.price_low:
                        mode = 5;
                        break;
                    // Switching styles sets the shared static flag, builds the detail popup, and
                    // resets checkedId so that the button text below is read from the first day
                    // label.
                    case R.id.price_detail:
                        // 切换到详情样式
                        mode = 0;
                        displayMode = 0;
                        checkedId = dayModeIds[0];
                        PricelistSlidingF.detailStyle = true;
                        setupDetailPopup();
                        break;
                    default:
                        mode = 0;
                        break;
                }
                paramButton
                        .setText(((RadioButton) dayPopupView.findViewById(checkedId)).getText().toString());
                displayMode = mode;
                handler.sendEmptyMessage(945);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        ((RadioButton) dayPopupView.findViewById(dayModeIds[displayMode])).setChecked(true);

        // 计算弹出窗口的长和高
        int width = ScreenUtil.getScreenWidth(getContext()) / 4;
        ViewGroup.LayoutParams params = popupRadioGroup.getLayoutParams();
        params.width = width;
        popupRadioGroup.setLayoutParams(params);

        popupWindow = new PopupWindow(dayPopupView, width, params.height);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets an outside touch close a PopupWindow on older platforms.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        paramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(paramButton, 10, 0);
            }
        });
    }

    /**
     * 日内 详情 布局处理
     */
    private void setupDetailPopup() {
        LayoutInflater popupInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (UserPreferences.isDarkMode(getActivity())) {
            detailPopupView = popupInflater.inflate(R.layout.a1006_detail_popwindow_updown_night, null);
        } else {
            detailPopupView = popupInflater.inflate(R.layout.a1006_detail_popwindow_updown, null);
        }

        popupRadioGroup = (RadioGroup) detailPopupView.findViewById(R.id.popup_rg);
        popupRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int mode;
                switch (checkedId) {
                    case R.id.price_updown:
                        mode = 0;
                        break;
                    case R.id.price_updownrate:
                        mode = 1;
                        break;
                    case R.id.price_hide:
                        // 切换回日内样式
                        mode = 0;
                        // Going back to the day style clears the shared flag, rebuilds the day
                        // popup, and labels the button with the first day column.
                        checkedId = dayModeIds[0];
                        displayMode = 0;
                        PricelistSlidingF.detailStyle = false;
                        setupDayPopup();
                        break;
                    default:
                        mode = 0;
                        break;
                }
                paramButton
                        .setText(((RadioButton) detailPopupView.findViewById(checkedId)).getText().toString());
                displayMode = mode;
                handler.sendEmptyMessage(945);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // A day column past the two detail ones (set before another page chose the detail style)
        // falls back to the first.
        ((RadioButton) detailPopupView.findViewById(detailModeIds[displayMode < 2 ? displayMode : 0])).setChecked(true);

        // 计算弹出窗口的长和高
        int width = ScreenUtil.getScreenWidth(getContext()) / 4;
        ViewGroup.LayoutParams params = popupRadioGroup.getLayoutParams();
        params.width = width;
        popupRadioGroup.setLayoutParams(params);
        popupWindow = new PopupWindow(detailPopupView, width, params.height);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        paramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(paramButton, 10, 0);
            }
        });
    }

    /**
     * 价格查询列表的adapter
     */
    private class PriceAdapter extends BaseAdapter {
        List<PriceData> prices;

        @Override
        public int getCount() {
            // With no list set yet, the adapter shows zero rows, and getView is not called.
            return prices == null ? 0 : prices.size();
        }

        @Override
        public Object getItem(int position) {
            return getPrice(position);
        }

        public PriceData getPrice(int position) {
            return prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setPrices(List<PriceData> prices) {
            this.prices = prices;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.a1006_price_item, null);
            }
            // Each row binding overwrites this fragment field, so it holds the details view of the
            // last row bound.
            priceDetailsView = convertView.findViewById(R.id.linear_price_details);
            TextView priceName = (TextView) ViewFinder.findView(convertView, R.id.price_name);
            TextView last = (TextView) ViewFinder.findView(convertView, R.id.price_last);
            TextView other = (TextView) ViewFinder.findView(convertView, R.id.price_other);
            View dividerLine = ViewFinder.findView(convertView, R.id.divider_line);

            // The detail style shows open, high, low and previous close under each row, with the
            // label and value grays swapped between night and day.
            if (PricelistSlidingF.detailStyle) {
                priceDetailsView.setVisibility(View.VISIBLE);
                TextView detailPriceOpen = (TextView) ViewFinder.findView(convertView, R.id.detail_price_open);
                TextView detailPriceHigh = (TextView) ViewFinder.findView(convertView, R.id.detail_price_high);
                TextView detailPriceLow = (TextView) ViewFinder.findView(convertView, R.id.detail_price_low);
                TextView detailPriceLastClose = (TextView) ViewFinder.findView(convertView, R.id.detail_price_lastclose);
                TextView detailPriceOpenText = (TextView) ViewFinder.findView(convertView, R.id.detail_price_open_text);
                TextView detailPriceHighText = (TextView) ViewFinder.findView(convertView, R.id.detail_price_high_text);
                TextView detailPriceLowText = (TextView) ViewFinder.findView(convertView, R.id.detail_price_low_text);
                TextView detailPriceLastCloseText = (TextView) ViewFinder.findView(convertView, R.id.detail_price_lastclose_text);
                detailPriceOpen.setText((this.getPrice(position).getPrice_open()));
                detailPriceHigh.setText((this.getPrice(position).getPrice_high()));
                detailPriceLow.setText((this.getPrice(position).getPrice_low()));
                detailPriceLastClose.setText((this.getPrice(position).getPrice_lastclose()));
                if (UserPreferences.isDarkMode(getActivity())) {
                    detailPriceOpenText.setTextColor(getResources().getColor(R.color.text_color_grey));
                    detailPriceLastCloseText.setTextColor(getResources().getColor(R.color.text_color_grey));
                    detailPriceLowText.setTextColor(getResources().getColor(R.color.text_color_grey));
                    detailPriceHighText.setTextColor(getResources().getColor(R.color.text_color_grey));
                    detailPriceOpen.setTextColor(getResources().getColor(R.color.text_color_light_grey));
                    detailPriceHigh.setTextColor(getResources().getColor(R.color.text_color_light_grey));
                    detailPriceLow.setTextColor(getResources().getColor(R.color.text_color_light_grey));
                    detailPriceLastClose.setTextColor(getResources().getColor(R.color.text_color_light_grey));
                } else {
                    detailPriceOpenText.setTextColor(getResources().getColor(R.color.text_color_light_grey));
                    detailPriceLastCloseText.setTextColor(getResources().getColor(R.color.text_color_light_grey));
                    detailPriceLowText.setTextColor(getResources().getColor(R.color.text_color_light_grey));
                    detailPriceHighText.setTextColor(getResources().getColor(R.color.text_color_light_grey));
                    detailPriceOpen.setTextColor(getResources().getColor(R.color.text_color_grey));
                    detailPriceHigh.setTextColor(getResources().getColor(R.color.text_color_grey));
                    detailPriceLow.setTextColor(getResources().getColor(R.color.text_color_grey));
                    detailPriceLastClose.setTextColor(getResources().getColor(R.color.text_color_grey));
                }

            } else {
                priceDetailsView.setVisibility(View.GONE);
            }

            // 适配，因为名称太长了
            String titleText = this.getPrice(position).getPrice_name();
            // The checks build on each other, so the last one that applies wins. For example, a
            // name of 18 characters is set to 13 and then to 10.
            if (titleText.length() > 10) {
                priceName.setTextSize(13);
            }
            if (titleText.length() > 16) {
                priceName.setTextSize(10);
            }
            if (titleText.length() > 20) {
                priceName.setTextSize(9);
            }

            // 根据日间/夜间模式设置颜色
            if (UserPreferences.isDarkMode(getActivity())) {
                priceName.setTextColor(PriceListFragment.this.getResources().getColor(
                        PriceListFragment.this.textColorsNight[2]));
                dividerLine.setBackgroundColor(getResources().getColor(R.color.divider_bg_night));
                last.setTextColor(getResources().getColor(
                        textColorsNight[this.getPrice(position).getLast_textcolor()]));
            } else {
                priceName.setTextColor(PriceListFragment.this.getResources().getColor(
                        PriceListFragment.this.textColors[2]));
                dividerLine.setBackgroundColor(getResources().getColor(R.color.divider_bg));
                last.setTextColor(
                        getResources().getColor(textColors[this.getPrice(position).getLast_textcolor()]));
            }
            priceName.setText(titleText);
            // A row the push has just changed shows its last price in the background color on a
            // red, green or grey edge, chosen by the change-rate color code.
            if (this.getPrice(position).isUdp_flag()) {
                // UDP更新时高亮背景
                last.setTextColor(PriceListFragment.this.getResources().getColor(R.color.activity_bg));
                last.setBackgroundResource(
                        updownBackgrounds[this.getPrice(position).getUpdownrate_bgcolor()]);
            } else {
                last.setBackground(null);
            }

            last.setText(this.getPrice(position).getPrice_last());
            switch (displayMode) {
                case 0:
                    // A previous close that is exactly the string "0.00" shows a change of "0.00"
                    // instead of the stored value.
                    if (this.getPrice(position).getPrice_lastclose().equals("0.00")) {
                        other.setText("0.00");
                    } else {
                        other.setText(this.getPrice(position).getPrice_updown());
                    }

                    if (UserPreferences.isDarkMode(getActivity())) {
                        other.setTextColor(PriceListFragment.this.getResources().getColor(
                                PriceListFragment.this.textColorsNight[this.getPrice(position)
                                        .getUpdown_textcolor()]));
                    } else {
                        other.setTextColor(PriceListFragment.this.getResources()
                                .getColor(PriceListFragment.this.textColors[this.getPrice(position)
                                        .getUpdown_textcolor()]));
                    }
                    break;

                case 1:
                    other.setText(this.getPrice(position).getPrice_updownrate() + "%");
                    if (UserPreferences.isDarkMode(getActivity())) {
                        other.setTextColor(PriceListFragment.this.getResources().getColor(
                                PriceListFragment.this.textColorsNight[this.getPrice(position)
                                        .getUpdown_textcolor()]));
                    } else {
                        other.setTextColor(PriceListFragment.this.getResources()
                                .getColor(PriceListFragment.this.textColors[this.getPrice(position)
                                        .getUpdown_textcolor()]));
                    }
                    break;

                case 2:
                    other.setText(this.getPrice(position).getPrice_open());
                    if (UserPreferences.isDarkMode(getActivity())) {
                        other.setTextColor(PriceListFragment.this.getResources().getColor(
                                PriceListFragment.this.textColorsNight[this.getPrice(position)
                                        .getOpen_textcolor()]));
                    } else {
                        other.setTextColor(PriceListFragment.this.getResources()
                                .getColor(PriceListFragment.this.textColors[this.getPrice(position)
                                        .getOpen_textcolor()]));
                    }
                    break;

                // The previous close is what the other prices are compared with, so it is always
                // drawn in the neutral color.
                case 3:
                    other.setText(this.getPrice(position).getPrice_lastclose());
                    if (UserPreferences.isDarkMode(getActivity())) {
                        other.setTextColor(PriceListFragment.this
                                .getResources().getColor(PriceListFragment.this.textColorsNight[2]));
                    } else {
                        other.setTextColor(PriceListFragment.this
                                .getResources().getColor(PriceListFragment.this.textColors[2]));
                    }
                    break;

                case 4:
                    other.setText(this.getPrice(position).getPrice_high());
                    if (UserPreferences.isDarkMode(getActivity())) {
                        other.setTextColor(PriceListFragment.this.getResources().getColor(
                                PriceListFragment.this.textColorsNight[this.getPrice(position)
                                        .getHigh_textcolor()]));
                    } else {
                        other.setTextColor(PriceListFragment.this.getResources()
                                .getColor(PriceListFragment.this.textColors[this.getPrice(position)
                                        .getHigh_textcolor()]));
                    }
                    break;

                case 5:
                    other.setText(this.getPrice(position).getPrice_low());
                    if (UserPreferences.isDarkMode(getActivity())) {
                        other.setTextColor(PriceListFragment.this.getResources().getColor(
                                PriceListFragment.this.textColorsNight[this.getPrice(position)
                                        .getLow_textcolor()]));
                    } else {
                        other.setTextColor(PriceListFragment.this.getResources()
                                .getColor(PriceListFragment.this.textColors[this.getPrice(position)
                                        .getLow_textcolor()]));
                    }

                    break;
                default:
                    other.setText(this.getPrice(position).getPrice_updown());
                    if (UserPreferences.isDarkMode(getActivity())) {
                        other.setTextColor(PriceListFragment.this.getResources().getColor(
                                PriceListFragment.this.textColorsNight[this.getPrice(position)
                                        .getUpdown_textcolor()]));
                    } else {
                        other.setTextColor(PriceListFragment.this.getResources()
                                .getColor(PriceListFragment.this.textColors[this.getPrice(position)
                                        .getUpdown_textcolor()]));
                    }
                    break;
            }
            // 点击切换到下一种显示样式
            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (PricelistSlidingF.detailStyle) {
                        ((RadioButton) detailPopupView
                                .findViewById(detailModeIds[(displayMode + 1) % 2])).setChecked(true);
                    } else {
                        ((RadioButton) dayPopupView
                                .findViewById(dayModeIds[(displayMode + 1) % 6])).setChecked(true);
                    }
                }
            });

            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * 获取列表数据的异步请求任务类
     */
    class PriceLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchInBackground((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDataLoaded((Void) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadListener.onPreExecute();
        }

        /**
         * 在这里执行网络请求的方法，注意和ui无关。
         */
        protected Void fetchInBackground(String... params) {
            // Any exception from the request or the parsing is caught here, 900 is posted, and
            // null is still returned, so onPostExecute runs and posts 902 anyway.
            try {
                fetchPriceList(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                sendMessageWhat(900);
            }
            return null;

        }

        /**
         * 请求访问后的刷新UI界面操作
         */
        protected void onDataLoaded(Void result) {
            super.onPostExecute(result);
            loadListener.onPostExecute();
            sendMessageWhat(902);
        }
    }

    // 回调接口
    public interface PriceItemListener {
        // 当用户选择品种时执行
        void onpriceitemListsSelected(String flag, String price_code, String price_name,
                                      String controller, String selected, String price_decimal, String price_last,
                                      String price_open, String price_high, String price_low, String price_lastclose,
                                      String price_updown, String price_updownrate, String price_quotetime, String p_start,
                                      String p_middle, String p_end, String p_draw);
    }

}
