/*
 * Models one networked device, either a master reached directly by its MAC or a slave reached
 * through a master, and runs its connect and read/write exchanges as queued TCP packets. start()
 * either connects (master, slave id "00-00") or, for a slave whose master is connected, asks for
 * data 01. Each exchange sets the command on this device, builds bytes with DataPacketFactory,
 * wraps them in a RetainPacket and queues it with PacketManager keyed by MAC; replies come back
 * through a DataSendDelegate. A connected master lists its slaves, registers and starts them, and
 * then brings up its slaves one at a time by calling back into notifyChildrenSmartDeviceChanged.
 * Status changes reach the UI only as broadcasts.
 */
package com.weltenia.api.device;

import android.content.Context;
import android.content.Intent;

import com.weltenia.api.SdkApplication;
import com.weltenia.api.config.Constants;
import com.weltenia.api.data.DataPacketFactory;
import com.weltenia.api.data.PacketManager;
import com.weltenia.api.data.RetainPacket;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.HardwareHelper;
import com.weltenia.api.util.HexHelper;
import com.weltenia.api.util.Log4j;

import java.util.List;

/**智能设备基类，供具体设备继承*/
public class SmartDevice extends AbstractSmartDevice {
	/**
	 * Master that owns this device when it is a slave; null otherwise, and the read callbacks use
	 * it to hand control back to the master so the next slave can start.
	 */
	private MultiSmartDevice mMultiSmartDevice;	//如果是其他设备所拥有的，

	public int handle;
	/**
	 * Gate whether start() and the data 01 callback go on to request data 01 and data 02; when
	 * data 02 is off, finishing data 01 alone marks the device connected.
	 */
	protected boolean mData1Permission = true;
	protected boolean mData2Permission = true;

	public boolean isLogin;

	public SmartDevice(Context context,
			String hexPacket) {
		super(context, hexPacket);
	}

	public SmartDevice(Context context) {
		super(context);
	}


	/**
	 * Returns the i-th byte of a hex string, two characters per byte; for example i = 3 yields
	 * characters 6 and 7.
	 */
	protected String getString(String data, int i){
		return data.substring(i * 2, i * 2 + 2);
	}

	public String getPowerControlled() {
		return powerControlled;
	}
	public void setPowerControlled(String powerControlled) {
		this.powerControlled = powerControlled;
	}

	public float getTptLowProtected() {
		return tptLowProtected;
	}

	public boolean isMock() {
		return mock;
	}

	public void setMock(boolean mock) {
		this.mock = mock;
	}
	public void setInnerTpt(float innerTpt) {
		this.innerTpt = innerTpt;
	}

	public float getInnerTpt() {
		return innerTpt;
	}

	public void setSignalStrenth(int signalStrenth) {
		this.signalStrenth = signalStrenth;
	}

	public int getSignalStrenth() {
		return signalStrenth;
	}

	public void setRFSignalStrenth(int rfsignalStrenth) {
		this.rfSignalStrenth = rfsignalStrenth;
	}

	public int getRFSignalStrenth() {
		return rfSignalStrenth;
	}

	public void setBatteryStrength(int strenth) {
		this.batteryStrenth = strenth;
	}

	public int getBatteryStrenth() {
		return batteryStrenth;
	}

	public void setCurrentStrength(int strenth) {
		this.currentStrength = strenth;
	}

	public int getCurrentStrength() {
		return currentStrength;
	}

	public void setVoltage(int v) {
		this.voltage = v;
	}

	public int getVoltage() {
		return voltage;
	}
	public void setPower(int p) {
		this.power = p;
	}

	public int getPower() {
		return power;
	}
	/**
	 * 255 counts as no reading and gives 0; any other value is in tenths, so 235 gives 23.5.
	 */
	public float getActivePower() {
		if(power == 255) {
			return 0;
		} else {
			return power /10.0f;
		}
	}

	public void setPowerOn(boolean isOn) {
		if(isOn) {
			powerOn = "01";
		} else {
			powerOn = "00";
		}
	}

	public boolean getPowerOn() {
		return powerOn == "01";
	}


	public void setTptProgramModel(float tpt) {
		this.tptProgramModel = tpt;
	}

	public float getTptProgramModel() {
		return tptProgramModel;
	}

	public void setTptLowProtected(float tpt) {
		this.tptLowProtected = tpt;
	}

	public boolean getLock() {
		return lock;
	}

	public void setLock(boolean isLock) {
		this.lock= isLock;
	}


	public void setLanStatus(int s) {
		this.lanStatus = s;
	}

	public int getLanStatus() {
		return lanStatus;
	}

	public void setSmartModel(String m) {
		this.smartModel = m;
	}
	public String getSmartModel() {
		return smartModel;
	}

	/**
	 * Zero means the range was never set, so 35 is used as the default upper bound.
	 */
	public float getMaxTptSetting() {
		return maxTptSetting == 0 ? 35 : maxTptSetting;
	}

	public void setMaxTptSetting(float maxTptSetting) {
		this.maxTptSetting = maxTptSetting;
	}

	public float getMinTptSetting() {
		// Zero likewise falls back to a default lower bound of 5.
		return minTptSetting == 0 ? 05 : minTptSetting;
	}

	public void setMinTptSetting(float minTptSetting) {
		this.minTptSetting = minTptSetting;
	}

	public float getTptSetting() {
		return tptSetting;
	}

	public void setTptSetting(float tptSetting) {
		this.tptSetting = tptSetting;
	}

	/**
	 * Nothing is sent until the SDK reports READY; the early returns leave status untouched.
	 */
	public void start() {
		SdkApplication sdkApp = SdkApplication.getInstance(mContext);
		if(sdkApp.getAppStatus() != SdkApplication.AppStatus.READY) {
			Log4j.e("SdkApplication 未连接完成...");
			return ;
		}

		// Without an entity there is no address to connect to.
		if(getDeviceEntity() == null) {
			Log4j.e("设备信息未设置, 不能连接...");
			return ;
		}
		// Slave id "00-00" marks a device reached directly, which opens its own connection; any
		// other id is a slave that can only read data once its master is CONNECTTED, otherwise it
		// waits for the master to start it later.
		if(getDeviceEntity().getSlaveid().equals("00-00")) {
			HardwareHelper.getMacAddress(mContext);
			status = DeviceStatus.START;
			connect();
		} else {
			Log4j.e("副机 start ...  waiting ...");
			MultiSmartDevice multiSmartDevice = getMultiSmartDevice();
			if(multiSmartDevice == null) {
				Log4j.e("副机未找到对应主机， 不能连接...");
				return ;
			} else {
				if(multiSmartDevice.getStatus() == DeviceStatus.CONNECTTED) {
					if(mData1Permission) getDeviceData("01");
				}
			}
		}
	}


	/**
	 * 连接智能设备
	 */
	private void connect() {
		// Command and packet index are set on the device first because the factory builds the
		// packet from this device object.
		setCmd(Constants.Command.CmdConnect.getCmd());
		setPackIndex(0);
		byte[] packetBytes = DataPacketFactory.
				createDataPacketDeviceConnect(this);

		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdConnect.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("");
		packet.setHexPacket(packetBytes);
		packet.setPackObserver(new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.e("发送设备连接数据成功");
				// A master asks for its slave list instead of data 01, then both kinds mark
				// themselves connected and notify children, which starts the first slave that is
				// waiting.
				if(SmartDevice.this instanceof MultiSmartDevice) {
					getSlaveDeviceList();
				} else {
					getDeviceData("01");
				}

				status = DeviceStatus.CONNECTTED;
				notifyStatusChanged();
				notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
			}
			@Override
			public void notifyTcpPacketFailed(DeviceStatus Status) {
				Log4j.e(getDeviceEntity().getMac() + "#" + 
						getDeviceEntity().getSlaveid() + "发送设备连接数据失败");
				// On failure the delegate's status is copied to this device and passed to every
				// child, since the last branch of notifyChildrenSmartDeviceChanged applies it to
				// all of them.
				status = Status;
				notifyStatusChanged();
				notifyChildrenSmartDeviceChanged(Status);
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}
	/**  通知关联的智能设备添加成功 */
	protected void notifyChildrenAdded() {
		Intent intent = new Intent();
		intent.setAction("com.smarthome.device_added");
		mContext.sendBroadcast(intent);
	}

	/**连接主机之后， 通知其他副机 启动*/
	protected void notifyChildrenSmartDeviceChanged(DeviceStatus status) {
		// Does nothing unless this device is a master.
		if(this instanceof MultiSmartDevice) {
			Log4j.e("通知副机获取数据.......");
			MultiSmartDevice multiDevice = (MultiSmartDevice)this;
			List<SmartDevice> childrenSmartDevices = multiDevice.getSmartDevices();
			// For CONNECTTED or START only the first eligible slave is started and the loop
			// returns; that slave's data callbacks call back here, which chains the slaves one
			// after another instead of all at once.
			for (SmartDevice childSmartDevice : childrenSmartDevices) {
				// 之前状态还不是连接中的副机
				if(status == DeviceStatus.CONNECTTED
						&& childSmartDevice.status != DeviceStatus.CONNECTTED) {
					// 之前已经连接失败啦
					if(childSmartDevice.status == DeviceStatus.FAIL||
							childSmartDevice.status ==DeviceStatus.OFFLINE) {
						// Slaves already FAIL or OFFLINE are skipped and the loop moves on.
						Log4j.e("设备已离线..");
					} else {
						childSmartDevice.status = status;
						childSmartDevice.notifyStatusChanged();
						childSmartDevice.start();
						return ;
					}
				} else if(status == DeviceStatus.START) {
					// START comes from a slave's failed read; connected, failed and offline slaves
					// are skipped so the next pending one is tried.
					if(childSmartDevice.status == DeviceStatus.CONNECTTED || 
							childSmartDevice.status == DeviceStatus.FAIL||
							childSmartDevice.status ==DeviceStatus.OFFLINE) {
						continue;
					} else {
						childSmartDevice.status = DeviceStatus.START;
						childSmartDevice.notifyStatusChanged();
						childSmartDevice.start();
						return ;
					}
				} else {
					// Any other status is copied to every slave and broadcast, with no restart.
					childSmartDevice.status = status;
					childSmartDevice.notifyStatusChanged();
				}
			}
		}
	}
	/**获取从机列表*/
	protected void getSlaveDeviceList() {
		// 仅主机且没有用户注册时获取
		if(this instanceof MultiSmartDevice && 
				SdkApplication.SDK_NO_USERS) {
			// Sub-command 07 answers with the slave list, which the read callback passes to
			// parseSlaveList.
			Log4j.i("*********获取从机列表");
			getDeviceData("07");
		}
	}
	// 解析从机列表
	protected void parseSlaveList(String data) {
		//通用部分
		String type = data.substring(4, 6);
		if(type.equals("07")) {		// 从机列表
			String lengthStr = data.substring(6, 8);
			int countSlaveDevice = (int)HexHelper.HexConverDec(lengthStr);
			// Each slave record is 28 hex characters; two slaves need 8 + 56 = 64 characters, and
			// a shorter packet is rejected before any slave is created.
			int maxLength = 8 + countSlaveDevice * 28;
			if(data.length() < maxLength) {
				Log4j.e("数据包长度不够"
						+ "cmd = " + cmd 
						+ "\n data = " + data);
				return ;
			}
			for (int index = 0; index < countSlaveDevice; index++) {
				// Within a record the first 4 characters are the slave address and the next 8 the
				// device type; the remaining 16 are not read here. The second record starts at 36,
				// address 36 to 39, type 40 to 47.
				int start = 8 + index * 28;
				String addrSlave = data.substring(start, start + 4);
				String typeSlave = data.substring(start + 4, start + 12);

				// 设备类型
				int deviceType = (int)HexHelper.HexConverDec(typeSlave);

				DeviceEntity entity = getDeviceEntity();

				SmartDevice smartDevice = 
						SmartDeviceFactory.getSmartDeviceInstance(deviceType, mContext);
				// Unknown device types get no instance from the factory and are skipped; each
				// known one inherits the master's MAC and validate code and starts itself.
				if(smartDevice != null) {
					smartDevice.setDeviceEntity(typeSlave, entity.getMac(), entity.getValidatecode(), addrSlave);
					// The registry key is the parent MAC without dashes followed by the slave
					// address, so it is unique per parent.
					String deviceKey = entity.getMac().replace("-", "") + addrSlave;
					DeviceManager.putBaseDevice(deviceKey, smartDevice);
					smartDevice.start();
				}
			}
		} else {
			Log4j.e("不匹配的数据包 : "
					+ "cmd = " + cmd 
					+ "\n data = " + data);
		}
	}

	/**
	 * 获取设备数据
	 * @param childCommand
	 */
	public void getDeviceData(String childCommand) {
		setCmd(Constants.Command.CmdDataRW.getCmd());
		setPackIndex(0);

		byte[] packetBytes = DataPacketFactory.
				createDataPacketExchangeData(this, childCommand, 
						false, "");
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd(childCommand);
		packet.setHexPacket(packetBytes);
		packet.setPackObserver(new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.e(getDeviceEntity().getMac() + "#" + 
						getDeviceEntity().getSlaveid() +
						"读取设备状态 #" + childCommand 
						+ "成功" +  getDeviceEntity().getSlaveid());

				if(dataField != null) {
					Log4j.i("设备温度数据 = " + dataField);
					
					// "01", "02" and "07" parse to 1, 2 and 7; any other sub-command, or a null
					// data field, changes nothing here.
					int curCode = Integer.parseInt(childCommand);
					switch (curCode) {
					case 1:
						// 数据1
						setTypeOneData(dataField.toString());

						// 通知list刷新数据
						notifyChildrenAdded();
						// 获取数据2
						if(mData2Permission) {
							// Data 01 is followed by data 02 when allowed, so a slave is only
							// marked connected after its last permitted read.
							getDeviceData("02");
						} else {
							// Without data 02 the read ends here, so the master is told this slave
							// is connected and may start the next one.
							if(getMultiSmartDevice() != null) {
								getMultiSmartDevice().
								notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
							}
							status = DeviceStatus.CONNECTTED;
							notifyStatusChanged();
						}
						break;
					case 7:
						// 从机列表
						Log4j.i("########### 获取到从机列表数据为："
								+ dataField.toString());
						parseSlaveList(dataField.toString());
						break;
					case 2:
						// 数据2
						setTypeTwoData(dataField.toString());

						// Telling the master CONNECTTED makes it start its next waiting slave.
						if(getMultiSmartDevice() != null) {
							getMultiSmartDevice().
							notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
						}
						status = DeviceStatus.CONNECTTED;
						notifyStatusChanged();
						break;
					}
				}
			}
			@Override
			public void notifyTcpPacketFailed(DeviceStatus Status) {
				Log4j.e(getDeviceEntity().getMac() + "#" + 
						getDeviceEntity().getSlaveid() +
						" 读取设备状态 #" + childCommand + "失败");

				// A master's own connection status is not changed by a failed read; a slave takes
				// the failure status.
				if(!(SmartDevice.this instanceof MultiSmartDevice)) {
					status = Status;
					notifyStatusChanged();
				}
				// Passing START lets the master skip this slave, now failed, and start the next
				// pending one.
				if(getMultiSmartDevice() != null) {
					getMultiSmartDevice().
					notifyChildrenSmartDeviceChanged(DeviceStatus.START);
				}
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}
	
	/**
	 * 删除从机
	 */
	public void deleteSlaveSmartDevice() {
		// Sent with an empty sub-command; success and failure both broadcast the list-change
		// action, told apart by the boolean "result" extra.
		setCmd(Constants.Command.CmdDelete.getCmd());
		setPackIndex(0);

		byte[] packetBytes = DataPacketFactory.
				createDataPacketExchangeData(this, "", 	false, "");
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDelete.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("");
		packet.setHexPacket(packetBytes);
		packet.setPackObserver(new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.e("删除副机成功");
				Intent i = new Intent("smartdevice.list.change");
				i.putExtra("result", true);
				mContext.sendBroadcast(i);
			}
			@Override
			public void notifyTcpPacketFailed(DeviceStatus Status) {
				Log4j.e("删除副机失败");
				Intent i = new Intent("smartdevice.list.change");
				i.putExtra("result", false);
				mContext.sendBroadcast(i);
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}
	
	
	protected String getDataFieldTypeOne() {return "";}
	protected String getDataFieldTypeTwo() {return "";}

	public void changeTptSetting(float newTmp) {
		// Setters change only local fields; commit sends the whole data 01 field built from them,
		// so any of these changes resend every type-one value.
		setTptSetting(newTmp);
		// 修改之后上传
		commit(null);
	}
	
	public void changeMode(String mode) {
		
	}

	public void changeLock(boolean isLock) {
		setLock(isLock);
		commit(null);
	}

	public void changeStatusOn(boolean isOn) {
		setPowerOn(isOn);
		commit(null);
	}

	/**
	 * Sends the current type-one field with sub-command 01 through the feedback packet builder;
	 * the reply only gets logged.
	 */
	public void pushDeviceDataFeedback() {
		Log4j.w("==================================设备数据推送============================="
				+ "\n\n");
		String dataField = getDataFieldTypeOne();
		setCmd(Constants.Command.CmdDataRW.getCmd());
		setPackIndex(0);

		byte[] packetBytes = DataPacketFactory.
				createDataPacketExchangeDataFeedback(this, "01", 
						true, dataField);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("01");
		packet.setHexPacket(packetBytes);
		packet.setPackObserver(new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.e("反馈设备状态 #01" + "成功");
			}
			@Override
			public void notifyTcpPacketFailed(DeviceStatus Status) {
				Log4j.e("反馈设置设备状态" + "01" + "失败");
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}

	/**
	 * 提交数据一（子命令 01）
	 * 数据二请调用 commit2
	 */
	public void commit(DataSendDelegate delegate) {
		// In mock mode nothing is sent, so the change* methods update local state only.
		if(isMock()) {
			Log4j.e("mock: " + isMock());
		} else {
			String dataField = getDataFieldTypeOne();
			setCmd(Constants.Command.CmdDataRW.getCmd());
			setPackIndex(0);
			
			byte[] packetBytes = DataPacketFactory.
					createDataPacketExchangeData(this, "01", true, dataField);
			RetainPacket packet = new RetainPacket();
			packet.setCmd(Constants.Command.CmdDataRW.getCmd());
			packet.setMac(getDeviceEntity().getMac());
			packet.setSecondCmd("01");
			packet.setHexPacket(packetBytes);
			// A null delegate gets an observer that only logs the outcome.
			if(delegate == null) {
				packet.setPackObserver(new DataSendDelegate() {
					@Override
					public void notifyTcpPacketSendSucceed(Object dataField) {
						Log4j.e("设置设备状态 #01" + "成功");
					}
					@Override
					public void notifyTcpPacketFailed(DeviceStatus Status) {
						Log4j.e("设置设备状态" + "01" + "失败");
					}
				});
			} else {
				packet.setPackObserver(delegate);
			}
			
			PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
		}
	}

	public void commit2() {
		// Builds the type-two field through getDataFieldTypeTwo and writes it with sub-command 02.
		String dataField = getDataFieldTypeTwo();
		setCmd(Constants.Command.CmdDataRW.getCmd());
		setPackIndex(0);

		byte[] packetBytes = DataPacketFactory.
				createDataPacketExchangeData(this, "02", true, dataField);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("02");
		packet.setHexPacket(packetBytes);
		packet.setPackObserver(new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object dataField) {
				Log4j.e("设置设备状态 #02" + "成功");
			}
			@Override
			public void notifyTcpPacketFailed(DeviceStatus Status) {
				Log4j.e("设置设备状态" + "02" + "失败");
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}


	/**设备状态改变*/
	public void notifyStatusChanged() {
		// Listeners get the product type as the "type" extra.
		Intent intent = new Intent();
		intent.setAction("smartdevice.status.change");
		intent.putExtra("type", getDeviceEntity().getPrdtype());
		mContext.sendBroadcast(intent);
	}
	/**设置类中的数据一*/
	public void setTypeOneData(String data){}
	/**设置类中的数据二*/
	public void setTypeTwoData(String data){}


	/**如果是其他设备所拥有的，*/
	public MultiSmartDevice getMultiSmartDevice() {
		return mMultiSmartDevice;
	}

	public void setMultiSmartDevice(MultiSmartDevice mMultiSmartDevice) {
		this.mMultiSmartDevice = mMultiSmartDevice;
	}

	/**
	 * Everything below is device state filled in by setTypeOneData, setTypeTwoData or the setters,
	 * and read back through the getDataField methods when committing.
	 */
	private boolean mock;
	private int signalStrenth;											// WIFI信号强度
	private int rfSignalStrenth;										// 射频信号强度
	private int batteryStrenth;
	private int currentStrength;
	/**
	 * Holds "01" for on and "00" for off, as written by setPowerOn.
	 */
	private String powerOn;
	private int lanStatus;

	private int voltage;
	private int power;

	private float innerTpt;												// 机身温度
	private float tptSetting;											// 温度设置
	private float tptProgramModel;
	private float tptLowProtected;
	private float maxTptSetting;
	private float minTptSetting;
	private boolean lock;

	private String powerControlled;
	private String smartModel;											// 工作模式

	private static final String COMMAND_01 = "01";
	private static final String COMMAND_02 = "02";
	private static final String COMMAND_03 = "03";
	private static final String COMMAND_04 = "04";
	private static final String COMMAND_05 = "05";
	private static final String COMMAND_06 = "06";
	private static final String COMMAND_07 = "07";
	private static final String COMMAND_08 = "08";

}
