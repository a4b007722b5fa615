/*
 * Each page reads its slot's values from shared preferences when its view is built. It passes
 * them, with the page's own ImageView, to the host activity, which does the drawing. The host must
 * implement AdListener, since onAttach casts the context to it.
 */
package com.zenmeno.finance.a1005.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.listener.AdListener;

/**
 * One page of the home shortcuts (argument "position": 0 or 1), whose buttons reach the host's
 * onClick. Each page holds an ad slot, G9 on the first and G7 on the second; a slot stored in the
 * ad prefs (key/title/url/image_url + slot) is handed to the host through AdListener.
 */
public class AdFragment extends Fragment {

    private AdListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting context does not implement AdListener.
        listener = (AdListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any position other than 0 gets the second layout and the G7 slot.
        boolean first = getArguments().getInt("position") == 0;
        View page = inflater.inflate(first ? R.layout.a1005_nav_page1 : R.layout.a1005_nav_page2, container, false);
        String slot = first ? "ADVERT_HOME_G9" : "ADVERT_HOME_G7";
        // MODE_MULTI_PROCESS makes the read pick up values written by another process of the app.
        SharedPreferences prefs = getActivity().getSharedPreferences("com.fx678.finance.ad", Context.MODE_MULTI_PROCESS);
        // A slot counts as stored only when its key entry holds the slot's own name, e.g.
        // keyADVERT_HOME_G9 holding ADVERT_HOME_G9; otherwise no callback runs and the ImageView
        // stays as the layout left it.
        if (slot.equals(prefs.getString("key" + slot, ""))) {
            String title = prefs.getString("title" + slot, null);
            String url = prefs.getString("url" + slot, null);
            String image = prefs.getString("image_url" + slot, null);
            if (first) {
                listener.onAD_update(title, url, image, (ImageView) page.findViewById(R.id.ad_img_g9));
            } else {
                listener.onAD_update_g7(title, url, image, (ImageView) page.findViewById(R.id.ad_img_g7));
            }
        }
        return page;
    }
}
