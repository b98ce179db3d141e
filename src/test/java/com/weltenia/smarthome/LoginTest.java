package com.weltenia.smarthome;

import android.content.Intent;

import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.RegesterActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Signing in on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Screens.standIns();
	}

	@Test
	public void goodCredentialsOpenMainScreenAndAreStored() {
		Screens.login(SlideMenuActivity.class);
		assertEquals(Screens.DEMO_USER, GlobalApplication.PREF_MANAGER.getString("username", ""));
		assertEquals(Screens.DEMO_PWD, GlobalApplication.PREF_MANAGER.getString("password", ""));
		// The stored userid must equal the one of the signed-in user held by GlobalApplication.
		assertEquals(GlobalApplication.getInstance().getLoginUser().getUserid(),
				GlobalApplication.PREF_MANAGER.getString("userid", ""));
	}

	@Test
	public void wrongPasswordToastsServerMessage() {
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		Screens.type(login, R.id.username, Screens.DEMO_USER);
		Screens.type(login, R.id.password, "wrong");
		Screens.click(login, R.id.login);
		Screens.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The default passed to getString is empty, so an empty result means the failed login
		// stored no user name.
		assertTrue(GlobalApplication.PREF_MANAGER.getString("username", "").isEmpty());
	}

	@Test
	public void registerAndForgottenPasswordOpenRegisterScreen() {
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		Screens.click(login, R.id.submit_action);
		Screens.next(RegesterActivity.class);
		// Clicks the original login screen again; only this second start must carry forget set to
		// true.
		Screens.click(login, R.id.forgetPassword);
		RegesterActivity forget = Screens.next(RegesterActivity.class);
		assertTrue(forget.getIntent().getBooleanExtra("forget", false));
	}
}
