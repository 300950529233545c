/*
 * A single static entry point that forwards a share request to BbsContentActivity.openBbsContent,
 * with the same arguments in the same order.
 */
package com.aldador.aldadorMap;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import java.util.*;
import java.io.*;
import android.util.*;
import android.bluetooth.*;
import android.location.*;
import android.telephony.*;
import android.net.*;
import android.webkit.*;
import android.preference.*;
import com.aldador.aldadorLib.*;

/** ForumPoster */
public class ForumPoster {
	/** Posts the message (lMsg, item sub) to the chosen group; see BbsContentActivity.openBbsContent. */
	public static void shareToGroup(Activity act, long lMsg, int sub, int idGroup, com.aldador.aldadorLib.Callback extra) {
		// Nothing is checked or changed here. Every argument, including a zero message handle or a
		// null extra, reaches openBbsContent exactly as passed.
		BbsContentActivity.openBbsContent(act, lMsg, sub, idGroup, extra);
	}
}
