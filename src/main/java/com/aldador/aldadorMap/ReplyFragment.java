package com.aldador.aldadorMap;

import android.app.Fragment;
import android.os.Bundle;

/** Opens the reply screen (BbsNewTitleActivity, with "bid" and "iCmdReply") from a fragment, then leaves. */
public class ReplyFragment extends Fragment {
	public static ReplyFragment newInstance(Bundle args) {
		ReplyFragment f = new ReplyFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtil.startActivity(getActivity(), BbsNewTitleActivity.class, getArguments());
		getFragmentManager().popBackStack();
	}
}
