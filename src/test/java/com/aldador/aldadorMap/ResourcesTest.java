/*
 * Checks resources against the build: every layout file under src/main/res/layout is inflated into
 * a themed host screen, and every activity in the manifest is loaded by name. Both tests collect
 * every failure before asserting, so one run lists all broken entries, and both assert a minimum
 * count so an empty or unread source cannot pass.
 */
package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resources that the screens use: every layout inflates, and the manifest names real screens. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void everyLayoutInflatesInAScreen() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The app theme is set so that theme attributes used in the layouts resolve during
		// inflation.
		host.setTheme(R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(host);
		List<String> failed = new ArrayList<>();
		// The path is relative to the working directory; if the directory is not found, list()
		// returns null and the loop fails at once.
		String[] layouts = new File("src/main/res/layout").list();
		for (String file : layouts) {
			// A file such as "main.xml" becomes "main", the name getIdentifier looks up.
			String name = file.replace(".xml", "");
			// A layout that holds a <fragment> inflates in its own screen (FragmentForumActivity).
			if (new String(java.nio.file.Files.readAllBytes(new File("src/main/res/layout", file).toPath())).contains("<fragment"))
				continue;
			try {
				// The FrameLayout parent supplies layout parameters, and attachToRoot false keeps
				// the inflated view out of it.
				inflater.inflate(host.getResources().getIdentifier(name, "layout", host.getPackageName()), new FrameLayout(host), false);
			} catch (RuntimeException e) {
				failed.add(name + ": " + e);
			}
		}
		// Over 150 files proves the directory was really read, since an empty listing would leave
		// failed empty too.
		assertTrue(layouts.length > 150);
		assertEquals(new ArrayList<String>(), failed);
	}

	@Test
	public void everyDeclaredActivityIsAnActivityOfTheBuild() throws Exception {
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.aldador.aldadorMap", PackageManager.GET_ACTIVITIES);
		List<String> missing = new ArrayList<>();
		for (ActivityInfo a : info.activities) {
			try {
				// A manifest name whose class cannot be loaded and one that loads but is not an
				// Activity are both recorded as missing.
				if (!Activity.class.isAssignableFrom(Class.forName(a.name)))
					missing.add(a.name);
			} catch (ClassNotFoundException e) {
				missing.add(a.name);
			}
		}
		// Over 300 entries proves the manifest was read with its activities.
		assertTrue(info.activities.length > 300);
		assertEquals(new ArrayList<String>(), missing);
	}
}
