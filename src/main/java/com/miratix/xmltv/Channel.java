/*
 * Channel data with an id, display name, url, icon and provider id. v logs the id, display name
 * and url, then calls icon.v, so icon must be non-null when v is called.
 */
package com.miratix.xmltv;

import android.util.Log;

public class Channel {
    
    public String id;
    public String displayName;
    public String url;
    public Icon icon;
    public String channelId;
    public String providerId;
    
    public Channel() {
    }
    
    public void v(String prefix) {
        Log.v("xmltv", prefix + " - Id - " + id);
        Log.v("xmltv", prefix + " - Dispaly name - " + displayName);
        Log.v("xmltv", prefix + " - Url - " + url);
        icon.v(prefix + " - Icon");
    }
}
