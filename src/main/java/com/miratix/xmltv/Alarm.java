/*
 * An alarm with an integer ID, a name and a time kept as a java.sql.Date. Times enter and leave as
 * milliseconds, which AlarmDH stores in its Time column.
 */
package com.miratix.xmltv;

public class Alarm {
	private int ID;
	private String Name;
	private java.sql.Date Time;
	
	public Alarm (int mID, String mName, Long time) {
		this.ID = mID;
		this.Name = mName;
		this.Time = new java.sql.Date(time);
	}

	
	public Long getTime() {
		return this.Time.getTime();
	}

	public int getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String mName) {
		this.Name = mName;
	}

	public void setTime(long mTime) {
		this.Time = new java.sql.Date(mTime);
	}
}
