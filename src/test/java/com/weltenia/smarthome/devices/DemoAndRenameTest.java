package com.weltenia.smarthome.devices;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.weltenia.api.TestRelay;
import com.weltenia.api.config.Constants;
import com.weltenia.api.device.DeviceManager;
import com.weltenia.smarthome.activity.ChangeDeviceInfo;
import com.weltenia.smarthome.activity.HeatSmartDeviceDetailActivity;
import com.weltenia.smarthome.activity.beijing.AirPureActivity;
import com.weltenia.smarthome.activity.beijing.HotWaterActivity;
import com.weltenia.smarthome.activity.beijing.LolutDemoActivity;
import com.weltenia.smarthome.activity.beijing.WaterPureActivity;
import com.weltenia.smarthome.widget.ThermalControlView;
import com.weltenia.smarthome.youshang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import stubs.StandIns;
import stubs.cloud.CloudServer;

import static com.weltenia.smarthome.Screens.click;
import static com.weltenia.smarthome.Screens.next;
import static com.weltenia.smarthome.Screens.open;
import static com.weltenia.smarthome.Screens.text;
import static com.weltenia.smarthome.Screens.type;
import static com.weltenia.smarthome.Screens.waitFor;
import static com.weltenia.smarthome.devices.DeviceScreens.answered;
import static com.weltenia.smarthome.devices.DeviceScreens.entity;
import static com.weltenia.smarthome.devices.DeviceScreens.listed;
import static com.weltenia.smarthome.devices.DeviceScreens.open;
import static com.weltenia.smarthome.devices.DeviceScreens.turnDial;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A device's name and picture; the demo systems opened from the main list. */
@RunWith(RobolectricTestRunner.class)
public class DemoAndRenameTest {

	private static final String HEAT = "02-26-10-00-00-01";
	private static final String MAIN = "00-00";

	@Before
	public void setUp() throws Exception {
		DeviceScreens.start();
	}

	@Test
	public void newNameAndPictureReachTheCloudTheMainListAndTheTitle() throws Exception {
		CloudServer cloud = StandIns.cloud();
		HeatSmartDeviceDetailActivity heat = open(HEAT, MAIN, HeatSmartDeviceDetailActivity.class);
		click(heat, R.id.modify_device_item);
		ChangeDeviceInfo change = next(ChangeDeviceInfo.class);
		// The current name comes from the data file.
		assertEquals("客厅地暖温控器", text(change, R.id.name));
		type(change, R.id.name, "主卧地暖");
		click(change, R.id.save);
		// The cloud, the main list and the title are read only after the success toast has
		// appeared.
		waitFor(() -> "修改设备信息成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("主卧地暖", cloud.equipment(HEAT, MAIN).name);
		assertEquals("主卧地暖", listed(HEAT, MAIN));
		// The detail screen shows its title on resume, so calling onResume directly makes it show
		// the new name.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(heat);
		assertEquals("主卧地暖", text(heat, R.id.title));

		// Storage is reported as mounted and the content URI is given a stream, so reading the
		// picked picture yields exactly these bytes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri picked = Uri.parse("content://media/external/images/media/9");
		byte[] picture = "device picture".getBytes();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(picture));
		click(change, R.id.avatar);
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 1 of the avatar dialog opens the chooser. performItemClick needs the row's view,
		// its position and an id.
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		Intent ask = shadowOf(change).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
		// Hands back the picked URI as the chooser's result, which starts the upload.
		shadowOf(change).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picked));
		// Waits until the cloud holds a non-empty picture URL that matches the app's device
		// entity, so that both the upload and the entity update have happened.
		waitFor(() -> !cloud.equipment(HEAT, MAIN).picurl.isEmpty() && cloud.equipment(HEAT, MAIN).picurl.equals(entity(HEAT, MAIN).getPicurl()));
		assertArrayEquals(picture, cloud.file(cloud.equipment(HEAT, MAIN).picurl));
		// The upload leaves the new name untouched.
		assertEquals("主卧地暖", cloud.equipment(HEAT, MAIN).name);

		// a MAC pair of no device: the screen says so and closes
		assertTrue(open(ChangeDeviceInfo.class, new Intent().putExtra("mac", "02-26-10-00-00-99").putExtra("slaveMac", MAIN)).isFinishing());
		assertEquals("设备未找到", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void demoSystemsOpenFromTheMainList() throws Exception {
		String lolutMac = "02-26-11-22-33-44";
		LolutDemoActivity lolut = open(lolutMac, MAIN, LolutDemoActivity.class);
		// Turning the Lolut demo dial to 30 degrees of arc sets 14, both on screen and in the
		// model.
		turnDial((ThermalControlView) lolut.findViewById(R.id.thermalControlView), 30);
		assertEquals("14", text(lolut, R.id.degree));
		assertEquals(14f, DeviceManager.getDevice(lolutMac, MAIN).getTptSetting(), 0);
		// Lets the send settle before the next turn.
		waitFor(() -> answered(lolutMac));
		// the dial also stops on half degrees
		turnDial((ThermalControlView) lolut.findViewById(R.id.thermalControlView), 45);
		assertEquals(15.5f, DeviceManager.getDevice(lolutMac, MAIN).getTptSetting(), 0);
		waitFor(() -> answered(lolutMac));

		// The count of forward commands before the hot-water screen opens; turning its dial must
		// not change it.
		int sent = TestRelay.relay().received(Constants.Command.CmdForward.getCmd());
		HotWaterActivity hot = open("02-26-11-22-33-77", MAIN, HotWaterActivity.class);
		turnDial((ThermalControlView) hot.findViewById(R.id.thermalControlView), 150);
		// The dial's result must differ from 45, and no forward command may be sent.
		assertNotEquals("45", text(hot, R.id.degree));
		assertEquals(sent, TestRelay.relay().received(Constants.Command.CmdForward.getCmd()));

		// Setting the seek bar fires its change listener, which shows the percentage.
		AirPureActivity air = open("02-26-11-22-33-55", MAIN, AirPureActivity.class);
		((SeekBar) air.findViewById(R.id.seekbar)).setProgress(30);
		assertEquals("30%", text(air, R.id.water_degree));

		WaterPureActivity water = open("02-26-11-22-33-66", MAIN, WaterPureActivity.class);
		// The toggle switches the picture to the selected drawable.
		click(water, R.id.toggle);
		assertEquals(R.drawable.demo_wash_select, shadowOf(((ImageView) water.findViewById(R.id.img)).getDrawable()).getCreatedFromResId());
	}
}
