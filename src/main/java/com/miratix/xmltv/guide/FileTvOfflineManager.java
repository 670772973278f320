/*
 * Fetches programme, tag and channel data over HTTP into the offline folder tree and removes day
 * folders outside the kept window. Each *Start method replaces its job's thread and returns at
 * once. The worker threads read the shared fields mChannels, mDate, mDailyDate and mChannel, so
 * these must be set through the constructor or setters before the start call. Every download goes
 * through DownloadFromUrl, and dir_prepare creates the target folder first. saveAllSchedule can be
 * stopped between channels by setting isBreakRunning.
 */
package com.miratix.xmltv.guide;

import android.text.format.DateFormat;
import android.util.Log;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.utility.Constant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Downloads schedule, tag and channel lists into files under Utility.OFFLINE_PATH, with one folder
 * per day named yyyyMMdd. Each job has its own thread field, and starting a job interrupts that
 * job's previous thread first. The real work runs in anonymous Thread subclasses that override run(), so
 * the outer run() only logs.
 */
public class FileTvOfflineManager implements Runnable 
{

	/**
	 * Channels whose schedules saveAllSchedule fetches; saveChannelListStart only checks how many
	 * there are.
	 */
	private ArrayList<Channel> mChannels;
	/**
	 * Day used by saveAllSchedule for its folder and URL, and by deleteOldData as the first day of
	 * the kept window.
	 */
	private Date mDate;
	/**
	 * Day fetched by saveScheduleStart; it must be set before that call, since the range check
	 * reads it directly.
	 */
	private Date mDailyDate;
	/**
	 * Single channel for saveScheduleStart; its id forms both the query parameter and the file
	 * name.
	 */
	private Channel mChannel =  null;
	public Thread saveAllScheduleThread = null;
	public Thread deleteOldDataThread	= null;
	public Thread saveScheduleThread 	= null;
	public Thread saveChannelNameListThread = null;
	public Thread updateThread = null;
	 
	/**
	 * Volatile so that a true value written from another thread is seen by the saveAllSchedule
	 * loop, which then stops before the next channel.
	 */
	public volatile boolean isBreakRunning;
	private final int MAX_DAY = 5; // download max 5 days current date
	
	public FileTvOfflineManager(ArrayList<Channel> listCH, Date date)
	{
		mChannels = listCH;
		mDate = date;
		isBreakRunning = false;
	}
	public void setDailyDate(Date date)
	{
		mDailyDate = date;
	}
	public void setDate(Date date)
	{
		mDate = date;
	}
	public void setAllChannels(ArrayList<Channel> alChannels)
	{
		mChannels = alChannels;
	}
	public void setChannel(Channel channel)
	{
		mChannel = channel;
	}
	/**
	 * Turns an id into a file name by replacing every dot with a space and adding .tv, so an id
	 * a.b becomes a b.tv.
	 */
	public String getFileName(String fileName)
	{
		return fileName.replace('.', ' ') + ".tv";
	}
	
	/**
	 * Returns true only if something exists at the given path; any exception from File counts as
	 * absent.
	 */
	public boolean exists(String URLName){
	    try {
	        File fileInput = new File(URLName);
	        if (fileInput.exists()) {
	            return true;
	        }
	        else {
	            return false;
	        }
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	public void saveAllScheduleStart() 
	{
		try
		{
			// Interrupt is only a request: a running saveAllSchedule stops when its 50 ms sleep is
			// interrupted, not in the middle of a download.
			if (saveAllScheduleThread != null && saveAllScheduleThread.isAlive())
			{
				saveAllScheduleThread.interrupt();
			}
		}
		catch (Exception ex)
		{
			Log.d("tvonhand", "Error FileTVOfflineManager downloadSchedule" + ex.toString());
		}
		
			saveAllScheduleThread = new Thread(this)
			{
			  public void run() 
			  {
				  Log.d("tvonhand", "run saveFile------------------");
				  saveAllSchedule();
			  } 
			};
		
			saveAllScheduleThread.start(); 
	}
	
	public void deleteOldDataStart()
	{
		Log.d("tvonhand", "deleteData ------------------");
		try
		{
			// An earlier pruning run is interrupted; deleteOldData's per-entry sleep then throws,
			// which ends that scan.
			if (deleteOldDataThread != null && deleteOldDataThread.isAlive())
			{
				deleteOldDataThread.interrupt();
			}
			deleteOldDataThread = new Thread(this)
			{
			  public void run() 
			  {
				  Log.d("tvonhand", "run deleteOldData -----------------------");  
				  deleteOldData();
			  } 
			};
			
			deleteOldDataThread.start();
		}
		catch (Exception ex)
		{
			Log.d("tvonhand", "Error FileTVOfflineManager deleteData" + ex.toString());
		}
		
		
	}
	public void saveChannelListStart()
	{
		Log.d("tvonhand", "deleteData ------------------");
		try
		{
			if (saveChannelNameListThread != null && saveChannelNameListThread.isAlive())
			{
				saveChannelNameListThread.interrupt();
			}
			saveChannelNameListThread = new Thread(this)
			{
			  public void run() 
			  {
				  Log.d("tvonhand", "run saveChannelListStart -----------------------");
					// Tag and channel lists are written straight into the offline root,
					// overwriting earlier copies, and only when more than one channel is already
					// known.
					if (dir_prepare(Utility.OFFLINE_PATH))
					{
						String hostsrc = Utility.getHostUrl();
						if (mChannels != null &&  mChannels.size() > 1)
						{
							DownloadFromUrl(hostsrc + "tag/list",Utility.OFFLINE_PATH, "tags.tv",true);
							DownloadFromUrl(hostsrc + "channel/list",Utility.OFFLINE_PATH, "channellist.tv",true);
						}

					} 
			  } 
			};
			
			saveChannelNameListThread.start();
		}
		catch (Exception ex)
		{
			Log.d("tvonhand", "Error FileTVOfflineManager saveChannelListStart" + ex.toString());
		}
		
		
	}

	
	public void run() 
	{ 
		Log.d("tvonhand", "run saveFile------------------");
	}
	
	private void saveAllSchedule()
	{
		// With no channels nothing is fetched and no day folder is created.
		if (mChannels ==null || mChannels.size() == 0) return;
		String DownloadUrl = "programme/list/";
		
		// One folder per day, so each channel file for that day sits under OFFLINE_PATH/yyyyMMdd.
		String OFFLINE_DATE_PATH = Utility.OFFLINE_PATH + "/"+ DateFormat.format("yyyyMMdd", mDate);
		if (dir_prepare(OFFLINE_DATE_PATH)) 
		{	
			String hostsrc = Utility.getHostUrl();
			int pos = 0;
			try
			{
				// Channels are fetched one at a time in list order. A null entry, a null id or a
				// failed download ends the whole run, leaving later channels unfetched until the
				// next call.
				while(pos < mChannels.size() && !isBreakRunning)
				{
					
					DownloadUrl = "programme/list/";
					Channel ch = mChannels.get(pos);
					if (mDate != null)
					{
						DownloadUrl = DownloadUrl + DateFormat.format("yyyyMMdd", mDate);
					}
					if (ch == null || ch.id == null) return;
					DownloadUrl = DownloadUrl + "?ids=" + ch.id + "&";
					// Overwrite is false, so files already saved for this day are kept and a
					// repeated run resumes where the last one stopped.
					boolean isOK = DownloadFromUrl(hostsrc + DownloadUrl,OFFLINE_DATE_PATH, getFileName(ch.id),false);
					
					if (!isOK) return;
					// Short pause between requests; it is also where an interrupt from
					// saveAllScheduleStart surfaces and ends the loop through the catch.
					Thread.sleep(50);
					pos++;
				  }
			}
			catch (Exception ex)
			{
				Log.d("tvonhand", "Error FileTVOfflineManager saveFile" + ex.toString());
			}
			
		}
	
	}
	
	/**
	 * Creates the folder and any parents when missing; the result of mkdirs is not checked, so
	 * true means only that no exception was thrown.
	 */
	private boolean dir_prepare(String folder_dir)
	{
		boolean isFolderOK = false;
		
		try
		{   
			File file = new File(folder_dir);
			if (!file.exists()) 
			{
				file.mkdirs();
			}
			
			isFolderOK = true;
		}
	    catch (Exception e)
	    { 
	    	isFolderOK = false; 
	    }
		
		return isFolderOK;
	}
	/**
	 * Removes each direct entry of a directory and then the directory itself; a path that is not a
	 * directory is left alone, and errors are only logged.
	 */
	private void DeleteFolder( File fileOrDirectory) throws IOException
   	{
   		
   		Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + fileOrDirectory.getPath());
   		try {
   	   		if (fileOrDirectory.isDirectory())
   	   		{
   	   			String[] children = fileOrDirectory.list();
   	   			for (int i = 0; i < children.length; i++)
   	   			{
   	   				Log.d("tvonhand", "Deletefile:" + children[i]);
   	   				new File(fileOrDirectory, children[i]).delete();
   	   			}
   	   			fileOrDirectory.delete();
   	   		}
   		} catch (Exception ex)
   		{
   			Log.d("tvonhand", "Error FileTVOfflineManager DeleteFolder" + ex.toString());
   		}
   	}
	
	@SuppressWarnings("deprecation")
	private void deleteOldData()
	{
		// Builds the names to keep. Starting at mDate plus MAX_DAY and stepping back one day per
		// pass, the six names run from day D+5 down to D itself, where D is mDate at midnight.
		Date tempDate 		= 	 new Date(mDate.getYear(),mDate.getMonth(), mDate.getDate());
		tempDate.setDate(tempDate.getDate() + MAX_DAY);
		String[] fileNameList = new String[MAX_DAY+1];
		int count = 0;
		while (count < (MAX_DAY +1))
		{
			fileNameList[count] = "" +DateFormat.format("yyyyMMdd", tempDate);
			
			tempDate.setDate(tempDate.getDate() -1);
			count++;
		}
		File fileOrDirectory = new File(Utility.OFFLINE_PATH);
		try {
			// Every subfolder of the offline root whose name is not one of the kept days is
			// deleted; plain files there, such as tags.tv, are skipped.
			if (fileOrDirectory.exists() && fileOrDirectory.isDirectory())
			{
				
				String[] children = fileOrDirectory.list();
				for (int i = 0; i < children.length; i++)
				{
					File subfile = new File(fileOrDirectory, children[i]);
					if (subfile.isDirectory())
					{
						Log.d("tvonhand", "Recursive Call" + subfile.getPath());
						try
						{
							boolean isOldData = isOldFolder(fileNameList, children[i]);
							if (isOldData) DeleteFolder(subfile);
							
						} catch (Exception ex)
						{
							Log.d("tvonhand", "Error FileTVOfflineManager deleteOldData" + ex.toString());
						}
					}
					Thread.sleep(50);
				}
			}
			
		} catch (Exception ex)
		{
			 
		}
	}
	
	/**
	 * Linear exact string match; true means the folder name is not in the keep list.
	 */
	private boolean isOldFolder(String[] list, String folderName)
	{
		int i = 0;
		boolean isOldData = true;
		while (i < list.length)
		{
			if (folderName.compareTo(list[i]) == 0)
			{
				isOldData = false;
				return isOldData;
			}
			i++;
		}
		return isOldData;
	}
	
	
	/**
	 * Returns true without any network call when the file exists and isOverwrite is false.
	 * Otherwise the whole response is read into memory first, and the file is created only after
	 * the read finishes, so a failed download leaves no partial file; with overwrite, though, the
	 * older copy is already deleted. Any IOException, including a malformed URL, returns false.
	 */
	boolean DownloadFromUrl(String DownloadUrl, String foldername, String fileName, boolean isOverwrite) 
	{ 
		
		Log.d("tvonhand", "DownloadFromUrl fileName:" + fileName);

		try
		{
			File file = new File(foldername,fileName);
			if (file.exists()) 
			{
				if (isOverwrite) 
					file.delete();
				else
					return true;
			}
			
			URL url = new URL(DownloadUrl); 

			URLConnection ucon = url.openConnection();
				//Define InputStreams to read from the URLConnection.
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
		 
				//Read bytes to the Buffer until there is nothing more to read(-1).
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				int current = 0;
				try
				{
					while ((current = bis.read()) != -1)
					{
						baf.append((byte) current);
					}
				}
				finally
				{
					bis.close();
				}


				//Write the bytes read to the file.
				FileOutputStream fos = new FileOutputStream(file);
				try
				{
					fos.write(baf.toByteArray());
				 
					fos.flush(); 
				}
				finally
				{
					fos.close();
				}
				
				return true;
			} catch (IOException e)
			{
				Log.d("tvonhand", "Error FileTVOfflineManager DownloadFromUrl" + e.toString());
				return false;
			}
	}
	
	public void saveScheduleStart()
	{
		// The accepted window is current_date at midnight plus or minus MAX_DAY days; a daily date
		// outside it starts no thread.
		Date tempPriorDate 	= 	 new Date(Utility.current_date.getYear(),Utility.current_date.getMonth(), Utility.current_date.getDate());
		Date tempPostDate 	= 	 new Date(Utility.current_date.getYear(),Utility.current_date.getMonth(), Utility.current_date.getDate());
		tempPriorDate.setDate(tempPriorDate.getDate() - (MAX_DAY ));
		tempPostDate.setDate(tempPostDate.getDate() + (MAX_DAY ));
		if (mDailyDate.before(tempPriorDate) || mDailyDate.after(tempPostDate)) return;
		try
		{
			if (saveScheduleThread != null && saveScheduleThread.isAlive())
			{
				saveScheduleThread.interrupt();
			}
			
			saveScheduleThread = new Thread(this)
			{
			  public void run() 
			  {
				  try
					{
						String OFFLINE_DATE_PATH = Utility.OFFLINE_PATH + "/"+ DateFormat.format("yyyyMMdd", mDailyDate);
						if (dir_prepare(OFFLINE_DATE_PATH)) 
						{	
							String hostsrc = Utility.getHostUrl();
							String DownloadUrl = hostsrc + "programme/list/";
							// mChannel must be set through setChannel first; a null channel throws
							// inside the worker and is only logged.
							DownloadUrl = DownloadUrl + DateFormat.format("yyyyMMdd", mDailyDate) + "?ids=" + mChannel.id + "&";
							
							// Overwrite is true, so the file for this channel and day is fetched
							// again even when already saved.
							DownloadFromUrl(DownloadUrl, Utility.OFFLINE_PATH + "/"+ DateFormat.format("yyyyMMdd", mDailyDate),getFileName(mChannel.id),true);
							
						}
					}
					catch (Exception ex)
					{
						Log.d("tvonhand", "Error FileTVOfflineManager DownloadFromUrl" + ex.toString());
					}
			  }}; 
			  
			  saveScheduleThread.start();
			  
		}
		catch (Exception ex)
		{
			Log.d("tvonhand", "Error FileTVOfflineManager deleteData" + ex.toString());
		}
		
		
	}
	
	
	/**
	 * Downloads the live stream URL content into LIVE_STREAM_PATH under the given name, replacing
	 * any earlier file. It runs on the caller's thread, so it blocks until done, and it returns
	 * false on any failure.
	 */
	public boolean saveLiveStreamUrl(String fileName)
	{
		try
		{
			String OFFLINE_LIVE_STREAM_PATH = Utility.LIVE_STREAM_PATH;
			if (dir_prepare(OFFLINE_LIVE_STREAM_PATH))
			{
				return DownloadFromUrl(Constant.LIVE_STREAM_URL,OFFLINE_LIVE_STREAM_PATH,fileName,true);
			}
		}
		catch (Exception ex)
		{
			Log.d("tvonhand", "Error FileTVOfflineManager saveLiveStreamUrl" + ex.toString());
		}
		return false;
	}

}
