/*
 * ToStringStyle that prints Date and Calendar fields as yyyy-MM-dd HH:mm:ss and other values
 * unchanged.
 */
package com.ixravan.installer.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Display Date and Calendar in a prettier and readable way.
 */
public final class DateTimeToStringStyle extends ToStringStyle {
	/**
	 * Shared singleton instance.
	 */
	public static final ToStringStyle INSTANCE = new DateTimeToStringStyle();

	/**
	 * A fresh SimpleDateFormat per value because that class is not thread-safe and INSTANCE is
	 * shared; formatting uses the default time zone, dropping a Calendar's own zone.
	 */
	@Override
	protected final void appendDetail(final StringBuffer buffer, final String fieldName, Object value) {
		if (value instanceof Date) {
			value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
		} else if (value instanceof Calendar) {
			value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(((Calendar)value).getTime());
		}
		
		buffer.append(value);
	}
}
