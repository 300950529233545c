/*
 * Drives the library's switch widget, timers, wait dialog and text formatting inside a Robolectric
 * activity context. Timers and dialogs post their work to the paused main looper, so each test
 * moves it forward with idle or idleFor and then checks what ran in that virtual time.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.aldador.aldadorLib.CountdownTimer;
import com.aldador.aldadorLib.RepeatTimer;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.WaitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The library package com.aldador.aldadorLib: widgets, timers, wait dialogs, text formatting. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	@Test
	public void slipButtonReportsItsCheckedStateOnClick() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SlipButton sb = new SlipButton(a);
		List<Boolean> got = new ArrayList<>();
		// Records each reported state in order, and assertSame checks that the view handed to the
		// listener is the button itself.
		sb.setOnSlipChangedListener(new SlipButton.OnSlipChangeListener() {
			@Override
			public void onCheckedChange(View v, boolean checked) {
				assertSame(sb, v);
				got.add(checked);
			}
		});
		// Setting the state directly changes it without calling the listener, so got stays empty.
		// Only clicks report: the first goes from true to false and the second back to true, which
		// gives [false, true].
		sb.setCheck(true);
		assertTrue(sb.isChecked());
		assertTrue("setCheck does not call back", got.isEmpty());
		sb.performClick();
		assertFalse(sb.isChecked());
		sb.performClick();
		assertTrue(sb.getCheck());
		assertEquals(List.of(false, true), got);
	}

	@Test
	public void timersCallBackOnTheirPeriodUntilStopped() {
		// ticks[0] counts countdown ticks and ticks[1] counts repeat ticks; an array lets the
		// lambdas change counts they can only capture as effectively final.
		int[] ticks = new int[2];
		CountdownTimer ct = new CountdownTimer((CountdownTimer.Tick) t -> ticks[0]++);
		RepeatTimer rt = new RepeatTimer(new RepeatTimer.Listener() {
			@Override
			public void onTimerTick(RepeatTimer timer) { ticks[1]++; }
		});
		// With a 100 ms first delay and a 1000 ms period the countdown fires at 100 and 1100,
		// while the repeat timer fires at 0, 500 and 1000. So at 50 ms the counts are 0 and 1, at
		// 1150 ms they are 2 and 3, and after stopping, ten more seconds add none.
		ct.start(100, 1000);
		rt.start(0, 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(0, ticks[0]);
		assertEquals(1, ticks[1]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(2, ticks[0]);
		assertEquals(3, ticks[1]);
		assertTrue(ct.isRunning());
		ct.stop();
		rt.cancel();
		assertFalse(rt.isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(2, ticks[0]);
		assertEquals(3, ticks[1]);
	}

	@Test
	public void aTimerRestartedFromItsTickTicksOncePerNewPeriod() {
		int[] ticks = new int[1];
		CountdownTimer ct = new CountdownTimer((CountdownTimer.Tick) t -> {
			// the first tick restarts it at a new period
			if (++ticks[0] == 1)
				t.start(1000, 1000);
		});
		// Traced: the tick at 100 ms restarts the timer with a 1000 ms delay, so later ticks come
		// at 1100, 2100 and 3100, four by 3150 ms. If the old 500 ms period had kept running there
		// would be more.
		ct.start(100, 500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3150));
		assertEquals(4, ticks[0]);
		ct.stop();
	}

	/** A screen waiting for a command's reply, as the app's screens do. */
	public static class WaitingActivity extends Activity implements CmdCallbackListener {
		WaitDialog dlg;

		/**
		 * The reply's command number is passed on, so the dialog, which waits for iCmd, closes
		 * only on its own command's reply.
		 */
		@Override
		public void onCmdCallback(CmdEvent e) { dlg.dismissMe(e.iCmd, this); }
	}

	@Test
	public void waitDialogClosesWhenItsCommandsReplyComes() {
		WaitingActivity a = Robolectric.buildActivity(WaitingActivity.class).setup().get();
		a.dlg = new WaitDialog(a);
		a.dlg.iCmd = 16;
		a.dlg.show();
		OmCmdCallback.SetCmdCallback(16, true, 15, a);
		// This is the handle registered for command 16. Replies are sent through it, and once the
		// matching reply has closed the dialog, its context lookup returns null.
		long lCls = ScreenTests.waiting(16);
		OmCmdCallback.SendMsgCommand(lCls, 12, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("another command's reply leaves it open", a.dlg.isShowing());
		OmCmdCallback.SendMsgCommand(lCls, 16, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.dlg.isShowing());
		assertNull("its callback is removed", OmCmdCallback.getCtxObj(lCls));
	}

	@Test
	public void stringResFormatFillsItsPlaceholders() {
		// Numbered placeholders %1 and %2 take the arguments by position and may repeat, as x%1
		// giving x3 shows. format takes printf-style %s, %d and %1$d, and translate returns text
		// that has no entry unchanged.
		assertEquals("用户名[ab]已被占用, 建议改用[ab1]", StringRes.formatArgs("用户名[%1]已被占用, 建议改用[%2]", "ab", "ab1"));
		assertEquals("3,20,x3", StringRes.formatArgs("%1,%2,x%1", 3, 20));
		assertEquals("《隐私政策》 7", StringRes.format("《%s》 %d", "隐私政策", 7));
		assertEquals("a 5 b", StringRes.format("a %1$d b", 5));
		assertEquals("no entry is shown as it is", StringRes.translate("no entry is shown as it is"));
	}
}
