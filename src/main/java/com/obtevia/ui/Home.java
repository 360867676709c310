/*
 * Runs the main drawing screen. It builds a bottom bar of tool and action items and, for the
 * chosen tool, a right-hand panel of colors, markers, stamps, backgrounds or filters. Each choice
 * is written into the static state in SharedResources and onto SharedLayouts.mDrawingCanvasView.
 * Every tap on a bottom item goes through onClick, which resets paint effects and calls
 * prepareRightScroll, and that call ends by re-applying the stroke size through onSizeChanged.
 * Saving runs as an AsyncTask that crops the canvas bitmap and writes PNG and movie files, and
 * submitting also uploads the result. Results from the store, folder and gallery screens arrive in
 * onActivityResult, which can switch the screen into a quest mode with its own bottom bar, and a
 * launch from a Unity player reports back through UnityPlayer messages.
 */
package com.obtevia.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.obtevia.BaseActivity;
import com.obtevia.core.AnimationsHelper;
import com.obtevia.core.Constants;
import com.obtevia.core.DialogAsyncTask;
import com.obtevia.core.DrawingCanvasView;
import com.obtevia.core.S3Uploader;
import com.obtevia.core.tool.draw.BlurringTool;
import com.obtevia.core.tool.draw.BrickTool;
import com.obtevia.core.tool.draw.Brush;
import com.obtevia.core.tool.draw.Crayon;
import com.obtevia.core.tool.draw.DistortionTool;
import com.obtevia.core.tool.draw.DrawingTool;
import com.obtevia.core.tool.draw.Eraser;
import com.obtevia.core.tool.draw.Pencil;
import com.obtevia.core.tool.draw.StampTool;
import com.obtevia.core.tool.draw.marker.Marker;
import com.obtevia.core.tool.draw.marker.MarkerBurst;
import com.obtevia.core.tool.draw.marker.MarkerCircle;
import com.obtevia.core.tool.draw.marker.MarkerCrayon;
import com.obtevia.core.tool.draw.marker.MarkerGlitter;
import com.obtevia.core.tool.draw.marker.MarkerHeart;
import com.obtevia.core.tool.draw.marker.MarkerNeon;
import com.obtevia.core.tool.draw.marker.MarkerNeonLightning;
import com.obtevia.core.tool.draw.marker.MarkerNeonSparks;
import com.obtevia.core.tool.draw.marker.MarkerNuclear;
import com.obtevia.core.tool.draw.marker.MarkerSnowFlake;
import com.obtevia.core.tool.draw.marker.MarkerSpiral;
import com.obtevia.core.tool.draw.marker.MarkerStar;
import com.obtevia.core.tool.fillbucket.FillBucket;
import com.obtevia.core.tool.fillbucket.FillTolerance;
import com.obtevia.core.tool.filter.FilterFactory;
import com.obtevia.core.tool.filter.ImageFilter;
import com.obtevia.core.tool.movie.DrawingMovie;
import com.obtevia.db.StoreHelper;
import com.obtevia.modules.Background;
import com.obtevia.modules.Stamp;
import com.obtevia.network.DataConnector;
import com.obtevia.shared.SharedFunctions;
import com.obtevia.shared.SharedLayouts;
import com.obtevia.shared.SharedResources;
import com.obtevia.store.PreferencesManager;
import com.obtevia.store.PurchaseDownloadManager;
import com.obtevia.store.StoreActivity;
import com.obtevia.tutorial.ArrowTutorialItem;
import com.obtevia.tutorial.NeonMarkerTutorial;
import com.obtevia.ui.utils.BmpClipUtil;
import com.obtevia.util.Logger;
import com.obtevia.util.Utils;
import com.nineoldandroids.view.ViewHelper;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class Home extends BaseActivity implements OnClickListener {

    protected static final String EXTRA_START_QUEST = null;
    /**
     * Ids for the managed dialogs built in onCreateDialog and refreshed in onPrepareDialog; these
     * are the values passed to tryShowDialog and tryDismissDialog.
     */
    private static final int DIALOG_LONG_PROCESSING = 0;

    /**
     * The long-processing dialog only appears when an operation is still running 300 ms after it
     * starts, and it closes 100 ms after the last operation ends; see mLongOperationCallback.
     */
    protected static final long DIALOG_LONG_PROCESSING_SHOW_DELAY_MS = 300l;
    protected static final long DIALOG_LONG_PROCESSING_DISMISS_DELAY_MS = 100l;

    private static final int DIALOG_DOODLE_SAVED = 10;
    private static final int DIALOG_DOODLE_SUBMIT = 11;
    private static final int DIALOG_DOWNLOADING = 12;
    private static final int DIALOG_DOODLE_SAVING = 13;
    private static final int DIALOG_GAME = 14;
    private static final int DIALOG_TOOL_SIZE = 15;
    private static final int DIALOG_TRANSPARENCY = 16;
    /**
     * Minimum gap between accepted stamp picks in isClickAllowed, in milliseconds.
     */
    private static final long TOUCH_THREASHOLD_MS = 1000l;
    /**
     * Minimum gap between two accepted background puts in isPutBackgroundAllowed, in milliseconds.
     */
    private static final long BACKGROUND_MIN_PUT_INTERVAL_MS = 1200L;
    /**
     * Seek bar maximum for the size dialog, so strokeSize ranges from 0 to 10. OPACITY_MAX_VALUE
     * gives the opacity bar a range of 0 to 255, and that value goes straight to setOpacity.
     */
    private static final int SIZE_MAX_VALUE = 10;
    private static final int OPACITY_MAX_VALUE = 255;

    // View ids assigned to the tool items and the right panel controls
    private static final int ID_SIZE_CONTROL = 10001;
    private static final int ID_PENCIL = 10002;
    private static final int ID_STAMP = 10003;
    private static final int ID_ERASER = 10004;
    private static final int ID_CRAYON = 10005;
    private static final int ID_BRUSH = 10006;
    private static final int ID_MARKER = 10007;
    private static final int ID_CANVAS = 10008;
    private static final int ID_UNDO = 10009;
    private static final int ID_MOVIE = 10010;
    private static final int ID_ZOOM = 10011;
    private static final int ID_SOCIAL = 10012;
    private static final int ID_SAVE = 10013;
    private static final int ID_INFO = 10014;
    private static final int ID_CLOSE = 10015;
    private static final int ID_SUBMIT = 10016;
    private static final int ID_RESIZE = 10017;
    private static final int ID_FILL_BUCKET = 10018;
    /**
     * ID_FILTERS is also stored as the paintingMode value for the filter panel, unlike the small
     * mode numbers the other tools use.
     */
    private static final int ID_FILTERS = 10019;
    private static final int ID_CLEAR = 10020;
    private static final int ID_FOLDER = 10021;
    private static final int ID_PHOTOS = 10022;
    private static final int ID_REDO = 10024;
    private static final int ID_TRANSPARENCY_CONTROL = 10025;

    /**
     * These statics outlive a single Home instance. initUnityParams refreshes them from each
     * launch intent, keeping the previous flag and pseudo URL when those extras are absent.
     */
    private static boolean sIsCalledFromUnity;
    private static String sPassedPseudoUrl;
    public static String sPassedPlayerId;
    public static String sDoodleId;
    private SharedLayouts mSharedLayouts;
    /**
     * Built with this activity as its context while the fields initialise, before onCreate runs;
     * onCreate then refreshes its cache.
     */
    private StoreHelper dbHelper = new StoreHelper(this);
    private Handler mHandler = new Handler();
    /**
     * Failure counter for SaveDoodleTask.onPostExecute. It starts at 1 and each failed save adds
     * one; automatic retries continue until it reaches 5, and then it drops to 0 and the user is
     * asked whether to retry.
     */
    private int connectionTriels = 1;
    /**
     * Resolved again on every resume from the stored id and the id passed in by the launcher.
     */
    private String mPlayerId;

    /**
     * The clip helper and the four quest fields below are set from a RESULT_START_QUEST store
     * result and read when a doodle is saved or submitted.
     */
    private BmpClipUtil mBmpClipUtil;
    private boolean mIsClipNeeded;
    private boolean mIsQuestDrawing;
    private int mQuestBgColor;
    private boolean mIsCreatStampOnSubmit;
    private PreferencesManager mPref;

    private NeonMarkerTutorial mTutorial;
    /**
     * Time of the last stamp pick that passed isClickAllowed; it is zero at start, so the first
     * pick always passes.
     */
    private long mLastTouchMs;
    private FilterFactory mFilterFactory;
    /**
     * Filter built for the last filter tap, reused while the same filter id is tapped again.
     */
    private ImageFilter mCurrentImageFilter;
    private long mBackgroundLastPutTs;
    private LayoutInflater mLayoutInflater;
    /**
     * How many times the current background put has been relaunched after failing; a successful
     * put resets it.
     */
    private int mRelaunchCount;
    /**
     * True while a background put or its relaunch is pending, so further taps on background items
     * are dropped.
     */
    private boolean mIsBgPutInProgress;

    /**
     * Chooses the tail of the bottom bar. NORMAL adds social, save, clear, folder and exit, while
     * QUEST adds submit, info and exit.
     */
    private enum PanelMode {
        NORMAL, QUEST
    }

    private RightOnClickListener rightScroll_listener = new RightOnClickListener();

    /**
     * Scrolls the bottom bar so the submit item is in view, but only while the tutorial is active
     * and the submit arrow is not already showing. It then asks the tutorial to show that arrow
     * either way.
     */
    private void showSubmitTutorial() {
        ArrowTutorialItem item = mTutorial.getSubmitItem();
        View anchor = item.getArrow().getAnchorView();
        if (anchor != null && !item.isActive() && mTutorial.isActive()) {
            SharedLayouts.bottom_scroll_scroll.smoothScrollTo(anchor.getLeft(), 0);
        }
        mTutorial.showSubmitTutorialItem();
    }

    /**
     * Handles the size and transparency controls of the right panel; initViews gives those
     * controls the ids that this switch tests.
     */
    private class RightOnClickListener implements OnClickListener {

        public void onClick(View v) {
            switch (v.getId()) {
                case ID_SIZE_CONTROL:
                    tryShowDialog(DIALOG_TOOL_SIZE);
                    break;

                case ID_TRANSPARENCY_CONTROL:
                    tryShowDialog(DIALOG_TRANSPARENCY);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Applies the size as the bar moves. fromUser is not checked, so a progress change made in
     * code by onPrepareDialog also goes through onSizeChanged.
     */
    SeekBar.OnSeekBarChangeListener mToolSizeSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBark, int progress,
                boolean fromUser) {
            onSizeChanged(progress, seekBark.getMax());
        }
    };
    /**
     * Same wiring for the opacity bar; its 0 to 255 progress is applied through onOpacityChanged.
     */
    SeekBar.OnSeekBarChangeListener mToolTransparencySeekBarListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBark, int progress,
                boolean fromUser) {
            onOpacityChanged(progress, seekBark.getMax());
        }
    };

    private View mInfoView;
    private View mSizeControlView;
    private View mOpacityControlView;

    /**
     * Closes the Loading Game dialog and opens the profile screen for a REQUEST_STORE result;
     * startQuestIfNeeded posts it after 1.5 s.
     */
    private Runnable mLaunchStoreRunnable = new Runnable() {
        public void run() {
            tryDismissDialog(DIALOG_GAME);
            Intent i = StoreActivity.getProfileIntent(Home.this);
            startActivityForResult(i, StoreActivity.REQUEST_STORE);
        }
    };

    /**
     * Debounces the long-processing dialog. A start cancels any pending dismiss and schedules the
     * dialog for 300 ms later, and a finish cancels a pending show and schedules the dismiss for
     * 100 ms later. An operation that ends within 200 ms therefore shows no dialog at all. Two
     * operations 50 ms apart keep one dialog open instead of closing and reopening it.
     */
    private DrawingCanvasView.LongOperationCallback mLongOperationCallback = new DrawingCanvasView.LongOperationCallback() {
        private Runnable mShowDialogRunnable = new Runnable() {
            public void run() {
                tryShowDialog(DIALOG_LONG_PROCESSING);
            }
        };
        private Runnable mDismissDialogRunnable = new Runnable() {
            public void run() {
                tryDismissDialog(DIALOG_LONG_PROCESSING);
            }
        };

        @Override
        public void onLongOperationStarted(int id) {
            mHandler.removeCallbacks(mDismissDialogRunnable);
            mHandler.postDelayed(mShowDialogRunnable, DIALOG_LONG_PROCESSING_SHOW_DELAY_MS);
        }

        @Override
        public void onLongOperationFinished(int id) {
            mHandler.removeCallbacks(mShowDialogRunnable);
            mHandler.postDelayed(mDismissDialogRunnable, DIALOG_LONG_PROCESSING_DISMISS_DELAY_MS);
        }
    };

    /**
     * In the SUBMIT tutorial state, each finger lift schedules the submit hint for 3 s later.
     * Several lifts post several runnables, and showSubmitTutorial only scrolls while the arrow is
     * not yet active.
     */
    private DrawingCanvasView.OnTouchEvent mOnTouchEvent = new DrawingCanvasView.OnTouchEvent() {

        @Override
        public void onTouchUp() {
            if (mTutorial.getState() == NeonMarkerTutorial.TutorialState.SUBMIT) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSubmitTutorial();
                    }
                }, 3000L);
            }
        }
    };

    /**
     * Each managed dialog is built once per id; the activity keeps it and runs onPrepareDialog
     * before every later show. The shared builder gives the alert dialogs their icon and title,
     * while the progress dialogs set their own.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog currentDialog;
        AlertDialog.Builder doodleDialogBuilder = new AlertDialog.Builder(this);

        doodleDialogBuilder.setIcon(Utils.getDrawableResId("icon_2"));
        doodleDialogBuilder.setTitle(Utils.getStringResId("doodle_club"));

        switch (id) {
            // Built by ProgressDialog.show, which also displays it straight away.
            case DIALOG_LONG_PROCESSING: {
                currentDialog = ProgressDialog.show(this, null,
                        getString(Utils.getStringResId("dialog_message_processing")));
                break;
            }
            case DIALOG_DOODLE_SAVED: {
                doodleDialogBuilder.setMessage(Utils.getStringResId("dialog_doodle_saved_msg"));
                doodleDialogBuilder.setPositiveButton(Utils.getStringResId("ok"), null);
                currentDialog = doodleDialogBuilder.create();
                break;
            }
            // OK starts the upload through SubmitDoodleTask and hides the submit tutorial arrow.
            case DIALOG_DOODLE_SUBMIT: {
                doodleDialogBuilder.setMessage(Utils.getStringResId("dialog_doodle_submit_msg"));
                doodleDialogBuilder.setNegativeButton(Utils.getStringResId("cancel"), null);
                doodleDialogBuilder.setPositiveButton(Utils.getStringResId("ok"),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                new SubmitDoodleTask().execute();
                                tutorialStepSubmitSelected();
                            }
                        });
                currentDialog = doodleDialogBuilder.create();
                break;
            }
            // Not cancellable, so it stays open until the download callback in onActivityResult,
            // or its error path, dismisses it.
            case DIALOG_DOWNLOADING: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                currentDialog = progressDialog;
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(Utils.getStringResId("doodle_club"));
                progressDialog.setIcon(Utils.getDrawableResId("icon_2"));
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Downloading purchased items. \nIt may take several minutes");
                break;
            }
            case DIALOG_DOODLE_SAVING: {
                ProgressDialog pDialog = new ProgressDialog(this);
                currentDialog = pDialog;
                pDialog.setTitle(Utils.getStringResId("doodle_club"));
                pDialog.setIcon(Utils.getDrawableResId("icon_2"));
                pDialog.setMessage("Saving Doodle");
                break;
            }
            case DIALOG_GAME: {
                ProgressDialog gameDialog = new ProgressDialog(this);
                gameDialog.setMessage("Loading Game ...");
                currentDialog = gameDialog;
                break;
            }
            // The size and transparency dialogs inflate the same layout and seek bar id. Only the
            // maximum and the listener differ, and each keeps its own cached instance.
            case DIALOG_TOOL_SIZE:
                doodleDialogBuilder.setMessage(Utils.getStringResId("tool_size_dialog_msg"));
                View dialogLayout = View.inflate(this, Utils.getLayoutResId("tool_size_dialog"), null);
                SeekBar seekBar = (SeekBar) dialogLayout.findViewById(Utils.getIdResId("size_seekbar"));
                seekBar.setMax(SIZE_MAX_VALUE);
                seekBar.setOnSeekBarChangeListener(mToolSizeSeekBarListener);
                doodleDialogBuilder.setView(dialogLayout);
                doodleDialogBuilder.setPositiveButton(Utils.getStringResId("ok"), null);
                currentDialog = doodleDialogBuilder.create();
                break;

            case DIALOG_TRANSPARENCY:
                doodleDialogBuilder.setMessage(Utils.getStringResId("tool_opacity_dialog_msg"));
                View dialogViewOpacitySetter = View.inflate(this, Utils.getLayoutResId("tool_size_dialog"), null);
                SeekBar seekBarOpacitySetter = (SeekBar) dialogViewOpacitySetter
                        .findViewById(Utils.getIdResId("size_seekbar"));
                seekBarOpacitySetter.setMax(OPACITY_MAX_VALUE);
                seekBarOpacitySetter.setOnSeekBarChangeListener(mToolTransparencySeekBarListener);
                doodleDialogBuilder.setView(dialogViewOpacitySetter);
                doodleDialogBuilder.setPositiveButton(Utils.getStringResId("ok"), null);
                currentDialog = doodleDialogBuilder.create();
                break;
            default:
                currentDialog = super.onCreateDialog(id);
                break;
        }
        return currentDialog;
    }

    /**
     * progress goes to the canvas unchanged, in the 0 to 255 range set by OPACITY_MAX_VALUE;
     * maxProgress is not used.
     */
    protected void onOpacityChanged(int progress, int maxProgress) {
        SharedLayouts.mDrawingCanvasView.setOpacity(progress);
    }

    /**
     * Runs before each show of a cached dialog. The bar therefore starts from the current
     * strokeSize or canvas opacity, not from where the user last left it.
     */
    @Override
    @Deprecated
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {

            case DIALOG_TOOL_SIZE:
                SeekBar seekBar = (SeekBar) dialog.findViewById(Utils.getIdResId("size_seekbar"));
                seekBar.setProgress((int) SharedResources.strokeSize);
                break;
            case DIALOG_TRANSPARENCY:
                SeekBar seekBarOpacitySetter = (SeekBar) dialog.findViewById(Utils.getIdResId("size_seekbar"));
                seekBarOpacitySetter.setProgress(SharedLayouts.mDrawingCanvasView.getOpacity());
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Appends one item to the end of the bottom bar, so the order of calls sets the order on
     * screen. The item carries tool_id as its view id and sends taps to onClick. It is a square
     * 11.5% of the screen height, which is 82 px on a 720 px tall screen, plus 10 px margins.
     */
    private View setUpToolItem(int tool_icon, int tool_id) {
        LayoutInflater factory = LayoutInflater.from(this);
        final LinearLayout customView = (LinearLayout) factory.inflate(Utils.getLayoutResId("custom_tool_item"),
                null);
        ImageView imgV = (ImageView) customView.getChildAt(0);
        imgV.setImageResource(tool_icon);
        customView.setId(tool_id);
        customView.setOnClickListener(this);
        customView.setSoundEffectsEnabled(false);
        final int h = (int) (SharedResources.screen_height * 0.115);
        LinearLayout.LayoutParams canvas_params = new LinearLayout.LayoutParams(h, h);
        canvas_params.gravity = Gravity.CENTER_VERTICAL;
        canvas_params.setMargins(10, 10, 10, 10);
        customView.setLayoutParams(canvas_params);
        SharedLayouts.bottom_scroll_2.addView(customView);
        return customView;
    }

    /**
     * Everything is skipped when checkStorageState fails, and onResume and onPause check it again
     * before touching the views. The order matters: initData stores the screen sizes used later
     * for item sizes, and the Unity extras are read before choosing between the store and a quest.
     * initViews needs the content view in place. mLayoutInflater is set last, but its first use is
     * in prepareRightScroll, reached from onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkStorageState()) {

            mBmpClipUtil = new BmpClipUtil();
            mSharedLayouts = new SharedLayouts(this);
            mSharedLayouts.initConstants(this);
            prepareCacheFolderAsync();

            BugSenseHandler.initAndStartSession(Home.this, "YOUR_BUGSENSE_API_KEY");

            setContentView(Utils.getLayoutResId("activity_home"));

            initData();

            dbHelper.refreshCache();

            initUnityParams();

            // From Unity the store opens at once, and the current player id is sent back to Unity
            // when one is known; otherwise a quest may start from the launch extra.
            if (sIsCalledFromUnity) {
                launchStore();
                if (SharedFunctions.getCurrentPlayerId() != null)
                    sendUnityMessageCurrentPlayerId();
            } else
                startQuestIfNeeded();

            initViews();
            SharedLayouts.mDrawingCanvasView.setLongOperationCallback(mLongOperationCallback);
            mLayoutInflater = LayoutInflater.from(this);
        }
    }

    /**
     * The Unity flag falls back to its previous static value, and the pseudo URL and object name
     * are kept when their extras are missing. The player id and doodle id are replaced on every
     * launch and become null when absent.
     */
    private void initUnityParams() {
        Intent intent = getIntent();
        sIsCalledFromUnity = intent.getBooleanExtra("extra_is_called_from_unity",
                sIsCalledFromUnity);
        String passedUrl = intent.getStringExtra("extra_pseudo_url");
        if (passedUrl != null)
            sPassedPseudoUrl = passedUrl;
        sPassedPlayerId = intent.getStringExtra("extra_player_id");
        sDoodleId = intent.getStringExtra("extra_doodle_id");
        String unityObjectName = intent.getStringExtra("extra_unity_object_name");
        if (unityObjectName != null)
            mUnityObjectName = unityObjectName;
    }

    /**
     * Shows the Loading Game dialog; 1.5 s later, mLaunchStoreRunnable closes it and opens the
     * profile screen.
     */
    private void startQuestIfNeeded() {
        boolean startQuest = getIntent().getBooleanExtra(EXTRA_START_QUEST, false);
        if (startQuest) {
            tryShowDialog(DIALOG_GAME);
            Handler handler = new Handler();
            handler.postDelayed(mLaunchStoreRunnable, 1500L);
        }
    }

    /**
     * Screen size is stored in SharedResources for the layout math in this class, such as item
     * sizes and background scaling.
     */
    private void initData() {
        mPref = new PreferencesManager(this);
        mFilterFactory = new FilterFactory();
        SharedResources.screen_width = getWindowManager().getDefaultDisplay().getWidth();
        SharedResources.screen_height = getWindowManager().getDefaultDisplay().getHeight();
    }

    /**
     * The right panel controls get fixed ids here so RightOnClickListener can tell them apart. The
     * tutorial is created here because refreshBottomPanel, run from onResume, anchors its arrows.
     */
    private void initViews() {
        mSharedLayouts.initlayouts(this);
        mSharedLayouts.initAnimations(this);
        mSharedLayouts.initPaint();

        mSizeControlView = SharedLayouts.right_panel.findViewById(Utils.getIdResId("size_control"));
        mOpacityControlView = SharedLayouts.right_panel.findViewById(Utils.getIdResId("transparency_control"));

        mSizeControlView.setOnClickListener(rightScroll_listener);
        mSizeControlView.setId(ID_SIZE_CONTROL);

        mOpacityControlView.setOnClickListener(rightScroll_listener);
        mOpacityControlView.setId(ID_TRANSPARENCY_CONTROL);

        SharedLayouts.mDrawingCanvasView.setOnTouchEventListener(mOnTouchEvent);

        mTutorial = new NeonMarkerTutorial(this);

    }

    /**
     * Rebuilds the bottom bar from scratch on every resume and every mode change. The photos item
     * appears only when purchased and the movie item only when the movie feature is unlocked, so
     * later items have no fixed position. mInfoView stays null outside quest mode, which keeps
     * tutorialStepNeonMarkerSelected from clicking it.
     */
    private void refreshBottomPanel() {
        clearBottomToolItemPanel();

        View pencilLayout = setUpToolItem(Utils.getDrawableResId("pencil_icon"),
                ID_PENCIL);

        setUpToolItem(Utils.getDrawableResId("crayon_icon"), ID_CRAYON);
        setUpToolItem(Utils.getDrawableResId("brush_icon"), ID_BRUSH);

        View markerView = setUpToolItem(Utils.getDrawableResId("marker_icon"),
                ID_MARKER);
        // The marker item anchors the first tutorial arrow.
        mTutorial.setMarkerArrowAnchor(markerView);
        showMarkerTutorial();

        setUpToolItem(Utils.getDrawableResId("stamp_icon"), ID_STAMP);
        setUpToolItem(Utils.getDrawableResId("canvas_icon"),
                ID_CANVAS);
        setUpToolItem(Utils.getDrawableResId("fill_bucket_icon"), ID_FILL_BUCKET);
        setUpToolItem(Utils.getDrawableResId("filter_icon"), ID_FILTERS);
        if (mPref.isPhotoToolPurchased()) {
            setUpToolItem(Utils.getDrawableResId("photos_icon"),
                    ID_PHOTOS);
        }

        setUpToolItem(Utils.getDrawableResId("eraser_icon"), ID_ERASER);
        setUpToolItem(Utils.getDrawableResId("undo_icon"), ID_UNDO);
        setUpToolItem(Utils.getDrawableResId("redo_icon"), ID_REDO);

        if (!DrawingMovie.isMovieFeatureLocked()) {
            setUpToolItem(Utils.getDrawableResId("movie_icon"),
                    ID_MOVIE);
        }

        setUpToolItem(Utils.getDrawableResId("zoom_icon2"), ID_ZOOM);

        Logger.d(Home.class, "refreshBottomPanel(): mCurrentPanelMode = " + mCurrentPanelMode);
        switch (mCurrentPanelMode) {
            case NORMAL:
                setUpToolItem(Utils.getDrawableResId("social_icon"),
                        ID_SOCIAL);

                setUpToolItem(Utils.getDrawableResId("save_icon2"), ID_SAVE);
                setUpToolItem(Utils.getDrawableResId("clear_screen_icon"),
                        ID_CLEAR);
                setUpToolItem(Utils.getDrawableResId("folder_icon"), ID_FOLDER);
                setUpToolItem(Utils.getDrawableResId("exit_icon"), ID_CLOSE);

                mInfoView = null;
                break;
            case QUEST:
                View submitView = setUpToolItem(Utils.getDrawableResId("save_icon"),
                        ID_SUBMIT);

                // In a quest, the submit item anchors the submit arrow, and mInfoView is kept so
                // the neon tutorial step can open the description.
                mTutorial.setSubmitArrowAnchor(submitView);

                mInfoView = setUpToolItem(Utils.getDrawableResId("info_icon"),
                        ID_INFO);
                setUpToolItem(Utils.getDrawableResId("exit_icon"), ID_CLOSE);
                break;
        }
        // Every resume rebuilds the panel and switches back to the pencil. The exception is the
        // photo tool: its pick result arrives in onActivityResult before
        // onResume.
        if (SharedResources.lastSelectTool != ID_PHOTOS)
            onClick(pencilLayout);
    }

    /**
     * Posted to the handler so it runs after the current UI message, once the new items are in the
     * bar. While the tutorial is active, the bar is scrolled back to its start first.
     */
    private void showMarkerTutorial() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mTutorial.isActive())
                    SharedLayouts.bottom_scroll_scroll.smoothScrollTo(0, 0);
                mTutorial.showMarkerTutorialItem();
            }
        });
    }

    private void clearBottomToolItemPanel() {
        SharedLayouts.bottom_scroll_2.removeAllViews();
    }

    /**
     * Clears a long-processing dialog left from before the pause, resolves the player id and
     * rebuilds the bottom bar. Rebuilding also reselects the pencil unless the photo tool was
     * last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkStorageState()) {
            tryDismissDialog(DIALOG_LONG_PROCESSING);
            mPlayerId = SharedFunctions.getPlayerId(this, sPassedPlayerId);

            refreshBottomPanel();
            SharedLayouts.mDrawingCanvasView.onResume();
        }
    }

    /**
     * Adds the Unity flag and pseudo URL to the profile intent and waits for a REQUEST_STORE
     * result.
     */
    protected void launchStore() {
        Intent i = StoreActivity.getProfileIntent(this);
        i.putExtra("extra_is_called_from_unity", sIsCalledFromUnity);
        i.putExtra("extra_pseudo_url", sPassedPseudoUrl);
        startActivityForResult(i, StoreActivity.REQUEST_STORE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (checkStorageState()) {
            SharedLayouts.mDrawingCanvasView.onPause();
        }
    }

    /**
     * Creates the cache folder and clears cached files on a worker thread, keeping that file work
     * off onCreate. mkdir creates only the last folder level, so the parent must already exist.
     */
    private void prepareCacheFolderAsync() {
        new Thread() {
            @Override
            public void run() {
                File cacheFolder = new File(Constants.INTERNAL_STORAGE_FOLDER_NAME);
                if (!cacheFolder.exists())
                    cacheFolder.mkdir();

                Utils.deleteCachedFilesUntilNow();

            };
        }.start();
    }

    /**
     * Works on a reference to SharedResources.mBitmap taken on the UI thread. It crops the drawing
     * to its content and writes three files that share one millisecond timestamp, so they can be
     * matched up: export_<ms>.png, preview_<ms>.png, and export_<ms>_movie.txt in the movies
     * folder. successFlag is 1 when every file was written and 0 when anything threw.
     */
    public class SaveDoodleTask extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Starts as the canvas's own bitmap and becomes a cropped copy when cropping succeeds;
         * onPostExecute recycles it only in the copy case.
         */
        protected Bitmap mMutableBitmap;
        /**
         * Set to 1 once every file is written. SubmitDoodleTask overwrites it with the upload
         * result.
         */
        protected int successFlag = 0;
        /**
         * Chooses the success feedback: a toast in QUEST, the saved dialog in NORMAL.
         */
        protected PanelMode mInitialPanelMode = PanelMode.NORMAL;

        /**
         * Runs before the background work, so the bitmap reference is taken first; the reference
         * is shared with the canvas, not a copy of its pixels.
         */
        protected void onPreExecute() {
            tryShowDialog(DIALOG_DOODLE_SAVING);
            mMutableBitmap = SharedResources.mBitmap;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // Cropping treats both white and the quest background color as empty. If the new
            // bitmap runs out of memory, the error is logged and the full uncropped bitmap is
            // saved instead.
            int[] backgroundColors;
            try {
                backgroundColors = new int[] {
                        Color.WHITE, mQuestBgColor
                };
                Rect clipRect = mBmpClipUtil.getClipRect(mMutableBitmap, mIsClipNeeded, backgroundColors);
                Bitmap cropped = Bitmap
                        .createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
                Rect destRect = new Rect(0, 0, clipRect.width(), clipRect.height());
                Canvas canvas = new Canvas(cropped);
                canvas.drawBitmap(mMutableBitmap, clipRect, destRect, null);
                mMutableBitmap = cropped;
            } catch (OutOfMemoryError err) {
                Logger.w(this, err);
            }

            // Only the first save after a quest starts recolours the background, because the flag
            // is cleared below.
            if (mIsQuestDrawing)
                updateBackground(mMutableBitmap, mQuestBgColor);

            try {
                File dir = new File(Constants.EXTERNAL_STORAGE_FOLDER_PICTURES);
                dir.mkdirs();
                Date d = new Date();
                String fullImageName = "export_" + d.getTime() + ".png";
                File file = new File(dir, fullImageName);
                FileOutputStream bitmapOutputStream = new FileOutputStream(file);
                mMutableBitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapOutputStream);
                bitmapOutputStream.close();

                String previewName = "preview_" + d.getTime() + ".png";
                File previewFile = new File(dir, previewName);
                FileOutputStream previewStream = new FileOutputStream(previewFile);
                // The preview is one fifth of each side, so an 800 x 600 crop gives 160 x 120. PNG
                // is lossless, so the quality of 80 has no effect. A crop narrower or shorter than
                // 5 px gives a zero size, which createScaledBitmap rejects, and the catch turns
                // that into successFlag 0.
                int previewW = mMutableBitmap.getWidth() / 5;
                int previewH = mMutableBitmap.getHeight() / 5;
                Bitmap preview = Bitmap.createScaledBitmap(mMutableBitmap, previewW, previewH, true);
                preview.compress(Bitmap.CompressFormat.PNG, 80, previewStream);
                previewStream.close();

                // The movie goes to its own folder as the JSON string returned by
                // transferTo(moviesDir) on the canvas's drawing movie.
                File moviesDir = new File(Constants.EXTERNAL_STORAGE_FOLDER_MOVIES);
                moviesDir.mkdirs();
                File movieFile = new File(moviesDir, "export_" + d.getTime() + "_movie." + "txt");
                FileWriter fileWriter = new FileWriter(movieFile);
                fileWriter.write(SharedLayouts.mDrawingCanvasView.getDrawingMovie()
                        .transferTo(moviesDir).toJSONStr());
                fileWriter.close();

                successFlag = 1;
            } catch (Exception e) {
                Logger.e(this, e);
                successFlag = 0;
            }
            // Cleared after success and failure alike, so a retry after a failed save skips the
            // quest recolouring.
            mIsQuestDrawing = false;
            return null;
        }

        /**
         * Scans every pixel and writes backColor over each pixel that matches it once both pass
         * through Utils.getFullAlphaColor. Matching pixels end up with backColor's exact value,
         * alpha included. The cost is one getPixel per pixel, paid on the worker thread.
         */
        private void updateBackground(Bitmap bitmap, int backColor) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int currentColor = bitmap.getPixel(x, y);
                    if (equalsRGB(currentColor, backColor)) {
                        bitmap.setPixel(x, y, backColor);
                    }
                }
            }
        }

        private boolean equalsRGB(int a, int b) {
            return Utils.getFullAlphaColor(a) == Utils.getFullAlphaColor(b);
        }

        /**
         * A failure shows a toast and retries with a new SaveDoodleTask, even when this task was a
         * submit. Starting from 1, the counter reaches 2, 3 and 4 with automatic retries. At 5 it
         * drops to 0 and a dialog asks whether to retry, so the next round counts up from 0.
         */
        @Override
        protected void onPostExecute(Integer result) {
            // After an OutOfMemoryError the bitmap is still the canvas's own.
            if (mMutableBitmap != SharedResources.mBitmap)
                mMutableBitmap.recycle();
            tryDismissDialog(DIALOG_DOODLE_SAVING);
            if (successFlag != 0) {
                if (mInitialPanelMode == PanelMode.QUEST) {
                    LayoutInflater inflater = LayoutInflater.from(Home.this);
                    int layoutResId = Home.this.getResources().getIdentifier("custom_toast", "layout",
                            Home.this.getPackageName());
                    View imgV = inflater.inflate(layoutResId, null);
                    Toast t = new Toast(Home.this);
                    t.setView(imgV);
                    // Quest saves show a custom toast near the bottom, raised 130 px, instead of
                    // the saved dialog.
                    t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 130);
                    t.setDuration(Toast.LENGTH_LONG);
                    t.show();
                } else
                    tryShowDialog(DIALOG_DOODLE_SAVED);
            } else {
                Toast.makeText(Home.this, "Connection Error !!!", Toast.LENGTH_SHORT).show();
                connectionTriels++;
                if (connectionTriels != 5) {
                    new SaveDoodleTask().execute();
                } else {
                    connectionTriels = 0;
                    android.app.AlertDialog.Builder alertDialog;
                    int identifierStyle = Home.this.getResources().getIdentifier("Theme_Holo_Dialog", "style",
                            Home.this.getPackageName());
                    ContextThemeWrapper themedContext = new ContextThemeWrapper(Home.this,
                            identifierStyle);
                    alertDialog = new android.app.AlertDialog.Builder(themedContext);

                    alertDialog
                            .setIcon(
                                    Home.this.getResources().getIdentifier("icon_2", "drawable",
                                            Home.this.getPackageName()))
                            .setTitle("Doodle Club ..")
                            .setMessage(
                                    "You have a connection Error .. Are you sure you want to retry ? ")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new SaveDoodleTask().execute();
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        }
    }

    /**
     * Runs the save first, which crops the bitmap and writes the files. It then uploads the
     * cropped bitmap, and successFlag reflects the upload result only.
     */
    private class SubmitDoodleTask extends SaveDoodleTask {

        /**
         * Message that makes the task leave the drawing screen.
         */
        private static final int MSG_LAUNCH_USER_PROFILE = 1;

        /**
         * Names of the stamp icon and stamp image received in onImageCreated. Both must be set
         * when the upload finishes for the stamp to be added.
         */
        private String mStampIcon;
        private String mStampImage;

        // Leaves the drawing screen once, either after the upload succeeds or after a delay
        private Handler mHandler = new Handler() {
            // Kept per handler, and each task has its own handler, so a submit leaves the screen
            // at most once even when both the delayed message and the success message arrive. This
            // mHandler hides the activity's own mHandler inside the task.
            private boolean mIsAlreadyLaunched;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LAUNCH_USER_PROFILE:
                        Logger.d(Home.class, "MSG_LAUNCH_USER_PROFILE: mIsAlreadyLaunced = "
                                + mIsAlreadyLaunched);
                        if (!mIsAlreadyLaunched) {
                            // From Unity, a success message goes back and the activity finishes;
                            // otherwise the profile opens and the bar returns to normal mode.
                            // Because of the 1 s delay set in onPreExecute, this can run before
                            // the upload has finished.
                            if (sIsCalledFromUnity) {
                                sendUnityMessageSuccess();
                                Home.this.finish();
                            } else {
                                Intent profileScreen = StoreActivity.getProfileIntent(Home.this);
                                Home.this.startActivityForResult(profileScreen, StoreActivity.REQUEST_STORE);
                                setBottomToolPanelMode(PanelMode.NORMAL);
                            }
                            mIsAlreadyLaunched = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * Marks the task as a quest task, so the base onPostExecute shows a toast on success
         * instead of the saved dialog.
         */
        public SubmitDoodleTask() {
            super();
            mInitialPanelMode = PanelMode.QUEST;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Schedules the exit for 1 s after the saving dialog appears, whether or not the
            // upload has finished by then.
            mHandler.sendEmptyMessageDelayed(MSG_LAUNCH_USER_PROFILE, 1000L);
        }

        /**
         * Runs the base save first, so mMutableBitmap is the cropped bitmap when it is uploaded.
         * The stamp path also reports the created images through mOnImageCreatedCallback. On
         * success the quest is reported to DataConnector with the time from preferences.
         * successFlag ends as 1 or 0 depending on the upload alone.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            super.doInBackground(params);
            String playerId = SharedFunctions.getPlayerId(Home.this, sPassedPlayerId);
            S3Uploader s3Uploader = new S3Uploader();
            boolean isUploadSuccess;
            if (mIsCreatStampOnSubmit)
                isUploadSuccess = s3Uploader.creatAndUploadStamp(playerId, sDoodleId, mMutableBitmap,
                        mOnImageCreatedCallback);
            else
                isUploadSuccess = s3Uploader.upload(playerId, sDoodleId, mMutableBitmap);

            if (isUploadSuccess)
                DataConnector.getInstance().processQuest(Home.this, playerId, mPref.getTime());
            if (isUploadSuccess)
                successFlag = 1;
            else
                successFlag = 0;
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // On success the pending delayed exit is dropped and the exit runs now. If the delayed
            // exit already ran, mIsAlreadyLaunched stops a second launch.
            if (mInitialPanelMode == PanelMode.QUEST && successFlag == 1) {
                mHandler.removeMessages(MSG_LAUNCH_USER_PROFILE);
                mHandler.sendEmptyMessage(MSG_LAUNCH_USER_PROFILE);
            }
            super.onPostExecute(result);
        }

        /**
         * Collects the two files that make up a stamp and, once the upload ends, records them in
         * the local store.
         */
        private S3Uploader.OnImageCreatedCallback mOnImageCreatedCallback = new S3Uploader.OnImageCreatedCallback() {

            @Override
            public void onImageCreated(File file, String doodleId, S3Uploader.S3UploadInfo s3UploadInfo) {
                String filePostfix = s3UploadInfo.getFilePostfix();
                Logger.d(SubmitDoodleTask.class, "onImageCreated(): doodleId = " + doodleId);
                File destFile = null;
                // The postfix tells the two images apart: -m-stamp.png is the icon and -m.png the
                // full image. Each is copied into the doodle store folder under the doodleId name,
                // and a failed copy is only logged.
                if ("-m-stamp.png".equals(filePostfix)) {
                    mStampIcon = doodleId;
                    destFile = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR, mStampIcon);
                }
                if ("-m.png".equals(filePostfix)) {
                    mStampImage = doodleId;
                    destFile = new File(Constants.EXTERNAL_STORAGE_DOODLE_STORE_DIR, mStampImage);
                }
                try {
                    Utils.copyFile(file, destFile);
                } catch (IOException e) {
                    Logger.w(SubmitDoodleTask.class, e);
                }
            }

            @Override
            public void onUploadFinised(boolean isUploadSuccess) {
                boolean itemAddPossibillity = (isUploadSuccess
                        & (mStampIcon != null) & (mStampImage != null));

                if (itemAddPossibillity)
                    dbHelper.addUniqueItem(1, "stamp", mStampImage, "", mStampIcon);

                mStampIcon = null;
                mStampImage = null;
            }
        };
    }

    /**
     * Any pending stamp is committed first and stamp mode is turned off; the stamp panel turns it
     * back on. Action items (zoom, save, resize, social, submit, close, info) leave the current
     * selection alone. Tool items clear every highlight in the bottom bar, highlight the tapped
     * item and store its id in lastSelectTool, which is used for re-clicks after downloads. They
     * also strip the shape, color filter, mask filter and shadow (radius 0) left by the previous
     * tool.
     */
    @Override
    public void onClick(View v) {

        SharedLayouts.mDrawingCanvasView.putStamp();
        SharedResources.stampMode = false;
        if (v.getId() == ID_ZOOM || v.getId() == ID_SAVE
                || v.getId() == ID_RESIZE
                || v.getId() == ID_SOCIAL
                || v.getId() == ID_SUBMIT
                || v.getId() == ID_CLOSE
                || v.getId() == ID_INFO) {

        } else {
            for (int i = 0; i < SharedLayouts.bottom_scroll_2.getChildCount(); i++) {
                LinearLayout l = (LinearLayout) SharedLayouts.bottom_scroll_2.getChildAt(i);
                l.setBackgroundResource(0);
            }

            v.setBackgroundResource(Utils.getDrawableResId("border"));
            SharedResources.lastSelectTool = v.getId();
            SharedResources.mShape = null;
            SharedResources.mPaint.setColorFilter(null);
            SharedResources.mPaint.setMaskFilter(null);
            SharedResources.mPaint.setShadowLayer(0, 0, 0, SharedResources.rgbColor);
        }
        prepareRightScroll(v.getId(), v);
    }

    /**
     * Sets up the drawing tool and the right panel for selectedID. Color panels share one pattern:
     * each swatch image carries its color as a decimal string tag, and the swatch matching the
     * current rgbColor is selected, or else the first one. The store icon is added last, which is
     * why several loops stop one child short. paintingMode records the panel: 0 pencil, 1 crayon,
     * 2 brush, 3 marker, 4 stamp, 5 background, 6 eraser, 8 fill bucket. The method ends with
     * onSizeChanged so the new tool gets the current size.
     */
    public void prepareRightScroll(int selectedID, View v) {
        System.gc();

        syncRightPanelControlsVisibility(selectedID);

        switch (selectedID) {
            // The fill bucket reuses the crayon colors. Its DEFAULT tolerance lasts only until the
            // closing onSizeChanged, which sees paintingMode 8 and replaces it with
            // FillTolerance.fromLevelId(strokeSize).
            case ID_FILL_BUCKET:
                SharedLayouts.mDrawingCanvasView.setDrawingTool(new FillBucket());
                SharedResources.paintingMode = 8;
                SharedResources.fillTolerance = FillTolerance.DEFAULT;

                Utils.unbindDrawables(SharedLayouts.right_scroll);
                View fillBucketLayout = null;
                Object[] fillBucketArray = SharedFunctions.getInstance().getCrayonssArray();
                for (int j = 0; j < fillBucketArray.length; j++) {
                    Crayon strokeColor = (Crayon) fillBucketArray[j];
                    Drawable iconDrawable = strokeColor.getIconDrawable(this);
                    if (iconDrawable == null) {
                        continue;
                    }
                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(getResources()
                            .getIdentifier("custom_pencil_color", "layout", getPackageName()), null);
                    ImageView imgV = (ImageView) customView.getChildAt(0);
                    imgV.setImageDrawable(iconDrawable);
                    imgV.setTag("" + strokeColor.getColor());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgV
                            .getLayoutParams();
                    params.setMargins(30, 0, -50, 0);
                    imgV.setLayoutParams(params);
                    customView.setSoundEffectsEnabled(false);
                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int res = SharedFunctions
                                    .getInstance()
                                    .getCrayonShapeRes((int) SharedResources.strokeSize);
                            selectCrayon(v, res);
                            SharedResources.mPaint.setColor(SharedResources.rgbColor);
                        }
                    });
                    SharedLayouts.right_scroll.addView(customView);

                    if ((j == 0) || (fillBucketLayout == null)) {// get first
                                                                          // element in
                                                                          // list
                        fillBucketLayout = customView;
                    }
                }
                View fillTollSelectedView = findViewByColorTag(SharedLayouts.right_scroll,
                        SharedResources.rgbColor);
                // Selecting with crayon_brush_70 also tints the paint and loads that shape. A
                // tapped swatch uses the shape for the current size instead.
                if (fillTollSelectedView != null)
                    selectCrayon(fillTollSelectedView, Utils.getDrawableResId("crayon_brush_70"));
                else
                    selectCrayon(fillBucketLayout, Utils.getDrawableResId("crayon_brush_70"));
                setStoreIcon("colors");
                break;
            // The paint gets (strokeSize + 1) * 5 here, which is 20 for size 3. The closing
            // onSizeChanged ends with syncDrawingToolStrokeWidth, so the paint finally takes the
            // tool's own width.
            case ID_PENCIL:
                SharedLayouts.mDrawingCanvasView.setDrawingTool(new Pencil());
                syncDrawingToolStrokeWidth();
                SharedResources.paintingMode = 0;// Pencil

                SharedResources.mPaint.setStrokeWidth((SharedResources.strokeSize + 1) * 5);

                Utils.unbindDrawables(SharedLayouts.right_scroll);
                View pencilLayout = null;
                Object[] pencilsArr = SharedFunctions.getInstance().getPencilsArray();
                for (int j = 0; j < pencilsArr.length; j++) {
                    Pencil strokeColor = (Pencil) pencilsArr[j];
                    Drawable iconDrawable = strokeColor.getIconDrawable(this);
                    if (iconDrawable == null) {
                        continue;
                    }
                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(getResources()
                            .getIdentifier("custom_pencil_color", "layout", getPackageName()), null);
                    ImageView imgV = (ImageView) customView.getChildAt(0);
                    imgV.setImageDrawable(iconDrawable);
                    imgV.setTag("" + strokeColor.getColor());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgV
                            .getLayoutParams();
                    params.setMargins(30, 0, -50, 0);
                    imgV.setLayoutParams(params);
                    customView.setSoundEffectsEnabled(false);
                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectPencil(v);
                            SharedResources.mPaint.setColor(SharedResources.rgbColor);
                        }
                    });
                    SharedLayouts.right_scroll.addView(customView);

                    if ((j == 0) || (pencilLayout == null)) {// get first element
                                                             // in list
                        pencilLayout = customView;
                    }
                }
                View pencilSelectedView = findViewByColorTag(SharedLayouts.right_scroll,
                        SharedResources.rgbColor);
                if (pencilSelectedView != null)
                    selectPencil(pencilSelectedView);
                else
                    selectPencil(pencilLayout);

                setStoreIcon("colors");
                break;
            // The first selection uses the crayon_brush_70 shape. The closing onSizeChanged then
            // sees paintingMode 1 and decodes the size-based crayon shape into mShape, while
            // selected_shape still holds crayon_brush_70.
            case ID_CRAYON:
                SharedLayouts.mDrawingCanvasView.setDrawingTool(new Crayon(this));
                SharedResources.paintingMode = 1;// Crayon
                SharedResources.mPaint.setStrokeWidth((SharedResources.strokeSize + 1) * 5);
                syncDrawingToolStrokeWidth();

                Utils.unbindDrawables(SharedLayouts.right_scroll);
                View crayonLayout = null;
                Object[] crayonsArr = SharedFunctions.getInstance().getCrayonssArray();
                for (int j = 0; j < crayonsArr.length; j++) {
                    Crayon strokeColor = (Crayon) crayonsArr[j];
                    Drawable iconDrawable = strokeColor.getIconDrawable(this);
                    if (iconDrawable == null) {
                        continue;
                    }
                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(getResources()
                            .getIdentifier("custom_pencil_color", "layout", getPackageName()), null);
                    ImageView imgV = (ImageView) customView.getChildAt(0);
                    imgV.setImageDrawable(iconDrawable);
                    imgV.setTag("" + strokeColor.getColor());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgV
                            .getLayoutParams();
                    params.setMargins(30, 0, -50, 0);
                    imgV.setLayoutParams(params);
                    customView.setSoundEffectsEnabled(false);
                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int res = SharedFunctions
                                    .getInstance()
                                    .getCrayonShapeRes((int) SharedResources.strokeSize);
                            selectCrayon(v, res);
                            SharedResources.mPaint.setColor(SharedResources.rgbColor);
                        }
                    });
                    SharedLayouts.right_scroll.addView(customView);

                    if ((j == 0) || (crayonLayout == null)) {// get first
                                                                          // element in
                                                                          // list
                        crayonLayout = customView;
                    }
                }
                View crayonSelectedView = findViewByColorTag(SharedLayouts.right_scroll,
                        SharedResources.rgbColor);
                if (crayonSelectedView != null)
                    selectCrayon(crayonSelectedView, Utils.getDrawableResId("crayon_brush_70"));
                else
                    selectCrayon(crayonLayout, Utils.getDrawableResId("crayon_brush_70"));
                setStoreIcon("colors");
                break;
            // Brush strokes get a glow: a shadow in the stroke color with radius (strokeSize + 1)
            // * 2, which is 10 for size 4. The swatch listener and onSizeChanged both re-apply it,
            // because selectPencil changes only the color and the highlight.
            case ID_BRUSH:
                SharedLayouts.mDrawingCanvasView.setDrawingTool(new Brush(this));
                SharedResources.paintingMode = 2;// Brush
                SharedResources.mPaint.setStrokeWidth((SharedResources.strokeSize + 1) * 5);

                syncDrawingToolStrokeWidth();
                Utils.unbindDrawables(SharedLayouts.right_scroll);

                Object[] brushesArr = SharedFunctions.getInstance().getBrushesArray();
                View brushLayout = null;
                for (int j = 0; j < brushesArr.length; j++) {
                    Brush strokeColor = (Brush) brushesArr[j];
                    Drawable iconDrawable = strokeColor.getIconDrawable(this);
                    if (iconDrawable == null) {
                        continue;
                    }
                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(Utils.getLayoutResId("custom_pencil_color"), null);
                    ImageView imgV = (ImageView) customView.getChildAt(0);
                    imgV.setImageDrawable(iconDrawable);
                    imgV.setTag("" + strokeColor.getColor());
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgV
                            .getLayoutParams();
                    params.setMargins(30, 0, -50, 0);
                    imgV.setLayoutParams(params);
                    customView.setSoundEffectsEnabled(false);
                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectPencil(v);
                            SharedResources.mPaint.setColor(SharedResources.rgbColor);
                            float rad = (SharedResources.strokeSize + 1) * 2;
                            SharedResources.mPaint.setShadowLayer(rad, 0, 0, SharedResources.rgbColor);
                        }
                    });
                    SharedLayouts.right_scroll.addView(customView);

                    if ((j == 0) || (brushLayout == null)) {// get first element
                                                                          // in list
                        brushLayout = customView;
                    }
                }
                View brushSelectedView = findViewByColorTag(SharedLayouts.right_scroll,
                        SharedResources.rgbColor);
                if (brushSelectedView != null)
                    selectPencil(brushSelectedView);
                else
                    selectPencil(brushLayout);
                float rad = (SharedResources.strokeSize + 1) * 2;
                SharedResources.mPaint.setShadowLayer(rad, 0, 0, SharedResources.rgbColor);
                setStoreIcon("colors");
                break;
            // No tool is installed here. Drawing is turned off, and selectMarker later installs
            // the chosen marker tool, so syncDrawingToolStrokeWidth above still acts on the
            // previous tool. Each marker item is tagged with its info string, which selectMarker
            // maps to a category. Its index j becomes markerNum, which onSizeChanged uses to pick
            // the marker shape.
            case ID_MARKER:
                syncDrawingToolStrokeWidth();

                mTutorial.hideMarkerTutorialItem();

                SharedLayouts.mDrawingCanvasView.setDrawingToolEnabled(false);
                SharedResources.paintingMode = 3;// Marker

                Utils.unbindDrawables(SharedLayouts.right_scroll);

                List<Marker> markerTypes = SharedFunctions.getInstance().getMarkerTypeList();
                for (int j = 0; j < markerTypes.size(); j++) {

                    Marker marker = markerTypes.get(j);
                    Drawable iconDrawable = marker.getIconDrawable(this);

                    if (iconDrawable == null) {
                        continue;
                    }

                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(getResources()
                            .getIdentifier("custom_tool_item", "layout", getPackageName()), null);
                    ImageView imgV = (ImageView) customView.getChildAt(0);
                    imgV.setImageDrawable(iconDrawable);
                    final int mNum = j;

                    customView.setSoundEffectsEnabled(false);

                    customView.setTag(marker.getInfo());
                    Marker.Category markerCat = Marker.Category.getByCategoryStr((String) customView.getTag());
                    // The neon marker item anchors the neon tutorial arrow.
                    if (markerCat == Marker.Category.NEON) {
                        mTutorial.setNeonMarkerArrowAnchor(customView);
                        mTutorial.showNeonTutorialMarker();
                    }

                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            SharedResources.markerNum = mNum;
                            selectMarker(v);
                        }
                    });

                    // Panel items are squares 7% of the screen width, which is 89 px on a 1280 px
                    // wide screen, with 10 px margins.
                    int w = (int) (SharedResources.screen_width * 0.07);
                    LinearLayout.LayoutParams canvas_params = new LinearLayout.LayoutParams(w, w);
                    canvas_params.gravity = Gravity.CENTER_HORIZONTAL;
                    canvas_params.setMargins(10, 10, 10, 10);
                    customView.setLayoutParams(canvas_params);

                    SharedLayouts.right_scroll.addView(customView);

                }
                setStoreIcon("marker");
                break;
            // Stamp mode is switched back on after onClick cleared it. The image view is tagged
            // with the index, but the container's tag is then replaced by the stamp image. That
            // image string is what selectStamp stores as selected_stamp_id. No stamp is
            // preselected.
            case ID_STAMP:
                SharedLayouts.mDrawingCanvasView.setDrawingTool(new StampTool());
                SharedResources.paintingMode = 4;// Stamp
                SharedResources.stampMode = true;

                Utils.unbindDrawables(SharedLayouts.right_scroll);

                Object[] stampsArr = SharedFunctions.getInstance().getStampsArray(this);

                for (int j = 0; j < stampsArr.length; j++) {

                    Stamp stamp = (Stamp) stampsArr[j];

                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(Utils.getLayoutResId("custom_tool_item"),
                            null);
                    ImageView imgV = (ImageView) customView.getChildAt(0);
                    imgV.setImageDrawable(stamp.getIconDrawable(this));
                    imgV.setTag("" + j);
                    customView.setSoundEffectsEnabled(false);
                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectStamp(v);
                        }
                    });

                    int w = (int) (SharedResources.screen_width * 0.07);
                    LinearLayout.LayoutParams canvas_params = new LinearLayout.LayoutParams(w, w);
                    canvas_params.gravity = Gravity.CENTER_HORIZONTAL;
                    canvas_params.setMargins(10, 10, 10, 10);
                    customView.setLayoutParams(canvas_params);

                    SharedLayouts.right_scroll.addView(customView);

                    customView.setTag("" + stamp.getImage());
                }
                setStoreIcon("stamp");
                break;

            // Three eraser sizes whose tags, 0, 1 and 2, become strokeSize in selectEraser; the
            // first item, tag 0, is selected at once. This panel has no store icon, and its
            // highlight goes on the image view rather than the container.
            case ID_ERASER:
                SharedLayouts.mDrawingCanvasView.setDrawingTool(new Eraser());
                syncDrawingToolStrokeWidth();
                SharedResources.paintingMode = 6;// ERASER
                Utils.unbindDrawables(SharedLayouts.right_scroll);
                int[] eraser_drawableIDs = {
                        Utils.getDrawableResId("eraser3"), Utils.getDrawableResId("eraser2"), Utils.getDrawableResId("eraser1")
                };
                View eraserView = null;
                for (int i = 0; i < eraser_drawableIDs.length; i++) {

                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(Utils.getLayoutResId("custom_tool_item"),
                            null);
                    ImageView imgV = (ImageView) customView.getChildAt(0);
                    imgV.setImageResource(eraser_drawableIDs[i]);
                    imgV.setTag("" + i);
                    customView.setSoundEffectsEnabled(false);
                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectEraser(v);
                        }
                    });

                    int w = (int) (SharedResources.screen_width * 0.07);
                    LinearLayout.LayoutParams canvas_params = new LinearLayout.LayoutParams(w, w);
                    canvas_params.gravity = Gravity.CENTER_HORIZONTAL;
                    canvas_params.setMargins(10, 10, 10, 10);
                    customView.setLayoutParams(canvas_params);

                    SharedLayouts.right_scroll.addView(customView);

                    if (i == 0) {
                        eraserView = customView;
                    }
                }
                selectEraser(eraserView);
                break;
            // Background items are 7.5% of the screen width wide and 7% of it tall. Each is tagged
            // with its image path and applied through selectBackgroundAsync.
            case ID_CANVAS:

                SharedLayouts.mDrawingCanvasView.setDrawingToolEnabled(false);
                SharedResources.paintingMode = 5;// BACKGROUND
                Utils.unbindDrawables(SharedLayouts.right_scroll);

                Object[] bgArray = SharedFunctions.getInstance().getBackgroundsArray(this);

                for (int j = 0; j < bgArray.length; j++) {
                    Background bg = (Background) bgArray[j];
                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(Utils.getLayoutResId("custom_tool_item"),
                            null);
                    ImageView imgV = (ImageView) customView.getChildAt(0);
                    imgV.setImageDrawable(bg.getIconDrawable(this));
                    customView.setSoundEffectsEnabled(false);
                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectBackgroundAsync(v);

                        }

                    });

                    int w = (int) (SharedResources.screen_width * 0.075);
                    int h = (int) (SharedResources.screen_width * 0.070);
                    LinearLayout.LayoutParams canvas_params = new LinearLayout.LayoutParams(w, h);
                    canvas_params.gravity = Gravity.CENTER_HORIZONTAL;
                    canvas_params.setMargins(10, 10, 10, 10);
                    customView.setLayoutParams(canvas_params);
                    customView.setTag("" + bg.getImage());
                    SharedLayouts.right_scroll.addView(customView);
                }
                setStoreIcon("bg");
                break;

            // The photo item is highlighted here as in onClick. The picked image comes back
            // through onActivityResult with REQUEST_LOAD_IMAGE and is shown as a stamp.
            case ID_PHOTOS:
                Utils.unbindDrawables(SharedLayouts.right_scroll);
                for (int i = 0; i < SharedLayouts.bottom_scroll_2.getChildCount(); i++) {
                    LinearLayout l = (LinearLayout) SharedLayouts.bottom_scroll_2.getChildAt(i);
                    l.setBackgroundResource(0);
                }
                v.setBackgroundResource(Utils.getDrawableResId("border"));

                Intent gallary = new Intent(Intent.ACTION_PICK);
                gallary.setType("image/*");
                startActivityForResult(gallary, StoreActivity.REQUEST_LOAD_IMAGE);

                break;

            case ID_UNDO:
                SharedLayouts.mDrawingCanvasView.undo();
                break;

            case ID_REDO:
                SharedLayouts.mDrawingCanvasView.redo();
                break;

            // Replays what the canvas's drawing movie has recorded.
            case ID_MOVIE:
                DrawingMovie drawingMovie = SharedLayouts.mDrawingCanvasView.getDrawingMovie();
                drawingMovie.playBackAsync(this);
                break;

            // Drawing is turned off before zoom is toggled; onClick never highlights the zoom
            // item.
            case ID_ZOOM:
                SharedLayouts.mDrawingCanvasView.setDrawingToolEnabled(false);
                selectZoom();
                break;

            // From Unity, this item ends the screen so control returns to the caller; otherwise it
            // opens the profile screen.
            case ID_SOCIAL:

                if (sIsCalledFromUnity) {
                    finish();
                } else {
                    Intent profileScreen = StoreActivity.getProfileIntent(this);
                    startActivityForResult(profileScreen, StoreActivity.REQUEST_STORE);
                }
                break;

            case ID_SAVE:
                new SaveDoodleTask().execute();
                break;

            // The description stored in preferences has each %20 turned into a space, so
            // Draw%20a%20cat reads Draw a cat.
            case ID_INFO:
                PreferencesManager pref = new PreferencesManager(this);
                String desc = pref.getDesc();
                desc = desc.replaceAll("%20", " ");
                new AlertDialog.Builder(new ContextThemeWrapper(this,
                        getResources().getIdentifier("Theme_Holo_Dialog", "style", getPackageName())))
                        .setIcon(getResources().getIdentifier("icon_2", "drawable", getPackageName()))
                        .setTitle("Doodle Description")
                        .setMessage(desc)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
                break;

            // From Unity, a closed message is sent before finishing; otherwise the profile opens
            // and a quest bar falls back to normal mode.
            case ID_CLOSE:
                Logger.d(getClass(), "close_tool pressed: sIsCalledFromUnity = "
                        + sIsCalledFromUnity);
                if (sIsCalledFromUnity) {
                    sendUnityMessageClosed();
                    finish();
                } else {
                    Intent profileScreen = StoreActivity.getProfileIntent(this);
                    startActivityForResult(profileScreen, StoreActivity.REQUEST_STORE);
                    setBottomToolPanelMode(PanelMode.NORMAL);
                }
                break;
            // Submitting asks for confirmation first; the dialog's OK button starts
            // SubmitDoodleTask.
            case ID_SUBMIT:
                tryShowDialog(DIALOG_DOODLE_SUBMIT);

                break;
            // Clearing asks first, and only Yes resets the canvas.
            case ID_CLEAR:
                new AlertDialog.Builder(new ContextThemeWrapper(this,
                        getResources().getIdentifier("Theme_Holo_Dialog", "style", getPackageName())))
                        .setIcon(getResources().getIdentifier("icon_2", "drawable", getPackageName()))
                        .setTitle("Doodle Club ..")
                        .setMessage("Are you sure you want to start a new doodle ? ")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                resetCanvas();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();

                break;
            case ID_FOLDER:
                selectFolder();
                break;

            // Filter items carry the filter id as an Integer tag on both the icon and the
            // container; applyFilter reads the container's tag.
            case ID_FILTERS:

                SharedLayouts.mDrawingCanvasView.setDrawingToolEnabled(false);
                SharedResources.paintingMode = ID_FILTERS;// Filter
                Utils.unbindDrawables(SharedLayouts.right_scroll);

                List<ImageFilter> imageFilterList = SharedFunctions.getInstance().getImageFilterList(this);

                for (ImageFilter imageFilter : imageFilterList) {
                    LinearLayout customView = (LinearLayout) mLayoutInflater.inflate(getResources()
                            .getIdentifier("custom_tool_item", "layout", getPackageName()), null);
                    ImageView imageIcon = (ImageView) customView.findViewById(getResources()
                            .getIdentifier("icon", "id", getPackageName()));
                    imageIcon.setImageDrawable(imageFilter.getImageDrawable(this));
                    imageIcon.setTag(imageFilter.getId());
                    customView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            applyFilter(v);
                        }

                    });

                    int w = (int) (SharedResources.screen_width * 0.07);
                    LinearLayout.LayoutParams canvas_params = new LinearLayout.LayoutParams(w, w);
                    canvas_params.gravity = Gravity.CENTER_HORIZONTAL;
                    canvas_params.setMargins(10, 10, 10, 10);
                    customView.setLayoutParams(canvas_params);
                    customView.setTag(imageFilter.getId());
                    SharedLayouts.right_scroll.addView(customView);
                }

                setStoreIcon("filters");
                break;
        }
        // Re-applies the current size to the new tool and panel: stroke width, crayon or marker
        // shape, fill tolerance, brush glow and swatch scale.
        onSizeChanged((int) SharedResources.strokeSize, SIZE_MAX_VALUE);
    }

    /**
     * Searches the view tree depth first for an image whose tag parses to rgbColor and returns its
     * parent, the swatch container. Colors with alpha set are negative ints; opaque black is
     * -16777216, which Integer.parseInt handles. A tag that is null or not a number, such as the
     * store icon's, throws inside the try and is only logged. Returns null when nothing matches.
     */
    private View findViewByColorTag(ViewGroup root, int rgbColor) {
        View mFoundView = null;
        int childCount = root.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = root.getChildAt(index);
            if (child instanceof ViewGroup) {
                View v = findViewByColorTag((ViewGroup) child, rgbColor);
                if (v != null) {
                    return v instanceof ViewGroup ? v : (View) v.getParent();
                }
            } else {
                try {
                    int color = Integer.parseInt((String) child.getTag());
                    if (color == rgbColor) {
                        return (View) child.getParent();
                    }
                } catch (Exception ex) {
                    Logger.w(Home.class, ex);
                }
            }
        }
        return mFoundView;
    }

    /**
     * Size and opacity controls are hidden for filters, stamps, eraser, markers, backgrounds and
     * photos. Every other id, including the -1 passed by selectMarker, shows the size control, and
     * shows the opacity control only when it has been purchased.
     */
    private void syncRightPanelControlsVisibility(int selectedToolID) {
        switch (selectedToolID) {
            case ID_FILTERS:
            case ID_STAMP:
            case ID_ERASER:
            case ID_MARKER:
            case ID_CANVAS:
            case ID_PHOTOS:
                mSizeControlView.setVisibility(View.GONE);
                mOpacityControlView.setVisibility(View.GONE);
                break;

            default:
                mSizeControlView.setVisibility(View.VISIBLE);
                int opacityVisibility = mPref.isOpacityToolPurchased() ? View.VISIBLE : View.GONE;
                mOpacityControlView.setVisibility(opacityVisibility);
                break;
        }
    }

    /**
     * Waits 1.5 s in doInBackground, then puts the background in onPostExecute, where any
     * Throwable, such as running out of memory, leads to a relaunch. Tracing mRelaunchCount from
     * 0: a first failure relaunches and makes it 1, and a second failure relaunches and makes it
     * 2. A third failure sets it to -1, and the increment brings it back to 0 without relaunching.
     * One tap is thus tried at most three times.
     */
    protected void selectBackgroundAsync(final View v) {
        // Taps that arrive while a put is pending are dropped.
        if (!mIsBgPutInProgress) {
            mIsBgPutInProgress = true;
            new DialogAsyncTask<Void, Void, Void>(this) {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException e) {
                        Logger.d(Home.class, e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    try {
                        selectBackground(v);
                        mRelaunchCount = 0;
                        mIsBgPutInProgress = false;
                    } catch (Throwable e) {
                        mIsBgPutInProgress = false;
                        if (mRelaunchCount < 2)
                            relaunchSelectBackgroundAsync(v);
                        else
                            mRelaunchCount = -1;
                        mRelaunchCount++;
                    }
                    super.onPostExecute(result);
                }
            }.execute();
        }
    }

    /**
     * Asks for a garbage collection, waits 5 s, then clicks the same background item again, which
     * goes back through selectBackgroundAsync. The flag is cleared before the click so that call
     * is not dropped. With 6.5 s between the two puts, the 1.2 s throttle in
     * isPutBackgroundAllowed lets it through.
     */
    protected void relaunchSelectBackgroundAsync(final View v) {
        System.gc();
        if (!mIsBgPutInProgress) {
            mIsBgPutInProgress = true;
            new DialogAsyncTask<Void, Void, Void>(this) {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Thread.sleep(5000L);
                    } catch (InterruptedException e) {
                        Logger.d(Home.class, e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mIsBgPutInProgress = false;
                    try {
                        if (v != null)
                            v.performClick();
                    } finally {
                        super.onPostExecute(result);
                    }
                }
            }.execute();
        }
    }

    protected void resetCanvas() {
        SharedLayouts.mDrawingCanvasView.resetCanvas();
    }

    /**
     * Appends the store button as the last item of the right panel, opening the store at the given
     * category. The loops that skip the last child rely on this position.
     */
    private void setStoreIcon(final String category) {
        LayoutInflater factory = LayoutInflater.from(this);
        LinearLayout customView = (LinearLayout) factory.inflate(Utils.getLayoutResId("custom_tool_item"), null);
        ImageView icon = (ImageView) customView.getChildAt(0);
        icon.setImageResource(Utils.getDrawableResId("stamp_store_icon"));
        customView.setSoundEffectsEnabled(false);
        customView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent t = new Intent(Home.this, StoreActivity.class);
                t.putExtra("extra_store_category", category);
                startActivityForResult(t, StoreActivity.REQUEST_STORE);
            }
        });

        int w = (int) (SharedResources.screen_width * 0.07);
        LinearLayout.LayoutParams canvas_params = new LinearLayout.LayoutParams(w, w);
        canvas_params.gravity = Gravity.CENTER_HORIZONTAL;
        canvas_params.setMargins(10, 10, 10, 10);
        customView.setLayoutParams(canvas_params);

        SharedLayouts.right_scroll.addView(customView);
    }

    /**
     * When the canvas is not zoomed, this sets scale 2 and the zoomed flag, shows a hint toast,
     * slides the right and bottom panels out and pins their trays to the screen edges. When it is
     * already zoomed, the canvas view resets the zoom and this method leaves the panels alone.
     */
    private void selectZoom() {
        LayoutInflater factory = LayoutInflater.from(this);
        SharedResources.zoomToast = new Toast(this);

        if (!SharedLayouts.mDrawingCanvasView.isZoomed())
        {
            SharedResources.scale = 2f;
            SharedResources.zoomedIn = true;
            // prepare toast message which lets user know he can
            // hide zoom
            View imgV = factory.inflate(Utils.getLayoutResId("custom_zoom_notification"), null);

            SharedResources.zoomToast.setView(imgV);
            SharedResources.zoomToast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 15);
            SharedResources.zoomToast.setDuration(Toast.LENGTH_LONG);
            SharedResources.zoomToast.show();

            SharedResources.right_show = false;
            SharedLayouts.right_panel.startAnimation(AnimationsHelper.mSlideOutRight);
            SharedLayouts.right_tray.startAnimation(AnimationsHelper.mFade);
            SharedLayouts.right_panel.setVisibility(View.GONE);
            RelativeLayout.LayoutParams r_params = (RelativeLayout.LayoutParams) SharedLayouts.right_tray
                    .getLayoutParams();
            r_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            SharedLayouts.right_tray.setLayoutParams(r_params);

            SharedResources.bottom_show = false;
            SharedLayouts.bottom_scroll.startAnimation(AnimationsHelper.mSlideOutBottom);
            SharedLayouts.bottom_tray.startAnimation(AnimationsHelper.mFade);
            SharedLayouts.bottom_scroll.setVisibility(View.GONE);
            RelativeLayout.LayoutParams b_params = (RelativeLayout.LayoutParams) SharedLayouts.bottom_tray
                    .getLayoutParams();
            b_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            SharedLayouts.bottom_tray.setLayoutParams(b_params);

            // The zoom item is found by the view id that setUpToolItem gave it.
            LinearLayout zoomIcon = (LinearLayout) findViewById(ID_ZOOM);

            zoomIcon.setBackgroundResource(0);
        } else {
            SharedLayouts.mDrawingCanvasView.resetZoom(true);
        }
    }

    /**
     * Throttled by isClickAllowed, so a second pick within 1 s is ignored. The stamp already on
     * the canvas is committed before switching, the new stamp starts at scale 1, and
     * selected_stamp_id takes the container's image tag.
     */
    private void selectStamp(View v) {
        if (isClickAllowed()) {

            SharedResources.stampScale = 1;
            SharedLayouts.mDrawingCanvasView.putStamp();
            for (int i = 0; i < SharedLayouts.right_scroll.getChildCount(); i++) {
                LinearLayout l = (LinearLayout) SharedLayouts.right_scroll.getChildAt(i);
                l.setBackgroundResource(0);
            }

            v.setBackgroundResource(Utils.getDrawableResId("border"));
            SharedResources.selected_stamp_id = (String) v.getTag();
        } else
            Logger.d(Home.class, "selectStamp(): filtered");
    }

    /**
     * A click is allowed when more than 1000 ms have passed since the last allowed click. A denied
     * click does not move the timestamp: after a click accepted at 4000 ms, one at 4500 ms is
     * denied and one at 5001 ms is allowed.
     */
    private boolean isClickAllowed() {
        final long systemTime = System.currentTimeMillis();
        boolean isAllowed = false;
        if (systemTime - mLastTouchMs > TOUCH_THREASHOLD_MS) {
            mLastTouchMs = systemTime;
            isAllowed = true;
        }
        return isAllowed;
    }

    /**
     * The filter is rebuilt only when the id changes, and it reports through
     * mLongOperationCallback so long runs show the processing dialog. The finish callback does not
     * use filteredBitmap; it records a full-screen movie frame, redraws the canvas and stores an
     * undo step. If the factory returns null, the tap does nothing.
     */
    private void applyFilter(View v) {
        int id = (Integer) v.getTag();

        if (mCurrentImageFilter == null || mCurrentImageFilter.getId() != id) {
            mCurrentImageFilter = mFilterFactory.getFilter(id, mLongOperationCallback);
        }

        if (mCurrentImageFilter != null) {
            mCurrentImageFilter.filterAsync(SharedResources.mBitmap,
                    new ImageFilter.FilterFinishCallback() {

                        @Override
                        public void onFiltered(Bitmap filteredBitmap) {
                            DrawingMovie drawingMovie = SharedLayouts.mDrawingCanvasView.getDrawingMovie();
                            drawingMovie.recordFullScreen();
                            SharedLayouts.mDrawingCanvasView.invalidate();
                            SharedLayouts.mDrawingCanvasView.storeForUndoRedo();
                        }
                    });
        }
    }

    /**
     * Skipped when the last put was less than 1.2 s ago. The bitmap loaded from the item's path
     * tag is drawn into the canvas and then recycled, since the canvas keeps only what was drawn.
     */
    @SuppressWarnings("deprecation")
    private void selectBackground(View v) {
        if (!isPutBackgroundAllowed()) {
            Logger.d(this, "selectBackground skipped");
            return;
        }

        String path = (String) v.getTag();
        Bitmap bmp = SharedFunctions.getBitmap(this, path);
        putBackground(bmp);
        if (!bmp.isRecycled())
            bmp.recycle();
    }

    /**
     * A denied call keeps the old timestamp: after a put at 10000 ms, a tap at 11000 ms is denied
     * and one at 11300 ms is allowed.
     */
    private boolean isPutBackgroundAllowed() {
        final long currentTs = System.currentTimeMillis();
        boolean isAllowed = false;
        if (currentTs - mBackgroundLastPutTs < BACKGROUND_MIN_PUT_INTERVAL_MS) {
            isAllowed = false;
        } else {
            mBackgroundLastPutTs = currentTs;
            isAllowed = true;
        }
        return isAllowed;
    }

    /**
     * Scales the bitmap down only when it is larger than the screen, and takes the larger of the
     * two scales, so it fits one side and may overflow the other. For a 1280 x 720 screen and a
     * 2560 x 1080 image, scaleX is 0.5 and scaleY is about 0.667, so 0.667 is used. The image is
     * centred in screen coordinates (left -640, top -180), and the scale is applied around the
     * canvas centre. It is drawn over the existing content and then recorded for undo and as a
     * full-screen movie frame.
     */
    private void putBackground(Bitmap bmp) {
        float width = bmp.getWidth();
        float height = bmp.getHeight();
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (width > SharedResources.screen_width)
            scaleX = SharedResources.screen_width / width;

        if (height > SharedResources.screen_height)
            scaleY = SharedResources.screen_height / height;

        Canvas canvas = SharedLayouts.mDrawingCanvasView.getCanvas();
        int save = canvas.save();
        float scale = Math.max(scaleX, scaleY);
        canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);
        float left = (SharedResources.screen_width - width) / 2f;
        float top = (SharedResources.screen_height - height) / 2f;
        canvas.drawBitmap(bmp, left, top, null);
        canvas.restoreToCount(save);
        SharedLayouts.mDrawingCanvasView.invalidate();
        SharedLayouts.mDrawingCanvasView.storeForUndoRedo();
        DrawingMovie drawingMovie = SharedLayouts.mDrawingCanvasView.getDrawingMovie();
        drawingMovie.recordFullScreen();
    }

    /**
     * Maps the item's category tag to a new drawing tool, with MarkerHeart for any category that
     * has no case of its own, then swaps the marker list for brush color swatches. A swatch tap
     * tints the marker with its color through a SRC_ATOP color filter, and the current color is
     * applied the same way straight away. Passing -1 to syncRightPanelControlsVisibility shows the
     * size controls that marker mode had hidden.
     */
    private void selectMarker(View v) {
        DrawingTool drawingTool;
        Marker.Category category = Marker.Category.getByCategoryStr((String) v.getTag());
        SharedResources.mPaint.setStrokeWidth((SharedResources.strokeSize + 1) * 5);
        switch (category) {
            case STAR:
                drawingTool = new MarkerStar(Home.this);
                break;
            case CIRCLE:
                drawingTool = new MarkerCircle(Home.this);
                break;
            case NUCLEAR:
                drawingTool = new MarkerNuclear(Home.this);
                break;
            case GLITTER:
                drawingTool = new MarkerGlitter();
                break;
            case CRAYON:
                drawingTool = new MarkerCrayon();
                break;
            case NEON:
                // Picking the neon marker advances the tutorial.
                tutorialStepNeonMarkerSelected();
                drawingTool = new MarkerNeon();
                break;
            case SNOWFLAKE:
                drawingTool = new MarkerSnowFlake();
                break;
            case SPIRAL:
                drawingTool = new MarkerSpiral();
                break;
            case BURST:
                drawingTool = new MarkerBurst();
                break;
            case DISTORTION:
                drawingTool = new DistortionTool();
                break;
            case BLUR:
                drawingTool = new BlurringTool();
                break;
            case BRICK:
                drawingTool = new BrickTool();
                break;
            case NEON_SPARKS:
                drawingTool = new MarkerNeonSparks();
                break;
            case NEON_LIGHTNING:
                drawingTool = new MarkerNeonLightning();
                break;
            default:
                drawingTool = new MarkerHeart(Home.this);
                break;
        }

        SharedLayouts.mDrawingCanvasView.setDrawingTool(drawingTool);

        syncDrawingToolStrokeWidth();

        Utils.unbindDrawables(SharedLayouts.right_scroll);

        syncRightPanelControlsVisibility(-1);

        View pencilLayout = null;
        Object[] pencilsArr = SharedFunctions.getInstance().getBrushesArray();
        for (int j = 0; j < pencilsArr.length; j++) {
            Brush strokeColor = (Brush) pencilsArr[j];
            Drawable iconDrawable = strokeColor.getIconDrawable(this);
            if (iconDrawable == null) {
                continue;
            }

            LinearLayout customView = null;

            LayoutInflater factory = LayoutInflater.from(this);
            customView = (LinearLayout) factory.inflate(Utils.getLayoutResId("custom_pencil_color"),
                    null);

            ImageView imgV = (ImageView) customView.getChildAt(0);
            imgV.setImageDrawable(iconDrawable);
            imgV.setTag("" + strokeColor.getColor());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgV.getLayoutParams();
            params.setMargins(30, 0, -50, 0);
            imgV.setLayoutParams(params);
            customView.setSoundEffectsEnabled(false);
            customView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectPencil(v);
                    ColorFilter colorFilter = new PorterDuffColorFilter(SharedResources.rgbColor,
                            PorterDuff.Mode.SRC_ATOP);
                    SharedResources.mPaint.setColorFilter(colorFilter);
                }
            });

            SharedLayouts.right_scroll.addView(customView);

            if ((j == 0) || (pencilLayout == null)) {// get first element in list
                pencilLayout = customView;
            }
        }
        View pencilSelectedView = findViewByColorTag(SharedLayouts.right_scroll, SharedResources.rgbColor);
        if (pencilSelectedView != null)
            selectPencil(pencilSelectedView);
        else
            selectPencil(pencilLayout);
        ColorFilter colorFilter = new PorterDuffColorFilter(SharedResources.rgbColor,
                PorterDuff.Mode.SRC_ATOP);
        SharedResources.mPaint.setColorFilter(colorFilter);
        setStoreIcon("colors");
    }

    /**
     * In a quest with the tutorial active, picking the neon marker also opens the doodle
     * description by clicking the info item.
     */
    private void tutorialStepNeonMarkerSelected() {
        mTutorial.hideNeonMarkerTutorialItem();
        if (mInfoView != null && mTutorial.isActive())
            mInfoView.performClick();
    }

    private void tutorialStepSubmitSelected() {
        mTutorial.hideSubmitTutorialItem();
    }

    /**
     * Opens the folder screen with the Unity flag; its result is handled together with the store
     * results in onActivityResult.
     */
    private void selectFolder() {

        Intent folderIntent = new Intent(this, FolderActivity.class);
        folderIntent.putExtra("extra_is_called_from_unity", sIsCalledFromUnity);
        startActivityForResult(folderIntent, StoreActivity.REQUEST_CODE_FOLDER);
        return;
    }

    /**
     * Highlights the tapped eraser's image and uses its tag, 0 to 2, as strokeSize. The paint
     * turns white with width (strokeSize + 1) * 10, so 10, 20 or 30, and
     * syncDrawingToolStrokeWidth then replaces that width with the eraser tool's own. Every
     * child's image is cast, which holds because the eraser panel has no store icon.
     */
    private void selectEraser(View v) {
        View mView;

        for (int i = 0; i < SharedLayouts.right_scroll.getChildCount(); i++) {
            LinearLayout l = (LinearLayout) SharedLayouts.right_scroll.getChildAt(i);
            mView = l.getChildAt(0);
            ImageView imgV = (ImageView) mView;
            imgV.setBackgroundResource(0);
        }

        LinearLayout parent = (LinearLayout) v;
        ImageView imgV = (ImageView) parent.getChildAt(0);
        imgV.setBackgroundResource(getResources().getIdentifier("border", "drawable", getPackageName()));
        SharedResources.strokeSize = Integer.parseInt((String) imgV.getTag());
        SharedResources.rgbColor = Color.WHITE;
        SharedResources.mPaint.setColor(SharedResources.rgbColor);
        SharedResources.mPaint.setStrokeWidth((SharedResources.strokeSize + 1) * 10);
        syncDrawingToolStrokeWidth();
    }

    /**
     * Marks the chosen swatch by moving its image left: the others get a 30 px left margin and the
     * chosen one 5 px. The loop stops one short of the last child, the store icon. The swatch's
     * color tag becomes rgbColor and the paint color. A null view changes nothing.
     */
    private void selectPencil(View v) {
        LinearLayout parent;
        ImageView imgV;
        if (v != null) {
            for (int i = 0; i < SharedLayouts.right_scroll.getChildCount() - 1; i++) {
                parent = (LinearLayout) SharedLayouts.right_scroll.getChildAt(i);
                imgV = (ImageView) parent.getChildAt(0);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgV
                        .getLayoutParams();
                params.setMargins(30, 0, -50, 0);
                imgV.setLayoutParams(params);
            }
            imgV = (ImageView) ((LinearLayout) v).getChildAt(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgV
                    .getLayoutParams();
            params.setMargins(5, 0, -50, 0);
            imgV.setLayoutParams(params);
            SharedResources.rgbColor = Integer.parseInt((String) imgV.getTag());
            SharedResources.mPaint.setColor(SharedResources.rgbColor);
        }
    }

    /**
     * Selects the color as a pencil swatch does, tints the paint with it through SRC_ATOP, and
     * decodes the given drawable as the stroke shape, keeping its resource id in selected_shape.
     */
    private void selectCrayon(View v, int resource) {
        selectPencil(v);
        ColorFilter colorFilter = new PorterDuffColorFilter(SharedResources.rgbColor,
                PorterDuff.Mode.SRC_ATOP);
        SharedResources.mPaint.setColorFilter(colorFilter);
        BitmapFactory.Options opts = Utils.getDefaultBmpOptions();
        SharedResources.mShape = BitmapFactory.decodeResource(getResources(),
                resource, opts);
        SharedResources.selected_shape = resource;
    }

    /**
     * A close-app request is handled first and ends processing. Store and folder results can carry
     * several flags at once, each tested with isContainsResult, so a download, a quest start and a
     * return to Unity can all follow from one result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(Home.class, "onActivityResult(): requestCode " + requestCode
                + ", resultCode = " + resultCode + ", data = " + data);

        if (StoreActivity.onCloseAppRequested(this, requestCode, resultCode, data))
            return;

        if (requestCode == StoreActivity.REQUEST_LOAD_IMAGE
                && resultCode == RESULT_OK && data != null) {
            readPhotoToolData(data);
        }

        switch (requestCode) {
            case StoreActivity.REQUEST_STORE:
            case StoreActivity.REQUEST_CODE_FOLDER:
                try {
                    // After purchased items download, the last selected tool is clicked again so
                    // its panel lists them, and the downloading dialog closes.
                    if (StoreActivity.isContainsResult(resultCode, StoreActivity.RESULT_PENDING_DOWNLOAD)) {

                        downloadPurchasedItems(data, this, new PurchaseDownloadManager.DownloadCallback() {

                            @Override
                            public void onDownloadFinished() {
                                View v = findViewById(SharedResources.lastSelectTool);
                                v.performClick();
                                tryDismissDialog(DIALOG_DOWNLOADING);
                            }

                            @Override
                            public void onDownloadBegin() {
                                tryShowDialog(DIALOG_DOWNLOADING);
                            }
                        });

                    }
                    // Quest settings come from the result, with defaults of no stamp, an opaque
                    // white background, no clipping, no tutorial and a border extra of -1.
                    // prepareUIForQuest resets the canvas first, so the background color filled
                    // afterwards stays.
                    if (StoreActivity.isContainsResult(resultCode, StoreActivity.RESULT_START_QUEST)) {
                        mIsQuestDrawing = true;
                        mIsCreatStampOnSubmit = data.getBooleanExtra(
                                "extra_create_stamp_on_submit", false);
                        mQuestBgColor = data.getIntExtra(
                                "extra_background_color",
                                Color.argb(255, 255, 255, 255));

                        mIsClipNeeded = data.getBooleanExtra(
                                "extra_is_clip_needed", false);
                        boolean isEnableNeonmarkerTutorial = data.getBooleanExtra(
                                "extra_neon_marker_tutorial_is_activated", false);
                        mTutorial.setActive(isEnableNeonmarkerTutorial);
                        mTutorial.startTutorial();

                        int clipBorderExtra = data.getIntExtra("extra_border_width", -1);
                        mBmpClipUtil.setClipBorderExtra(clipBorderExtra);
                        prepareUIForQuest();
                        SharedLayouts.mDrawingCanvasView.getCanvas().drawColor(
                                Utils.getFullAlphaColor(mQuestBgColor));
                    }
                    if (StoreActivity.isContainsResult(resultCode, StoreActivity.RESULT_RETURN_TO_UNITY)) {
                        finish();
                    }
                } catch (Exception e) {
                    Logger.e(Home.class, e);
                    tryDismissDialog(DIALOG_DOWNLOADING);
                }
                break;
            default:
                break;
        }
    }

    /**
     * onDownloadBegin runs before the download starts. When the download completes, the store
     * cache is refreshed before onDownloadFinished, so a panel rebuilt in the finish callback can
     * list the new items.
     */
    public static void downloadPurchasedItems(Intent data, final Context context,
            final PurchaseDownloadManager.DownloadCallback downloadCallback) {
        PurchaseDownloadManager downloadManager = new PurchaseDownloadManager(data);
        if (downloadCallback != null)
            downloadCallback.onDownloadBegin();
        downloadManager.downloadAsync(new Runnable() {

            @Override
            public void run() {
                new StoreHelper(context).refreshCache();
                if (downloadCallback != null) {
                    downloadCallback.onDownloadFinished();
                }
            }
        });
    }

    /**
     * Decodes the picked image from its content URI and shows it as a stamp on the canvas; an I/O
     * failure is only logged.
     */
    private void readPhotoToolData(Intent data) {
        Uri selectedImage = data.getData();
        InputStream is;
        try {
            is = getContentResolver().openInputStream(selectedImage);
            Bitmap image = BitmapFactory.decodeStream(is);
            is.close();
            SharedFunctions.showStamp(this, image);
        } catch (IOException e) {
            Logger.w(Home.class, e);
        }
    }

    /**
     * Downloads a background image from src, which the caller sets before execute. On success the
     * canvas is cleared to white before the image is put; on failure the bitmap stays null and the
     * canvas is only redrawn.
     */
    public class LoadBGTask extends DialogAsyncTask<Void, Void, Void> {
        String src;
        Bitmap mBitmap;

        public LoadBGTask(Context context) {
            super(context, Utils.getStringResId("load_bg_text"));
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                URL url = new URL(src);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                mBitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mBitmap != null) {
                SharedLayouts.mDrawingCanvasView.getCanvas().drawColor(Color.WHITE);
                putBackground(mBitmap);
            }
            SharedLayouts.mDrawingCanvasView.invalidate();
        }
    }

    /**
     * A stored background URL is used once, because it is cleared right after its download starts.
     * The canvas is reset before the download finishes, so a successful download lands later on
     * top and replaces the quest color fill with white.
     */
    private void prepareUIForQuest() {
        String bg = mPref.getBg();

        if (!bg.equals("")) {
            LoadBGTask task = new LoadBGTask(this);
            task.src = bg;
            task.execute();
            mPref.setBg("");
        }
        resetCanvas();
        setBottomToolPanelMode(PanelMode.QUEST);
    }

    /**
     * Changing the mode rebuilds the bottom bar, which also reselects the pencil.
     */
    private void setBottomToolPanelMode(PanelMode panelMode) {
        mCurrentPanelMode = panelMode;
        refreshBottomPanel();
    }

    /**
     * Stores the size and scales the swatches by the size ratio: below 0.33 gives 0.8, below 0.66
     * gives 1.0, and anything higher gives 1.3. With a maximum of 10, sizes 3, 5 and 7 give 0.8,
     * 1.0 and 1.3. It then updates whatever depends on size in the current paintingMode: fill
     * tolerance in mode 8, crayon shape in mode 1, marker shape for markerNum in mode 3 and brush
     * glow in mode 2. The glow is set after the width sync, using the current color.
     */
    private void onSizeChanged(int progress, float maxProgress) {
        SharedResources.strokeSize = progress;
        float progressVal = progress / maxProgress;
        if (progressVal < 0.33)
            updatePencilScales(0.8f);
        else if (progressVal < 0.66)
            updatePencilScales(1.0f);
        else
            updatePencilScales(1.3f);

        SharedResources.mPaint.setStrokeWidth((SharedResources.strokeSize + 1) * 5);

        if (SharedResources.paintingMode == 8) {
            SharedResources.fillTolerance = FillTolerance.fromLevelId((int) SharedResources.strokeSize);
        }

        if (SharedResources.paintingMode == 1) {
            int resID = SharedFunctions.getInstance().getCrayonShapeRes((int) SharedResources.strokeSize);
            SharedResources.mShape = BitmapFactory.decodeResource(getResources(), resID);
        }

        if (SharedResources.paintingMode == 3) {
            int resID = SharedFunctions.getInstance().getMarkerShapeRes((int) SharedResources.strokeSize,
                    SharedResources.markerNum);
            SharedResources.mShape = BitmapFactory.decodeResource(getResources(), resID);
        }

        syncDrawingToolStrokeWidth();
        if (SharedResources.paintingMode == 2) {
            float rad = (SharedResources.strokeSize + 1) * 2;
            SharedResources.mPaint.setShadowLayer(rad, 0, 0, SharedResources.rgbColor);
        }
    }

    /**
     * Scales every right panel child vertically except the last one, the store icon. ViewHelper
     * lets this work on platforms that lack View.setScaleY.
     */
    private void updatePencilScales(float scale) {
        for (int i = 0; i < SharedLayouts.right_scroll.getChildCount() - 1; i++) {
            ViewHelper.setScaleY(SharedLayouts.right_scroll.getChildAt(i), scale);
        }
        SharedLayouts.right_scroll.invalidate();
    }

    /**
     * Maps strokeSize to a width through SharedFunctions.getWidthById, sets that width on the
     * current tool and copies the tool's width to the paint, so the two agree. Does nothing while
     * no tool is set.
     */
    public void syncDrawingToolStrokeWidth() {
        DrawingTool drawingTool = SharedLayouts.mDrawingCanvasView.getDrawingTool();
        if (drawingTool != null) {
            drawingTool.setStrokeWidth(SharedFunctions.getWidthById(SharedResources.strokeSize));
            SharedResources.mPaint.setStrokeWidth(drawingTool.getStrokeWidth());
        }
    }

    /**
     * Finishes and then kills the whole process, so the static state in SharedResources and in
     * this class starts fresh on the next launch.
     */
    @Override
    public void onBackPressed() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Unity receives closed, success or the player id as a message to the object named in
     * mUnityObjectName.
     */
    private void sendUnityMessageClosed() {
        String message = "closed";
        sendUnityMessage(message);
    }

    private void sendUnityMessageSuccess() {
        String message = "success";
        sendUnityMessage(message);
    }

    private void sendUnityMessageCurrentPlayerId() {
        String currentPlayerId = SharedFunctions.getCurrentPlayerId();
        UnityPlayer.UnitySendMessage(mUnityObjectName, "JavaMessagePlayerId",
                currentPlayerId);
    }

    private void sendUnityMessage(String messsage) {
        UnityPlayer.UnitySendMessage(mUnityObjectName, "JavaMessage",
                messsage);
    }

    /**
     * Encodes the string's bytes in the platform default charset. Base64.DEFAULT wraps lines at 76
     * characters and ends the output with a newline.
     */
    public String toBase64fromString(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    /**
     * The Unity object that receives messages; initUnityParams replaces it when the launch carries
     * an object name.
     */
    private String mUnityObjectName = "ClickObject";
    /**
     * Starts in normal mode; prepareUIForQuest and the quest exits switch it through
     * setBottomToolPanelMode.
     */
    private PanelMode mCurrentPanelMode = PanelMode.NORMAL;

}
