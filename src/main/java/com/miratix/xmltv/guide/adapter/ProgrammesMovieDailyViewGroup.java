/*
 * Row view for the daily movie list. It inflates the movie row layout as its own children, then
 * keeps references to the picture, the text fields and the detail, play and speech buttons. An
 * adapter can then fill and wire up a reused row without looking those views up each time. Each
 * field is set once, in the constructor, and stays null if its id is not in the layout.
 */
package com.miratix.xmltv.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miratix.xmltv.guide.R;

public class ProgrammesMovieDailyViewGroup extends LinearLayout {

	public TextView movie_name;
	public TextView movie_time;
	public TextView movie_starring;
	public TextView movie_genre;
	public TextView movie_synopsis;
	public ImageButton movie_detail_button;
	public ImageButton movie_play_button;
	public ImageButton movie_speech_button;	
	public ImageView programme_picture;
	
	public ProgrammesMovieDailyViewGroup(Context context) {
		super(context);
		
		((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.moviedailydashboard_main_listview_item, this, true);
		
		// Lookups must come after the inflate call above, which is what attaches these views to
		// this LinearLayout.
		programme_picture = (ImageView)findViewById(R.id.programme_pic);
		movie_name = (TextView)findViewById(R.id.movie_name);
		movie_time = (TextView)findViewById(R.id.movie_time);
		movie_starring = (TextView)findViewById(R.id.movie_starring);
		movie_genre = (TextView)findViewById(R.id.movie_genre);
		movie_synopsis = (TextView)findViewById(R.id.movie_synopsis);
		movie_detail_button = (ImageButton)findViewById(R.id.movie_detail_detail_button);
		movie_play_button = (ImageButton)findViewById(R.id.movie_detail_play_button);		
		movie_speech_button = (ImageButton)findViewById(R.id.movie_detail_speech_button);
	}
}
