/*
 * Converts between a temperature and its hex form as decoded/2 − 20, so a decoded 80 gives 20.0,
 * and 20.0 gives back (20+20)*2 = 80.
 */
package com.weltenia.api.util;

public class TmpUtils {
	public static float DataToTpt(String HexData) {
		return DataTypeConverter.HexConverDec(HexData)/2f - 20;
	}

	public static String tptToData(float tpsetting){
		tpsetting = tpsetting + 20;
		return DataTypeConverter.DecConvertHex((long) (tpsetting * 2));
	}
}
