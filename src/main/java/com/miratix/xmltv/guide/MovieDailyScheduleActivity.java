/*
 * Shows one day of programmes for a movie channel picked from a gallery, loading the list through
 * LoadingAsyncTask, which calls DataManager.getDailySchedule off the UI thread. Channel, day and
 * tag live in one shared Filter, and every change goes through startLoadProgrammes: gallery
 * selection, next or previous day, the day picker, a tag, refresh or retry. Each result is cached
 * per channel and day, and that cached list is shown at once while a fresh load runs. The static
 * buttons, selectedItemPosition and mView let row actions reach the current list, open
 * MovieDetailActivity or show quick actions, and onDestroy resets them.
 */
package com.miratix.xmltv.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.guide.adapter.GalleryAdapter;
import com.miratix.xmltv.guide.adapter.MovieDailyDashboardProgrammesAdapter;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.ErrorHandler;
import com.miratix.xmltv.guide.viewmodel.GeneralChannelProgrammes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MovieDailyScheduleActivity extends BaseActivity {
    public static final String SEARCH_SIMILAR_ACTION = "com.miratix.xmltv.guide.SEARCH_SIMILAR";
    public ArrayList<Programme> mProgrammes;
    /**
     * Read by the detail, play and speech listeners as an index into mProgrammes, so it must be a
     * valid index of the list shown at the time of the click; onDestroy puts it back to 0.
     */
    public static int             selectedItemPosition = 0;
    public Programme mProgramme = new Programme();          //所選取的節目
    private ArrayList<Channel> mChannels;
    /**
     * A comma-separated list of channel ids given to DataManager.getChannels; onCreate falls back
     * to element 0 of the result, so it must resolve to at least one channel.
     */
    private String listMovieChannels = "MAX.hboasia.com,HBO.hboasia.com";

    private ActionBar mActionBar;
    private ListView mProgrammeListView;
    private Button mDateButton;
    private TextView mMessageText;
    private ImageButton mFilterButton;

    protected static Context context;
    /**
     * The anchor for the speech quick action and for the alarm context menu opened from it; it
     * must be set before speechButton is clicked and is nulled in onDestroy.
     */
    public static View mView;

    public static ImageButton detailButton;
    public static ImageButton playButton;
    public static ImageButton speechButton;

    /**
     * Maintain the state of current screen: filtered day and channel.
     */
    private class Filter {
        public Calendar date;
        public Channel channel;
        public ArrayList<Tag> tags = new ArrayList<Tag>();
    }
    private Filter mFilter;

    // Asynchronous loading task
    private LoadingAsyncTask mCurrentLoadingTask;

    private final int DIALOG_DAY_PICKER = 1;
    /**
     * Keyed by getCachedKey; entries are only added or replaced here, never removed, so every
     * channel and day visited stays in memory while the activity lives.
     */
    private final HashMap<String, ArrayList<Programme>> mCacheData = new HashMap<String, ArrayList<Programme>>();
    /**
     * Multiplied by the menu choices to give alarm offsets in milliseconds, e.g. 15 * 60000 =
     * 900000.
     */
    static final long ONE_MINUTES = DateUtils.MINUTE_IN_MILLIS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_daily_schedule);

        // Hide the filter button
        mFilterButton = (ImageButton) findViewById(R.id.filter_btn);
        mFilterButton.setVisibility(View.INVISIBLE);

        context = this.getBaseContext();
        // These static buttons are created with the base context and not added to this layout
        // here. Their listeners act on this instance's mProgrammes and selectedItemPosition.
        playButton = new ImageButton(context);
        detailButton = new ImageButton(context);
        speechButton = new ImageButton(context);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.menu_select);
                mTracker.trackPage("MovieDetail");

                // A new list is filled element by element, so MovieDetailActivity gets its own
                // list object rather than this activity's reference, which displayList later
                // replaces.
                MovieDetailActivity.mProgrammes = new ArrayList<Programme>();
                for (int i = 0; i < mProgrammes.size(); i++) {
                    MovieDetailActivity.mProgrammes.add(mProgrammes.get(i));
                }
                MovieDetailActivity.mPosition = selectedItemPosition;
                gotoActivity(MovieDetailActivity.class);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trailer string is parsed into a URI and handed to whatever app handles
                // ACTION_VIEW for it.
                Programme programmePlaying = mProgrammes.get(selectedItemPosition);
                Uri trailerUri = Uri.parse(programmePlaying.getTrailer());
                Intent videoIntent = new Intent(Intent.ACTION_VIEW, trailerUri);
                startActivity(videoIntent);
            }
        });
        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mView is read when the button is clicked. Choice 0 shares, choice 1 opens the
                // alarm menu and choice 2 searches for similar programmes, all using
                // selectedItemPosition.
                final View view2 = mView;
                QuickAction quickAction = QuickAction.createListQuickAction(getBaseContext(), view2, 0, new QuickAction.ListQuickActionItemOnClickListener() {
                    @Override
                    public void onClick(int index) {
                        switch (index) {
                            case 0:
                                shareProgramme(mProgrammes.get(selectedItemPosition));
                                break;
                            case 1:
                                // The alarm menu acts on mProgramme, so it is this row's movie.
                                // The view must be registered before showContextMenu so that this
                                // activity's onCreateContextMenu builds the alarm menu.
                                mProgramme = mProgrammes.get(selectedItemPosition);
                                registerForContextMenu(view2);
                                view2.showContextMenu();
                                break;
                            case 2:
                                searchSimilar(mProgrammes.get(selectedItemPosition));
                                break;
                        }
                    }
                });

                quickAction.show();
            }
        });

        mProgrammes = new ArrayList<Programme>();
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setTitle(R.string.tvschedule_window_title);
        mActionBar.getRefreshButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadProgrammes(mFilter);
            }
        });
        mActionBar.getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });

        mProgrammeListView = (ListView) findViewById(R.id.programme_list);
        mProgrammeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                Programme p = (Programme) mProgrammeListView.getAdapter()
                        .getItem(position);
                // A list click and a row's alarm action update mProgramme, which the alarm menu
                // acts on.
                mProgramme = p;
                playSound(R.raw.menu_select);
                mTracker.trackPage("MovieDetail");

                MovieDetailActivity.mProgrammes = new ArrayList<Programme>();
                for (int i = 0; i < mProgrammes.size(); i++) {
                    MovieDetailActivity.mProgrammes.add(mProgrammes.get(i));
                }
                MovieDetailActivity.mPosition = position;
                gotoActivity(MovieDetailActivity.class);
            }
        });
        mProgrammeListView.setSelectionAfterHeaderView();
        mDateButton = (Button) findViewById(R.id.choose_day_btn);

        mMessageText = (TextView) findViewById(R.id.message_text);

        // Get the list of channels
        mChannels = DataManager.getChannels(listMovieChannels);

        // Analyze the intent's information and initialize the filter
        Intent intent = getIntent();
        mFilter = new Filter();
        String chosenChannelId = intent.getStringExtra("channelID");
        // An absent or empty channelID extra falls back to the first movie channel. Otherwise the
        // channel is looked up by id, and an id that DataManager does not know falls back too.
        mFilter.channel = (chosenChannelId == null || chosenChannelId.length() == 0) ? mChannels.get(0) : DataManager
                .findChannelById(chosenChannelId);
        if (mFilter.channel == null) {
            mFilter.channel = mChannels.get(0);
        }

        // Default date is today
        mFilter.date = Calendar.getInstance();

        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        GalleryAdapter mgAdapter = new GalleryAdapter(this, gallery, mChannels, null);
        gallery.setAdapter(mgAdapter);
        gallery.setAlwaysDrawnWithCacheEnabled(true);
        gallery.setCallbackDuringFling(false);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Debounces gallery selection: each selection cancels and restarts a 300 ms timer, so
            // a load starts only after 300 ms without another selection; flinging past three
            // channels within that time loads just the last one. onTick does nothing, so the 1 ms
            // interval only drives the countdown.
            private CountDownTimer mCountdown = new CountDownTimer(300, 1) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // A screen that is closing starts no load.
                    if (!isFinishing()) {
                        startLoadProgrammes(mFilter);
                    }
                }
            };

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Gallery positions match mChannels indexes because the GalleryAdapter was built
                // on the same list.
                mFilter.channel = mChannels.get(position);
                // A load still running is for the channel before, so it is dropped rather than
                // cached and shown under this one.
                if (mCurrentLoadingTask != null) {
                    mCurrentLoadingTask.cancel(true);
                }
                mCountdown.cancel();
                mCountdown.start();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (mFilter.channel != null) {
            // Positions the gallery on the filter's channel so the highlighted channel matches the
            // one loaded below.
            gallery.setSelection(mChannels.indexOf(mFilter.channel));
        }

        startLoadProgrammes(mFilter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls this once per id and then reuses the dialog, so the picker starts from
        // mFilter.date as it stood on first use; any id other than DIALOG_DAY_PICKER returns null.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DAY_PICKER:
                DayPickerDialog dpDialog = new DayPickerDialog(this, mFilter.date, mLanguage);
                dpDialog.setOnDaySelectedListener(new DayPickerDialog.OnDaySelectedListener() {
                    @Override
                    public void daySelected(Calendar date) {
                        // mFilter.date now refers to the dialog's Calendar, which loadForNextDay
                        // and loadForPreviousDay then change in place.
                        mFilter.date = date;
                        startLoadProgrammes(mFilter);
                    }
                });
                dialog = dpDialog;
                break;
        }
        return dialog;
    }

    /**
     * The filter itself is passed, not a copy, so the background work reads the channel, date and
     * tags it holds when doInBackground runs; a cancelled AsyncTask gets onCancelled instead of
     * onPostExecute, so a dropped load neither displays nor caches its result.
     */
    private void startLoadProgrammes(Filter filter) {
        if (mCurrentLoadingTask != null) {
            // Cancel any previous loading task
            mCurrentLoadingTask.cancel(true);
        }
        mCurrentLoadingTask = new LoadingAsyncTask();
        mCurrentLoadingTask.execute(filter);
    }

    private void loadProgrammesForATag(Tag aTag) {
        // Only a single tag is kept in the filter at a time.
        mFilter.tags.clear();
        if (aTag != null) {
            mFilterButton.setPressed(true);
            mFilter.tags.add(aTag);
            // The chosen tag's value is reported to the tracker as a category before the reload.
            mTracker.trackCategories(aTag.value);
        } else {
            mFilterButton.setPressed(false);
        }

        startLoadProgrammes(mFilter);
    }

    public void onFilterButtonClick(View v) {
        QuickAction quickAction = QuickAction.createFilterQuickAction(this.getBaseContext(), findViewById(R.id.filter_btn),
                new QuickAction.FilterQuickActionItemOnClickListener() {
                    @Override
                    public void onClick(Tag tag) {
                        loadProgrammesForATag(tag);
                    }
                });
        quickAction.show();
    }

    public void loadForNextDay(View view) {
        // Calendar.add carries over month and year, so the last day of a month plus one becomes
        // the first day of the next month.
        mFilter.date.add(Calendar.DAY_OF_MONTH, 1);
        startLoadProgrammes(mFilter);
    }

    public void loadForPreviousDay(View view) {
        mFilter.date.add(Calendar.DAY_OF_MONTH, -1);
        startLoadProgrammes(mFilter);
    }

    public void pickDay(View view) {
        showDialog(DIALOG_DAY_PICKER);
    }
    public void reloadForCurrentFilter(View v) {
        startLoadProgrammes(mFilter);
    }
    private void onBeforeLoading() {
        mMessageText.setVisibility(View.GONE);

        // The date button shows the day being loaded before the request finishes, using the
        // abbreviated weekday, month and day of month.
        mDateButton.setText(DateFormat.format("EEE, MMM d", mFilter.date));

        // On a first visit the cache gives null and displayList ignores it, leaving the previous
        // list on screen until the load completes.
        ArrayList<Programme> cachedData = mCacheData.get(getCachedKey(mFilter));
        displayList(cachedData);

        // Show loading progress bar
        mActionBar.setLoading(true);
    }

    private static String getCachedKey(Filter filter) {
        // Channel id followed by the day as eight digits (day, month, year), so each channel and
        // day gets one entry; the tags are not part of the key, so a filtered and an unfiltered
        // list for the same channel and day share one entry.
        return filter.channel.id + DateFormat.format("ddMMyyyy", filter.date).toString();
    }

    private void onAfterLoading(ArrayList<Programme> data) {
        // Display result
        displayList(data);

        // Cache the data
        mCacheData.put(getCachedKey(mFilter), data);

        // Display empty message on demand
        mActionBar.setLoading(false);
        // The empty message appears only without a tag; an empty result under a tag filter shows
        // an empty list and no message.
        if (data.size() == 0 && mFilter.tags.size() == 0) {
            mMessageText.setVisibility(View.VISIBLE);
        }
    }

    private void displayList(ArrayList<Programme> data) {
        if (data != null) {
            mProgrammes = data;

            long now = Calendar.getInstance().getTimeInMillis();

            // Picks the programme on air now, or else the first one still to start. With starts at
            // 20:00, 22:00 and 00:00 and now at 21:00, i = 0 has started and the next has not, so
            // selection is 0; at 23:00, i = 1 is chosen. If now is before every start, i = 0 goes
            // to the else branch and is chosen. If every programme has started, no break happens
            // and selection stays 0. The loop stops before the last index, so a single-item list
            // also gives 0.
            int selection = 0;
            for (int i = 0; i < data.size() - 1; i++) {
                if (data.get(i).start.date.getTime() <= now) {
                    if (data.get(i + 1).start.date.getTime() > now) {
                        selection = i;
                        break;
                    }
                } else {
                    if (data.get(i).start.date.getTime() > now) {
                        selection = i;
                        break;
                    }
                }
            }

            ArrayList<GeneralChannelProgrammes> listChannels = new ArrayList<GeneralChannelProgrammes>();
            GeneralChannelProgrammes aChannel = new GeneralChannelProgrammes(mFilter.channel, data);
            listChannels.add(aChannel);

            // The adapter is given the selection as well, alongside the list scrolling to it
            // below.
            MovieDailyDashboardProgrammesAdapter programmesAdapter = new MovieDailyDashboardProgrammesAdapter(
                    this, R.layout.moviedailydashboard_main_listview_item, data,
                    selection);
            mProgrammeListView.removeAllViewsInLayout();
            mProgrammeListView.setAdapter(programmesAdapter);

            // Scrolls so the row chosen above is in view when the list appears.
            mProgrammeListView.setSelection(selection);
        }
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Please Choose :");
        MenuInflater inflater =this.getMenuInflater();
        // The menu comes from alarm_context_menu; onContextItemSelected maps its item ids to alarm
        // offsets.
        inflater.inflate(R.menu.alarm_context_menu, menu);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Reads the first title of mProgramme, so the programme chosen for the alarm must have at
        // least one title.
        Toast.makeText(this, mProgramme.titles.get(0).value, Toast.LENGTH_LONG).show();
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.on_time:
                // The second argument is the offset before the start in milliseconds; 0 sets the
                // alarm at the start time, and 45 minutes gives 2700000.
                alarmProgramme(mProgramme, 0);
                break;
            case R.id.a_15_minutes:
                alarmProgramme(mProgramme, 15 * ONE_MINUTES);
                break;
            case R.id.a_30_minutes:
                alarmProgramme(mProgramme, 30 * ONE_MINUTES);
                break;
            case R.id.a_45_minutes:
                alarmProgramme(mProgramme, 45 * ONE_MINUTES);
                break;
            default:
                // Items not from the alarm menu are passed to the superclass, whose return value
                // is reported.
                handled =  super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * mLoadingException is written in doInBackground and read in onPostExecute; AsyncTask runs the
     * two in order, so the UI thread sees the value the background set.
     */
    protected class LoadingAsyncTask extends AsyncTask<Filter, Integer, ArrayList<Programme>> {
        private Throwable mLoadingException;

        @Override
        protected void onPreExecute() {
            onBeforeLoading();
        }

        @Override
        protected ArrayList<Programme> doInBackground(Filter... params) {
            ArrayList<Programme> programmes;
            try {
                Filter filter = params[0];
                programmes = DataManager.getDailySchedule(filter.channel.id, filter.date.getTime(), filter.tags);
            } catch (TvDataException ex) {
                mLoadingException = ex;
                // A null result is the failure signal: onPostExecute logs the exception and shows
                // the error handler instead of displaying or caching anything.
                programmes = null;
            }
            return programmes;
        }

        @Override
        protected void onPostExecute(ArrayList<Programme> data) {
            if (data != null) {
                onAfterLoading(data);
            } else {
                Log.e("tvonhand", "Error loading data from server", mLoadingException);
                ErrorHandler.handleLoadingError(MovieDailyScheduleActivity.this, getString(R.string.errormessage_server_data_error),
                        new ErrorHandler.PostErrorHandler() {
                            @Override
                            public void retry() {
                                // Retry reloads with mFilter as it is at that moment, which may
                                // differ from the filter of the failed load if the user changed it
                                // meanwhile.
                                reloadForCurrentFilter(null);
                            }

                            @Override
                            public void cancel() {
                                // Cancelling only stops the loading indicator; the cached or
                                // previous list stays on screen.
                                mActionBar.setLoading(false);
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.e("tvonhand", "movieDilySchedule ondestroy");
        super.onDestroy();
        // A load still running delivers nothing to the closed screen.
        if (mCurrentLoadingTask != null) {
            mCurrentLoadingTask.cancel(true);
        }
        // These statics are shared by every instance, so they are cleared here; the next onCreate
        // creates the buttons and sets context again.
        context = null;
        playButton = null;
        detailButton = null;
        speechButton = null ;
        selectedItemPosition = 0;
        mView = null;
    }
}
