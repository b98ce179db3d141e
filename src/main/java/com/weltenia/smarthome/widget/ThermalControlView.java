/*
 * Draws a round temperature dial with a rotating pointer and turns touch drags into a set
 * temperature in 0.5-degree steps. `initData` must run first: it reads the device's minimum and
 * maximum setting, derives `degreeDelta` (pointer angle per 0.5 degree) and places the pointer for
 * the current setting. Each touch is converted to an angle around the dial centre, and `curDegree`
 * steps at most one `degreeDelta` toward it. `curTpt` is then recomputed from that angle. Drags
 * post the value to the optional `Handler` and a broadcast, and a release on a new temperature
 * commits it to the device. The touch centre is only computed in `onDraw`.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.weltenia.api.device.AbstractSmartDevice;
import com.weltenia.api.device.SmartDevice;
import com.weltenia.api.util.DataSendDelegate;
import com.weltenia.api.util.Log4j;
import com.weltenia.smarthome.utils.UmengUtil;
import com.weltenia.smarthome.youshang.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * 温度调节旋钮控件
 */

public class ThermalControlView extends View {
	private final static String TAG = ThermalControlView.class.getSimpleName();
	/**
	 * Product type codes compared with `deviceType` in `init`. Zero is also treated as the heat
	 * case because `deviceType` stays 0 until `initData` parses a real type.
	 */
	private final static int SMARTDEVICE_TYPE_HEAT = 1;// 温控设备
	private final static int SMARTDEVICE_TYPE_AIR = 101;// 空调温控
	// 成员变量
	private int curPaddingDip = 20;// 当前指针距离屏幕的留白
	/**
	 * Set in every constructor from `curPaddingDip`, converted to pixels with the display density.
	 */
	private int curPaddingPx = 0;
	private Bitmap bgBitmap;// 背景图
	private Bitmap pointerBitmap;// 指针图片
	private Matrix rotateMatrix = new Matrix();
	private Matrix transMatrix = new Matrix();

	private int deviceType;
	private float minTpt;// 最小温度
	private float curTpt = 0;// 当前触摸到的温度值    顺时针旋转为温度值升高，逆时针旋转为温度值减小，步距 0.5度
	/**
	 * Angular span of one 0.5-degree step. It stays 0 until `initData` sets it, and both the
	 * angle-to-temperature and temperature-to-angle conversions scale by it.
	 */
	private float degreeDelta;// 每0.5度温度表示多少degree,浮点数;

	private boolean isRotate = false;// 是否开始进行旋转
	/**
	 * Cleared when a release commits a new temperature. Callers read and set it through
	 * `isUpdate()` and `setUpdate()`.
	 */
	private boolean isUpdate = true;//判断控件是否滑动从而来控制是否执行数据更新

	private Handler mHandler;
	private SmartDevice device;// 智能设备对象，用于获取当前设备的最大、最小调节温度与当前调节温度

	private float centerX;// 图片中心点x坐标
	private float centerY;// 图片中心点y坐标
	private int radius;// 半径
	/**
	 * Stored pointer angle, from 0 up to but not including 360. The pointer is drawn at
	 * `curDegree` + 60, and the same offset is added when converting to a temperature.
	 */
	private float curDegree;// 当前角度 顺时针
	private float lastX;
	private float lastY;
	/**
	 * Measured height from `onMeasure`. `onDraw` uses half of it as the scaling pivot.
	 */
	private int screenHeight;

    /**
     * 上一次控件旋转至温度的位置
     */
    private float lastTpt = curTpt;

    public ThermalControlView(Context context) {
		super(context);
        curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip, context.getResources().getDisplayMetrics());
		// `deviceType` is still 0 here, so the heat background is decoded. `initData` calls `init`
		// again once the real type is known.
		init(context, deviceType);
	}

	public ThermalControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
        curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip, context.getResources().getDisplayMetrics());
		init(context, deviceType);
	}

	public ThermalControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        curPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, curPaddingDip, context.getResources().getDisplayMetrics());
		init(context, deviceType);
	}

	/**
	 * Decodes the dial bitmaps. Types 0, 1 and 101 all pick the same background, and any other
	 * type leaves `bgBitmap` as it was. The constructor call must therefore happen before
	 * measuring or drawing.
	 */
	private void init(Context context, int deviceType) {
	    Resources r = context.getResources();
		if(deviceType==SMARTDEVICE_TYPE_HEAT||deviceType==0) {
			bgBitmap = BitmapFactory.decodeResource(r, R.drawable.round_main_bg_red);
		}
		if(deviceType==SMARTDEVICE_TYPE_AIR){
			bgBitmap = BitmapFactory.decodeResource(r, R.drawable.round_main_bg_red);
		}
		pointerBitmap = BitmapFactory.decodeResource(r, R.drawable.switch_main);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Width comes straight from the spec size. Height comes from `measureHeight`, which falls
		// back to the background bitmap's height.
		int heightSize = measureHeight(heightMeasureSpec);
		setMeasuredDimension(widthSize,heightSize);
		screenHeight = measureHeight(heightMeasureSpec);
	}

	/**
	 * Determines the width of this view
	 *
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
		{
			// We were told how big to be
			result = specSize;
		} else {
			// Use the background bitmap's width
			result = bgBitmap.getWidth();
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, measureSpec);
			}
		}
		return result;
	}

	/**
	 * Determines the height of this view
	 *
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Use the background bitmap's height
			result = bgBitmap.getHeight();
			// Example: with a bitmap 600 high and an `AT_MOST` limit of 500, the result is 500.
			// For `UNSPECIFIED`, the full bitmap height is used.
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		WindowManager wm = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics outMetrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(outMetrics);
		//获取屏幕的宽度高度
		int screenWidth = outMetrics.widthPixels;
		int screenHeight = outMetrics.heightPixels;

		// Half the measured height is the pivot for the 24/29 pre-scale applied to both bitmaps,
		// so the dial and pointer scale about the same point.
		int height = this.screenHeight / 2;

		// `centerX` and `centerY` are also the touch centre used by `computeDistance` and
		// `computeTouchDegree`. Touches arriving before the first draw therefore use 0,0.
		centerX = screenWidth/2;

		centerY = bgBitmap.getHeight() / 2;
		radius = bgBitmap.getWidth() / 2;
		int fileWidth = bgBitmap.getWidth();

		float wScale = ((float) (screenWidth - (curPaddingPx * 2)))
				/ ((float) (fileWidth));

		// Shifts the background so its horizontal centre sits at `centerX`. Its top stays at 0,
		// which matches `centerY` being half the bitmap height.
		transMatrix.setTranslate(centerX-bgBitmap.getWidth()/2, 0);
        transMatrix.preScale(24f/29f,24f/29f,height,height);
		canvas.drawBitmap(bgBitmap, transMatrix, null);

		// Pointer matrix steps: move the pointer's own centre to the origin, rotate by `curDegree`
		// + 60, move it to the dial centre, then apply the same pre-scale as the background.
		rotateMatrix.setTranslate(-pointerBitmap.getWidth() / 2, -pointerBitmap.getHeight() / 2);
		rotateMatrix.postRotate(curDegree+60);
		rotateMatrix.postTranslate(centerX, centerY);
		rotateMatrix.preScale(24f/29f,24f/29f,height,height);
		canvas.drawBitmap(pointerBitmap, rotateMatrix, null);
	}

	/**
	 * 计算当前触摸点到圆心的距离 公式AB=sqrt( (x1−x2)^2 +(y1−y2)^2)
	 */
	private double computeDistance(float x, float y) {
		return Math.sqrt((x - centerX) * (x - centerX) + (y - centerY)
				* (y - centerY));
	}

	/**
	 * 计算触摸点到圆心的角度
	 */
	private int computeTouchDegree(float x, float y, double distance) {
		// `acos` of the horizontal offset gives 0 to 180. Points below the centre are negated, and
		// the result is subtracted from 180. Angles therefore run clockwise from the left: left 0,
		// top 90, right 180, bottom 270. A touch exactly on the centre gives 0/0, whose NaN casts
		// to 0, yielding 180.
		int degree = (int) ((Math.acos((x - centerX) / distance) * 180) / Math.PI);
		if (y > centerY) {
			degree = -degree;
		}
		return 180 - degree;
	}

	/**
	 * 计算新的旋转角度
	 */
	private float computeNewRotateDegree(float x, float y, int degree) {
		// Returns `curDegree` moved by exactly one `degreeDelta`, wrapping at 360 and 0, or
		// unchanged. A difference smaller than one step leaves the angle as is and marks rotation
		// active.
		float offsetDegree = degree - curDegree;
		float newDegree = curDegree;

		if(Math.abs(offsetDegree) < degreeDelta){
			isRotate = true;
			newDegree = curDegree;
		}else if (x < centerX) {
			/** 当前触摸点在圆点左方 **/
			if (y <= centerY) {
				/** 当前触摸点在圆点上方 **/
				if (curDegree > 270) {
					/** 当前角度 270-360间 **/
					newDegree = curDegree + degreeDelta;// 旋转
					if (newDegree >= 360) {
						newDegree = newDegree - 360;
					}
				} else {
					/** 当前角度 0-270间 **/
					if (offsetDegree > 0) {
						/** 顺时针 **/
						newDegree = curDegree + degreeDelta;
					} else {
						newDegree = curDegree - degreeDelta;
					}
				}
			} else {
				/** 当前触摸点在圆点下方 **/
				if (degree < 280) { // 下方小于280度，不旋转
					// Lower-left touches have angles 270 to 360. Those under 280 (within 10
					// degrees of straight down) stop rotation. Together with the right-side test
					// for angles over 260, this leaves a 20-degree band around the bottom that
					// never moves the pointer.
					isRotate = false;
					newDegree = curDegree;
				} else {
					/** 此时触摸点在280度以上 **/
					if (curDegree < 270) {
						newDegree = curDegree - degreeDelta;
						if (newDegree < 0) {
							newDegree = newDegree + 360;
						}
					} else {

						if(offsetDegree>0){
							newDegree = curDegree+degreeDelta;
						}else{
							newDegree = curDegree - degreeDelta;
						}

						// A stored angle of 300 gives d = 0 in `getTptByDegree`, the minimum
						// temperature. Stepping below it from this side is refused.
						if (newDegree < 300) {
							isRotate = false;
							newDegree = curDegree;
						}
					}
				}
			}
		} else {
			/** 当前触摸点在圆点右方 **/
			if (y > centerY && degree > 260) { // 下方大于260度，不旋转
				isRotate = false;
				newDegree = curDegree;
			} else {
				if (curDegree > 270) {
					/** 当前角度 270-360间 **/
					newDegree = curDegree + degreeDelta;
					if (newDegree >= 360) {
						newDegree = newDegree - 360;
					}
				} else {
					/** 当前角度 0-270间 **/
					if (offsetDegree > 0) {
						newDegree = curDegree + degreeDelta;
					} else {
						newDegree = curDegree - degreeDelta;
					}
					// A stored angle of 240 gives d = 300, the end of the 300-degree scale, i.e.
					// the maximum temperature. It cannot be passed clockwise.
					if (newDegree > 240) { // 大于240度，不旋转
						isRotate = false;
						newDegree = curDegree;
					}
				}
			}
		}

		return newDegree;
	}

	private void updateSettingTpt(float setting) {

		// Posts message `what` = 1 with the temperature boxed as a `Float`. Without a `Handler`
		// the update is dropped.
		if (mHandler != null) {
			/** 更新设置温度 **/
			Message msg = new Message();
			msg.what = 1;
			msg.obj = setting;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float newX = event.getX();
		float newY = event.getY();
		double distance = computeDistance(newX, newY);
		// The step is computed for every action before the switch. On a down event, any `isRotate`
		// value it set is then overwritten with true.
		int degree = computeTouchDegree(newX, newY, distance);
		float newDegree = computeNewRotateDegree(newX, newY, degree);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isRotate=true;
			// Touches farther than `radius` are ignored. `radius` is half the unscaled bitmap
			// width, set in `onDraw`.
			if (distance > radius) {
				// 触摸点 在圆点的半径以外，不响应
				isRotate = false;
			} else {
				if(newDegree!=curDegree){
					curDegree = newDegree;
					lastX = newX;
					lastY = newY;
					// 重绘
					invalidate();
					// A down event can already move the pointer one step. It reports the new
					// temperature to the `Handler` but sends no broadcast.
					getTptByDegree(minTpt);
					updateSettingTpt(curTpt);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (distance > radius) {
				// 触摸点 在圆点的半径以外，不响应
				isRotate = false;
			} else {
				if (isRotate && newDegree != curDegree) {
					curDegree = newDegree;
					lastX = newX;
					lastY = newY;
					// 重绘
					invalidate();
					getTptByDegree(minTpt);

					// Snaps a temperature that is not a multiple of 0.5, such as one produced
					// after `initData` rounded `degreeDelta` down. Tenths above 5 go to .5, and
					// others go to the whole degree: 15.7 becomes 15.5, and 15.3 becomes 15.0.
					if (curTpt * 10 % 5 != 0) {
						Log4j.e("ui问题，number=" + curTpt);
						if (curTpt * 10 % 10 > 5) {
							curTpt = (int) curTpt + 0.5f;
						} else {
							curTpt = (int) curTpt;
						}
					}

					updateSettingTpt(curTpt);

					// Drag updates broadcast with `refresh` = false. Only the release broadcast
					// asks for a refresh.
					broadcaseSettings(false);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRotate = false;
			if (device == null) {
				// Without a device, a release only ends the rotation and nothing is sent.
				return true;
			} else {
                // A command goes out only when the release lands on a new temperature. lastTpt
                // moves forward before the result is known; a failed send restores it and shows a
                // toast, so releasing there again resends.
                if (curTpt != lastTpt) {
                    final float oldTpt = lastTpt;// 备份原参考值
					isUpdate = false;//不更新UI
                    lastTpt = curTpt;
					device.setTptSetting(curTpt);
					device.setTptSetting(curTpt);
					// The success callback needs no action because `lastTpt` was already advanced
					// before the send.
					device.commit(new DataSendDelegate() {
						@Override
						public void notifyTcpPacketSendSucceed(Object dataField) {

						}

						@Override
						public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus code) {
							// 发送失败时在主线程提示
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									lastTpt = oldTpt;
									Toast.makeText(getContext(), "网络异常，调节温度失败", Toast.LENGTH_SHORT).show();
								}
							});
                        }
                    });
					broadcaseSettings(true);
					// Analytics record the committed temperature as text under "T" and the device
					// product type under "device".
					HashMap<String, String> map = new HashMap();
					map.put("T", curTpt+"");
					map.put("device", device.getDeviceEntity().getPrdtype());
					UmengUtil.Event(getContext(), UmengUtil.UmengEventId.EventChangeT, map);
				}

			}
			break;
		}

		// Every event is consumed, including touches outside the dial.
		return true;
	}

	/**
	 * Broadcasts action `smartdevice.data.change` with the boolean extra `refresh`: false while
	 * dragging, true after a commit.
	 */
	private void broadcaseSettings(boolean b) {
		Intent intent = new Intent();
		intent.setAction("smartdevice.data.change");
		intent.putExtra("refresh", b);
		getContext().sendBroadcast(intent);
	}

	// =================set/get================

	/**
	 * 根据角度计算设置温度值
	 */
	private void getTptByDegree(float minTpt) {
		// Adds the 60-degree drawing offset and wraps, then counts 0.5-degree steps. Example:
		// `minTpt` 5, `degreeDelta` 5, `curDegree` 40 gives d = 100 and 5 + 100 / 5 * 0.5 = 15.0.
		float d = curDegree + 60;
		if (d >= 360) {
			d = d - 360;
		}
		curTpt = (float) (minTpt + ((d) / degreeDelta) * 0.5);
	}

	/**
	 * 根据设置的温度值来计算默认角度显示
	 *
	 * @param newTpt
	 */
	private void getDegreeByTpt(float newTpt, float minTpt) {
		// Inverse of `getTptByDegree`. For example, 15 with `minTpt` 5 and `degreeDelta` 5 gives
		// 10 / 0.5 * 5 - 60 = 40. The angle is truncated to a whole degree. Nothing happens when
		// `newTpt` equals `curTpt`, so callers set `curTpt` only after calling this.
		if (newTpt != curTpt) {
			float d = ((newTpt - minTpt) / 0.5f) * degreeDelta - 60;
			if (d < 0) {
				d = d + 360;
			}
			curDegree = (int) d;
			invalidate();
		}
	}

	/**
	 * 根据设置的温度值来计算默认角度显示
	 * 
	 * @param newTpt
	 */
	public void getDegreeByTpt(float newTpt) {
		// Same conversion as the private overload, but using the `minTpt` field set by `initData`.
		if (newTpt != curTpt) {
			float d = ((newTpt - minTpt) / 0.5f) * degreeDelta - 60;
			if (d < 0) {
				d = d + 360;
			}
			curDegree = (int) d;
			invalidate();
		}
	}

	public boolean isRotate() {
		return isRotate;
	}

	/**
	 * Returns the float temperature widened to double.
	 */
	public double getCurTpt() {
		return curTpt;
	}

	public void initData(SmartDevice mSmartDevice) {
        // Without a device, the dial uses 6 degrees per step while `minTpt` is still 0. So 20 maps
        // to 20 / 0.5 * 6 - 60 = 180.
        if(mSmartDevice == null){
            degreeDelta = 6f;
            getDegreeByTpt(20, minTpt);
            curTpt = 20;
            lastTpt = curTpt;
        } else {
		device = mSmartDevice;
		// A product type that is not numeric after its dashes are removed makes `Integer.valueOf`
		// throw `NumberFormatException`.
		deviceType = Integer.valueOf(mSmartDevice.getDeviceEntity().getPrdtype().replace("-",""));
		//根据最大、最小调节温度来计算每0.5度温度相当于多少角度
		minTpt = mSmartDevice
                .getMinTptSetting();
        // The scale spans 300 degrees. When 300 / range is even, `degreeDelta` is half of it,
        // floored to one decimal: a range of 30 gives 10, so 5.0 per step and 60 steps cover 300
        // degrees. Otherwise a tenth is also subtracted: a range of 20 gives 15, then 7.5 - 0.1 =
        // 7.4, so 40 steps span 296 degrees.
        float everyVal = (float) (300f /(mSmartDevice
                .getMaxTptSetting() - mSmartDevice.getMinTptSetting()) / 2f);
        float everyVal1 =300f / (mSmartDevice
                .getMaxTptSetting() - mSmartDevice.getMinTptSetting());
        if(everyVal1 % 2 == 0){
            // `Locale.US` fixes the decimal separator as a point, so `Float.valueOf` can parse the
            // formatted text.
            DecimalFormat df=new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
            degreeDelta = Float.valueOf(df.format((float) Math.floor(everyVal * 10) / 10));
        }else{
            // When max equals min, the quotient is infinite and `Infinity % 2` is NaN, so this
            // branch runs. The infinity is replaced by 0 before formatting.
            if( Float.isInfinite(everyVal) ){
                everyVal = 0;
            }
            DecimalFormat df=new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
            degreeDelta = Float.valueOf(df.format((float) Math.floor(everyVal * 10) / 10 - 0.1f) );
        }
        // Places the pointer for the device's current setting. `lastTpt` and `curTpt` then match
        // it, so a release without movement sends nothing.
        getDegreeByTpt(mSmartDevice.getTptSetting(), minTpt);
        lastTpt =  mSmartDevice.getTptSetting();
        curTpt = mSmartDevice.getTptSetting();
        }
        // Decodes the background again now that `deviceType` may be known.
        init(getContext(), deviceType);
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public boolean isUpdate() {
		return isUpdate;
	}
	public void setUpdate(boolean update) {
		isUpdate = update;
	}
}
