/*
 * Plays one video and lists its related ones. onCreate wires the player, the text views and a
 * RecyclerView whose adapter shares the related list, then runs loadVideo with the id from the
 * intent. A good answer goes to show, which fills the texts, refills related, notifies the adapter
 * and starts playback. Tapping a related video stops the player and runs loadVideo again with that
 * id, so this screen is reused rather than another one opened.
 */
package com.zenmeno.finance.m2007.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.m2007.adapter.VideoDetailAdapter;
import com.zenmeno.finance.m2007.tools.VideoItem;
import com.zenmeno.finance.network.NetworkClient;
import com.zenmeno.finance.network.RestModel;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One video (extra "VID"): FinanceApi.getVideoDetailList answers with the video itself first
 * (its {@code url} is played) and the related videos after it, listed with VideoDetailAdapter;
 * a related video opens in this screen.
 */
public class VideoDetailA extends BaseActivity implements VideoDetailAdapter.OnVideoClickListener {

    private VideoView videoView;
    private TextView titleView;
    private TextView playCountView;
    /**
     * Owned here and shared with the adapter; it is changed only in place and then announced with
     * notifyDataSetChanged.
     */
    private final List<VideoItem> related = new ArrayList<>();
    private VideoDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m2007_video_detail_a);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        titleView = (TextView) findViewById(R.id.video_title);
        playCountView = (TextView) findViewById(R.id.video_play_count);
        RecyclerView list = (RecyclerView) findViewById(R.id.video_related_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoDetailAdapter(related, getLayoutInflater(), this);
        adapter.setListener(this);
        list.setAdapter(adapter);
        loadVideo(getIntent().getStringExtra("VID"));
    }

    private void loadVideo(final String vid) {
        // The request is signed over the video id followed by the time value.
        String time = RequestSigner.getTimestamp(this);
        NetworkClient.getService().getVideoDetailList("YOUR_API_KEY", vid, time, RequestSigner.sign(vid + time),
                new Callback<RestModel.RestVideoData<VideoItem>>() {
                    @Override
                    public void success(RestModel.RestVideoData<VideoItem> answer, Response response) {
                        // A code other than "0", or missing or empty data, goes through
                        // failure(null), so the user sees the same message as for a network error
                        // and the screen keeps what it showed.
                        if (!"0".equals(answer.code) || answer.data == null || answer.data.isEmpty()) {
                            failure(null);
                            return;
                        }
                        // Element 0 is the video itself and the rest are related; with one
                        // element, subList(1, 1) is empty and the related list ends up cleared.
                        show(answer.data.get(0), answer.data.subList(1, answer.data.size()));
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(VideoDetailA.this, "网络异常,请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void show(VideoItem video, List<VideoItem> others) {
        titleView.setText(video.getTitle());
        playCountView.setText(video.getPlayCount() + " 次播放");
        // addAll copies the elements out of the answer's sublist, so related does not depend on
        // that list afterwards.
        related.clear();
        related.addAll(others);
        adapter.notifyDataSetChanged();
        // Without a url, only the texts and the list update and the player stays idle.
        if (video.url != null) {
            videoView.setVideoURI(Uri.parse(video.url));
            videoView.start();
        }
    }

    @Override
    public void onVideoClick(VideoItem vid) {
        // Stops the current stream first; if the next load fails, nothing restarts it.
        videoView.stopPlayback();
        loadVideo(vid.getVideoId());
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
