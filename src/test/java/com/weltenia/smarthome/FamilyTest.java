package com.weltenia.smarthome;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.smarthome.activity.AddFamilyActivity;
import com.weltenia.smarthome.activity.FamilyActivity;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.MyDeviceListActivity;
import com.weltenia.smarthome.activity.ShareUserDevicesActivity;
import com.weltenia.smarthome.activity.SharedToMeDeviceActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.cloud.CloudServer;
import stubs.data.DeviceData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The family screen, adding a member, sharing devices with a member. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

	/**
	 * Mobile number of the second account; the same string is its account name and the number
	 * Contacts returns.
	 */
	private static final String MEMBER = "13900000001";
	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		cloud = Screens.standIns();
		// Password 654321 is the one sharingTicksSavesAndMemberSeesTheDevices signs in with as the
		// member.
		cloud.addUser(MEMBER, "654321");
	}

	/** Signs in and opens the family screen from the main screen's menu. */
	private ActivityController<FamilyActivity> family(String user, String pwd) {
		Activity login = Screens.open(LoginActivity.class, new Intent());
		Screens.type(login, R.id.username, user);
		Screens.type(login, R.id.password, pwd);
		Screens.click(login, R.id.login);
		Screens.click(Screens.next(SlideMenuActivity.class), R.id.menu_family);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Checks that the menu asked for FamilyActivity before building it from that intent.
		assertEquals(FamilyActivity.class.getName(), asked.getComponent().getClassName());
		return Robolectric.buildActivity(FamilyActivity.class, asked).setup();
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds a fresh row view from the adapter, so rows can be checked without the list laying
		// them out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void familyScreenShowsCountsDeviceListsAndGrid() throws Exception {
		cloud.account(Screens.DEMO_USER).nickname = "小明";
		DeviceData.Device d = new DeviceData.Device();
		d.mac = "02-26-10-00-00-09";
		d.slaveId = "00-00";
		d.prdtype = "00000001";
		d.owner = MEMBER;
		d.name = "阳台温控器";
		// Owned by MEMBER and shared to the demo user, this device makes the shared count 1; it is
		// also the one row of SharedToMeDeviceActivity below.
		cloud.addDevice(d).sharedTo.add(cloud.account(Screens.DEMO_USER).userid);
		cloud.addFriend(Screens.DEMO_USER, MEMBER, "妈妈");

		FamilyActivity family = family(Screens.DEMO_USER, Screens.DEMO_PWD).get();
		assertEquals("小明", Screens.text(family, R.id.user));
		Screens.waitFor(() -> Screens.text(family, R.id.cnt_share).equals("已共享的设备： 1"));
		// 15 matches the number of rows MyDeviceListActivity shows further down.
		assertEquals("已绑定的设备： 15", Screens.text(family, R.id.cnt_bind));
		GridView grid = family.findViewById(R.id.gridview);
		// Seven cells: the friend in cell 0, an empty slot with a placeholder name in cell 1, and
		// the add cell in 6.
		Screens.waitFor(() -> grid.getAdapter().getCount() == 7);
		View friend = row(grid, 0), empty = row(grid, 1), add = row(grid, 6);
		assertEquals(View.VISIBLE, friend.findViewById(R.id.views_layer).getVisibility());
		assertEquals("妈妈", text(friend, R.id.name));
		assertEquals(View.VISIBLE, empty.findViewById(R.id.add_layer).getVisibility());
		assertEquals("爸爸", text(empty, R.id.nameHolder));
		assertEquals(View.VISIBLE, add.findViewById(R.id.empty_layer).getVisibility());

		// Tapping each count opens the list behind it; the first own device belongs to the default
		// group.
		Screens.click(family, R.id.cnt_bind);
		ListView mine = Screens.next(MyDeviceListActivity.class).findViewById(R.id.list);
		Screens.waitFor(() -> mine.getAdapter().getCount() == 15);
		assertEquals("客厅地暖温控器", text(row(mine, 0), R.id.name));
		assertEquals("我的家", text(row(mine, 0), R.id.groupName));
		Screens.click(family, R.id.cnt_share);
		ListView shared = Screens.next(SharedToMeDeviceActivity.class).findViewById(R.id.list);
		Screens.waitFor(() -> shared.getAdapter().getCount() == 1);
		assertEquals("阳台温控器", text(row(shared, 0), R.id.name));
	}

	/** The phone's contacts: one contact with one number. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * A uri under /contacts/ is the contact lookup: it returns the id from the uri with a
		 * phone flag of 1. Any other query is the phone lookup, which has a row only when the
		 * first selection argument is 7.
		 */
		@Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				c.addRow(new Object[] {uri.getLastPathSegment(), 1});
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
			if ("7".equals(args[0])) {
				c.addRow(new Object[] {7, "王芳", MEMBER});
			}
			return c;
		}
		/**
		 * Writes change nothing and report zero rows.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void memberPickedFromContactsIsAddedAndShownInGrid() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		ActivityController<FamilyActivity> family = family(Screens.DEMO_USER, Screens.DEMO_PWD);
		GridView grid = family.get().findViewById(R.id.gridview);
		Screens.waitFor(() -> grid.getAdapter().getCount() == 7);
		// Cell 6 is the add cell. The family screen is paused by hand because its controller, not
		// the app, drives its lifecycle.
		grid.performItemClick(row(grid, 6), 6, 6);
		family.pause();
		AddFamilyActivity add = Screens.next(AddFamilyActivity.class);

		Screens.click(add, R.id.submit_action);
		ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("王芳", Screens.text(add, R.id.name));
		assertEquals(MEMBER, Screens.text(add, R.id.mobile));
		Screens.click(add, R.id.add);
		Screens.waitFor(() -> "添加用户成功".equals(ShadowToast.getTextOfLatestToast()));
		// The contact's name becomes the friend tag stored for the new friend.
		assertEquals("王芳", cloud.friendsOf(Screens.DEMO_USER).get(0).friendTag);

		Screens.click(add, R.id.action_back);
		assertTrue(add.isFinishing());
		// After resuming, the grid must put the new member in cell 0.
		family.resume();
		Screens.waitFor(() -> grid.getAdapter().getCount() == 7 && "王芳".equals(text(row(grid, 0), R.id.name)));
	}

	@Test
	public void memberWithBlankFieldIsNotAdded() {
		AddFamilyActivity add = Screens.open(AddFamilyActivity.class, new Intent());
		// A name of only spaces counts as blank, so nothing is added.
		Screens.type(add, R.id.name, "  ");
		Screens.type(add, R.id.mobile, MEMBER);
		Screens.click(add, R.id.add);
		ShadowLooper.idleMainLooper();
		assertEquals("请填写必要信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingTicksSavesAndMemberSeesTheDevices() {
		cloud.addFriend(Screens.DEMO_USER, MEMBER, "妈妈");
		String memberId = cloud.account(MEMBER).userid;
		// The demo user's first device is already shared to the member, so its box starts ticked
		// and the count reads 1.
		cloud.devicesOf(Screens.DEMO_USER).get(0).sharedTo.add(memberId);
		GridView grid = family(Screens.DEMO_USER, Screens.DEMO_PWD).get().findViewById(R.id.gridview);
		Screens.waitFor(() -> grid.getAdapter().getCount() == 7);
		grid.performItemClick(row(grid, 0), 0, 0);
		ShareUserDevicesActivity share = Screens.next(ShareUserDevicesActivity.class);
		assertEquals(MEMBER, Screens.text(share, R.id.mobile));
		Screens.waitFor(() -> Screens.text(share, R.id.count).equals("已共享1个设备"));
		ListView list = share.findViewById(R.id.listview);
		assertEquals(15, list.getAdapter().getCount());
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.check)).isChecked());
		for (int i = 0; i < 3; i++) { // unticks the shared one, ticks the next two
			row(list, i).findViewById(R.id.check).performClick();
		}
		Screens.click(share, R.id.submit_action);
		Screens.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// Only the two newly ticked devices remain shared; the first of them is row 1 of the list.
		assertEquals(2, cloud.sharedTo(MEMBER).size());
		assertEquals("卧室空调温控器", cloud.sharedTo(MEMBER).get(0).name);

		// Signs in as the member to check the shares from the other side.
		FamilyActivity theirs = family(MEMBER, "654321").get();
		Screens.waitFor(() -> Screens.text(theirs, R.id.cnt_share).equals("已共享的设备： 2"));
		Screens.click(theirs, R.id.cnt_share);
		ListView shared = Screens.next(SharedToMeDeviceActivity.class).findViewById(R.id.list);
		Screens.waitFor(() -> shared.getAdapter().getCount() == 2);
		assertEquals("新风主机", text(row(shared, 1), R.id.name));
	}
}
