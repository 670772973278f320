/*
 * Binds programmes to ProgrammesMovieDailyViewGroup rows showing a poster, the title, the start
 * time, and starring, genre and synopsis lines with white labels. The row's detail, play and
 * speech buttons, and the poster, do no work themselves. Each stores its position in the static
 * MovieDailyScheduleActivity.selectedItemPosition and then calls performClick on the matching
 * static button of that activity. Those static buttons must therefore be set before any row is
 * tapped.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.miratix.xmltv.Date;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.guide.MovieDailyScheduleActivity;
import com.miratix.xmltv.guide.R;
import com.miratix.xmltv.guide.utility.BitmapLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class MovieDailyDashboardProgrammesAdapter extends ArrayAdapter< Programme >{ 
	int  resource;
	    
    ArrayList<Programme> programmes;
    protected Context context;

    private BitmapLoader mImageLoader;
    /**
     * Set from the constructor's position argument and public, so callers can read or change it
     * directly.
     */
    public int selected_pos = 0;
    
   public MovieDailyDashboardProgrammesAdapter(Context context, int textViewResourceId, ArrayList<Programme> arr_programmes, int position) { 
         super(context, textViewResourceId, arr_programmes);
         this.context = context; 
         this.resource = textViewResourceId; 
         mImageLoader = new BitmapLoader();
         programmes = arr_programmes;
         selected_pos = position;
   }
   
   /**
    * Empty; subclasses can override it to add their own views for a programme.
    */
   public void getAdditionalViews(View datesView, final Programme c_ps, final int pos) {
   }
   @Override
   public View getView(final int position, View convertView, ViewGroup parent) { 
   
         if(convertView == null) { 
 
               convertView = new ProgrammesMovieDailyViewGroup(getContext());
     } 

         // When the list is empty or the item is null, the row is returned without being filled.
         if (programmes != null && programmes.size() != 0 && programmes.get(position) != null){
        	
        	        	 
         Programme p = programmes.get(position);
         
         // The click listeners are replaced on every bind, so a recycled row always reports its
         // current position.

    	 ImageButton mDetailButton = ((ProgrammesMovieDailyViewGroup) convertView).movie_detail_button;
    	 ImageButton mPlayButton = ((ProgrammesMovieDailyViewGroup) convertView).movie_play_button;
    	 ImageButton mSpeechButton = ((ProgrammesMovieDailyViewGroup) convertView).movie_speech_button;
    	 ImageView mImage = ((ProgrammesMovieDailyViewGroup) convertView).programme_picture;
    	 
    	 
         
         // INVISIBLE rather than GONE keeps the play button's space, so rows with and without a
         // trailer line up.
         if (!p.hasTrailer()){
        	 
    		 mPlayButton.setVisibility(ImageButton.INVISIBLE);
        	 
         }else{
        	 
        	 mPlayButton.setVisibility(ImageButton.VISIBLE);
        	
 	        mPlayButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Log.d("tvonhand", "movie daily play button click" + position);
	            	// The position is stored before the click is forwarded, so the activity's
	            	// handler can tell which row it came from.
	            	MovieDailyScheduleActivity.selectedItemPosition = position;
	            	
	            	MovieDailyScheduleActivity.playButton.performClick();
	            }
	        });
         
         }
         mDetailButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Log.d("tvonhand", "movie daily detail button click" + position);
	            	MovieDailyScheduleActivity.selectedItemPosition = position;
	            	
	            	MovieDailyScheduleActivity.detailButton.performClick();
	            }
	        });
         // Tapping the poster does the same as the detail button.
         mImage.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Log.d("tvonhand", "movie daily detail mImage click" + position);
	            	MovieDailyScheduleActivity.selectedItemPosition = position;
	            	
	            	MovieDailyScheduleActivity.detailButton.performClick();
	            }
	        });
         mSpeechButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	Log.d("tvonhand", "movie daily speech button click" + position);
	            	MovieDailyScheduleActivity.selectedItemPosition = position;
	            	// The speech handler also gets the tapped view through the static mView.
	            	MovieDailyScheduleActivity.mView = v;
	            	MovieDailyScheduleActivity.speechButton.performClick();
	            }
	        });
         
		 

		 
		 // Each label's length is saved before values are appended to it, and later serves as the
		 // end of the white span.
		 String strStarring = context.getString(R.string.movie_starring) + ": ";
		 int starringStrLen = strStarring.length();
       	 String strGenre = context.getString(R.string.movie_genre) + ": ";
       	 int genreStrLen = strGenre.length();
       	 String strSynopsis = context.getString(R.string.movie_synopsis) + ": ";
       	 int synopsisStrLen = strSynopsis.length();
         
        TextView movieName = ((ProgrammesMovieDailyViewGroup) convertView).movie_name;
        TextView movieTime = ((ProgrammesMovieDailyViewGroup) convertView).movie_time;
        TextView movieStarring = ((ProgrammesMovieDailyViewGroup) convertView).movie_starring;
        TextView movieGenre = ((ProgrammesMovieDailyViewGroup) convertView).movie_genre;
        TextView movieSynopsis = ((ProgrammesMovieDailyViewGroup) convertView).movie_synopsis;
        
        ImageView poster = ((ProgrammesMovieDailyViewGroup) convertView).programme_picture;
        // Only the first title is shown.
        movieName.setText(p.titles.get(0).value);
        movieName.setVisibility(View.VISIBLE);
        
        String url;
        // An empty or missing icon URL clears the poster, so a recycled row does not show the
        // previous film's image.
        if(p.icons.size() > 0 && (url = p.icons.get(0).src) != null && url.length() > 0) {
        	mImageLoader.loadProgrammeImage("small", url, poster);
        } else {
            poster.setImageDrawable(null);
        }


		Date sDate = p.start;

		// Start time is shown as zero-padded hours and minutes, for example "20:05".
		NumberFormat formatter = new DecimalFormat("00");
		if (sDate != null) {
			movieTime.setText(formatter.format(sDate.hour) + ":"
					+ formatter.format(sDate.minute));
			movieTime.setVisibility(View.VISIBLE);
		}
		// Actors are joined with a comma and no space, giving "A,B,C"; genres below use the same
		// form.
		if(p.credits.actors.size() > 0) {
			strStarring += p.credits.actors.get(0).name;
			for(int i = 1; i < p.credits.actors.size(); i++) {
				strStarring += "," + p.credits.actors.get(i).name;
			}
		}
		if(p.genre.size() > 0) {
			strGenre += p.genre.get(0);
			for(int i = 1; i < p.genre.size(); i++) {
				strGenre += "," + p.genre.get(i);
			}
		}
		// Only the first description is used as the synopsis.
		if(p.desces.size() > 0) {
			strSynopsis += p.desces.get(0).value;
		}

		// Labels are drawn in white, the values keep the view's colour
		ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
		SpannableStringBuilder ssb = new SpannableStringBuilder(strStarring);
		// With a label such as "Genre: ", the span covers 0..7, the label alone; appended text
		// keeps the view's colour because the span is exclusive at both ends.
		ssb.setSpan(fcs, 0, starringStrLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		movieStarring.setText(ssb);
		movieStarring.setVisibility(View.VISIBLE);
		ssb = new SpannableStringBuilder(strGenre);
		ssb.setSpan(fcs, 0, genreStrLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		movieGenre.setText(ssb);
		movieGenre.setVisibility(View.VISIBLE);
		ssb = new SpannableStringBuilder(strSynopsis);
		ssb.setSpan(fcs, 0, synopsisStrLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		movieSynopsis.setText(ssb);
		movieSynopsis.setVisibility(View.VISIBLE);
         
      }
 
      return convertView;
   } 
	
 
}
