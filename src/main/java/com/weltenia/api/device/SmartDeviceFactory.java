/*
 * Maps a numeric device type code to a new device object bound to the given Context, with a second
 * entry point that first converts a hex type string to that code. The string overload only parses
 * and delegates, so both share one mapping and the same null result for codes that match nothing.
 */
package com.weltenia.api.device;

import android.content.Context;

import com.weltenia.api.device.AbstractSmartDevice.DeviceType;
import com.weltenia.api.util.HexHelper;

/**
 * 设备工厂类
 */
public class SmartDeviceFactory {

	/**
	 * Compares the code against each DeviceType's getType() in turn and returns the first match;
	 * several codes share a class (the heat, head, heat-elec and heat-water types all give
	 * HeatDevice, both plugin types give PluginDevice). Unmatched codes and the Dispatcher type
	 * return null, so callers must check the result.
	 */
	public static SmartDevice getSmartDeviceInstance(int deviceType, Context context)
	{
		SmartDevice realDevice = null;
		if(deviceType == DeviceType.HeatType.getType()){
			realDevice = new HeatDevice(context);
		}else if(deviceType == DeviceType.AirType.getType()){
			realDevice = new AirDevice(context);
		}else if(deviceType == DeviceType.HostType.getType()){
			realDevice = new MultiSmartDevice(context);
		}else if(deviceType == DeviceType.PluginType.getType()){
			realDevice = new PluginDevice(context);
		}else if(deviceType == DeviceType.HeadType.getType()){
			realDevice = new HeatDevice(context);
		}else if(deviceType == DeviceType.PluginTypeStrong.getType()){
			realDevice = new PluginDevice(context);
		}else if(deviceType == DeviceType.BoilerType.getType()){
			realDevice = new BoilerDevice(context);
		}else if(deviceType == DeviceType.RocType.getType()){
			realDevice = new RocDevice(context);
		}else if(deviceType == DeviceType.PowerType.getType()){
			realDevice = new PowerDistributer(context); 
		}else if(deviceType == DeviceType.HeatElecType.getType()){
			realDevice = new HeatDevice(context);
		}else if(deviceType == DeviceType.HeatWaterType.getType()){
			realDevice = new HeatDevice(context);
		}else if(deviceType == DeviceType.Dispatcher.getType()){
			// no device instance for the dispatcher type
		}else if(deviceType == DeviceType.AirOsdType.getType()){
			realDevice = new AirOsdDevice(context);
		}else if(deviceType == DeviceType.AirMediaType.getType()){
			realDevice = new AirMediaDevice(context);
		}else if(deviceType == DeviceType.AirKingType.getType()){
			realDevice = new AirKingDevice(context);
		}else if(deviceType == DeviceType.LolutBjType.getType()){
			realDevice = new LolutDemoDevice(context);
        }else if(deviceType == DeviceType.AirPureType.getType()){
            realDevice = new AirPureDevice(context);
        }else if(deviceType == DeviceType.WaterPureType.getType()){
            realDevice = new WaterPureDevice(context);
        }else if(deviceType == DeviceType.HotWaterType.getType()){
            realDevice = new HotWaterDevice(context);
        }
		return realDevice;
	}
	
	
	public static SmartDevice getSmartDeviceInstance(String dt, Context context)
	{
		// The hex string goes through HexHelper.HexConverDec and is narrowed to int before the
		// lookup, so it must encode the same code the int overload compares against.
		int deviceType = (int) HexHelper.HexConverDec(dt);
		return getSmartDeviceInstance(deviceType, context);
	}
	
	
	
}
