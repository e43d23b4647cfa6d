/*
 * Checks that UnityRefreshActivity is already finishing after only create has run.
 */
package com.unity3d.plugin.downloader;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityRefreshActivityTest {

	@Test
	public void finishesAsSoonAsItIsCreated() {
		assertTrue(Robolectric.buildActivity(UnityRefreshActivity.class).create().get().isFinishing());
	}
}
