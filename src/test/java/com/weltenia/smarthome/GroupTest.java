/*
 * Tests the group screen SelectGroupActivity. It covers adding, renaming and deleting groups
 * through its dialogs, moving a device into a new group from the main screen, and picking the
 * group the main screen shows. Dialogs are read with ShadowDialog.getLatestDialog. The group list
 * is read by building each row from its adapter, and shows polls this until the names match.
 * Screens the main screen starts for a result are opened by hand from the recorded intent, and
 * their results are delivered back with receiveResult.
 */
package com.weltenia.smarthome;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltenia.api.device.DeviceManager;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.smarthome.activity.SelectGroupActivity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.widget.DeviceListView;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.cloud.CloudServer;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Groups: add, rename, delete; move a device into a group; pick the group the main screen shows. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	private CloudServer cloud;

	@Before
	public void setUp() throws Exception {
		cloud = Screens.standIns();
	}

	/**
	 * Each step that opens a dialog calls this again, so an older dialog is never acted on by
	 * mistake.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static ListView list(SelectGroupActivity groups) {
		return groups.findViewById(R.id.list);
	}

	/** Waits until the group screen lists these names. */
	private static void shows(SelectGroupActivity groups, String... names) {
		Screens.waitFor(() -> {
			List<String> shown = new ArrayList<>();
			ListView list = list(groups);
			// The adapter may still be null while groups load; the loop then yields an empty list
			// and the wait continues.
			for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
				shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tag)).getText().toString());
			}
			return shown.equals(Arrays.asList(names));
		});
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly, without a row view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Adds a group through the screen's "添加" dialog. */
	private static void add(SelectGroupActivity groups, String name) {
		// Opens the add dialog, types the name and presses ok; when the name is refused the dialog
		// stays open, as addsRenamesAndDeletesGroups checks.
		Screens.click(groups, R.id.submit_action);
		AlertDialog add = dialog();
		((EditText) add.findViewById(R.id.input)).setText(name);
		add.findViewById(R.id.ok).performClick();
	}

	@Test
	public void addsRenamesAndDeletesGroups() {
		SlideMenuActivity main = Screens.login(SlideMenuActivity.class);
		Screens.click(main, R.id.menu_group);
		SelectGroupActivity groups = Screens.next(SelectGroupActivity.class);
		// The user's groups come first and "全部" is always last.
		shows(groups, "我的家", "全部");
		add(groups, "");
		assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		((EditText) dialog().findViewById(R.id.input)).setText("卧室");
		dialog().findViewById(R.id.ok).performClick();
		shows(groups, "我的家", "卧室", "全部");

		AlertDialog last = dialog();
		longPress(list(groups), 2); // "全部" can be neither renamed nor deleted
		// No new dialog appeared, so the latest dialog is still the earlier one.
		assertSame(last, dialog());
		longPress(list(groups), 1);
		// In the long-press menu, item 1 renames and item 0 deletes; the rename dialog comes
		// pre-filled with the current name.
		dialog().getListView().performItemClick(null, 1, 1);
		EditText input = dialog().findViewById(R.id.input);
		assertEquals("卧室", input.getText().toString());
		input.setText("主卧");
		dialog().findViewById(R.id.ok).performClick();
		shows(groups, "我的家", "主卧", "全部");

		longPress(list(groups), 1);
		dialog().getListView().performItemClick(null, 0, 0);
		// Deleting needs confirming with the positive button; the server then keeps a single tag.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shows(groups, "我的家", "全部");
		assertEquals(1, cloud.tagsOf(Screens.DEMO_USER).size());
	}

	@Test
	public void movesADeviceIntoAGroupThenShowsThatGroupOnly() {
		SlideMenuActivity main = Screens.login(SlideMenuActivity.class);
		// Polls until the device is listed under some group heading, then long-presses it there.
		Screens.waitFor(() -> {
			LinearLayout container = main.findViewById(R.id.device_container);
			for (int i = 0; i < container.getChildCount(); i++) {
				ListView list = ((DeviceListView) container.getChildAt(i)).getListView();
				for (int j = 0; j < list.getCount(); j++) {
					if ("客厅地暖温控器".equals(((SmartDevice) list.getItemAtPosition(j)).getDeviceEntity().getName())) {
						longPress(list, j);
						return true;
					}
				}
			}
			return false;
		});
		dialog().getListView().performItemClick(null, 0, 0); // 移动到分组
		ShadowActivity.IntentForResult move = shadowOf(main).getNextStartedActivityForResult();
		SelectGroupActivity groups = Screens.open(SelectGroupActivity.class, move.intent);
		add(groups, "卧室");
		shows(groups, "我的家", "卧室", "全部");
		// Picking row 1 in move mode stores that group's tagid for the device on the server and
		// closes the screen.
		list(groups).performItemClick(null, 1, 1);
		Screens.waitFor(groups::isFinishing);
		int tagid = cloud.tagsOf(Screens.DEMO_USER).get(1).tagid;
		assertEquals(tagid, cloud.equipment("02-26-10-00-00-01", "00-00").tagid);
		// The group screen was built outside the main screen, so the main screen gets its result
		// by hand.
		shadowOf(main).receiveResult(move.intent, RESULT_OK, null);

		Screens.click(main, R.id.menu_group);
		ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		SelectGroupActivity select = Screens.open(SelectGroupActivity.class, pick.intent);
		shows(select, "我的家", "卧室", "全部");
		// When opened to choose the shown group, the screen ticks the current one; row 2 is "全部".
		assertEquals(View.VISIBLE, list(select).getAdapter().getView(2, null, list(select)).findViewById(R.id.check).getVisibility());
		list(select).performItemClick(null, 1, 1);
		assertTrue(select.isFinishing());
		// The chosen group's tagid is saved in preferences under tagid.
		assertEquals(tagid, GlobalApplication.PREF_MANAGER.getInt("tagid", 0));
		shadowOf(main).receiveResult(pick.intent, RESULT_OK, null);
		// After the result the main screen shows only the chosen group: one device in one list,
		// with the group name in its header.
		Screens.waitFor(() -> DeviceManager.getAllSmartDevices().size() == 1
				&& ((LinearLayout) main.findViewById(R.id.device_container)).getChildCount() == 1);
		assertEquals("卧室", Screens.text(main, R.id.group_name));
		assertEquals("客厅地暖温控器", DeviceManager.getDevice("02-26-10-00-00-01", "00-00").getDeviceEntity().getName());
	}
}
