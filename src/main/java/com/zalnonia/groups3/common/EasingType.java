/*
 * Declares a nested enum with three easing kinds: IN, OUT and INOUT.
 */
package com.zalnonia.groups3.common;

/**
 * 贝塞尔曲线的类型
 */
public class EasingType
{
	public enum Type
	{
		IN, OUT, INOUT
	}
}
