package com.aldador.aldadorMap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineKeepsObjectsTest {
	@org.junit.Test public void nothing() {}
}
