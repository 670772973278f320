/*
 * Keeps channel icons as PNG files in one directory and hands the channel list to ChannelDAL,
 * which reads and writes it through the given Context. loadImage, saveImage and clearChannelIcons
 * all derive a file path from a channel id the same way, so an icon saved for an id is the one
 * later loaded or deleted. The programme, tag, search and version operations throw
 * UnsupportedOperationException here.
 */
package com.miratix.xmltv.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miratix.xml.dal.ChannelDAL;
import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.TvDataException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FileTvContentManager implements TvContentManager {
	/**
	 * Directory used as the parent of every icon file; it is not created here, so saving into a
	 * missing directory fails with FileNotFoundException.
	 */
	private final File mFile;
	private Context mContext;
	public FileTvContentManager(String Filepath,Context context){
		mFile = new File(Filepath);
		mContext = context;
	}
	
	private String getFileNameFromChannelid(String channelid){
	    
		// Example: directory icons and id vtv1 give icons/vtv1.png.
		return new File(mFile, channelid+".png").getPath();
	}
	@Override
	public Bitmap loadImage(String url) throws TvDataException {
		// The argument is used as a channel id, not a URL; a missing or undecodable file yields
		// null rather than an exception.
		return BitmapFactory.decodeFile(getFileNameFromChannelid(url));
	}

	@Override
	public void saveImage(String channelid,Bitmap image) throws TvDataException {
			FileOutputStream fos = null;
			try {
		        fos = new FileOutputStream(getFileNameFromChannelid(channelid));
		        BufferedOutputStream bos = new BufferedOutputStream(fos);
		        image.compress(Bitmap.CompressFormat.PNG, 50, bos);	       
		        // Flushing moves the buffered PNG bytes into fos; the finally block closes only
		        // fos, so without this flush the end of the image would be lost.
		        bos.flush();
		    } catch (FileNotFoundException e) {
		        throw new TvDataException(e);
		    } catch (IOException e) {
		        throw new TvDataException(e);
		    } finally {
		        if (fos != null) {
		            try {
						// A failure to close is rethrown and, coming from finally, replaces any
						// exception already on its way out.
						fos.close();
					} catch (IOException e) {
						throw new TvDataException(e);
					}
		        }
		    }	
		
	}
	
	@Override
	public void clearChannelIcons(ArrayList<Channel> chs) {
		int cs = chs.size();
		for (int i=0; i< cs; i++){
			String channelid = chs.get(i).id;
			File file = new File(getFileNameFromChannelid(channelid));
			// The result of delete is ignored, so ids without an icon file are skipped silently.
			file.delete();
		}		
	}
	
	@Override
	public ArrayList<Programme> getProgrammes(ProgrammeFilter filter, boolean isFiltered, boolean isNoFilter)
			throws TvDataException {
		throw new UnsupportedOperationException("Not available for local file implementation");
	}

	@Override
	public int getChannelVersion() throws TvDataException {
		throw new UnsupportedOperationException("Not available for local file implementation");
	}

	@Override
	public ArrayList<Programme> getNextProgrammes(ProgrammeFilter filter) throws TvDataException {
		throw new UnsupportedOperationException("Not available for local file implementation");
	}

	@Override
	public ArrayList<Channel> getAllChannels() throws TvDataException{
		ChannelDAL channeldal = new ChannelDAL(mContext);
		return channeldal.loadAllChannelFromDB();
	}

	@Override
	public void saveChannels(ArrayList<Channel> chs)
			throws TvDataException {
		ChannelDAL channeldal = new ChannelDAL(mContext);
		channeldal.updateToDB(chs);
	}

	@Override
	public ArrayList<Tag> getTags() throws TvDataException {
		throw new UnsupportedOperationException("Not available for local file implementation");
	}

	@Override
	public ArrayList<Programme> search(String keyword, int page) throws TvDataException {
		throw new UnsupportedOperationException("Not available for local file implementation");
	}

}
