/*
 * Sends a one-line "bad channel" report by email on a background thread and passes the outcome to
 * a listener on the UI thread. doInBackground builds the message body from the channel's display
 * name and id. onPostExecute then calls either onSendComplete or onSendError. setListener can swap
 * the listener before the task finishes.
 */
package com.miratix.xmltv.guide;

import android.os.AsyncTask;
import android.util.Log;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.guide.listener.EmailSenderListener;

public class SendMailTask extends AsyncTask<String, Void, Boolean> {
	
	private EmailSenderListener mListener;
	private Channel mChannel;

	public SendMailTask(EmailSenderListener listener, Channel ch) {
		mListener = listener;
		mChannel = ch;
	}
	
    @Override
    protected Boolean doInBackground(String... params) {
    	// Stays false unless sendMail returns without throwing; any exception is only logged, so
    	// every failure reaches the listener as onSendError.
    	Boolean resultSend = false;
        try {
            GMailSender sender = new GMailSender("YOUR_MAIL_ACCOUNT", "YOUR_MAIL_PASSWORD");
            sender.sendMail("User report bad channel",   
                    "Bad channel : " + mChannel.displayName + "(" + mChannel.channelId + ")",   
                    "tvonhand",
                    "reports@mail.example");
            resultSend = true;
        } catch (Exception e) {   
            Log.v("tvonhand", e.toString());
        }
        return resultSend;
    }
    
    @Override
   	protected void onPostExecute(Boolean result) {
   		super.onPostExecute(result);
   		
   		// With no listener the result is dropped silently.
   		if (mListener != null) {
			if (result) {
				mListener.onSendComplete();
			} else {
				mListener.onSendError();
			}
		}
   	}
    
    public void setListener(EmailSenderListener listener) {
		mListener = listener;
	}
}
