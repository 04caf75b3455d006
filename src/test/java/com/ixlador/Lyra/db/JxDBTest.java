/*
 * Robolectric test that UserLoginActivity's saved-phone lookup finds a number only after it is
 * saved, and only that exact number.
 */
package com.ixlador.Lyra.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixlador.Lyra.ui.UserLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JxDBTest {

	@Test
	public void aSavedPhoneIsFoundAndOthersAreNot() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The first check shows the store starts without this number in a fresh test application.
		assertFalse(UserLoginActivity.checkPhone(ctx, "13812345678"));
		UserLoginActivity.savePhone(ctx, "13812345678");
		assertTrue(UserLoginActivity.checkPhone(ctx, "13812345678"));
		// A number differing in one digit must not match, so the lookup compares the whole number.
		assertFalse(UserLoginActivity.checkPhone(ctx, "13912345678"));
	}
}
