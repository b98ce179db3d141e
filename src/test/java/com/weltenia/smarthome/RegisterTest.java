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

import stubs.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Register with the SMS code, reset a forgotten password (RegesterActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		cloud = Screens.standIns();
	}

	private static void toast(String text) {
		// Only the latest toast counts, so the checks must follow the order in which the screen
		// shows its toasts.
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types the number, asks for the code, then types the code the cloud sent and the password. */
	private void fill(RegesterActivity a, String phone, String pwd) {
		Screens.type(a, R.id.username, phone);
		Screens.click(a, R.id.getCode);
		toast("验证码已经发送到手机， 请查收");
		// The code is read only after the sent toast, when the cloud has produced it for this
		// number.
		Screens.type(a, R.id.vcode, cloud.lastCode(phone));
		Screens.type(a, R.id.password, pwd);
	}

	@Test
	public void registersWithTheSmsCode() {
		RegesterActivity reg = Screens.open(RegesterActivity.class, new Intent());
		fill(reg, "13900000001", "secret");
		Screens.click(reg, R.id.reg);
		toast("注册成功");
		assertTrue(reg.isFinishing());
		assertEquals(CloudServer.md5("secret"), cloud.account("13900000001").password);
	}

	@Test
	public void refusesMissingFieldsWrongCodeAndTakenNumber() {
		RegesterActivity reg = Screens.open(RegesterActivity.class, new Intent());
		// Asking for a code with no number is refused with a toast.
		Screens.click(reg, R.id.getCode);
		toast("请输入手机号码");
		fill(reg, Screens.DEMO_USER, "other");
		Screens.type(reg, R.id.vcode, "");
		Screens.click(reg, R.id.reg);
		toast("请输入验证码");
		Screens.type(reg, R.id.vcode, "wrong");
		Screens.click(reg, R.id.reg);
		toast("验证码错误");
		// The right code this time, so the refusal that follows comes from the number already
		// being registered.
		Screens.type(reg, R.id.vcode, cloud.lastCode(Screens.DEMO_USER));
		Screens.click(reg, R.id.reg);
		toast("该用户名已被注册");
		assertFalse(reg.isFinishing());
		// The failed registration left the demo user's stored password unchanged.
		assertEquals(CloudServer.md5(Screens.DEMO_PWD), cloud.account(Screens.DEMO_USER).password);
	}

	@Test
	public void resetsAForgottenPasswordThenSignsInWithIt() {
		// The forget extra puts the screen in reset mode, which the button text shows.
		RegesterActivity reset = Screens.open(RegesterActivity.class, new Intent().putExtra("forget", true));
		assertEquals("重置密码", Screens.text(reset, R.id.reg));
		fill(reset, Screens.DEMO_USER, "newpass");
		Screens.click(reset, R.id.reg);
		toast("重置密码成功");
		assertTrue(reset.isFinishing());
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		Screens.type(login, R.id.username, Screens.DEMO_USER);
		Screens.type(login, R.id.password, "newpass");
		Screens.click(login, R.id.login);
		// next succeeds only if signing in with the new password opened the main screen.
		Screens.next(SlideMenuActivity.class);
	}
}
