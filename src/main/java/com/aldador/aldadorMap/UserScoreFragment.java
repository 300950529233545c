package com.aldador.aldadorMap;

import android.app.Fragment;
import android.os.Bundle;

/** Opens a user's forum score screen (UserBbsInfoActivity) from a fragment, then leaves. */
public class UserScoreFragment extends Fragment {
	public static UserScoreFragment newInstance(Bundle args) {
		UserScoreFragment f = new UserScoreFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtil.startActivity(getActivity(), UserBbsInfoActivity.class, getArguments());
		getFragmentManager().beginTransaction().remove(this).commit();
	}
}
