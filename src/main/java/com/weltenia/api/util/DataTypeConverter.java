package com.weltenia.api.util;

/**
 * 同 {@link HexHelper}：另一个名字，同一套转换
 */
public class DataTypeConverter extends HexHelper {
}
