/*
 * A pair of hooks the host implements: onPreExecute comes first, onPostExecute when the load ends.
 */
package com.zenmeno.finance.a0000.listener;

/**
 * Host callbacks around a fragment's data load: shown before the request starts and after it ends.
 */
public interface LoadingListener {
    void onPreExecute();

    void onPostExecute();
}
