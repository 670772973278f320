/*
 * Shows the daily programme schedule of one channel, chosen from a gallery, for one day that the
 * user steps through or picks, optionally narrowed to one category tag. Every control changes the
 * single shared mFilter and calls startLoadProgrammes, which cancels any running LoadingAsyncTask
 * and starts a new one. That task routes through onBeforeLoading, DataManager and onAfterLoading,
 * which fills the list via displayList. Live-stream entries read at creation decide whether a play
 * button appears, and list rows open quick actions for sharing, alarms and similar searches.
 */
package com.miratix.xmltv.guide;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miratix.xmltv.Channel;
import com.miratix.xmltv.LiveStreamUrl;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.adapter.GalleryAdapter;
import com.miratix.xmltv.guide.adapter.ProgrammesByChannelAdapter;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.listener.DialogListener;
import com.miratix.xmltv.guide.listener.EmailSenderListener;
import com.miratix.xmltv.guide.utility.Constant;
import com.miratix.xmltv.guide.utility.DataServices;
import com.miratix.xmltv.guide.utility.DialogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as DialogListener for the report dialog and as EmailSenderListener for the report mail, so
 * the callbacks near the end of the class receive those outcomes.
 */
public class TVDailyScheduleActivity extends BaseActivity implements DialogListener, EmailSenderListener {
    public static final String SEARCH_SIMILAR_ACTION = "com.miratix.xmltv.guide.SEARCH_SIMILAR";
    /**
     * Set true when a category is chosen from the filter menu and reset in onAfterLoading only
     * after a non-null load; being static, the value outlives this instance.
     */
    public static boolean isDaylyFilterClicked = false;
    /**
     * True when the last filter choice was the no-category entry, a null tag.
     */
    public static boolean isNoFilter = false;
    /**
     * Set true at the start of onCreate; nothing in this class resets it.
     */
    public static boolean isViewOther = false;
    /**
     * One minute in milliseconds; alarm offsets are multiples of it, so 15 minutes is 900000.
     */
    static final long ONE_MINUTES = DateUtils.MINUTE_IN_MILLIS;
    /**
     * Tag of the most recent filter choice, compared by reference in loadProgrammesForATag to skip
     * reloading the same tag, and reset to null whenever the channel or day changes.
     */
    private Tag current_tag;
    private ActionBar mActionBar;
    private ArrayList<Channel> mChannels;
    /**
     * Only one load runs at a time: each new request cancels this task before replacing it.
     */
    private LoadingAsyncTask mCurrentLoadingTask;
    private Button mDateButton;
    private Filter mFilter;
    private ImageButton mFilterButton;
    private TextView mMessageText;
    private ListView mProgrammeListView;
    /**
     * Programme last tapped in the list; the quick action and the alarm context menu both act on
     * it, so it must be set before either opens.
     */
    public Programme mProgramme = new Programme();
    private boolean isFiltering = false;
    /**
     * Set by doInBackground on the worker thread whenever Wi-Fi is alive or 3G is confirmed, and
     * read by displayList on the UI thread, which then saves to the SD card and clears it.
     */
    private boolean isDownloadFromServer = false;
    ImageButton playTV;
    /**
     * Live-stream entries parsed from JSON in onCreate; stays null when there is no SD card, no
     * version is known, or reading or parsing fails, and then the play button is hidden.
     */
    private LiveStreamUrl[] mLiveStream;
    String player = "http://tnvn.gov.vn/Images/player.swf";
    /**
     * Embed code and type of the selected channel's stream; both keep their previous values when a
     * newly selected channel has no matching entry.
     */
    String flashvars = "";
    String embedType = "";
    /**
     * Enables live-stream matching in the gallery listener; nothing in this class changes it.
     */
    boolean isVIEWDEMOTVONLINE = true;
    /**
     * Index of the channel last selected in the gallery; a gallery tap launches the player only on
     * this item.
     */
    private int mGalleryCurrentPosition = 0;
    private final int DIALOG_DAY_PICKER = 1;

    /**
     * Non-empty programme lists keyed by getCachedKey, filled in onAfterLoading after each
     * successful load.
     */
    private final HashMap<String, ArrayList<Programme>> mCacheData = new HashMap<>();

    /**
     * Short weekday labels indexed by Date.getDay(), where 0 is Sunday and 6 is Saturday.
     */
    private String[] mDayOfWeek = {"CN", "T2", "T3", "T4", "T5", "T6", "T7"};
    /**
     * Report-mail task; its listener is detached when leaving via home or back so this activity no
     * longer receives its callbacks.
     */
    SendMailTask mSendMailTask;

    protected void onCreate(Bundle savedInstanceState) {
        isViewOther = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_daily_schedule);
        // Live-stream data is loaded only with an SD card and a known version; the version is part
        // of the cached file name, so a new version misses the old file and falls through to the
        // network request.
        if ((isSDCardAvailable) && (!TextUtils.isEmpty(HomeActivity.LIVE_STREAM_VERSION))) {
            File file = new File(Utility.LIVE_STREAM_PATH, String.format(Constant.LIVE_STREAM_CATCH_NAME, HomeActivity.LIVE_STREAM_VERSION));
            if (file.exists()) {
                StringBuilder sb = new StringBuilder();
                // Lines are concatenated without separators before Gson parses the whole text as
                // an array of LiveStreamUrl.
                try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    String result = sb.toString();
                    Gson gson = new Gson();
                    this.mLiveStream = gson.fromJson(result, LiveStreamUrl[].class);
                } catch (IOException | JsonParseException e) {
                }
            } else {
                // Without a cached file the list is requested from the remote URL; any exception
                // leaves mLiveStream null.
                try {
                    String result = DataServices.getRequestToString(this, Constant.LIVE_STREAM_URL);
                    Gson gson = new Gson();
                    this.mLiveStream = gson.fromJson(result, LiveStreamUrl[].class);
                } catch (Exception e) {
                }
            }
        }
        this.playTV = ((ImageButton) findViewById(R.id.playTV));
        this.mFilterButton = ((ImageButton) findViewById(R.id.filter_btn));
        // No category is active at start, so the first non-null tag chosen always triggers a load.
        this.current_tag = null;

        this.mActionBar = ((ActionBar) findViewById(R.id.actionbar));
        this.mActionBar.setTitle(R.string.tvschedule_window_title);
        // Refresh re-reads the network status first so the background load's connection checks see
        // the current state.
        this.mActionBar.getRefreshButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseActivity.mNetwork.updateNetworkStatus();
                TVDailyScheduleActivity.this.startLoadProgrammes(TVDailyScheduleActivity.this.mFilter);
            }
        });
        // Search opens only on Wi-Fi; with no connection the base dialog is shown, and any other
        // network state does nothing.
        this.mActionBar.getSearchButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TVDailyScheduleActivity.this.playSound(R.raw.menu_select);
                BaseActivity.mNetwork.updateNetworkStatus();
                if (BaseActivity.mNetwork.getNetworkStatus() == BaseActivity.mNetwork.WIFI) {
                    TVDailyScheduleActivity.this.onSearchRequested();
                } else {
                    if (BaseActivity.mNetwork.getNetworkStatus() == BaseActivity.mNetwork.NO_CONNECTION) {
                        TVDailyScheduleActivity.this.showDialog();
                    }
                }
            }
        });
        this.mActionBar.getHomeButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before returning home, an unfinished schedule load is cancelled and the mail
                // task is detached from this activity.
                if ((TVDailyScheduleActivity.this.mCurrentLoadingTask != null) &&
                        (TVDailyScheduleActivity.this.mCurrentLoadingTask.getStatus() != AsyncTask.Status.FINISHED)) {
                    TVDailyScheduleActivity.this.mCurrentLoadingTask.cancel(true);
                }
                if ((TVDailyScheduleActivity.this.mSendMailTask != null) &&
                        (TVDailyScheduleActivity.this.mSendMailTask.getStatus() != AsyncTask.Status.FINISHED)) {
                    TVDailyScheduleActivity.this.mSendMailTask.setListener(null);
                }
                TVDailyScheduleActivity.this.playSound(R.raw.menu_select);
                BaseActivity.isAtHome = true;
                Intent intent = new Intent(TVDailyScheduleActivity.this, HomeActivity.class);
                // Activities above an existing HomeActivity are closed rather than a new one
                // being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(Constant.EXIT_APP, true);
                TVDailyScheduleActivity.this.startActivity(intent);
            }
        });
        this.mActionBar.getReportSeparator().setVisibility(View.VISIBLE);
        this.mActionBar.getReportButton().setVisibility(View.VISIBLE);
        this.mActionBar.getReportButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The report message appends the selected channel's display name; the dialog's
                // positive button reaches onPositiveButtonClicked, which starts sending.
                DialogHelper.showDialog(TVDailyScheduleActivity.this,
                        TVDailyScheduleActivity.this,
                        TVDailyScheduleActivity.this.getResources().getString(R.string.report_bad_channel_title),
                        TVDailyScheduleActivity.this.getResources().getString(R.string.report_bad_channel_message) + " " + TVDailyScheduleActivity.this.mFilter.channel.displayName,
                        TVDailyScheduleActivity.this.getResources().getString(R.string.report_send_button),
                        TVDailyScheduleActivity.this.getResources().getString(R.string.report_cancel_button));
            }
        });
        this.mProgrammeListView = ((ListView) findViewById(R.id.programme_list));
        this.mProgrammeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, final View v, int position, long id) {
                TVDailyScheduleActivity.this.playSound(R.raw.menu_select);
                // The tapped programme is stored first because the quick-action and context-menu
                // handlers read mProgramme later rather than the row position.
                TVDailyScheduleActivity.this.mProgramme = ((Programme)TVDailyScheduleActivity.this.mProgrammeListView.getAdapter().getItem(position));
                TVDailyScheduleActivity.this.loadLanguageSetting();
                QuickAction quickAction = QuickAction.createListQuickAction(TVDailyScheduleActivity.this.getBaseContext(), v, 0, new QuickAction.ListQuickActionItemOnClickListener() {
                    public void onClick(int itemId) {
                        // Item 0 shares the programme, 1 opens the alarm context menu on the
                        // tapped row, and 2 searches for similar programmes.
                        switch (itemId) {
                            case 0:
                                TVDailyScheduleActivity.this.playSound(R.raw.menu_select);
                                TVDailyScheduleActivity.this.shareProgramme(TVDailyScheduleActivity.this.mProgramme);
                                break;
                            case 1:
                                TVDailyScheduleActivity.this.playSound(R.raw.menu_select);
                                // The row is registered for a context menu only when asked, then
                                // the menu is shown; the chosen entry reaches
                                // onContextItemSelected.
                                TVDailyScheduleActivity.this.registerForContextMenu(v);
                                v.showContextMenu();
                                break;
                            case 2:
                                TVDailyScheduleActivity.this.searchSimilar(TVDailyScheduleActivity.this.mProgramme);
                                break;
                        }
                    }
                });
                quickAction.show();
            }
        });
        this.mProgrammeListView.setSelectionAfterHeaderView();

        this.mDateButton = ((Button) findViewById(R.id.choose_day_btn));
        this.mMessageText = ((TextView) findViewById(R.id.message_text));

        this.mChannels = DataManager.getAllChannels();

        Intent intent = getIntent();
        this.mFilter = new Filter();

        String channelID = intent.getStringExtra("channelID");
        // Without a channelID extra the first channel is used; otherwise DataManager looks the id
        // up.
        this.mFilter.channel = ((channelID == null) || (channelID.length() == 0) ? this.mChannels.get(0) : DataManager.findChannelById(channelID));

        // The day starts as the current time; later steps add or subtract whole days from it.
        this.mFilter.date = Calendar.getInstance();

        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        GalleryAdapter mgAdapter = new GalleryAdapter(this, gallery, this.mChannels, this.mLiveStream);
        gallery.setAdapter(mgAdapter);
        gallery.setAlwaysDrawnWithCacheEnabled(true);
        gallery.setCallbackDuringFling(false);

        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Acts as a debounce: each selection cancels and restarts this 300 ms timer, so
            // scrolling quickly past several channels loads only the last one when the timer
            // finishes.
            private CountDownTimer mCountdown = new CountDownTimer(300L, 1L) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    TVDailyScheduleActivity.this.startLoadProgrammes(TVDailyScheduleActivity.this.mFilter);
                }
            };

            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The selection updates the shared filter and the static oldChannel, which a later
                // onCreate uses in place of the intent's channel.
                TVDailyScheduleActivity.this.mTracker.trackDailyChannel(TVDailyScheduleActivity.this.mChannels.get(position).id);
                TVDailyScheduleActivity.this.mFilter.channel = TVDailyScheduleActivity.this.mChannels.get(position);
                BaseActivity.oldChannel = TVDailyScheduleActivity.this.mChannels.get(position);
                // The play button is shown only when a stream entry matches the channel's
                // channelId and has a non-empty embed code.
                if ((TVDailyScheduleActivity.this.isVIEWDEMOTVONLINE) && (TVDailyScheduleActivity.this.mLiveStream != null) && (TVDailyScheduleActivity.this.mLiveStream.length > 0)) {
                    // Each non-matching entry hides the button, and a match shows it and stops the
                    // loop, so the button ends visible only on a match. For entries A and B where
                    // only B matches, A sets GONE, then B sets VISIBLE and breaks.
                    for (int i = 0; i < TVDailyScheduleActivity.this.mLiveStream.length; i++) {
                        if ((TVDailyScheduleActivity.this.mLiveStream[i].ChannelId.equalsIgnoreCase(TVDailyScheduleActivity.this.mFilter.channel.channelId)) && (!TextUtils.isEmpty(TVDailyScheduleActivity.this.mLiveStream[i].EmbbedCode))) {
                            TVDailyScheduleActivity.this.playTV.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(TVDailyScheduleActivity.this.mLiveStream[i].EmbbedCode)) {
                                TVDailyScheduleActivity.this.flashvars = TVDailyScheduleActivity.this.mLiveStream[i].EmbbedCode;
                                TVDailyScheduleActivity.this.embedType = TVDailyScheduleActivity.this.mLiveStream[i].EmbbedType;
                            }
                            break;
                        }
                        TVDailyScheduleActivity.this.playTV.setVisibility(View.GONE);
                    }
                } else {
                    // Without stream data the button is made invisible and its layout width set to
                    // zero.
                    TVDailyScheduleActivity.this.playTV.setVisibility(View.INVISIBLE);
                    TVDailyScheduleActivity.this.playTV.getLayoutParams().width = 0;
                    TVDailyScheduleActivity.this.playTV.getLayoutParams().width = 0;
                }
                TVDailyScheduleActivity.this.mGalleryCurrentPosition = position;
                // Changing channel drops any category filter and restores the filter button's
                // normal look, so the new channel loads unfiltered.
                TVDailyScheduleActivity.this.mFilter.tags.clear();
                TVDailyScheduleActivity.this.mFilterButton.setBackgroundDrawable(TVDailyScheduleActivity.this.getResources().getDrawable(R.drawable.toolbar_btn));
                TVDailyScheduleActivity.this.mFilterButton.setPressed(false);
                TVDailyScheduleActivity.this.current_tag = null;

                mCountdown.cancel();
                mCountdown.start();

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
                // Tapping the already selected channel is a play shortcut while the play button is
                // visible; unlike onPlayButtonClick it always opens VideoPlayerActivity, whatever
                // the embed type.
                if ((pos == TVDailyScheduleActivity.this.mGalleryCurrentPosition) && (TVDailyScheduleActivity.this.playTV.getVisibility() == View.VISIBLE)) {
                    VideoPlayerActivity.flashvars = TVDailyScheduleActivity.this.flashvars;
                    VideoPlayerActivity.isTvOnline = true;
                    VideoPlayerActivity.embedType = TVDailyScheduleActivity.this.embedType;
                    TVDailyScheduleActivity.this.gotoActivity(VideoPlayerActivity.class);
                }
            }
        });
        // A channel remembered from an earlier selection overrides the one chosen from the intent.
        if (oldChannel != null) {
            this.mFilter.channel = oldChannel;
        }
        if (this.mFilter.channel != null) {
            // The gallery is moved to the filter's channel by its index in the channel list.
            gallery.setSelection(this.mChannels.indexOf(this.mFilter.channel));
        }
        // The first load starts immediately with the resolved channel and the current day.
        startLoadProgrammes(this.mFilter);
    }

    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // A picked day replaces the date, clears any category filter and reloads.
            case DIALOG_DAY_PICKER:
                DayPickerDialog dpDialog = new DayPickerDialog(this, this.mFilter.date, mLanguage);
                dpDialog.setOnDaySelectedListener(new DayPickerDialog.OnDaySelectedListener() {
                    public void daySelected(Calendar selectedDay) {
                        TVDailyScheduleActivity.this.mFilter.date = selectedDay;
                        TVDailyScheduleActivity.this.mFilter.tags.clear();
                        TVDailyScheduleActivity.this.mFilterButton.setBackgroundDrawable(TVDailyScheduleActivity.this.getResources().getDrawable(R.drawable.toolbar_btn));
                        TVDailyScheduleActivity.this.mFilterButton.setPressed(false);
                        TVDailyScheduleActivity.this.current_tag = null;
                        TVDailyScheduleActivity.this.startLoadProgrammes(TVDailyScheduleActivity.this.mFilter);
                    }
                });
                dialog = dpDialog;
                break;
            default:
                break;
        }


        return dialog;
    }

    /**
     * A fresh AsyncTask is created each time because an AsyncTask instance can execute only once;
     * cancelling the previous one means its onPostExecute is not called, so an older result can't
     * overwrite a newer one.
     */
    private void startLoadProgrammes(Filter filter) {
        // isFiltering suppresses the current-programme highlight in displayList.
        if (filter.tags.size() > 0) {
            this.isFiltering = true;
        } else {
            this.isFiltering = false;
        }
        if (this.mCurrentLoadingTask != null) {
            this.mCurrentLoadingTask.cancel(true);
        }
        this.mCurrentLoadingTask = new LoadingAsyncTask();
        // The task receives the same Filter object, not a copy, so changes made to mFilter while
        // it runs are visible to it.
        this.mCurrentLoadingTask.execute(filter);
    }

    /**
     * Replaces any active category with the given tag, or clears it for null, updating the
     * button's pressed look either way.
     */
    private void loadProgrammesForATag(Tag aTag) {
        this.mFilter.tags.clear();
        if (aTag != null) {
            this.mFilterButton.setPressed(true);
            this.mFilter.tags.add(aTag);
            this.mTracker.trackCategories(aTag.value);
            this.mFilterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_btn_bg_pressed));
        } else {
            this.mFilterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_btn));
            this.mFilterButton.setPressed(false);
        }
        // Reloads only when the choice differs by reference from the current tag: picking the same
        // tag twice, or no category twice, updates the button but loads nothing.
        if (this.current_tag != aTag) {
            this.current_tag = aTag;
            startLoadProgrammes(this.mFilter);
        }
    }

    public void onFilterButtonClick(View v) {
        playSound(R.raw.menu_select);
        // The chosen tag, null for no category, sets the static flags and is applied through
        // loadProgrammesForATag.
        QuickAction quickAction = QuickAction.createFilterQuickAction(getBaseContext(), findViewById(R.id.filter_btn), new QuickAction.FilterQuickActionItemOnClickListener() {
            public void onClick(Tag aTag) {
                TVDailyScheduleActivity.isDaylyFilterClicked = true;
                if (aTag == null) {
                    TVDailyScheduleActivity.isNoFilter = true;
                } else {
                    TVDailyScheduleActivity.isNoFilter = false;
                }
                TVDailyScheduleActivity.this.loadProgrammesForATag(aTag);
            }
        });
        quickAction.show();
    }

    public void onPlayButtonClick(View v) {
        playSound(R.raw.menu_select);
        // Routing depends on embedType: flash and flashconfig open VideoPlayerActivity with the
        // embed code, vitamio opens M3U8PlayerActivity with the embed code as its URL, and any
        // other value, including the initial empty string, does nothing.
        if ((this.embedType.equals("flash")) || (this.embedType.equals("flashconfig"))) {
            VideoPlayerActivity.flashvars = this.flashvars;
            VideoPlayerActivity.isTvOnline = true;
            VideoPlayerActivity.embedType = this.embedType;
            gotoActivity(VideoPlayerActivity.class);
        } else if (this.embedType.equals("vitamio")) {
            M3U8PlayerActivity.url = this.flashvars;
            gotoActivity(M3U8PlayerActivity.class);
        }
    }

    public void loadForNextDay(View view) {
        playSound(R.raw.menu_select);
        // add carries into the month and year, so stepping past the last day of a month moves to
        // the first day of the next.
        this.mFilter.date.add(Calendar.DAY_OF_MONTH, 1);
        startLoadProgrammes(this.mFilter);
    }

    public void loadForPreviousDay(View view) {
        playSound(R.raw.menu_select);
        // Steps back one day; add borrows from the month and year in the same way.
        this.mFilter.date.add(Calendar.DAY_OF_MONTH, -1);
        startLoadProgrammes(this.mFilter);
    }

    public void pickDay(View view) {
        playSound(R.raw.menu_select);
        // The dialog itself is built in onCreateDialog under DIALOG_DAY_PICKER.
        showDialog(DIALOG_DAY_PICKER);
    }

    public void reloadForCurrentFilter(View v) {
        startLoadProgrammes(this.mFilter);
    }

    /**
     * Runs on the UI thread from onPreExecute: hides the message, shows the filter's date on the
     * date button and turns on the loading indicator.
     */
    private void onBeforeLoading() {
        this.mMessageText.setVisibility(View.GONE);

        // Date.getMonth is zero-based and getYear counts from 1900, hence the adjustments; getDay
        // gives 0 for Sunday, matching mDayOfWeek.
        int month = this.mFilter.date.getTime().getMonth() + 1;
        int day = this.mFilter.date.getTime().getDate();
        int dayOfWeek = this.mFilter.date.getTime().getDay();
        int year = this.mFilter.date.getTime().getYear() + 1900;

        // Vietnamese shows the weekday label and a numeric day/month/year; other languages show
        // the abbreviated weekday, month name and day.
        if (mLanguage == Utility.LANG_VI) {
            this.mDateButton.setText(this.mDayOfWeek[dayOfWeek] + ", " + day + "/" + month + "/" + year);
        } else {
            this.mDateButton.setText(DateFormat.format("EEE, MMM d", this.mFilter.date));
        }
        this.mActionBar.setLoading(true);
    }

    /**
     * Channel id followed directly by the date as eight digits in day, month, year order, with no
     * separator, so each channel and day gets its own key.
     */
    private static String getCachedKey(Filter filter) {
        return filter.channel.id + DateFormat.format("ddMMyyyy", filter.date).toString();
    }

    private void saveDataToSDCard() {
        // The status is refreshed only when it reads NO_CONNECTION, then checked again. Saving
        // happens only when the status is not NO_CONNECTION and an SD card is present.
        if (mNetwork.getNetworkStatus() == mNetwork.NO_CONNECTION) {
            mNetwork.updateNetworkStatus();
        }
        if ((mNetwork.getNetworkStatus() != mNetwork.NO_CONNECTION) && (this.isSDCardAvailable)) {
            // The offline manager is static on BaseActivity and created lazily on the first save.
            if (BaseActivity.fileOfflineManager == null) {
                BaseActivity.fileOfflineManager = new FileTvOfflineManager(null, Utility.current_date);
            }
            BaseActivity.fileOfflineManager.setChannel(this.mFilter.channel);
            BaseActivity.fileOfflineManager.setDailyDate(this.mFilter.date.getTime());
            BaseActivity.fileOfflineManager.saveScheduleStart();
        }
    }

    /**
     * Runs on the UI thread with the task's result: null means no data could be obtained, an empty
     * list means nothing matched, and a non-empty list is displayed and cached.
     */
    private void onAfterLoading(ArrayList<Programme> programmes) {
        Log.d("tvonhand", "displayList 9999999999999999999999999999");

        if (programmes == null) {
            this.mProgrammeListView.setVisibility(View.INVISIBLE);
            this.mMessageText.setVisibility(View.VISIBLE);
            this.mMessageText.setText(R.string.daily_sch_data_not_available);
            // With a category active, the generic not-available text is replaced by a no-result
            // message naming the first tag.
            if ((this.mFilter != null) && (this.mFilter.tags != null) && (this.mFilter.tags.size() > 0)) {
                String text = String.format(getResources().getString(R.string.search_result_null), this.mFilter.tags.get(0).value);
                this.mMessageText.setText(text);
            }
            this.mActionBar.setLoading(false);
        } else {
            // For an empty list the message text is replaced only when a tag is active; otherwise
            // whatever text it last held is shown.
            if (programmes.size() == 0) {
                this.mProgrammeListView.setVisibility(View.INVISIBLE);
                if ((this.mFilter != null) && (this.mFilter.tags != null) && (this.mFilter.tags.size() > 0)) {
                    String text = String.format(getResources().getString(R.string.search_result_null), this.mFilter.tags.get(0).value);
                    this.mMessageText.setText(text);
                }
                this.mMessageText.setVisibility(View.VISIBLE);
            } else {
                this.mMessageText.setVisibility(View.INVISIBLE);
                this.mProgrammeListView.setVisibility(View.VISIBLE);
                displayList(programmes);
                // The cache key is computed from mFilter now, which is the same object the task
                // loaded.
                this.mCacheData.put(getCachedKey(this.mFilter), programmes);
            }
            this.mActionBar.setLoading(false);
            // The static filter flag is cleared only on this branch, so a null result leaves it
            // set.
            isDaylyFilterClicked = false;
        }
    }

    /**
     * Picks the row to highlight and select: the first programme that has not started yet or the
     * one airing now, otherwise the last.
     */
    private void displayList(ArrayList<Programme> programmes) {
        this.mProgrammeListView.removeAllViewsInLayout();
        Calendar cal  = Calendar.getInstance();
        long now = cal.getTimeInMillis();

        int position = -1;
        if (programmes.size() > 0) {
            position = programmes.size() - 1;
            // The loop stops one short of the end because it compares each start with the next.
            // With starts at 10:00, 11:00 and 12:00 and now 11:30, i=0 passes neither test and i=1
            // satisfies 11:00 < now < 12:00, giving position 1; at 09:00 it gives 0, and at 13:00
            // the last index, 2, is kept.
            for (int i = 0; i < programmes.size() - 1; i++) {
                if (now <= programmes.get(i).start.date.getTime()) {
                    position = i;
                    break;
                }
                if ((now > programmes.get(i).start.date.getTime()) && (now < programmes.get(i + 1).start.date.getTime())) {
                    position = i;
                    break;
                }
            }

            // No highlight when the chosen programme's day of month differs from today's, as when
            // viewing another day, or when a category filter is active.
            if ((programmes.get(position).start.date.getDate() != cal.getTime().getDate()) || (this.isFiltering)) {
                position = -1;
            }
            // The adapter receives the highlight position, -1 meaning none, along with the screen
            // width.
            ArrayAdapter<Programme> adapter = new ProgrammesByChannelAdapter(this, R.layout.tvschedule_programme_listview_item, programmes, position, mScreenWidth);
            this.mProgrammeListView.setAdapter(adapter);

            if (position != -1) {
                this.mProgrammeListView.setSelection(position);
            }

            if (adapter.getCount() < 1) {
                if (this.mFilter.tags.size() > 0) {
                    String text = String.format(getResources().getString(R.string.search_result_null), this.mFilter.tags.get(0).value);
                    this.mMessageText.setText(text);
                    this.mMessageText.setVisibility(View.VISIBLE);
                } else {
                    this.mMessageText.setVisibility(View.VISIBLE);
                }
            } else {
                this.mMessageText.setVisibility(View.INVISIBLE);
            }
            // After data is shown, a pending download flag triggers saving the current channel and
            // day to the SD card and is then cleared.
            if (this.isDownloadFromServer) {
                Log.e("tvonhand", "Update daily.........");
                saveDataToSDCard();
                this.isDownloadFromServer = false;
            }
        }
    }

    /**
     * The alarm menu is inflated in its Vietnamese or default form according to the language
     * setting.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.menu_title));
        if(mLanguage == Utility.LANG_VI){
            getMenuInflater().inflate(R.menu.alarm_context_menu_vi, menu);
        }else{
            getMenuInflater().inflate(R.menu.alarm_context_menu, menu);
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // Shows the first title of the programme stored by the list tap, so titles must hold at
        // least one entry.
        Toast.makeText(this, mProgramme.titles.get(0).value, Toast.LENGTH_LONG).show();
        boolean selected = true;
        switch (item.getItemId()) {
            case R.id.on_time:
                // Each choice passes alarmProgramme an offset in milliseconds of 0, 15, 30 or 45
                // minutes; for example 30 minutes is 30 * 60000 = 1800000.
                alarmProgramme(mProgramme,ONE_MINUTES * 0);
                break;
            case R.id.a_15_minutes:
                alarmProgramme(mProgramme,ONE_MINUTES * 15);
                break;
            case R.id.a_30_minutes:
                alarmProgramme(mProgramme,ONE_MINUTES * 30);
                break;
            case R.id.a_45_minutes:
                alarmProgramme(mProgramme,ONE_MINUTES * 45);
                break;
            default:
                // Unhandled items go to the base class, whose result decides the return value.
                selected &= super.onContextItemSelected(item);
                break;
        }
        return selected;
    }


    public void onBackPressed() {
        if ((this.mSendMailTask != null) && (this.mSendMailTask.getStatus() != AsyncTask.Status.FINISHED)) {
            // Detaches this activity from a running report mail before leaving, as the home button
            // does.
            this.mSendMailTask.setListener(null);
        }
        super.onBackPressed();
    }

    public void onNegativeButtonClicked() {
    }

    public void onPositiveButtonClicked() {
        // This activity and the selected channel are passed to the task, whose outcome is reported
        // through onSendComplete or onSendError.
        this.mSendMailTask = new SendMailTask(this, this.mFilter.channel);
        this.mSendMailTask.execute("");
    }

    public void onNeutralButtonClicked() {
    }

    public void onSendComplete() {
        DialogHelper.showDialog(this, this, getResources().getString(R.string.report_success_title), getResources().getString(R.string.report_success_message));
    }

    public void onSendError() {
        DialogHelper.showDialog(this, this, getResources().getString(R.string.report_fail_title), getResources().getString(R.string.report_fail_message));
    }

    /**
     * Criteria for one load: a channel, a day and at most one tag, since loadProgrammesForATag
     * clears the list before adding.
     */
    private class Filter {
        public Channel channel;
        public Calendar date;
        public ArrayList<Tag> tags = new ArrayList<>();

        public Filter() {
        }
    }

    /**
     * Loads a Filter's programmes off the UI thread; the pre- and post-execute hooks run on the UI
     * thread and delegate to the activity.
     */
    protected class LoadingAsyncTask extends AsyncTask<TVDailyScheduleActivity.Filter, Integer, ArrayList<Programme>> {
        protected void onPreExecute() {
            TVDailyScheduleActivity.this.onBeforeLoading();
        }

        /**
         * Without an SD card the schedule is fetched through DataManager.getDailySchedule. With
         * one, the local copy is read first; a non-empty local list is returned as is but, when
         * Wi-Fi is alive or 3G is confirmed, flags a download so displayList saves to the SD card.
         * An empty or null local list is replaced by a remote fetch when connected, or by null
         * when not.
         */
        protected ArrayList<Programme> doInBackground(TVDailyScheduleActivity.Filter... params) {
            Log.d("tvonhand", "$$$$$$$$$$$$$doInBackground$$$$$$$$$$$$$$$$$$$$");
            ArrayList<Programme> result;
            try {
                TVDailyScheduleActivity.Filter filter = params[0];
                if (!BaseActivity.isSDCardAvailable) {
                    result = DataManager.getDailySchedule(filter.channel.id, filter.date.getTime(), filter.tags);
                } else {
                    result = DataManager.getLocalDailySchedule(filter.channel.id, filter.date.getTime(), filter.tags);
                    if ((result != null) && (result.size() >= 1)) {
                        if ((BaseActivity.mNetwork.isWifiAlive()) || (BaseActivity.mNetwork.isConfirm3G)) {
                            TVDailyScheduleActivity.this.isDownloadFromServer = true;
                        }
                    } else if ((BaseActivity.mNetwork.isWifiAlive()) || (BaseActivity.mNetwork.isConfirm3G)) {
                        TVDailyScheduleActivity.this.isDownloadFromServer = true;
                        result = DataManager.getDailySchedule(filter.channel.id, filter.date.getTime(), filter.tags);
                    } else {
                        result = null;
                    }
                }
            } catch (TvDataException e) {
                // A TvDataException yields null, which onAfterLoading shows as data not available.
                result = null;
            }
            return result;
        }

        protected void onPostExecute(ArrayList<Programme> document) {
            TVDailyScheduleActivity.this.onAfterLoading(document);
        }
    }

}
