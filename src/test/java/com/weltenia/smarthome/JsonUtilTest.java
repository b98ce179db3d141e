/*
 * Checks that JsonUtil turns a JSON object into a User or DeviceEntity, and a JSON array into a
 * list of ShareUser. Each test parses one literal and asserts field by field. The cases cover
 * numbers landing in String fields and the reverse, explicit nulls, keys with no matching field,
 * and an empty object that keeps the class defaults.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltenia.api.device.DeviceEntity;
import com.weltenia.smarthome.entity.ShareUser;
import com.weltenia.smarthome.entity.User;
import com.weltenia.smarthome.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** JsonUtil maps JSON keys to same-named fields; missing or null keys keep the field's default. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void mapsUserFields() throws Exception {
		User u = JsonUtil.jsonStringToObject(
				"{\"userid\":7,\"username\":\"13800000000\",\"nickname\":\"Ann\",\"picurl\":null,\"other\":1}", User.class);
		// The JSON number 7 reads back as the String "7", so numeric values are accepted for
		// String fields.
		assertEquals("7", u.getUserid());
		assertEquals("13800000000", u.getUsername());
		assertEquals("Ann", u.getNickname());
		assertNull(u.getPicurl());
		// address is absent from the JSON, so it stays null; the unmatched key other causes no
		// error.
		assertNull(u.getAddress());
	}

	@Test
	public void mapsDeviceEntityNumbers() throws Exception {
		DeviceEntity d = JsonUtil.jsonStringToObject(
				"{\"tagid\":\"3\",\"createtime\":1700000000000,\"status\":1,\"mac\":\"AA-BB\",\"name\":\"x\"}", DeviceEntity.class);
		// The quoted "3" reads back as the int 3, the reverse of the userid case.
		assertEquals(3, d.getTagid());
		assertEquals(1700000000000L, d.getCreatetime());
		assertEquals(1, d.getStatus());
		assertEquals("AA-BB", d.getMac());
		assertNull(d.getPrdtype());
	}

	@Test
	public void mapsListKeepingDefaults() throws Exception {
		List<ShareUser> list = JsonUtil.jsonArrayStringToList(
				"[{\"userId\":\"2\",\"friendTag\":\"Dad\",\"shareCount\":4},{}]", ShareUser.class);
		assertEquals(2, list.size());
		assertEquals("2", list.get(0).getUserId());
		assertEquals(4, list.get(0).getShareCount());
		assertNull(list.get(1).getUserId());
		// The empty object {} still yields an element, and isPerson stays true, so that default
		// comes from the class and not from the JSON.
		assertTrue(list.get(1).isPerson());
	}
}
