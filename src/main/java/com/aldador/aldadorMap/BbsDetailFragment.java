/*
 * Shows the posts under one BbsTitle record a page at a time, ten rows per page, as ChatMsg rows
 * that BbsAdapter renders. reloadItems reads rows from the native database and turns each into
 * styled text, images and object links. Taps on those parts come back through onViewAction, which
 * either starts or cancels attachment downloads or hands the action to handleItemAction. The
 * native command events 110, 208 and 108 are registered in onCreateView and unregistered in
 * onDestroy, and a one-second handler task keeps download progress text current in between.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.Callback;
import com.aldador.aldadorLib.StrUtil;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons, the receiver of native command events, and the
 * ViewActionListener passed to BbsAdapter.
 */
public class BbsDetailFragment extends Fragment implements
        View.OnClickListener, CmdListener, ViewActionListener {

	TextView titleView;
	Button backButton;
	Button replyButton;

	ListView listView;
	Button firstPageButton;
	Button prevPageButton;
	Button nextPageButton;
	Button lastPageButton;
	TextView pageInfoView;

	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	/**
	 * Zero-based page index; rows are fetched from offset page * pageSize, so page 2 asks for rows
	 * 20 to 29.
	 */
	int page;

	/**
	 * Request code compared against in onActivityResult to detect a finished reply.
	 */
	public final int typeReply = 1;

	public final int pageSize = 10;

	/**
	 * Index 0 is always the title header row added by reloadItems; content rows follow in database
	 * order.
	 */
	ArrayList<ChatMsg> items = new ArrayList<ChatMsg>();
	BbsAdapter adapter = null;
	public BbsTitle bbsTitle = null;

	/**
	 * Resolves a content message from pSMsg; a zero result means there is nothing to import, so it
	 * returns silently. extMsgID is -1 when showMsgMenu asks for every object, and impTargetID is
	 * 0 for showing or a chosen group id for saving.
	 */
	public static void openBbsContent(Activity activity, long pSMsg,
			int extMsgID, int impTargetID, final Callback backAction) {
		long pSMsgCmt = JNIOMapSrv.GetBbsContentMsg(pSMsg);
		if (0 == pSMsgCmt)
			return;
		ChatActivity.importObjItem(activity, pSMsgCmt, extMsgID, impTargetID,
				backAction);
	}

	/**
	 * Runs the action attached to a content item.
	 * 
	 * @param item
	 * @param action
	 */
	public static void handleItemAction(Activity activity, ChatMsg item,
			ContentAction action, final Callback backAction) {
		// Java binds && tighter than ||, so each branch matches its own type alone, or type 20
		// with a matching objType.
		int id = action.type;
		if (id == 12) {
			VcLatLngLv lv = JNIOMapSrv.ShowBbsContentData(item.cid, action.index);
			if (lv != null) {
				oFun.showMapObject(lv);
				backAction.run();
			}
		} else if (id == 14
				|| id == 20
				&& (JNIODef.IS_SIGN_EXT_MSG_TYPE(action.objType) || 31 == action.objType)) {

			long pSMsgCmt = JNIOMapSrv.GetBbsContentMsg(item.cid);
			if (0 != pSMsgCmt) {
				// One-element array used as an out-parameter for the sub index that GetFndMsgL
				// reports.
				int[] piSubIndex = new int[1];
				long lMsg = JNIOMapSrv.GetFndMsgL(pSMsgCmt, action.index,
						piSubIndex);
				int iSubIndex = piSubIndex[0];

				if (0 == lMsg) {
					oFun.showMsg(activity,
							StrUtil.format("%s[lMsg == null]", StrUtil.tr("未知错误")));
				} else {
					// The menu keeps only item.cid and resolves it again when a choice is made, so
					// both native buffers can be freed as soon as the dialog is up.
					showMsgMenu(activity, item.cid, action.index, backAction);
					JNIOMapSrv.FreeOmapBuf(lMsg, iSubIndex);
				}

				// Frees the content message on both the error path and the success path.
				JNIOMapSrv.FreeSrvMsg(pSMsgCmt, 1);
			}
		} else if (id == 24
				|| id == 20
				&& 29 == action.objType) {
			// spxFileName
			String spxFileName = oFun.getTempFilePath("spx");
			// The same byte form of the path is reused as the decoder's input below.
			byte[] spxData = StringUtil.toBytes(spxFileName);
			// On a failed write the partial temp file is removed before the error is shown.
			if (!JNIOMapSrv.SaveBbsContentDataBufToFile(item.cid, action.index,
					spxData)) {
				BitmapCache.deleteFile(spxFileName);
				oFun.showMsg(activity, StrUtil.tr("释放[spx]文件失败"));
				return;
			}
			// wavFileName
			String wavFileName = oFun.getTempFilePath("wav");
			// Decodes the saved spx into a wav file; on failure both temp files are deleted.
			if (!JNIOCommon.SpeexDecodeFile(spxData, StringUtil.toBytes(wavFileName))) {
				BitmapCache.deleteFile(spxFileName);
				BitmapCache.deleteFile(wavFileName);
				oFun.showMsg(
						activity,
						StrUtil.formatArgs(StrUtil.tr("转换%1文件为%2文件失败"), "spx",
								"wav"));
				return;
			}
			// Only the spx file is dropped here; the wav path is handed to RecordAudioActivity
			// under "strPlayFile" for playback.
			BitmapCache.deleteFile(spxFileName);
			// play
			Bundle b = new Bundle();
			b.putString("strPlayFile", wavFileName);
			ViewUtil.startActivity(activity,
					RecordAudioActivity.class, b);

		} else if (id == 15
				|| id == 20
				&& 23 == action.objType) {
			// Raw attachment bytes are shown in a dialog titled with the action text.
			byte[] bb = JNIOMapSrv.GetBbsContentDataBuf(item.cid, action.index);
			if (null == bb) {
				oFun.showMsg(activity,
						StrUtil.format("%s[bb == null]",
								StrUtil.tr("未知错误")));
				return;
			}
			DialogUtil.showBbsData(activity,
					action.text, bb);
		} else if (id == 13) {
			byte[] bbData = JNIOMapSrv.GetBbsContentDataBuf(item.cid, action.index);
			if (null == bbData) {
				oFun.showMsg(activity,
						StrUtil.format("%s[bbData == null]",
								StrUtil.tr("未知错误")));
				return;
			}

			// The bytes are wrapped as VcMemData carrying the action text in sData, then passed
			// serialized to ShowImgActivity.
			VcMemData oMemData = JNIOCommon.ByteArrayToMemData(bbData);
			if (null == oMemData) {
				oFun.showMsg(activity,
						StrUtil.tr("内存分配失败"));
				return;
			}
			Bundle b = new Bundle();
			oMemData.sData = action.text;
			b.putSerializable("oMemData", oMemData);

			ViewUtil.startActivity(activity,
					ShowImgActivity.class, b);
		}
	}

	public static BbsDetailFragment newInstance(Bundle bundle) {
		BbsDetailFragment f = new BbsDetailFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Builds a four-choice menu. Choices 0 and 1 act on iSubIndex alone, while 2 and 3 pass -1 to
	 * cover all objects. Choices 0 and 2 open the content directly. Choices 1 and 3 start
	 * MapGroupSelActivity with request code 10002 and nest pSMsg and the index in "oBundleData",
	 * so onActivityResult can call openBbsContent with the group that was picked.
	 */
	public static void showMsgMenu(final Activity activity, final long pSMsg,
			final int iSubIndex, final Callback backAction) {

		final String[] items = new String[] { StrUtil.tr("显示当前对象"),
				StrUtil.tr("收藏当前对象"), StrUtil.tr("显示所有对象"),
				StrUtil.tr("收藏所有对象") };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boolean bAll = (which == 2 || which == 3);
				int itmId = bAll ? -1 : iSubIndex;
				switch (which) {
				case 0:
				case 2:
					openBbsContent(activity, pSMsg, itmId, 0, backAction);
					break;
				case 1:
				case 3:
					Bundle b = new Bundle();
					b.putLong("lLongData", pSMsg);
					b.putInt("iIntData", itmId);

					Bundle b2 = new Bundle();
					b2.putBundle("oBundleData", b);
					b2.putInt("idGroupSel", 1);
					ViewUtil.startActivityForResult(activity,
							MapGroupSelActivity.class,
							10002, b2);
					break;
				}
			}
		};
		DialogUtil.showItemsDialog(activity,
				StrUtil.tr("消息"), items, listener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Rebuilds the list from scratch for the current page; a null result from the database counts
	 * as zero rows, which leaves only the header.
	 */
	public void reloadItems() {

		items.clear();
		ChatMsg c = new ChatMsg(getActivity(),
				StringUtil.toStr(bbsTitle.strTitle));
		items.add(c);

		BbsContentV1[] lines = JNIOMapLib.DbGetBbsContent(bbsTitle.bid, page
				* pageSize, pageSize);
		int nLen = 0;
		if (null != lines)
			nLen = lines.length;
		for (int i = 0; i < nLen; i++) {
			BbsContentV1 line = lines[i];
			ChatMsg msg = new ChatMsg(getActivity(), line);
			// format title
			if (0 == line.cidx
					&& JNIOCommon.IsNeedAnonymity(bbsTitle.iPubFlag,
							bbsTitle.idUser)) {
				// hide poster for note
				msg.appendText(StrUtil.tr("匿名"));
			} else
				msg.appendStyled(StringUtil.toStr(line.strUser),
						10);
			String strCrTime = TimeUtil
					.formatTime(line.crtime, "yyyy-mm-dd hh:mi");
			String strFlWhere = StrUtil.tr("楼主");
			// Row 0 gets the fixed label; any other row is formatted with its cidx, so cidx 3
			// fills "%1" with 3.
			if (line.cidx != 0) {
				strFlWhere = StrUtil.formatArgs(StrUtil.tr("#%1楼"),
						line.cidx);
			}

			msg.appendText(StrUtil.format("(%d) %s %s %s:%d",
					line.uscore, strCrTime, strFlWhere,
					StrUtil.tr("得分"), line.score));

			// Rows with an attachment show its size. If the data is not yet local (bDataOK 0),
			// they also show receive status for command 208, keyed by cid. piSum comes back as
			// [total, received].
			if (0 != line.extType) {
				String strSize = StrUtil.format("%s: %s",
						StrUtil.tr("附件大小"), JNIOCommon.hfmtbytes(line.extLen));
				msg.appendText(" ");
				msg.appendStyled(strSize,
						16);

				if (0 == line.bDataOK) {
					int[] piSum = new int[2];
					int nState = JNIOmClient
							.GetCmdRecvStatus(
									208, (int) line.cid,
									piSum, false);
					int nSumLen = piSum[0];
					int nRecvLen = piSum[1];
					String text = null;
					String cancelText = StrUtil.tr("取消");
					int nFontStyle = 18;
					if (0 == nState) {
						text = StrUtil.tr("等待接收");
					} else if (1 == nState) {
						// A zero total shows 0.0; otherwise, for example, 2500 of 10000 bytes
						// shows 25.0%.
						text = StrUtil.format("%s %.1f%% ...",
								StrUtil.tr("正在接收"), 0 == nSumLen ? 0.0
										: 100 * (double) nRecvLen / nSumLen);
					} else {
						text = StrUtil.tr("下载");
						nFontStyle = 17;
						cancelText = "";
					}
					msg.appendText(" ");
					msg.appendStyled(text, nFontStyle);
					msg.appendText(" ");
					// Styles 17, 18 and 19 are the same numbers that refreshProgress and
					// onCmdEvent later look up with findAction and rewrite.
					msg.appendStyled(cancelText,
							19);
				}
			}
			msg.appendText("\n");

			String s = null;
			int nObjCnt = 0;
			// A flag of 1 replaces the content with the blocked notice and zero objects; otherwise
			// FindLinkAndConvert returns the converted text and reports the object count through
			// piObjCount.
			if (1 == line.flag) {
				s = StrUtil.tr("此用户发言被屏蔽");
				nObjCnt = 0;
			} else {
				int[] piObjCount = new int[1];
				s = StringUtil.toStr(JNIOCommon.FindLinkAndConvert(line.strContent, piObjCount));
				nObjCnt = piObjCount[0];
			}

			// Cuts object tags out of s one at a time, appending the text before each tag. For
			// example, "ab<o x/>cd" appends "ab", parses "<o x/>" and leaves "cd". Because s is
			// shortened before parsing, a tag that fails to parse is simply dropped and the loop
			// still moves forward. The loop ends when no complete tag remains.
			if (0 != line.extType || 0 != nObjCnt) {
				while (true) {
					int start = s.indexOf("<o");
					int end = -1;
					if (start >= 0)
						end = s.indexOf("/>", start + 0);
					if (start < 0 || end < 0) {
						break;
					}
					if (start > 0) {
						msg.appendText(s.substring(0, start));
					}
					// cut out the object tag
					String strObjc = s.substring(start, end + 2);
					s = s.substring(end + 2);
					BbsObjArg oList = JNIOCommon
							.GetBbsObjByString(StringUtil.toBytes(strObjc));
					if (null == oList) {
						continue;
					}

					String objName = StringUtil
							.toStr(oList.s);
					int imgResId;
					// Defaults to 24 for voice and becomes 15 for data; these are the type numbers
					// that handleItemAction checks for playback and the data dialog.
					int nStype = 24;
					if (24 == oList.t) {
						msg.appendStyled(StrUtil.tr("查看轨迹摘要"),
								12);
						msg.appendText("[");
						msg.appendStyled(StrUtil.tr("下载"),
								11);
						msg.appendText("]");
					} else if (27 == oList.t) {
						String sName2 = StringUtil
								.toStr(oList.s2);
						// An empty second name falls back to the object name.
						if (sName2.isEmpty())
							sName2 = objName;
						msg.appendLabel(
								objName,
								sName2);
					} else if (22 == oList.t) {
						Bitmap bmp = null;
						// A downloaded image is read from the cache; otherwise a placeholder of
						// the object's w by h size holds its place.
						if (0 != line.bDataOK) {
							bmp = BitmapCache.getBbsBitmap(getActivity(),
									line.cid, oList.i);
						} else
							bmp = BitmapCache.createPlaceholder(getActivity(),
									oList.w, oList.h);
						if (null != bmp) {
							msg.appendImage(oList.i,
									oList.t, objName, bmp,
									13);
						}
					} else if (23 == oList.t
							|| 29 == oList.t) {
						if (29 == oList.t) {
							imgResId = DrawableIds.ic_obj_voice;
						} else {
							imgResId = DrawableIds.ic_obj_data;
							nStype = 15;
						}
						Bitmap bmp = BitmapCache.getResBitmap(getActivity(),
								imgResId);
						if (null != bmp) {
							msg.appendImage(oList.i,
									oList.t, objName, bmp,
									nStype);
						}
					} else if (JNIODef.IS_SIGN_EXT_MSG_TYPE(oList.t)) {
						Bitmap bmp = oFun.getSignBitmap(oList.t, oList.ico);
						if (null != bmp) {
							msg.appendImage(oList.i,
									oList.t, objName, bmp,
									14);
						}
					}

					// Data objects and sign types also get a type-20 link, which handleItemAction
					// handles by checking objType.
					if (23 == oList.t
							|| JNIODef.IS_SIGN_EXT_MSG_TYPE(oList.t)) {
						msg.appendObjLink(oList.i,
								oList.t, objName,
								20);
					}
				}
			}
			// Appends any text left after the last object tag.
			if (!s.isEmpty()) {
				msg.appendText(s);
			}

			items.add(msg);
		}

		adapter.notifyDataSetChanged();
		// Each reload scrolls back to the header row.
		listView.setSelection(0);
	}

	/**
	 * Needs fragment arguments holding a serialized "bbsTitle". Without them it logs, closes the
	 * fragment and returns false, and onCreateView then returns the bare view with no listeners or
	 * callbacks wired.
	 */
	boolean initBundleData() {
		Bundle bundle = getArguments();
		if (null == bundle) {
			LogUtil.error(this, "InitBundleData bundle == null");
			oFun.closeFragment(this);
			return false;
		}
		bbsTitle = (BbsTitle) bundle.getSerializable("bbsTitle");

		if (null == bbsTitle) {
			LogUtil.error(this, "InitBundleData mBbsTitle == null");
			oFun.closeFragment(this);
			return false;
		}
		return true;
	}

	void updateButtonTexts() {

		ViewUtil.setText(replyButton, StrUtil.tr("回复"));
		ViewUtil.setText(firstPageButton, StrUtil.tr("第一页"));
		ViewUtil.setText(prevPageButton, StrUtil.tr("前一页"));
		ViewUtil.setText(nextPageButton, StrUtil.tr("后一页"));
		ViewUtil.setText(lastPageButton, StrUtil.tr("最后页"));
	}

	/**
	 * Finishes the host activity and relaunches the same activity class with this fragment's
	 * arguments, or with the activity's intent extras when there are none.
	 */
	void reopenWithArgs() {
		ViewUtil.finishActivity(getActivity(), null);
		Bundle b = (getArguments() != null) ? getArguments() : getActivity()
				.getIntent().getExtras();
		AppContext.instance.relaunch(getActivity().getClass(),
				b, null);
	}

	/**
	 * Adds UserScoreFragment on top of this one without a back-stack entry; nothing happens if the
	 * login check fails.
	 */
	public void showUserScore(long idUser) {
		if (!oFun.checkLogin(getActivity(), null, StrUtil.tr("您还未登录, 不允许查看他人积分信息")))
			return;
		Bundle b = new Bundle();
		b.putLong("lVaue_idUser", idUser);
		fragmentManager = getFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		UserScoreFragment f = UserScoreFragment.newInstance(b);
		fragmentTransaction.add(
				ResourceIds.fragment_container, f);
		fragmentTransaction.commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(
				LayoutRes.fragment_bbs_detail, container,
				false);
		super.onCreate(savedInstanceState);

		if (!initBundleData())
			return v;

		titleView = (TextView) v.findViewById(ResourceIds.tv_title);
		backButton = (Button) v.findViewById(ResourceIds.btn_back);
		replyButton = (Button) v.findViewById(ResourceIds.btn_reply);

		listView = (ListView) v.findViewById(ResourceIds.list_content);
		firstPageButton = (Button) v.findViewById(ResourceIds.btn_first);
		prevPageButton = (Button) v.findViewById(ResourceIds.btn_prev);
		nextPageButton = (Button) v.findViewById(ResourceIds.btn_next);
		lastPageButton = (Button) v.findViewById(ResourceIds.btn_last);
		pageInfoView = (TextView) v.findViewById(ResourceIds.tv_page);

		updateButtonTexts();

		ViewUtil.setVisibility(replyButton, View.VISIBLE);

		backButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);
		firstPageButton.setOnClickListener(this);
		prevPageButton.setOnClickListener(this);
		nextPageButton.setOnClickListener(this);
		lastPageButton.setOnClickListener(this);

		adapter = new BbsAdapter(getActivity(), items, this);
		listView.setAdapter(adapter);

		ViewUtil.setText(titleView,
				StringUtil.toStr(bbsTitle.strTitle));
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		// Command ids registered here must match the ones unregistered in onDestroy.
		OmCmdCallback.SetCmdCallback(110, true,
				0, this);
		OmCmdCallback.SetCmdCallback(208, true, 0, this);
		OmCmdCallback.SetCmdCallback(108, true, 0, this);

		// A negative replycnt means the count is unknown. In that case the title is requested and
		// the first load waits for event 108, so no rows are fetched here.
		if (bbsTitle.replycnt < 0) {
			JNIOMapLib.SendGetBbsTitle(0, 0, 0, bbsTitle.bid);
		}

		updatePageAndLoad(bbsTitle.replycnt >= 0);
		handler.postDelayed(refreshTask, refreshDelay);

		return v;
	}

	/**
	 * Stops the refresh loop first so no tick runs while the callbacks are being removed.
	 */
	@Override
	public void onDestroy() {

		handler.removeCallbacks(refreshTask);

		OmCmdCallback.SetCmdCallback(110, false,
				0, this);
		OmCmdCallback.SetCmdCallback(208, false, 0, this);
		OmCmdCallback.SetCmdCallback(108, false, 0,
				this);

		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden)
			return;
		// Refreshes progress when the fragment becomes visible again, since no repaint was done
		// while it was hidden.
		refreshProgress();
	}

	@Override
	public void onResume() {
		super.onResume();

		getView().setFocusableInTouchMode(true);
		getView().requestFocus();

		final BbsDetailFragment self = this;
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only key-down is handled; Back is routed through the back button so both close
				// the fragment the same way.
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					self.backButton.performClick();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Types 10 and 9 work on any row. While an attachment is still pending, type 12 is ignored and
	 * type 19 cancels the receive, turning the progress part back into a download part. Any other
	 * tap starts the download and reloads the page. Once the data is ready, the action goes to
	 * handleItemAction, which reopens this screen when the map object is shown. Rows without an
	 * attachment do nothing else.
	 */
	@Override
	public void onViewAction(View view, ChatMsg c, ContentAction action) {
		if (action.type == 10) {
			showUserScore(c.idUser);
			return;
		}

		if (action.type == 9) {
			// An empty link falls back to the displayed text.
			String name = action.link.isEmpty() ? action.text : action.link;
			oFun.openLink(getActivity(), name);
			return;
		}

		if (!c.dataReady && 0 != c.extType) {
			// attachment data not received yet
			if (action.type == 12)
				return;
			if (action.type == 19) {
				JNIOmClient.CancelRecvCmd(1, (int) (c.cid), false);
				action.text = "";
				ContentAction actFind = c.findAction(18);
				if (null != actFind) {
					actFind.text = StrUtil.tr("下载");
					actFind.type = 17;
				}
				adapter.notifyDataSetChanged();
				return;
			}
			refreshProgress();
			JNIOmClient.GetBbsContentData(c.cid, c.extId,
					c.extType, c.extLen);
			updatePageAndLoad(true);
		} else if (0 != c.extType) {
			handleItemAction(getActivity(), c, action, new Callback() {
				@Override
				public void run() {
					reopenWithArgs();
				}
			});
		}

	}

	/**
	 * Event 110 reloads the page. For event 208, a nonzero result is reported as a timeout and
	 * null data as a failure. Otherwise rows whose extId and cid both match are marked ready:
	 * type-13 images get the cached bitmap, and download, progress and cancel parts are blanked to
	 * type 0.
	 */
	@Override
	public void onCmdEvent(CmdMessage message) {
		int nCmdID = message.cmdId;
		int nParam = message.result;
		if (110 == nCmdID) {
			reloadItems();
		} else if (208 == nCmdID) {
			if (0 != nParam) {
				oFun.showMsg(getActivity(), StrUtil.tr("从服务器获取信息超时"));
				return;
			}
			if (null == message.data) {
				oFun.showMsg(getActivity(), StrUtil.tr("从服务器获取信息失败"));
				return;
			}
			BbsContentDataReq bcr = (BbsContentDataReq) message.data;
			boolean needUpdate = false;
			for (ChatMsg msg : items) {
				if (msg.extId != bcr.extId || msg.cid != bcr.cid)
					continue;
				msg.dataReady = true;
				needUpdate = true;
				for (ContentAction act : msg.actions) {
					if (act.type == 13) {
						Bitmap bmp = BitmapCache.getBbsBitmap(getActivity(),
								msg.cid, act.index);
						if (null != bmp) {
							act.bitmap = bmp;
						}
					} else if (act.type == 17
							|| act.type == 19
							|| act.type == 18) {
						act.text = "";
						act.type = 0;
					}
				}
			}
			if (needUpdate)
				adapter.notifyDataSetChanged();
		} else if (108 == nCmdID) {
			// Only a single matching title record is accepted. The first page loads now only if
			// the count was unknown before.
			BbsTitle[] arr = JNIOMapLib.DbGetBbsTitle(bbsTitle.bid, 0, 0, 0);
			if (null == arr || 1 != arr.length)
				return;
			int nOldCnt = bbsTitle.replycnt;
			bbsTitle = arr[0];
			if (nOldCnt < 0)
				updatePageAndLoad(true);
		}
	}

	/**
	 * Period, in milliseconds, of the progress refresh.
	 */
	private final int refreshDelay = 1000;
	private final Handler handler = new Handler();
	private final Runnable refreshTask = new Runnable() {
		void tick() {
			refreshProgress();
		}

		@Override
		public void run() {
			tick();
			// Reschedules itself, so it keeps running until onDestroy removes it.
			handler.postDelayed(this, refreshDelay);
		}
	};

	/**
	 * Checks each row that is not yet ready. For receive state 0 or 1, a download part (17)
	 * becomes a progress part (18) with a cancel label, and the progress text is updated. With
	 * state 1 and a zero total, the text becomes null. Rows in any other state are left as they
	 * are.
	 */
	public void refreshProgress() {
		boolean needUpdate = false;
		for (ChatMsg msg : items) {
			if (msg.dataReady)
				continue;

			int[] piSum = new int[2];
			int nState = JNIOmClient
					.GetCmdRecvStatus(
							208,
							(int) msg.cid, piSum, false);
			int nSumLen = piSum[0];
			int nRecvLen = piSum[1];
			if (0 == nState || 1 == nState) {
				ContentAction act = msg
						.findAction(17);
				if (null != act) {
					act.type = 18;
					act = msg
							.findAction(19);
					act.type = 19;
					act.text = StrUtil.tr("取消");
				}
				act = msg.findAction(18);
				if (null != act) {
					String text = null;
					if (0 == nState) {
						text = StrUtil.tr("等待接收");
					} else if (0 != nSumLen) {
						text = StrUtil.format(
								"%s %.1f%% ...",
								StrUtil.tr("正在接收"),
								nRecvLen * 100.0 / nSumLen);
					}
					act.text = text;
				}
				needUpdate = true;
			}
		}
		if (needUpdate)
			adapter.notifyDataSetChanged();
	}

	public void updatePageAndLoad(boolean bReload) {
		// Integer division plus one; for example, a replycnt of 25 gives 3 pages shown as "1/3" on
		// page 0, and -1 gives 1.
		int pageCount = (bbsTitle.replycnt / pageSize) + 1;
		String text = StrUtil.format("%d/%d", page + 1, pageCount);
		ViewUtil.setText(pageInfoView, text);
		if (bReload) {
			// Asks the server for the page, then immediately shows what the local database already
			// holds.
			JNIOMapLib.SendGetBbsContent(bbsTitle.bid, page
					* pageSize, pageSize);
			reloadItems();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		if (Activity.RESULT_OK != resultCode)
			return;

		// Increments replycnt before dividing, then jumps to the last page; for example, 19
		// becomes 20, which gives page 2.
		if (requestCode == typeReply) {
			int pageCount = (++bbsTitle.replycnt / pageSize);
			page = pageCount;
			updatePageAndLoad(true);
			return;
		}
		Bundle b = ViewUtil.getResultBundle(resultCode, data);
		if (null == b)
			return;
		// The group-selection result from showMsgMenu. It is ignored when no group was chosen or
		// the message id is zero.
		if (requestCode == 10002) {
			Bundle b2 = b.getBundle("oBundleData");
			int idGroupSel = b.getInt("idGroupSel");

			if (null == b2 || 0 == idGroupSel)
				return;
			long pSMsg = b2.getLong("lLongData");
			int iSubIndex = b2.getInt("iIntData");
			if (0 == pSMsg)
				return;
			openBbsContent(activity, pSMsg, iSubIndex, idGroupSel,
					null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			oFun.closeFragment(this);
			return;
		} else if (v == replyButton) {
			if (!oFun.checkLogin(getActivity(), null, StrUtil.tr("您还未登录，不能回帖")))
				return;

			// When JNIODef.IsBigChina() is true, replying also requires a bound phone number.
			if (JNIODef.IsBigChina()
					&& !JNIOmClient.IsBindTel()) {
				String s = StrUtil.tr("您的账号还未绑定手机号码, 不允许回帖");
				oFun.showMsg(getActivity(), s);
				return;
			}

			Bundle b = new Bundle();
			b.putLong("bid", bbsTitle.bid);
			b.putInt("iCmdReply", 114);
			fragmentManager = getFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			ReplyFragment f = ReplyFragment.newInstance(b);
			// replace with addToBackStack lets Back return to this thread; the reply command id
			// 114 travels in the arguments.
			fragmentTransaction.replace(
					ResourceIds.fragment_container, f)
					.addToBackStack(null);
			fragmentTransaction.commit();

			return;
		}
		// Works on a local copy so page only changes for paging buttons. maxPage is zero-based;
		// for example, a replycnt of 35 gives 3. Moves are clamped at 0 and maxPage, and any other
		// view returns without reloading.
		int page = this.page;
		int maxPage = bbsTitle.replycnt / pageSize;
		if (v == firstPageButton || v == prevPageButton) {
			if (page > 0) {
				page--;
				if (v == firstPageButton)
					page = 0;
			}
		} else if (v == nextPageButton || v == lastPageButton) {
			if (page < maxPage) {
				page++;
				if (v == lastPageButton)
					page = maxPage;
			}
		} else
			return;
		this.page = page;
		updatePageAndLoad(true);
	}
}
