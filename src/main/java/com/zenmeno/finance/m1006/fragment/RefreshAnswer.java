/*
 * Shared Retrofit callback for the calendar tabs' list requests. It always stops the given refresh
 * spinner, then passes a successful payload to the subclass's onData or shows the server's
 * message. Subclasses only refill their lists; the code check and the detached-tab check live
 * here.
 */
package com.zenmeno.finance.m1006.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.zenmeno.finance.network.RestModel;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The answer to a calendar tab's list request: stops the tab's spinner; code "0" hands on the
 * data (none as an empty list), another shows the message. Nothing is shown once the tab has left.
 */
abstract class RefreshAnswer<T> implements Callback<RestModel.RestData<T>> {
    private final Fragment tab;
    private final SwipeRefreshLayout refreshLayout;

    RefreshAnswer(Fragment tab, SwipeRefreshLayout refreshLayout) {
        this.tab = tab;
        this.refreshLayout = refreshLayout;
    }

    abstract void onData(ArrayList<T> data);

    @Override
    public void success(RestModel.RestData<T> restData, Response response) {
        refreshLayout.setRefreshing(false);
        // The spinner is stopped before this check, so it never stays on; a null activity means
        // the fragment is detached and no toast or list update follows.
        if (tab.getActivity() == null) return;
        if ("0".equals(restData.code)) {
            // A null data field becomes an empty list, so onData can clear its rows without its
            // own null check.
            onData(restData.data == null ? new ArrayList<T>() : restData.data);
        } else {
            Toast.makeText(tab.getActivity(), restData.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void failure(RetrofitError error) {
        refreshLayout.setRefreshing(false);
    }
}
