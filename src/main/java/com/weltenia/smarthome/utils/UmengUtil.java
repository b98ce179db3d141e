/*
 * Sends analytics events through the Umeng `MobclickAgent`. Each event is picked by an enum
 * constant, and that constant's Chinese label is the event id passed to the SDK.
 */
package com.weltenia.smarthome.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * Umeng数据分析事件工具
 */

public class UmengUtil {

  public static void Event(Context context, UmengEventId umengEventId, Map<String, String> map) {
    // The enum's label string becomes the event id and the caller's map supplies the attributes.
    // The numeric value argument is always 0.
    MobclickAgent.onEventValue(context, umengEventId.getEvent() + "", map, 0);
  }

  /**
   * Each constant carries the label that is sent as the event id. Changing a label changes the id
   * sent, while renaming a constant does not change what is sent.
   */
  public enum UmengEventId {

    /** 登录 */
    EventLogin("登录"),
    /** 登出*/
    EventLogout("退出登录"),
    /** 一键模式绑定成功*/
    EventOneKeyBindOK("一键模式成功"),

    /** 一键模式绑定失败   */
    EventOneKeyBindFail("一键模式失败"),
    /** AP模式绑定成功 */
    EventApBindOK("AP模式成功"),
    /** AP模式绑定失败  */
    EventApBindFail("AP模式失败"),
    /** 航母温控绑定成功 */
    EventPluginBindOk("航母温控绑定成功"),
    /** 航母温控绑定失败 */
    EventPluginBindFail("航母温控绑定失败"),
    /** 切换设备分组 */
    EventSwitchDeviceGroup("切换设备分组"),

    /** 调温 */
    EventChangeT("调温"),
    /** 调节童锁 */
    EventLockChild("调节儿童锁"),
    /** 开关 */
    EventLock("开关"),
    /** 调节模式 */
    EventChangeMode("调节模式"),
    /** 编程 */
    EventProgram("编程"),
    /** 调节风速 */
    EventChangeWindStrength("调节风速"),
    /** 调节风向 */
    EventChangeWindDirect("调节风向"),
    /** 航母温控定时器 */
    EventPluginTimer("定时器"),
    /** 壁挂炉调温 */
    EventBoilerT("壁挂炉调温"),
    /** 壁挂炉开关 */
    EventBoilerLock("壁挂炉开关"),
    /** 壁挂炉重置 */
    EventBoilerReset("壁挂炉重置"),
    /** 壁挂炉冬夏模式切换 */
    EventBoilerSeason("壁挂炉冬夏模式切换");

    private final String event;

    UmengEventId(String event) {
      this.event = event;
    }

    public String getEvent() {
      return event;
    }

  }

}
