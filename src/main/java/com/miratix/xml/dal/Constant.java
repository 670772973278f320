/*
 * Database name, table names and schema version shared by AlarmDH and ChannelDAL.
 */
package com.miratix.xml.dal;

public class Constant {
	public static String XMLTV_DB_NAME = "xmltv_db";
	public static String XMLTV_TABLE_CHANNEL_NAME = "channel";
	public static String XMLTV_TABLE_ALARM_NAME = "alarm";
	public static int XMLTV_DB_VERSION = 1;
}
