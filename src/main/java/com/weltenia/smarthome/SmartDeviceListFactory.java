/*
 * Builds the list group that holds devices of one kind, picking its group label, default device
 * name and row adapter from the runtime type of a sample SmartDevice. The single factory method
 * tests the device against a fixed chain of instanceof checks. The first match fills in a fresh
 * SmartDeviceList with an empty ArrayList and an adapter bound to that same list. Callers get a
 * new, unshared list each time and add devices to deviceLists afterwards.
 */
package com.weltenia.smarthome;

import android.content.Context;

import com.weltenia.api.device.AirDevice;
import com.weltenia.api.device.AirKingDevice;
import com.weltenia.api.device.AirMediaDevice;
import com.weltenia.api.device.AirOsdDevice;
import com.weltenia.api.device.AirPureDevice;
import com.weltenia.api.device.BoilerDevice;
import com.weltenia.api.device.HeatDevice;
import com.weltenia.api.device.HotWaterDevice;
import com.weltenia.api.device.LolutDemoDevice;
import com.weltenia.api.device.MultiSmartDevice;
import com.weltenia.api.device.PluginDevice;
import com.weltenia.api.device.PowerDistributer;
import com.weltenia.api.device.RocDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.device.WaterPureDevice;
import com.weltenia.smarthome.adapter.AirDeviceAdapter;
import com.weltenia.smarthome.adapter.AirKingDeviceAdapter;
import com.weltenia.smarthome.adapter.AirMediaDeviceAdapter;
import com.weltenia.smarthome.adapter.AirOsdDeviceAdapter;
import com.weltenia.smarthome.adapter.BoilerListAdapter;
import com.weltenia.smarthome.adapter.CommonDeviceListAdapter;
import com.weltenia.smarthome.adapter.DemoAirPureAdapter;
import com.weltenia.smarthome.adapter.DemoHotWaterAdapter;
import com.weltenia.smarthome.adapter.DemoLolutAdapter;
import com.weltenia.smarthome.adapter.DemoWaterPureAdapter;
import com.weltenia.smarthome.adapter.HeatDeviceAdapter;
import com.weltenia.smarthome.adapter.PluginDeviceListAdapter;
import com.weltenia.smarthome.adapter.PowerDeviceListAdapter;
import com.weltenia.smarthome.youshang.R;

import java.util.ArrayList;

public class SmartDeviceListFactory {

    /**
     * Labels shared by the branches below; GROUPNAME_AIR and GROUPNAME_HEAT hold the same text, so
     * air and heat groups end up with the same default name.
     */
    public static final String GROUPNAME_AIR = "温控器";
    public static final String GROUPNAME_HEAT = "温控器";
    public static final String GROUPNAME_SQUIRREL = "壁挂炉";
    public static final String GROUPNAME_HOST = "主机";
    public static final String GROUPNAME_PLUGIN = "航母温控";
    public static final String GROUPNAME_POWER = "功率分配器";
    public static final String GROUPNAME_AIR_KING = "大金多联机";
    public static final String GROUPNAME_AIR_OSD = "欧思丹多联机";

    /**
     * Only the first matching branch runs, so if one device class extends another, the branch
     * tested earlier claims it. A null device or an unlisted type matches nothing, and the list
     * comes back with none of its fields set by this method.
     */
    public static final SmartDeviceList instanceSmartDeviceList(Context context, SmartDevice device) {
        // A new SmartDeviceList is created on every call; nothing is cached or reused between
        // devices of the same type.
        SmartDeviceList deviceList = new SmartDeviceList();
        // The demo device branches use the same literal text for both the group name and the
        // default device name.
        if(device instanceof LolutDemoDevice){
            deviceList.groupName = "冷暖恒温系统";
            deviceList.defaultDeviceName = "冷暖恒温系统";
            deviceList.deviceLists = new ArrayList<>();
            // The adapter receives the very list object stored in deviceLists, so the two stay
            // tied only while that field is not reassigned to another list.
            deviceList.deviceAdapter = new DemoLolutAdapter(context, deviceList.deviceLists);
        } else if(device instanceof AirPureDevice){
            deviceList.groupName  = "空气净化系统";
            deviceList.defaultDeviceName = "空气净化系统";
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new DemoAirPureAdapter(context, deviceList.deviceLists);
        } else if(device instanceof  WaterPureDevice){
            deviceList.groupName = "水净化系统";
            deviceList.defaultDeviceName = "水净化系统";
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new DemoWaterPureAdapter(context, deviceList.deviceLists);
        } else if(device instanceof  HotWaterDevice){
            deviceList.groupName = "中央热水系统";
            deviceList.defaultDeviceName = "中央热水系统";
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new DemoHotWaterAdapter(context, deviceList.deviceLists);
        } else if(device instanceof HeatDevice){
            // Heat and air groups take their group name from string resources, while their default
            // device name comes from the constants above.
            deviceList.groupName = context.getString(R.string.device_tag_heat);
            deviceList.defaultDeviceName = GROUPNAME_HEAT;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new HeatDeviceAdapter(context, deviceList.deviceLists);
        }else if(device instanceof AirDevice){
            deviceList.groupName = context.getString(R.string.device_tag_air);
            deviceList.defaultDeviceName = GROUPNAME_AIR;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new AirDeviceAdapter(context, deviceList.deviceLists);
        }
        else if(device instanceof  MultiSmartDevice){
            // Multi-device hosts are grouped under the host label but borrow GROUPNAME_AIR as
            // their default device name, and they use the generic CommonDeviceListAdapter.
            deviceList.groupName = GROUPNAME_HOST;
            deviceList.defaultDeviceName = GROUPNAME_AIR;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new CommonDeviceListAdapter(context, deviceList.deviceLists);
        } else if (device instanceof  PluginDevice) {
            deviceList.groupName = GROUPNAME_PLUGIN;
            deviceList.defaultDeviceName = GROUPNAME_PLUGIN;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new PluginDeviceListAdapter(context, deviceList.deviceLists);
        } else if(device instanceof  BoilerDevice) {
            // BoilerDevice and RocDevice get identical labels and the same BoilerListAdapter
            // class, so groups of either type look the same in the list.
            deviceList.groupName = GROUPNAME_SQUIRREL;
            deviceList.defaultDeviceName = GROUPNAME_SQUIRREL;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new BoilerListAdapter(context, deviceList.deviceLists);
        }else if(device instanceof  RocDevice) {
            deviceList.groupName = GROUPNAME_SQUIRREL;
            deviceList.defaultDeviceName = GROUPNAME_SQUIRREL;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new BoilerListAdapter(context, deviceList.deviceLists);
        }
        else if (device instanceof  PowerDistributer) {
            deviceList.groupName = GROUPNAME_POWER;
            deviceList.defaultDeviceName = GROUPNAME_POWER;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new PowerDeviceListAdapter(context, deviceList.deviceLists);
        }
        else if (device instanceof AirKingDevice) {
            deviceList.groupName = GROUPNAME_AIR_KING;
            deviceList.defaultDeviceName = GROUPNAME_AIR_KING;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new AirKingDeviceAdapter(context, deviceList.deviceLists);
        }
        else if (device instanceof AirOsdDevice) {
            deviceList.groupName = GROUPNAME_AIR_OSD;
            deviceList.defaultDeviceName = GROUPNAME_AIR_OSD;
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new AirOsdDeviceAdapter(context, deviceList.deviceLists);
        }
        else if (device instanceof AirMediaDevice) {
            // This branch uses inline literals rather than a constant for its labels.
            deviceList.groupName = "美的多联机";
            deviceList.defaultDeviceName = "美的多联机";
            deviceList.deviceLists = new ArrayList<>();
            deviceList.deviceAdapter = new AirMediaDeviceAdapter(context, deviceList.deviceLists);
        }
        // The list is returned whether or not any branch matched.
        return deviceList;
    }

}
