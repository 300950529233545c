/*
 * Runs the Cresda account settings screen through two saves and one reopening. The first save uses
 * the first account type and the second charge mode, and the screen finishes at once. The second
 * save uses the second account type. It asks for a username, refuses a password that does not
 * match the entry put into EngineStore, and finishes only once it matches. The last opening shows
 * that the chosen account type and username were kept.
 */
package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.ScreenTests.click;
import static com.aldador.aldadorMap.ScreenTests.main;
import static com.aldador.aldadorMap.ScreenTests.message;
import static com.aldador.aldadorMap.ScreenTests.open;
import static com.aldador.aldadorMap.ShapeAreaScreensTest.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldador.aldadorLib.StringRes;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Cresda account settings (CresdaSetActivity), opened as the advanced settings open it (no extras, the map up). */
@RunWith(RobolectricTestRunner.class)
public class CresdaAccountJobsTest {

	@Test
	public void ownAccountSavesAndTheCresdaAccountSignsInAndIsShownAgain() {
		main();
		// The key joins the account list prefix and the username. The password typed later must
		// equal this value before the save lets the screen finish.
		EngineStore.put("CresdaAccount:ann", "s3cret"); // the Cresda service's own account list
		CresdaSetActivity own = open(CresdaSetActivity.class, null);
		click(own.accTypeButton);
		choose(0);
		click(own.chargeModeButton);
		choose(1);
		click(own.saveButton);
		assertTrue(own.isFinishing());

		// Reopening shows the second charge mode, chosen before the first save, on the charge mode
		// button.
		CresdaSetActivity a = open(CresdaSetActivity.class, null);
		assertEquals(a.chargeModeNames[1], a.chargeModeButton.getText().toString());
		click(a.accTypeButton);
		choose(1);
		// With the second account type and no username, saving stops with a prompt instead of
		// finishing.
		click(a.saveButton);
		assertEquals(StringRes.get("输入您的用户名"), message());
		a.usernameEdit.setText("ann");
		a.passwordEdit.setText("wrong");
		click(a.saveButton);
		// The sign-in answer arrives through the main looper. Running it forward 200 ms lets the
		// refusal message appear before it is read.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(StringRes.get("用户名或密码错误"), message());
		assertFalse(a.isFinishing());
		a.passwordEdit.setText("s3cret");
		click(a.saveButton);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(a.isFinishing());

		CresdaSetActivity again = open(CresdaSetActivity.class, null);
		assertEquals(again.accTypeNames[1], again.accTypeButton.getText().toString());
		assertEquals("ann", again.usernameEdit.getText().toString());
	}
}
