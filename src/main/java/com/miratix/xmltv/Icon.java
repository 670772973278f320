/*
 * An icon source string with width and height, plus a bitmap field that the constructor leaves
 * null. v logs the source, height and width under the given prefix, and ChannelDAL builds icons
 * with width and height 0.
 */
package com.miratix.xmltv;

import android.graphics.Bitmap;
import android.util.Log;

public class Icon {
    
    public Icon(String src, Integer width, Integer height) {
        this.src = src;
        this.width = width;
        this.height = height;
    }
    
    public String src;
    public Integer width;
    public Integer height;
    
    public Bitmap bitmap;
    
    public void v(String prefix) {
        Log.v("xmltv", prefix + " - Source - " + src);
        Log.v("xmltv", prefix + " - Height - " + height);
        Log.v("xmltv", prefix + " - Width - " + width);
    }
}
