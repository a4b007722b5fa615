/*
 * Inflates one guide layout chosen by the "position" argument. Only on the last page does a click
 * on img_click start MainA and finish the hosting activity, which ends the guide.
 */
package com.zenmeno.finance.a1000.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.MainA;

public class GuideFragment extends Fragment{

	private static int layoutIds[] = new int[] { R.layout.a1000_view_01,
			R.layout.a1000_view_02, R.layout.a1000_view_03,
			R.layout.a1000_view_04
	};

	/**
	 * The page count follows the layout array, so adding a layout adds a page here and in the
	 * adapter.
	 */
	public static final int PAGE_COUNT = layoutIds.length;

	private int position;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The adapter always sets these arguments; a position outside 0 to PAGE_COUNT-1 throws on
		// the array lookup below.
		Bundle args = getArguments();
		position = args.getInt("position");
		View v = inflater.inflate(layoutIds[position], container, false);
		if (position == PAGE_COUNT - 1) {
			v.findViewById(R.id.img_click).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(getActivity(),
									MainA.class));
							getActivity().finish();
						}
					});
		}
		return v;
	}

}
