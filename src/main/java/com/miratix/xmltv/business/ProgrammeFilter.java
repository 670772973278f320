/*
 * Plain holder of optional programme criteria that the content managers turn into request paths
 * and client-side tag filters.
 */
package com.miratix.xmltv.business;

import java.util.Date;

public class ProgrammeFilter {
	public Date BeginTime;
	public Date EndTime;
	public Date Date;
	public String [] ChannelIds;
	public String [] Tags;
}
