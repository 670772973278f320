/*
 * Updates the offline programme guide in the background and reports each step to UpdateActivity's
 * static widgets and fields. doInBackground removes old day folders, fetches the channel icons,
 * then for each day from today downloads that day's programme list and splits it into one file per
 * channel. Progress travels as "<percent>|<status>" strings through publishProgress to
 * onProgressUpdate, which runs on the UI thread. UpdateActivity.updating is the shared cancel
 * flag: it is checked between steps, and clearing it ends the run with a "Canceled" message.
 */
package com.miratix.xmltv.guide;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.ByteArrayBuffer;

class updateAsyncTask extends AsyncTask<String, String, Long> {
        ArrayList<Channel> ChannelsList;
        /**
         * Number of days downloaded, starting today; MAXDAY-1 is also the number of past days that
         * deleteOldData keeps.
         */
        int MAXDAY =5;
        /**
         * Set on a failed download and read by onProgressUpdate on the UI thread.
         */
        boolean isConnectError =false;
        protected Long doInBackground(String... urls) {
            // Old day folders are removed before anything is fetched.
            deleteOldData(Utility.OFFLINE_PATH,MAXDAY-1);
            isConnectError=false;
            // The deprecated Date constructor gets the current date's own year, month and day, so
            // both bounds start at midnight of that day.
            Date minDate = new Date(Utility.current_date.getYear(), Utility.current_date.getMonth(), Utility.current_date.getDate() );
            Date maxDate = new Date(Utility.current_date.getYear(), Utility.current_date.getMonth(), Utility.current_date.getDate() );

            // setDate rolls over month ends: on the 1st, minus one gives the previous month's last
            // day, and plus MAXDAY can likewise run into the next month.
            minDate.setDate(minDate.getDate()-1);
            maxDate.setDate(maxDate.getDate()+MAXDAY);
            
            Date dateIndex = new Date(Utility.current_date.getYear(), Utility.current_date.getMonth(), Utility.current_date.getDate());
            int percent = 0;
            publishProgress(percent+"|Downloading icon channel");
            
            
            try
            {
                // A TvDataException here skips the remaining icons, but the day downloads below
                // still run.
                ChannelsList = DataManager.getAllChannels();
            for(int i =0;i<ChannelsList.size();i++){
                // The icon's source is URL-encoded with the one-argument encode, which uses the
                // platform's default charset.
                String imgUrl = Utility.getHostUrl() + "image/get?src=" + URLEncoder.encode(ChannelsList.get(i).icon.src); 
                DataManager.getChannelBitmap(ChannelsList.get(i).id, imgUrl);
                // Progress rises by one for every third channel (i = 0, 3, 6, ...), so 30 channels
                // bring percent to 10.
                if(i%3 == 0)
                {
                    publishProgress(percent+"|Downloading icon channel");
                    percent++;
                }
                
                // This only leaves the icon loop; the date loop's condition also reads updating,
                // so that loop is skipped too.
                if(UpdateActivity.updating == false)
                {
                    break;
                }
            }
            } catch (TvDataException e) {
                e.printStackTrace();
            }
            
            // The rest of the bar is split into two steps per day, one after the download and one
            // after splitting. With percent 10, step is (100-10)/10 = 9 and five days reach 100.
            // With 31 channels, percent 11 gives step 8 and ends at 91 before the final "100"
            // message.
            int step = (100 - percent)/(MAXDAY*2) ;
            // dateIndex starts at today, and both bounds (today-1 and today+MAXDAY) are exclusive,
            // so with MAXDAY 5 the loop covers today through today+4.
            while(  (dateIndex.after(minDate)) && dateIndex.before(maxDate) && UpdateActivity.updating == true)
            {
                Log.e("tvonhand","Download date date: " + DateFormat.format("yyyyMMdd", dateIndex));
                String linkUrl = Utility.getHostUrl()+ "programme/list/" + DateFormat.format("yyyyMMdd", dateIndex);
                
                // Each day gets its own folder named yyyyMMdd under OFFLINE_PATH, holding the raw
                // yyyyMMdd.tv download and the per-channel files split from it.
                String path = "" + DateFormat.format("yyyyMMdd", dateIndex);
                String fileName = DateFormat.format("yyyyMMdd", dateIndex)+".tv";
                File destination = new File(Utility.OFFLINE_PATH + "/" + path  );
                if(destination.exists() == false)
                {
                    destination.mkdirs();
                }
                
                publishProgress(percent+"|Downloading data on " + DateFormat.format("dd/MM/yyyy", dateIndex));
                
                // Overwrite is true, so a day already on disk is deleted and fetched again.
                boolean isOK = DownloadFromUrl(linkUrl,Utility.OFFLINE_PATH + "/" + path, fileName, true);
                
                if(UpdateActivity.updating == false)
                {
                    break;
                }
                if(isOK)
                {
                    percent += step;
                    publishProgress(percent+"|Intalling data on " + DateFormat.format("dd/MM/yyyy", dateIndex));
                    isOK = splitUpdateFile(Utility.OFFLINE_PATH + "/" + path + "/" + fileName,path);
                    if(isOK)
                    {
                        percent += step;
                        publishProgress(percent+"|Intalling data on " + DateFormat.format("dd/MM/yyyy", dateIndex));
                        Log.e("tvonhand","Update " + path +" completed !");
                    }
                    else
                    {
                        Log.e("tvonhand","Slip " + path +" failt !");
                    }
                    if(UpdateActivity.updating == false)
                    {
                        break;
                    }
                    // The date moves on only after a successful download; a failed split is logged
                    // and the next day still follows.
                    dateIndex.setDate(dateIndex.getDate()+1);
                }
                else
                {
                    Log.e("tvonhand","Error download date :" + path);
                    // The final block below is skipped, so this thread leaves updating and the
                    // saved progress as they are. onProgressUpdate sees isConnectError and clears
                    // updating itself.
                    isConnectError=true;
                    publishProgress("0" + "|Connect server fail !");
                    break;
                }
            
            }
            
            
            // A cancelled run publishes "Canceled !" instead of "completed".
            if(isConnectError == false)
            {
                // publishProgress only queues the message; onProgressUpdate handles it later on
                // the UI thread, which may be after the resets below.
                if(UpdateActivity.updating == true)
                {
                    publishProgress("100" + "|Update completed !");
                }
                UpdateActivity.savePercent = 0;
                UpdateActivity.saveStatus = "";
                if(UpdateActivity.updating == false)
                {
                    publishProgress("0" + "|Canceled !");
                }
                // Cleared only after both checks above, since clearing it earlier would make every
                // run report "Canceled !".
                UpdateActivity.updating = false;
            }
            return null;
        }

        /**
         * Runs on the UI thread once per publishProgress call and writes straight to
         * UpdateActivity's static widgets, so those must be set before the task runs.
         */
        protected void onProgressUpdate(String... progress) {
            // Progress is passed as "<percent>|<status>"
            int percent = Integer.parseInt(progress[0].substring(0, progress[0].indexOf('|')));
            UpdateActivity.progess.setProgress(percent);
            // For "9|Downloading icon channel", the parse above gives 9 and this line gives
            // "Downloading icon channel".
            String status =progress[0].substring(progress[0].indexOf('|')+1,progress[0].length()) ;
            
            UpdateActivity.savePercent = percent;
            UpdateActivity.saveStatus = status;
            
            // When exited is set, this one message wipes the saved values, resets the flag and
            // skips the button handling, while the status text below is still updated.
            if(UpdateActivity.exited == true)
            {
                UpdateActivity.savePercent = 0;
                UpdateActivity.saveStatus = "";
                UpdateActivity.exited = false;
            }
            else
            {
                if(status.contains("Canceled"))
                {
                    UpdateActivity.updateButton.setEnabled(true);
                    UpdateActivity.updateButton.setText(UpdateActivity.str_update);
                    UpdateActivity.mActionBar.setLoading(false);
                }
                else if(status.contains("completed"))
                {
                    UpdateActivity.updateButton.setText(UpdateActivity.str_update);
                    UpdateActivity.mActionBar.setLoading(false);
                    
                    Toast.makeText(UpdateActivity._context,UpdateActivity.str_updateconplete,Toast.LENGTH_LONG).show();
                }
            }
                
            // "Connect server fail !" matches none of the status checks below, so str_connect_fail
            // stays shown.
            if(isConnectError)
            {
                UpdateActivity.updateButton.setText(UpdateActivity.str_update);
                UpdateActivity.mActionBar.setLoading(false);
                UpdateActivity.updating = false;
                UpdateActivity.status.setText(UpdateActivity.str_connect_fail);
            }
            
            // Later checks overwrite earlier ones. "Downloading icon channel" first gets its raw
            // text from the Downloading branch, because "Downloading data on" does not occur in
            // it, then str_downloadingicon from the icon branch.
            if(status.contains("Intalling"))
            {
                UpdateActivity.status.setText(status.replace("Intalling data on", UpdateActivity.str_installing));
            }
            if(status.contains("Downloading"))
            {
                UpdateActivity.status.setText(status.replace("Downloading data on", UpdateActivity.str_downloading));
            }
            if(status.contains("icon channel"))
            {
                UpdateActivity.status.setText(UpdateActivity.str_downloadingicon);
            }
            if(status.contains("Canceled"))
            {
                UpdateActivity.status.setText("");
            }
            if(status.contains("completed"))
            {
                UpdateActivity.status.setText(UpdateActivity.str_updateconplete);
            }
        }

        /**
         * Nothing happens here; the UI is finished by the final progress message instead.
         */
        protected void onPostExecute(Long result) {
            
        }
        
        // Splits a day's programme file into one file per channel
        public boolean splitUpdateFile(String fileName,String updateDay)
        {

        // Returns false on any exception, including a day file that ends inside a programme, where
        // readLine gives null and contains throws. Lines outside a programme that lack "channel=",
        // such as the day file's header, are not copied.
        try {  
            String fullPathTarget = Utility.OFFLINE_PATH + "/" + updateDay+"/";
            File fd = new File(fullPathTarget);
            if(!fd.exists())
             {
                 fd.mkdirs();
             }

            String strLine="";
            FileInputStream fstream = new FileInputStream(fileName);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String oldChannelID="";
            String channelID="";
            boolean isBegin = false;
            File destination =null;
            PrintWriter pw=null;
            
            try
            {
            // Each programme is copied whole, from its "channel=" line to the line holding
            // "</programme>", into the open file for its channel.
            while((strLine = br.readLine()) != null)  
            {
                if(strLine.contains("</tv>"))
                {
                    pw.println("</tv>");
                    Log.i("tvonhand","-> Sliped "+ oldChannelID +" completed.");
                    pw.flush();
                    break;
                }
                if(strLine.contains("channel="))
                {
                    // Skips the 9 characters of channel=" and stops at the line's last quote, so
                    // channel must be the last quoted attribute: for <programme start="a"
                    // channel="ch1"> this gives ch1.
                    channelID= strLine.substring(strLine.indexOf("channel=")+9, strLine.lastIndexOf('"'));
                    // Compared, ignoring case, only with the previous programme's channel, so
                    // consecutive programmes of one channel share one open writer.
                    if(channelID.equalsIgnoreCase(oldChannelID))
                    {
                        while(true)
                        {
                        pw.println(strLine);
                        if(strLine.contains("</programme>"))
                        {
                            break;
                        }
                        strLine = br.readLine();
                        }
                    }
                    else
                    {
                            if(isBegin )
                            {
                                pw.println("</tv>");
                                Log.i("tvonhand","-> Sliped "+ oldChannelID +" completed.");
                                pw.flush();
                                pw.close();
                            }
                            // Dots become spaces, so channel id ch1.hd is written to "ch1 hd.tv"
                            // in the day folder.
                            destination = new File(fullPathTarget + channelID.replace('.',' ') +".tv") ;
                            // Rejects ids that resolve outside the day folder, such as ones
                            // holding path separators; the IOException makes the method return
                            // false.
                            if(!isInsideFolder(fd, destination))
                            {
                                throw new IOException("Invalid channel id: " + channelID);
                            }
                            // The old file is deleted before it is opened in append mode, so each
                            // run starts the channel's file afresh.
                            if(destination.exists())
                            {
                                destination.delete();
                            }
                            
                            pw = new PrintWriter(new FileWriter(destination, true));
                            Log.i("tvonhand","Created file: " + fullPathTarget + channelID.replace('.',' ')+".tv");
                            isBegin = true;
                            // The byte order mark that the parser skips.
                            pw.print('\uFEFF');
                            // Every per-channel file gets the same XML declaration and <tv> root,
                            // closed by the </tv> written when the channel changes or when the
                            // input's </tv> is reached.
                            pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                            pw.println("<tv date=\"00010101000000 +0700\" generator-info-name=\"Example Vendor\" generator-info-url=\"http://vendor.example\">"); 
                            while(true)
                            {
                            pw.println(strLine);
                            if(strLine.contains("</programme>"))
                            {
                                Log.i("tvonhand","Sliping: "+ channelID);
                                break;
                            }
                            strLine = br.readLine();
                            }
                    }
                    oldChannelID = channelID;
                }
                    
                }
            }
            finally
            {
            in.close();
            if(pw != null)
            {
                pw.close();
            }
            }
            } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }               
            return true;
        }
        
        /**
         * A trailing separator is added so that a sibling folder sharing the prefix fails: with
         * base /sd/day, /sd/dayX/a.tv would otherwise pass. Canonical paths resolve .. parts and
         * links before the comparison.
         */
        private static boolean isInsideFolder(File dir, File file) throws IOException
        {
            String base = dir.getCanonicalPath();
            if(!base.endsWith(File.separator))
            {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
        
        /**
         * Returns true without a request when the file exists and isOverWrite is false. Otherwise
         * the whole body is read into memory before the file is created, so a failed read leaves
         * no file; any IOException, malformed URLs included, returns false.
         */
        boolean DownloadFromUrl(String DownloadUrl,String folder,String fileName,boolean isOverWrite) {
            Log.d("tvonhand", "DownloadFromUrl fileName:"+fileName);
            try {
                File file = new File(folder, fileName);
                if(file.exists())
                {
                    if(isOverWrite == false)
                    {
                       
                        return true;
                    }
                    file.delete();
                }
                
                URL url = new URL(DownloadUrl);
                /* Open a connection to that URL. */
                URLConnection ucon = url.openConnection();
                /*
                 * Define InputStreams to read from the URLConnection.
                 */
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayBuffer baf = new ByteArrayBuffer(5000);
                int current = 0;
                try {
                    while ((current = bis.read()) != -1) {
                         baf.append((byte) current);
                    }
                } finally {
                    bis.close();
                }
                /* Write the downloaded bytes to the file. */
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baf.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
                               
                return true;
            } catch (IOException e) {
                Log.d("tvonhand", "Error FileTVOfflineManager DownloadFromUrl" + e.toString());
            }
            return false;               
         }
        
        /**
         * The same icon fetch as in doInBackground, without progress messages or cancel checks.
         */
        public void downloadAllChannelIcon(){
            try {
                ChannelsList = DataManager.getAllChannels();
            for(int i =0;i<ChannelsList.size();i++){
                String imgUrl = Utility.getHostUrl() + "image/get?src=" + URLEncoder.encode(ChannelsList.get(i).icon.src); 
                DataManager.getChannelBitmap(ChannelsList.get(i).id, imgUrl);
            }
            } catch (TvDataException e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Folders whose names parse as yyyyMMdd and fall before the current date minus days are
         * removed; for days 4 and current date the 10th, that means the 5th and earlier. Names
         * that fail to parse are skipped.
         */
        public void deleteOldData(String path,int days)
        {
            // minDate is midnight of the current date minus days; a folder dated exactly that day
            // is kept, because before is strict.
            Date minDate = new Date(Utility.current_date.getYear(), Utility.current_date.getMonth(), Utility.current_date.getDate() );
            minDate.setDate(minDate.getDate()-days);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            
                File dt = new File(path);
                String[] list = dt.list(); 
                // list is null when the path is missing or is not a folder, and then nothing is
                // deleted; plain files in the folder are ignored.
                if(list != null)
                {
                    for(int i=0;i<list.length;i++)
                    {
                        File f = new File(path+"/"+list[i]);
                        if(f.isDirectory())
                        {
                            try {
                                Date getDate = dateFormat.parse(list[i]);
                                if(getDate.before(minDate))
                                {
                                    DeleteFolder(f);
                                    Log.e("tvonhand",list[i] + " --> deleted");
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            
                        }
                    }
                }
        }
        /**
         * Deletes one level only: the direct children, then the folder. File.delete returns false
         * for a non-empty folder, so a nested folder with content leaves both folders in place.
         */
        private void DeleteFolder(File dir)
        {
            try {
                if(dir.isDirectory())
                {
                String[] children;
                children = dir.list();

                for(int i=0;i<children.length;i++)
                {
                    Log.d("tvonhand", "Deletefile:"+children[i]);
                    new File(dir, children[i]).delete();
                }
                dir.delete();
                }                               
            } catch (Exception ex) {
                Log.d("tvonhand", "Error when DeleteFolder" + ex.toString());
            };  
        }
    }
