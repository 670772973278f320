/*
 * Holds ChannelId, EmbbedType and EmbbedCode strings; the constructor sets none of them.
 */
package com.miratix.xmltv;

public class LiveStreamUrl {
	public String ChannelId;
	public String EmbbedType;
	public String EmbbedCode;
    public LiveStreamUrl() {}
}
