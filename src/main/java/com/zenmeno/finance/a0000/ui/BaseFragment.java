/*
 * Base fragment that supplies its activity as the request context; before attach or after detach
 * getActivity returns null.
 */
package com.zenmeno.finance.a0000.ui;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments.
 */
public class BaseFragment extends Fragment {

    /** The context the fragment's requests run with: its activity. */
    protected Context getRequestTag() {
        return getActivity();
    }
}
