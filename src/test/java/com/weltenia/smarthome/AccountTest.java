package com.weltenia.smarthome;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.weltenia.smarthome.activity.AboutActivity;
import com.weltenia.smarthome.activity.FeedbackActivity;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.ModifyStringActivity;
import com.weltenia.smarthome.activity.ModifyUserPwdActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.activity.UserActivity;
import com.weltenia.smarthome.activity.WebViewActivity;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.cloud.CloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens reached from the main screen's slide menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Recreated for every test; tests both seed it (address, latest version) and read back what
	 * the app stored there.
	 */
	private CloudServer cloud;
	/**
	 * Main screen set by menu or by a test itself; logoutClearsUserAndShowsLogin checks afterwards
	 * that it is finishing.
	 */
	private SlideMenuActivity main;

	@Before
	public void setUp() throws Exception {
		cloud = Screens.standIns();
	}

	/**
	 * Signs in, taps one slide-menu item and returns the screen it opened. It keeps the main
	 * screen in main so a test can tap further menu items on it.
	 */
	private <T extends Activity> T menu(int item, Class<T> cls) {
		main = Screens.login(SlideMenuActivity.class);
		Screens.click(main, item);
		return Screens.next(cls);
	}

	/**
	 * Polls rather than reading once because the toast only appears after the server answers. A
	 * matching toast from earlier also satisfies it, which is why edit resets the toasts before
	 * submitting.
	 */
	private static void toastIs(String text) {
		Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Fills old, new and repeated password in that order, then submits; the id sumbit is used as
	 * it stands in R.
	 */
	private void changePassword(Activity a, String old, String pwd, String pwd2) {
		Screens.type(a, R.id.pwd, old);
		Screens.type(a, R.id.password, pwd);
		Screens.type(a, R.id.password2, pwd2);
		Screens.click(a, R.id.sumbit);
	}

	@Test
	public void changePasswordThenSignInWithNewOne() {
		UserActivity user = menu(R.id.menu_user, UserActivity.class);
		Screens.click(user, R.id.modify);
		ModifyUserPwdActivity pwd = Screens.next(ModifyUserPwdActivity.class);
		// The old password is DEMO_PWD, so the change succeeds, and the server stores the md5 of
		// the new password rather than the text itself.
		changePassword(pwd, Screens.DEMO_PWD, "654321", "654321");
		toastIs("修改密码成功");
		assertEquals(CloudServer.md5("654321"), cloud.account(Screens.DEMO_USER).password);
		// A fresh login screen with the new password must reach SlideMenuActivity, which shows the
		// server accepts it.
		Activity login = Screens.open(LoginActivity.class, new Intent());
		Screens.type(login, R.id.username, Screens.DEMO_USER);
		Screens.type(login, R.id.password, "654321");
		Screens.click(login, R.id.login);
		Screens.next(SlideMenuActivity.class);
	}

	@Test
	public void wrongOldOrUnequalNewPasswordChangesNothing() {
		Screens.login(SlideMenuActivity.class);
		// Opens the change screen directly, without going through the user screen.
		ModifyUserPwdActivity pwd = Screens.open(ModifyUserPwdActivity.class, new Intent());
		// Unequal new passwords are refused on the phone at once, so the toast is read without
		// waiting.
		changePassword(pwd, Screens.DEMO_PWD, "654321", "654322");
		assertEquals("请输入一致的新密码", ShadowToast.getTextOfLatestToast());
		// A wrong old password goes to the server and fails there; the stored hash stays the md5
		// of DEMO_PWD.
		changePassword(pwd, "wrong", "654321", "654321");
		toastIs("修改密码失败");
		assertEquals(CloudServer.md5(Screens.DEMO_PWD), cloud.account(Screens.DEMO_USER).password);
	}

	@Test
	public void profileShowsDecodedFieldsAndEditsNickAndAddress() {
		// The server holds the address percent-encoded; the assertion on R.id.detail below needs
		// it shown decoded, with %20 as a space.
		cloud.account(Screens.DEMO_USER).address = "%E6%B7%B1%E5%9C%B3%2010%E5%8F%B7";
		main = Screens.login(SlideMenuActivity.class);
		Screens.click(main, R.id.menu_user);
		// The activity started by the menu tap is built by hand so its controller can pause and
		// resume it later in the test.
		ActivityController<UserActivity> c = Robolectric.buildActivity(UserActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		UserActivity user = c.get();
		assertEquals(Screens.DEMO_USER, Screens.text(user, R.id.account));
		assertEquals("深圳 10号", Screens.text(user, R.id.detail));
		// The demo user's nickname starts empty; each edit checks the pre-filled value before
		// replacing it.
		edit(user, R.id.nickItem, "", "小王");
		edit(user, R.id.detailItem, "深圳 10号", "北京 5号");
		assertEquals("小王", cloud.account(Screens.DEMO_USER).nickname);
		assertEquals("北京 5号", cloud.account(Screens.DEMO_USER).address);
		// After a pause and resume the screen must still show the edited values.
		c.pause().resume();
		assertEquals("小王", Screens.text(user, R.id.nick));
		assertEquals("北京 5号", Screens.text(user, R.id.detail));
	}

	/**
	 * Opens the editor for one profile row, checks the current value is pre-filled, types the new
	 * one and waits for the success toast.
	 */
	private void edit(Activity user, int item, String shown, String value) {
		Screens.click(user, item);
		ModifyStringActivity edit = Screens.next(ModifyStringActivity.class);
		assertEquals(shown, Screens.text(edit, R.id.text));
		Screens.type(edit, R.id.text, value);
		// Without this reset, toastIs could match the success toast of the previous edit and
		// return before this one is saved.
		ShadowToast.reset();
		Screens.click(edit, R.id.submit_action);
		toastIs("修改资料成功");
	}

	@Test
	public void avatarFromAlbumAndCameraIsUploadedAndShown() throws IOException {
		// Storage is set to mounted before the camera branch, which writes the photo to the file
		// the app names in EXTRA_OUTPUT.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserActivity user = menu(R.id.menu_user, UserActivity.class);
		Application app = RuntimeEnvironment.getApplication();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] album = "album picture".getBytes();
		// The resolver returns these bytes for the picked Uri, so the uploaded file can be
		// compared byte for byte.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(album));
		// Item 1 of the avatar dialog is the album, item 0 the camera.
		Intent ask = pick(user, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		shadowOf(user).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picked));
		ImageView avatar = user.findViewById(R.id.avatar);
		// Taken before the upload finishes; the wait below needs a different BitmapDrawable, so
		// the shown picture must actually be replaced.
		Drawable placeholder = avatar.getDrawable();
		// The demo user's picurl starts empty, so any other value marks the album upload.
		assertArrayEquals(album, uploaded(""));
		Screens.waitFor(() -> {
			// Advances the main looper 300 ms on every poll so image loading posted to it can
			// finish.
			ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
			return avatar.getDrawable() instanceof BitmapDrawable && avatar.getDrawable() != placeholder;
		});

		// Kept so that the camera upload is detected by picurl moving away from this value.
		String first = cloud.account(Screens.DEMO_USER).picurl;
		ask = pick(user, 0);
		byte[] photo = "camera picture".getBytes();
		// Writes the photo at the path the app handed the camera; the result below carries no
		// intent, so the app has to read that file.
		try (FileOutputStream out = new FileOutputStream(((Uri) ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(photo);
		}
		shadowOf(user).receiveResult(ask, Activity.RESULT_OK, null);
		assertArrayEquals(photo, uploaded(first));
		// The logged-in user held by GlobalApplication must end up with the same picurl as the
		// server.
		Screens.waitFor(() -> cloud.account(Screens.DEMO_USER).picurl.equals(GlobalApplication.getInstance().getLoginUser().getPicurl()));
	}

	/** Taps the avatar, then the dialog's item; returns what the screen asked for. */
	private static Intent pick(UserActivity user, int item) {
		Screens.click(user, R.id.avatarItem);
		// The avatar dialog is the latest one shown; the click passes a row view built by its
		// adapter.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
		// The picker is started for a result, so the intent is taken from the for-result queue.
		return shadowOf(user).getNextStartedActivityForResult().intent;
	}

	/**
	 * Waits for picurl to differ from before, then returns the file the server stored under the
	 * new url.
	 */
	private byte[] uploaded(String before) {
		Screens.waitFor(() -> !cloud.account(Screens.DEMO_USER).picurl.equals(before));
		return cloud.file(cloud.account(Screens.DEMO_USER).picurl);
	}

	@Test
	public void logoutClearsUserAndShowsLogin() {
		UserActivity user = menu(R.id.menu_user, UserActivity.class);
		Screens.click(user, R.id.logout);
		Screens.next(LoginActivity.class);
		// The default "?" makes a missing key fail too; logout must leave an empty username.
		assertEquals("", GlobalApplication.PREF_MANAGER.getString("username", "?"));
		// Both the main screen and the user screen must be finishing, leaving only the login
		// screen.
		assertTrue(main.isFinishing());
		assertTrue(user.isFinishing());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		FeedbackActivity feed = menu(R.id.menu_feedback, FeedbackActivity.class);
		// Empty feedback is refused on the phone before anything is sent.
		Screens.click(feed, R.id.submit_action);
		assertEquals("请输入反馈建议内容", ShadowToast.getTextOfLatestToast());
		Screens.type(feed, R.id.feed, "希望增加定时功能");
		Screens.click(feed, R.id.submit_action);
		toastIs("提交成功，感谢您的建议！");
		// The server's last feedback is the user id followed by the text; both are compared as
		// lists.
		assertEquals(Arrays.asList(GlobalApplication.getInstance().getLoginUser().getUserid(), "希望增加定时功能"),
				Arrays.asList(cloud.lastFeedback()));
	}

	@Test
	public void aboutShowsVersionChecksUpdateAndOpensPages() {
		// With saved credentials the launcher signs in by itself; the two-second idle lets its
		// delayed start reach the main screen.
		GlobalApplication.PREF_MANAGER.putString("username", Screens.DEMO_USER);
		GlobalApplication.PREF_MANAGER.putString("password", Screens.DEMO_PWD);
		Screens.open(LauncherActivity.class, new Intent(Intent.ACTION_MAIN));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		main = Screens.next(SlideMenuActivity.class);
		Screens.click(main, R.id.menu_about);
		AboutActivity about = Screens.next(AboutActivity.class);
		assertEquals("1.0", Screens.text(about, R.id.version));

		// With no newer version on the server the check only toasts and opens no dialog.
		Screens.click(about, R.id.version_item);
		toastIs("当前版本已经是最新版");
		assertNull(ShadowDialog.getLatestDialog());
		// Version 2 is newer than the shown 1.0; the \r in the notes must appear as a line break
		// in the dialog.
		cloud.setLatestVersion(2, "修复问题\r提升速度");
		Screens.click(about, R.id.version_item);
		Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("修复问题\n提升速度", ((android.widget.TextView) update.findViewById(android.R.id.message)).getText().toString());
		// Confirming the update starts a view intent for the apk_url resource.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Uri.parse(about.getString(R.string.apk_url)), view.getData());

		// Each page opens in WebViewActivity with its own title and a url under CloudServer.HOST;
		// help and buy are reached from the main screen's menu.
		Screens.click(about, R.id.about);
		assertEquals("http://" + CloudServer.HOST + "/pages/about.html", loaded("关于2026"));
		Screens.click(main, R.id.menu_help);
		assertEquals("http://" + CloudServer.HOST + "/pages/help.html", loaded("帮助"));
		Screens.click(main, R.id.menu_buy);
		assertEquals("http://" + CloudServer.HOST + "/pages/buy.html", loaded("购买"));
	}

	/**
	 * Takes the next WebViewActivity, checks its title and returns the url its WebView loaded
	 * last.
	 */
	private static String loaded(String title) {
		WebViewActivity web = Screens.next(WebViewActivity.class);
		assertEquals(title, Screens.text(web, R.id.title));
		return shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
	}
}
