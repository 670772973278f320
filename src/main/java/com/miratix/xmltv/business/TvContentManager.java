/*
 * Declares the data operations the guide's screens call for programmes, channels, tags, channel
 * icons and keyword search, each reporting failure through TvDataException except
 * clearChannelIcons. Callers depend only on these signatures, so how search pages its results or
 * what the two boolean flags of getProgrammes select is left to the implementing class.
 */
package com.miratix.xmltv.business;

import android.graphics.Bitmap;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.TvDataException;

import java.util.ArrayList;

public interface TvContentManager {
	ArrayList<Programme> getProgrammes(ProgrammeFilter filter,
			boolean isFiltered, boolean isNoFilter) throws TvDataException;

	ArrayList<Programme> getNextProgrammes(ProgrammeFilter filter) throws TvDataException;

	ArrayList<Channel> getAllChannels() throws TvDataException;
	ArrayList<Tag> getTags() throws TvDataException;

	void saveChannels(ArrayList<Channel> channels) throws TvDataException;

	void saveImage(String channelid, Bitmap iconBitmap) throws TvDataException;

	Bitmap loadImage(String url) throws TvDataException;

	int getChannelVersion() throws TvDataException;

	ArrayList<Programme> search(String keyword, int page) throws TvDataException;

	void clearChannelIcons(ArrayList<Channel> channels);
}
