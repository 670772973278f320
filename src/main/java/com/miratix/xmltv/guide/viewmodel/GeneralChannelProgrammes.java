/*
 * Plain holder whose public fields callers fill directly. The no-argument form starts with an
 * empty programme list, while the two-argument form stores the caller's list reference as given,
 * which may be null.
 */
package com.miratix.xmltv.guide.viewmodel;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;

import java.util.ArrayList;

/**
 * A channel and its programmes, one row of the What's On and movie lists.
 */
public class GeneralChannelProgrammes {
	public Channel channel;
	public ArrayList<Programme> programmes = new ArrayList<Programme>();

	public GeneralChannelProgrammes() {
	}

	public GeneralChannelProgrammes(Channel channel, ArrayList<Programme> programmes) {
		this.channel = channel;
		this.programmes = programmes;
	}
}
