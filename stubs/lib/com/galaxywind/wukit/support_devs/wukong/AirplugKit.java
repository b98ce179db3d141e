// Stand-in for the vendor's plug kit (com.galaxywind): the air-conditioner plug kit, in memory.
// The plugs it can reach are the ones a run gives with addFoundPlug; the kit logs in to them by
// handle, changes their state on the app's calls and reports events on the main thread.
package com.galaxywind.wukit.support_devs.wukong;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galaxywind.wukit.clibinterface.ClibAirPlugInfo;
import com.galaxywind.wukit.clibinterface.ClibBaseTimer;
import com.galaxywind.wukit.clibinterface.ClibElecInfo;
import com.galaxywind.wukit.clibinterface.ClibPeriodTimer;
import com.galaxywind.wukit.clibinterface.ClibTimerInfo;
import com.galaxywind.wukit.kitapis.KitElecApi;
import com.galaxywind.wukit.kitapis.KitTimerApi;
import com.galaxywind.wukit.kits.WukitEventHandler;
import com.galaxywind.wukit.user.KitLanDev;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class AirplugKit implements KitTimerApi, KitElecApi {
	/** Event ids (obj_handle = the device handle, err_no = a value where noted). */
	public static final int EV_LOGIN_FAIL = 2, EV_LOGIN_OK = 3, EV_INFO_CHANGED = 4,
			EV_PASSWD_OK = 5, EV_PASSWD_FAIL = 6,
			EV_MATCH_PROGRESS = 302 /* err_no = percent */, EV_MATCH_OK = 303, EV_MATCH_FAIL = 305,
			EV_ELEC_CHANGED = 402,
			EV_CONFIG_FOUND = 1000001 /* obj_handle = the LAN handle */, EV_CONFIG_FAIL = 1000002;
	private static final String DEFAULT_PASSWORD = "123456";

	/** A plug in reach of the kit; a run sets what it measures, a test reads what the app set. */
	public static class Plug {
		public final long sn;
		public final int lanHandle;
		public String password = DEFAULT_PASSWORD;
		public boolean eh;
		public boolean onoff;
		public byte mode, wind, windDirect, temp = 26, roomTemp = 26;
		public int humidity = 50, milliPower;
		public boolean matched;
		public final List<ClibPeriodTimer> timers = new ArrayList<ClibPeriodTimer>();

		Plug(long sn, int lanHandle) {
			this.sn = sn;
			this.lanHandle = lanHandle;
		}
	}

	private static final Map<Long, Plug> plugs = new LinkedHashMap<Long, Plug>();
	private static int nextHandle = 1;

	/** Makes a plug (default password "123456") reachable: smart config finds it and addDev logs in to it. */
	public static Plug addFoundPlug(long sn) {
		Plug p = plugs.get(sn);
		if (p == null) {
			p = new Plug(sn, nextHandle++);
			plugs.put(sn, p);
		}
		return p;
	}

	public static void resetPlugs() {
		plugs.clear();
	}

	private static class Session {
		int handle;
		long sn;
		boolean loggedIn;
	}

	private static class Reg {
		int begin, end, handle;
		WukitEventHandler handler;
	}

	private final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
	private final List<Reg> regs = new ArrayList<Reg>();
	private final Object configToken = new Object();
	private Handler main;

	public void init(Context context) {
		release();
		main = new Handler(Looper.getMainLooper());
	}

	public void release() {
		if (main != null)
			main.removeCallbacksAndMessages(null);
		sessions.clear();
		regs.clear();
	}

	public void registerEvent(int begin, int end, int handle, WukitEventHandler handler) {
		Reg r = new Reg();
		r.begin = begin;
		r.end = end;
		r.handle = handle;
		r.handler = handler;
		regs.add(r);
	}

	public void unRegisterEvent(WukitEventHandler handler) {
		for (int i = regs.size() - 1; i >= 0; i--)
			if (regs.get(i).handler == handler)
				regs.remove(i);
	}

	public void unRegisterEvent(int begin, int end, int handle, WukitEventHandler handler) {
		for (int i = regs.size() - 1; i >= 0; i--) {
			Reg r = regs.get(i);
			if (r.handler == handler && r.begin == begin && r.end == end && r.handle == handle)
				regs.remove(i);
		}
	}

	/** Calls, once each, the handlers registered for the event's range and for its handle or for handle 0. */
	private void dispatch(int event, int handle, int err) {
		LinkedHashSet<WukitEventHandler> to = new LinkedHashSet<WukitEventHandler>();
		for (Reg r : regs)
			if (event >= r.begin && event <= r.end && (r.handle == 0 || r.handle == handle))
				to.add(r.handler);
		for (WukitEventHandler h : to)
			h.callback(event, handle, err);
	}

	private void report(final int event, final int handle, final int err) {
		main.post(() -> dispatch(event, handle, err));
	}

	/** Every plug in reach answers: one EV_CONFIG_FOUND each, in the order given; none: EV_CONFIG_FAIL after the timeout. */
	public int startSmartConfig(String ssid, String pwd, int mode, int timeoutSec) {
		stopSmartConfig();
		for (final Plug p : plugs.values())
			main.postAtTime(() -> dispatch(EV_CONFIG_FOUND, p.lanHandle, 0), configToken, SystemClock.uptimeMillis());
		if (plugs.isEmpty())
			main.postAtTime(() -> dispatch(EV_CONFIG_FAIL, 0, 0), configToken, SystemClock.uptimeMillis() + timeoutSec * 1000L);
		return 0;
	}

	public void stopSmartConfig() {
		main.removeCallbacksAndMessages(configToken);
	}

	public ArrayList<KitLanDev> getLanDevInfo() {
		ArrayList<KitLanDev> list = new ArrayList<KitLanDev>();
		for (Plug p : plugs.values()) {
			KitLanDev d = new KitLanDev();
			d.handle = p.lanHandle;
			d.dev_sn = p.sn;
			list.add(d);
		}
		return list;
	}

	/** A handle (the same one again for a plug already added), then EV_LOGIN_OK or EV_LOGIN_FAIL; -1 for no serial number. */
	public int addDev(String sn, String pwd) {
		long n;
		try {
			n = Long.parseLong(sn.trim());
		} catch (RuntimeException e) {
			return -1;
		}
		Session s = null;
		for (Session x : sessions.values())
			if (x.sn == n)
				s = x;
		if (s == null) {
			s = new Session();
			s.handle = nextHandle++;
			s.sn = n;
			sessions.put(s.handle, s);
		}
		Plug p = plugs.get(n);
		s.loggedIn = p != null && p.password.equals(pwd);
		report(s.loggedIn ? EV_LOGIN_OK : EV_LOGIN_FAIL, s.handle, 0);
		return s.handle;
	}

	public int delDev(int handle) {
		return sessions.remove(handle) == null ? -1 : 0;
	}

	protected Plug plugOf(int handle) {
		Session s = sessions.get(handle);
		return s != null && s.loggedIn ? plugs.get(s.sn) : null;
	}

	public int modPasswd(int handle, String pwd) {
		Plug p = plugOf(handle);
		if (p == null || pwd == null || pwd.isEmpty()) {
			report(EV_PASSWD_FAIL, handle, 0);
			return -1;
		}
		p.password = pwd;
		report(EV_PASSWD_OK, handle, 0);
		return 0;
	}

	public ClibAirPlugInfo acGetInfo(int handle) {
		Plug p = plugOf(handle);
		if (p == null)
			return null;
		ClibAirPlugInfo info = new ClibAirPlugInfo();
		info.air_work_stat.onoff = p.onoff;
		info.air_work_stat.mode = p.mode;
		info.air_work_stat.temp = p.temp;
		info.air_work_stat.wind = p.wind;
		info.air_work_stat.wind_direct = p.windDirect;
		info.room_temp = p.roomTemp;
		info.is_match_code = p.matched;
		return info;
	}

	private int changed(int handle, Plug p) {
		if (p == null)
			return -1;
		report(EV_INFO_CHANGED, handle, 0);
		return 0;
	}

	public int acSetPower(int handle, boolean on) {
		Plug p = plugOf(handle);
		if (p != null && p.onoff != on) {
			p.onoff = on;
			report(EV_ELEC_CHANGED, handle, 0);
		}
		return changed(handle, p);
	}

	public int acSetMode(int handle, byte mode) {
		Plug p = plugOf(handle);
		if (p != null)
			p.mode = mode;
		return changed(handle, p);
	}

	public int acSetTemp(int handle, byte temp) {
		Plug p = plugOf(handle);
		if (p != null)
			p.temp = temp;
		return changed(handle, p);
	}

	public int acSetWindGear(int handle, byte wind) {
		Plug p = plugOf(handle);
		if (p != null)
			p.wind = wind;
		return changed(handle, p);
	}

	public int acSetWindDirection(int handle, byte direction) {
		Plug p = plugOf(handle);
		if (p != null)
			p.windDirect = direction;
		return changed(handle, p);
	}

	/** Progress 25, 50, 75, 100 % a second apart, then the plug is matched (EV_MATCH_OK); EV_MATCH_FAIL when not logged in. */
	public int acStartCodeMatch(int handle, int timeoutSec) {
		if (plugOf(handle) == null) {
			report(EV_MATCH_FAIL, handle, 0);
			return -1;
		}
		matchStep(sessions.get(handle), 25);
		return 0;
	}

	private void matchStep(final Session s, final int percent) {
		main.postDelayed(() -> {
			Plug p = plugOf(s.handle);
			if (sessions.get(s.handle) != s || p == null) {
				dispatch(EV_MATCH_FAIL, s.handle, 0);
				return;
			}
			dispatch(EV_MATCH_PROGRESS, s.handle, percent);
			if (percent < 100) {
				matchStep(s, percent + 25);
				return;
			}
			p.matched = true;
			dispatch(EV_INFO_CHANGED, s.handle, 0);
			dispatch(EV_MATCH_OK, s.handle, 0);
		}, 1000);
	}

	@Override
	public ClibElecInfo elecGetInfo(int handle) {
		Plug p = plugOf(handle);
		if (p == null)
			return null;
		ClibElecInfo e = new ClibElecInfo();
		e.cur_milli_power = p.onoff ? p.milliPower : 0;
		return e;
	}

	private static ClibPeriodTimer copy(ClibBaseTimer t) {
		ClibPeriodTimer c = new ClibPeriodTimer();
		c.id = t.id;
		c.hour = t.hour;
		c.minute = t.minute;
		c.week = t.week;
		c.enable = t.enable;
		c.onoff = t.onoff;
		if (t instanceof ClibPeriodTimer)
			c.duration = ((ClibPeriodTimer) t).duration;
		return c;
	}

	@Override
	public ClibTimerInfo timerGetInfo(int handle) {
		Plug p = plugOf(handle);
		if (p == null)
			return null;
		ClibTimerInfo info = new ClibTimerInfo();
		info.is_support_period_timer = true;
		for (ClibPeriodTimer t : p.timers)
			info.timers.add(copy(t));
		return info;
	}

	private static int indexOf(Plug p, byte id) {
		for (int i = 0; i < p.timers.size(); i++)
			if (p.timers.get(i).id == id)
				return i;
		return -1;
	}

	/** A new timer (id 0) gets the lowest free id and starts enabled. */
	@Override
	public int timerSet(int handle, ClibBaseTimer timer) {
		Plug p = plugOf(handle);
		if (p == null || timer == null)
			return -1;
		ClibPeriodTimer c = copy(timer);
		if (c.id == 0) {
			for (c.id = 1; indexOf(p, c.id) >= 0; c.id++)
				;
			c.enable = true;
			p.timers.add(c);
		} else {
			int i = indexOf(p, c.id);
			if (i < 0)
				return -1;
			p.timers.set(i, c);
		}
		return changed(handle, p);
	}

	@Override
	public int timerDelete(int handle, byte id) {
		Plug p = plugOf(handle);
		int i = p == null ? -1 : indexOf(p, id);
		if (i < 0)
			return -1;
		p.timers.remove(i);
		return changed(handle, p);
	}
}
