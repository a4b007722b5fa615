/*
 * Shows analyst Q&A: a bar of analysts, with an entry for everyone first, above a paged list of
 * questions and answers. Tapping an entry sets expertId, clears the list and loads page 1 through
 * the matching request. Both requests share one callback leading to showAnswers, which drops
 * replies for an analyst no longer chosen, appends rows and records the page. page and the
 * adapter's count together decide whether the footer may load the next page.
 */
package com.zenmeno.finance.a1007.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a1007.model.AnalystAnswerResponse;
import com.zenmeno.finance.a1007.model.AnalystListResponse;
import com.zenmeno.finance.a1007.model.AnalystQaResponse;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;
import com.zenmeno.finance.network.NetworkClient;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 大咖问答: the analysts (greyed while offline) above the questions they answered, newest first,
 * 20 a page. "全部" lists every analyst's answers (getAnalyst_QA), an analyst only theirs
 * (getAnalyst); the footer loads the next page while the last one was full.
 */
public class A1007Analyst_QA_A extends BaseActivity {

    /**
     * Rows per page; a page of exactly this size means another may follow.
     */
    static final int PAGE = 20;
    private LinearLayout analystBar;
    private TextView footer;
    private ArrayAdapter<AnalystQaResponse.Item> adapter;
    /** The analyst whose answers are listed; null: everyone's. */
    private String expertId;
    /**
     * Last page appended; 0 until the first one arrives.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1007_analyst_qa_a);
        analystBar = (LinearLayout) findViewById(R.id.analyst_bar);
        ListView list = (ListView) findViewById(R.id.home_list);
        footer = new TextView(this);
        footer.setPadding(0, 24, 0, 24);
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads more only while every page so far was full: page 2 with 40 rows loads page
                // 3, while 35 rows do nothing; after a failed first load, page and count are both
                // 0, so a tap retries page 1.
                if (adapter.getCount() == page * PAGE) {
                    loadAnswers(page + 1);
                }
            }
        });
        // Not selectable, so list item clicks ignore it and only its own listener acts.
        list.addFooterView(footer, null, false);
        adapter = new ArrayAdapter<AnalystQaResponse.Item>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, new ArrayList<AnalystQaResponse.Item>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the two-line row, and both texts are then
                // overwritten.
                View row = super.getView(position, convertView, parent);
                AnalystQaResponse.Item item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.asker + " 问：" + item.question);
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.expertname + " 答：" + item.answer
                        + "  " + RequestSigner.formatNewsTime("0", item.time));
                return row;
            }
        };
        list.setAdapter(adapter);
        // This entry has a null id, so tapping it goes back to everyone's answers.
        addAnalyst(null, getString(R.string.home_qa_all), null, true);
        loadAnalysts();
        loadAnswers(1);
    }

    private void loadAnalysts() {
        String time = RequestSigner.getTimestamp(this);
        NetworkClient.getService().getAnalystList("YOUR_API_KEY", time, RequestSigner.sign(time),
                new Callback<AnalystListResponse>() {
                    @Override
                    public void success(AnalystListResponse answer, Response response) {
                        // Any other reply shows the server's msg and adds no analyst.
                        if (!"0".equals(answer.code) || answer.data == null) {
                            showToast(answer.msg);
                            return;
                        }
                        for (AnalystListResponse.Analyst analyst : answer.data) {
                            // Analysts are appended after the "all" entry, in the server's order.
                            addAnalyst(analyst.expertid, analyst.name + ("1".equals(analyst.online) ? "" : "(离线)"),
                                    analyst.avatar, "1".equals(analyst.online));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        networkError();
                    }
                });
    }

    private void addAnalyst(final String id, String name, String avatar, boolean online) {
        View item = LayoutInflater.from(this).inflate(R.layout.a1007_analyst_item, analystBar, false);
        ((TextView) item.findViewById(R.id.analyst_name)).setText(name);
        ImageView image = (ImageView) item.findViewById(R.id.analyst_avatar);
        if (avatar == null) {
            image.setImageResource(R.drawable.m2002_user_default_img);
        } else {
            NewsUrlBuilder.loadImageOptional(this, avatar, image, R.drawable.m2002_user_default_img, !online);
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first makes the new analyst's page 1 start an empty list.
                expertId = id;
                adapter.clear();
                loadAnswers(1);
            }
        });
        analystBar.addView(item);
    }

    private void loadAnswers(final int number) {
        footer.setText("加载中...");
        // Captured now so the reply can be matched to the analyst chosen when the request was
        // sent.
        final String asked = expertId;
        String time = RequestSigner.getTimestamp(this);
        if (asked == null) {
            NetworkClient.getService().getAnalyst_QA("YOUR_API_KEY", String.valueOf(number), time,
                    RequestSigner.sign(number + time), answers(asked, number));
        } else {
            NetworkClient.getService().getAnalyst("YOUR_API_KEY", asked, String.valueOf(number), time,
                    RequestSigner.sign(asked + number + time), answers(asked, number));
        }
    }

    /** The callback of both answer requests: shows page number of asked's answers (null: everyone's). */
    private <T extends AnalystQaResponse> Callback<T> answers(final String asked, final int number) {
        // One factory serves both response types, since AnalystAnswerResponse extends
        // AnalystQaResponse.
        return new Callback<T>() {
            @Override
            public void success(T answer, Response response) {
                showAnswers(asked, number, answer);
            }

            @Override
            public void failure(RetrofitError error) {
                networkError();
            }
        };
    }

    private void showAnswers(String asked, int number, AnalystQaResponse answer) {
        // A null asked matches only a null expertId; otherwise the ids must be equal.
        if (asked == null ? expertId != null : !asked.equals(expertId)) {
            return; // another analyst was chosen meanwhile
        }
        if (!"0".equals(answer.code) || answer.data == null) {
            footer.setText("加载失败，点击重试");
            showToast(answer.msg);
            return;
        }
        // page advances only on success, so the next footer tap asks for a failed page again.
        page = number;
        adapter.addAll(answer.data);
        // A short page, e.g. 12 rows, ends the paging, since the footer's count check then fails
        // too.
        footer.setText(answer.data.size() == PAGE ? "加载更多..." : "没有更多了");
    }

    private void networkError() {
        footer.setText("加载失败，点击重试");
        // The footer shows the retry text for any network failure, including one of the analyst
        // list.
        Toast.makeText(this, R.string.home_network_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
