/*
 * Checks, under Robolectric, that a login and point detail saved through Account come back after
 * its static fields are cleared. It also checks that Account.clean clears the login state, the
 * points state and DiscoveredFragment.map, so that a later reload from the same context finds
 * neither.
 */
package com.ixlador.Lyra.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.ixlador.Lyra.entity.MemberEntity;
import com.ixlador.Lyra.entity.PointDetail;
import com.ixlador.Lyra.fragment.DiscoveredFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void savedLoginIsRestoredAndCleanForgetsIt() {
		Context ctx = RuntimeEnvironment.getApplication();
		Account.setUser(new Gson().fromJson("{\"loginName\":\"13812345678\",\"token\":\"t1\"}", MemberEntity.class), ctx);
		PointDetail point = new PointDetail();
		point.setCurrentPoint("30");
		Account.setPoint(point, ctx);

		// With the cached fields nulled, the asserts below pass only if getUser and getPoint
		// restore what setUser and setPoint stored.
		Account.memberEntity = null;
		Account.pointDetail = null;
		Account.getUser(ctx);
		Account.getPoint(ctx);
		assertEquals("t1", Account.memberEntity.getToken());
		assertEquals("30", Account.pointDetail.getCurrentPoint());

		// An entry is added first so that the isEmpty check proves clean emptied the map.
		DiscoveredFragment.map.put(1L, 1);
		Account.clean(ctx);
		assertFalse(Account.isLogin());
		assertFalse(Account.isPoints());
		assertTrue(DiscoveredFragment.map.isEmpty());
		Account.getUser(ctx);
		Account.getPoint(ctx);
		assertFalse(Account.isLogin());
		assertFalse(Account.isPoints());
	}
}
