/*
 * Maps numbered action requests from the native runtime onto Android views, window records, device
 * services and NFC, location, map and spell-check helpers. ActionDispatch looks up an ImplAction
 * by id in mActGather. It runs Prepare to read arguments from the shared MemoryBlock AppMB, then
 * DoAction either inline or on the UI thread through mHandler. Many actions write their answer
 * back into AppMB, some in Prepare or DoAction and others in Return. Windows exist twice: as
 * AMWindow records in windowsGather, keyed by handles from ViewMapHandle, and as ContainerView
 * objects, so most window actions change the record in Prepare and the view in DoAction.
 * TouchMessager turns touches into posted mouse and drag messages, while the timer, dialog,
 * camera, mail and barcode actions block their caller until a flag, a monitor or a timer releases
 * it.
 */
package com.jaltatra.mobile.amp.wnd;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.gdi.BitmapEx;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ActionHandler;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.util.AwsInit;
import com.jaltatra.mobile.amp.util.DeviceUtility;
import com.jaltatra.mobile.amp.util.NFCUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the action table together with the drag, timer and activity-result state that the nested
 * actions and TouchMessager share. Every action class is an inner class, so each one reads AppMB,
 * windowsGather and ViewMapHandle from this single instance rather than keeping copies.
 */
@SuppressLint("UseSparseArrays")
public class WindowActionProvider
    implements ActionProvider, JaltatraActivity.ActivityResultListener
{

    /**
     * Action 134. Prepare reads one NFC handle, and DoAction asks the object behind it to stop its
     * block operation. A zero or unknown handle is skipped, and the action still answers 1.
     */
    class NfcStopBlockOperate extends ImplAction
    {
        private int nNfcService;

        public NfcStopBlockOperate(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            // The copy gets only the two dispatch flags. Its handle field is filled by its own
            // Prepare, so a queued copy never sees the handle of a later call.
            return new NfcStopBlockOperate(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            // Every Prepare starts with Reset, so arguments are read from the front of AppMB in
            // the same order the caller wrote them.
            AppMB.Reset();
            nNfcService = AppMB.getInt();
            return true;
        }

        @Override
        public int DoAction()
        {
            // Handles issued by mNfcObjects.Put are tested as positive here, so 0 or a negative
            // value is treated as no NFC object.
            if(nNfcService > 0)
            {
                NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
                if(NfcObject != null)
                    NfcObject.stopBlockOperate();
            }
            return 1;
        }

        @Override
        public void Return()
        {
        }
    }

    /**
     * Action 133, the counterpart of NfcStopBlockOperate. It takes the same single handle
     * argument, skips a missing object in the same way and always answers 1.
     */
    class NfcStartBlockOperate extends ImplAction
    {
        private int nNfcService;

        public NfcStartBlockOperate(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new NfcStartBlockOperate(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();
            nNfcService = AppMB.getInt();
            return true;
        }

        @Override
        public int DoAction()
        {
            if(nNfcService > 0)
            {
                NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
                if(NfcObject != null)
                    NfcObject.startBlockOperate();
            }
            return 1;
        }

        @Override
        public void Return()
        {
        }
    }

    /**
     * Action 132. Stores the key string on the NFC object's mStrKey field, where the object's own
     * block operations can read it. A missing object drops the key, and the call still answers 1.
     */
    class NfcSetKey extends ImplAction
    {
        private int nNfcService;
        private String strKey;

        public NfcSetKey(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new NfcSetKey(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();
            nNfcService = AppMB.getInt();
            // The key follows the handle in AppMB, so the caller must write the int first and the
            // string second.
            strKey = AppMB.getString();
            return true;
        }

        @Override
        public int DoAction()
        {
            if(nNfcService > 0)
            {
                NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
                if(NfcObject != null)
                    NfcObject.mStrKey = strKey;
            }
            return 1;
        }

        @Override
        public void Return()
        {
        }
    }

    /**
     * Action 121, registered with both flags off. ActionDispatch therefore runs Prepare on the
     * calling thread and never makes a copy.
     */
    class NfcSetTimeout extends ImplAction
    {
        public NfcSetTimeout(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new NfcSetTimeout(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();
            int nNfcService = AppMB.getInt();
            int nTimeout = AppMB.getInt();
            // The timeout is applied here, so DoAction has nothing left to do
            if(nNfcService > 0 && nTimeout > 0)
            {
                NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
                if(NfcObject != null)
                {
                    NfcObject.setTimeout(nTimeout);
                    return true;
                }
            }
            // A zero or negative timeout, a zero handle or an unknown handle ends here.
            // ActionDispatch then skips DoAction and answers 0.
            return false;
        }

        @Override
        public int DoAction()
        {
            return 1;
        }

        @Override
        public void Return()
        {
        }
    }

    /**
     * Focus listener built in the constructor and kept in focusChangeListener. Its callback does
     * nothing on either gain or loss of focus.
     */
    public class OnFocusChangeListener
        implements android.view.View.OnFocusChangeListener
    {

        public void onFocusChange(View v, boolean hasFocus)
        {
        }
    }

    /**
     * Minimum movement in pixels, on either axis, between two EONM_DRAGWITHIN messages. Shorter
     * moves post nothing and leave the stored position unchanged.
     */
    public static final int EON_DRAG_STEP_INTE = 3;
    /**
     * States held in m_iDragStatus. SetDragStatus sets them and TouchMessager reads them; CANCEL
     * or END is turned back into NULL by the next drag move over a window.
     */
    public static final int EON_DRAG_NULL = 0;
    public static final int EON_DRAG_BEGIN = 1;
    public static final int EON_DRAG_CANCEL = 2;
    public static final int EON_DRAG_END = 3;
    public static final int EON_DRAG_ERROR = 4;
    /**
     * Points at this object, so anonymous runnables and nested actions can pass the provider to
     * edit containers, the barcode container and result listeners.
     */
    private WindowActionProvider hWndActProvider = null;
    private android.view.ScaleGestureDetector scaleGD = null;
    private ViewScaleGestureListener viewScaleListen = new ViewScaleGestureListener();
    /**
     * One Timer thread runs every MyTimerTask created by SetTimer. Release cancels it and sets it
     * to null, so no timer may be set after Release.
     */
    private Timer mTimer = new Timer();
    /**
     * Floating image that follows the finger during a drag. It stays hidden until the first drag
     * move and is hidden again on cancel, drop and touch up.
     */
    public AMCursorView mCursorView = null;
    /**
     * Set true by every ACTION_MOVE and cleared by InitDragStatus. ACTION_UP posts a drop at the
     * window under the finger only when this is set.
     */
    public boolean m_bIsDragged = false;
    /**
     * True while the finger is still over the drag source window, decided by comparing the touched
     * view's hash code with m_nSourceHwndHandle.
     */
    public boolean m_bInCurrentView = false;
    public int m_iDragStatus = EON_DRAG_NULL;
    /**
     * Whether EONM_DRAGENTER has already been posted for the current drag, so that the first move
     * posts it only once.
     */
    public boolean m_bSendEnterMsg = false;
    /**
     * Source control value from SetDragSource. It is passed, narrowed to int, as the last argument
     * of every drag message.
     */
    public long m_nSourceCtl = 0L;
    /**
     * Hash code of the view that last received a drag enter. 0 means no target yet, and the first
     * move over another window adopts that window as target.
     */
    public int m_nTargetHandle = 0;
    /**
     * Hash code of the window the drag started in, as set by SetDragSource.
     */
    public int m_nSourceHwndHandle = 0;
    /**
     * Completion flags shared by the camera, album, media, mail and barcode requests. They are
     * volatile because the UI thread sets them while Return polls them on the calling thread.
     */
    public volatile boolean mCameraSynResult = false;
    public volatile boolean mCameraSynCancel = false;
    /**
     * Timers per window: the outer key is the view handle and the inner key is the timer id, each
     * holding its scheduled task.
     */
    public SparseArray<SparseArray<TimerTask>> mWinTimerTasks = new SparseArray<>();
    /**
     * Action table indexed by action id. It has 138 slots, and a slot left null makes
     * ActionDispatch answer 0.
     */
    private ImplAction mActGather[] = new ImplAction[138];

    private Activity MainActivity;
    /**
     * Argument and result block shared with the native side. Every action resets it before reading
     * or writing, so it only ever holds the last action's data.
     */
    private MemoryBlock AppMB;
    /**
     * Desktop window handle, 0 until SetDesktopWindow runs. CreateWindow and SetParent use it in
     * place of a parent of 0.
     */
    private int AppDesktopWindowHandle;
    /**
     * AMWindow records keyed by ViewMapHandle.Index. Prepare methods read and change them on the
     * calling thread, and DoAction methods then touch the matching views.
     */
    private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
    /**
     * Location objects started by LocationStart. Their handles go back to the caller and come back
     * in LocationStop and the location queries.
     */
    private ObjectToIndexMap GpsHandle;
    private ObjectToIndexMap mNfcObjects;
    /**
     * Handle-to-view map. It is also the monitor that the constructor and GetWindowRect wait on
     * while the main thread does their work.
     */
    private ObjectToIndexMap ViewMapHandle;
    private GDI mGdi;
    /**
     * Carries actions that must run on the UI thread. ActionDispatch returns whatever its
     * SendActionToUIThread returns.
     */
    private ActionHandler mHandler = new ActionHandler();
    private OnFocusChangeListener focusChangeListener = null;
    private DeviceUtility mDeviceUtility;
    private AMNotification notification;
    /**
     * Desktop window view, and the root of the on-screen hit tests in GetWindowFromPt and
     * WindowFromPoint.
     */
    private ContainerView AppDesktopWindow;
    /**
     * Single touch listener given to every view that CreateWindow builds.
     */
    private TouchMessager touchMsger;

    /**
     * Keeps the activity and the shared maps, builds the handle maps and helper objects, then
     * fills mActGather. In each registration, the first flag makes DoAction run on the UI thread
     * and the second makes the table instance be used instead of a fresh clone.
     */
    public WindowActionProvider(Activity ct, MemoryBlock appMB, HashMap<ObjectToIndexMap.Index, AMWindow> winsMap,
            ObjectToIndexMap viewMapHandle)
    {
        windowsGather = winsMap;
        MainActivity = ct;
        AppMB = appMB;
        ViewMapHandle = viewMapHandle;
        touchMsger = new TouchMessager();
        GpsHandle = new ObjectToIndexMap(5);
        mNfcObjects = new ObjectToIndexMap(1);
        focusChangeListener = new OnFocusChangeListener();
        touchMsger.winProvider = this;
        hWndActProvider = this;
        if(!AMEditContainer.IsAMEditCacheReady())
        {
            // The edit cache must be built on the main thread; block until it is ready
            Handler MainThreadHandler = new Handler(Looper.getMainLooper());
            // The lock is taken before posting, so the main thread's notify can't come before this
            // thread waits. The nested synchronized block on the main thread waits until wait
            // gives up the monitor.
            synchronized(ViewMapHandle)
            {
                MainThreadHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        AMEditContainer.InitAMEditCache(MainActivity, hWndActProvider, 64);
                        synchronized(ViewMapHandle)
                        {
                            ViewMapHandle.notify();
                        }
                    }
                });
                try {
                    // When the cache isn't ready, this constructor must run off the main thread,
                    // because the posted task can only run once the main thread is free.
                    ViewMapHandle.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        notification = new AMNotification(MainActivity);
        mDeviceUtility = new DeviceUtility(MainActivity);
        mCursorView = new AMCursorView(MainActivity);
        // The detector delivers its callbacks through a handler on the main looper.
        scaleGD = new ScaleGestureDetector(MainActivity, viewScaleListen, new Handler(Looper.getMainLooper()));
        // Each slot index is the action id the native side sends. Ids such as 11, 14, 18, 21, 61
        // and 137 get no action and answer 0.
        mActGather[0] = new SyncMessage(true, true);
        mActGather[1] = new CreateWindow(true, false);
        mActGather[2] = new DestroyWindow(true, false);
        mActGather[3] = new GetParent(false, true);
        mActGather[4] = new GetTopWindow(false, true);
        mActGather[5] = new GetWindow(false, true);
        mActGather[6] = new GetWindowRect(false, true);
        mActGather[7] = new GetDesktopWindow(false, true);
        mActGather[8] = new GetWindowText(false, true);
        mActGather[9] = new GetWindowTextLength(false, true);
        mActGather[10] = new IsChild(false, true);
        mActGather[12] = new IsWindow(false, true);
        mActGather[13] = new IsWindowVisible(false, true);
        mActGather[15] = new MoveWindow(true, false);
        mActGather[16] = new SetParent(true, false);
        mActGather[17] = new BringWindowToTop(true, false);
        mActGather[54] = new BringWindowToBottom(true, false);
        mActGather[19] = new SetWindowText(true, false);
        mActGather[20] = new ShowWindow(true, false);
        mActGather[22] = new WindowFromPoint(false, true);
        mActGather[55] = new ChildWindowFromPoint(false, true);
        mActGather[26] = new GetClientRect(false, true);
        mActGather[27] = new EnableWindow(true, false);
        mActGather[28] = new IsWindowEnabled(false, true);
        mActGather[56] = new ClientToScreen(false, true);
        mActGather[57] = new ScreenToClient(false, true);
        mActGather[58] = new SetTimer(false, true);
        mActGather[59] = new KillTimer(false, true);
        mActGather[60] = new MessageBox(false, false);
        mActGather[68] = new SetDesktopWindow(false, true);
        // Slot 69 is set to null, so that id also answers 0.
        mActGather[69] = null;
        mActGather[70] = new RegisterMovingWindow(false, true);
        mActGather[71] = new SetCursor(true, false);
        mActGather[32] = new SetEditText(true, false);
        mActGather[33] = new SetEditSelection(true, false);
        mActGather[34] = new ReplaceSelection(true, true);
        mActGather[35] = new EditCopy(false, false);
        mActGather[36] = new EditPaste(true, true);
        mActGather[37] = new EditCut(true, true);
        mActGather[38] = new SetEditBgColor(true, false);
        mActGather[39] = new SetEditFontName(true, false);
        mActGather[40] = new SetEditFontColor(true, false);
        mActGather[41] = new SetEditFontSize(true, false);
        mActGather[42] = new SetEditFontType(true, false);
        mActGather[43] = new SetFocus(true, false);
        mActGather[44] = new KillFocus(true, false);
        mActGather[45] = new SetEditMaxLen(true, false);
        mActGather[46] = new SetEditReadOnly(true, false);
        mActGather[47] = new SetEditTextAlign(true, false);
        mActGather[48] = new ShowEditButton(true, false);
        mActGather[49] = new ClearEditText(true, true);
        mActGather[50] = new GetEditSelection(false, false);
        mActGather[51] = new SetPasswordInput(true, false);
        mActGather[52] = new SetEditInputType(true, false);
        mActGather[53] = new UpdateEditStyle(true, false);
        mActGather[62] = new InitDragStatus(true, false);
        mActGather[63] = new GetDragStatus(false, false);
        mActGather[64] = new SetDragStatus(true, false);
        mActGather[65] = new SetDragSource(false, false);
        mActGather[72] = new SetEditModify(true, false);
        mActGather[73] = new GetEditModify(true, false);
        mActGather[74] = new SendMail(true, true);
        mActGather[75] = new SetWebViewUrl(true, false);
        mActGather[76] = new ScreenOrientation(true, true);
        mActGather[77] = new KeyBoardAction(true, false);
        mActGather[78] = new MapViewOpen(true, true);
        mActGather[79] = new MapViewClose(true, false);
        mActGather[80] = new MapViewUpdate(true, false);
        mActGather[81] = new MapViewAddAnnotation(true, true);
        mActGather[82] = new MapViewRemoveAnnotation(true, true);
        mActGather[83] = new MapViewRemoveAllAnnotation(true, true);
        mActGather[84] = new MapViewSelectAnnotation(true, true);
        mActGather[85] = new LocationToAddress(true, false);
        mActGather[86] = new AddressToLocation(true, false);
        mActGather[87] = new MapViewLastError(true, true);
        mActGather[88] = new LocationLastError(true, true);
        mActGather[90] = new LocationStart(true, true);
        mActGather[91] = new LocationStop(true, false);
        mActGather[92] = new GetCurrentLocation(true, true);
        mActGather[89] = new IsLocationEnable(true, true);
        mActGather[93] = new CameraTakeFile(true, true);
        mActGather[94] = new GetImageFromAlbums(true, true);
        mActGather[95] = new MediaPlay(true, true);
        mActGather[96] = new NotificationAdd(true, true);
        mActGather[97] = new NotificationRemove(true, true);
        mActGather[98] = new GetSystemParam(true, true);
        mActGather[99] = new GetStatusBarStatus(true, true);
        mActGather[100] = new SetStatusBarStatus(true, false);
        mActGather[101] = new GetIpAddress(true, true);
        mActGather[102] = new GetMemoryInfo(true, true);
        mActGather[103] = new GetOrientation(true, true);
        mActGather[105] = new GetNetworkConnectInfo(true, true);
        mActGather[106] = new OpenMailCfgView(true, true);
        mActGather[107] = new AvailableLanguage(true, true);
        mActGather[108] = new CompletionForPartialWord(true, true);
        mActGather[109] = new FirstMisSpellWord(true, true);
        mActGather[110] = new HasLearnedWord(true, true);
        mActGather[111] = new GuessesWords(true, true);
        mActGather[112] = new IgnoreWords(true, true);
        mActGather[113] = new LearnWord(true, true);
        mActGather[114] = new UnLearnWord(true, true);
        mActGather[115] = new GetBarCode(true, true);
        mActGather[116] = new CreateBarCode(true, true);
        mActGather[117] = new BrowseUrl(true, false);
        mActGather[118] = new SetWndBackgroundColor(false, false);
        mActGather[119] = new NfcOpen(true, true);
        mActGather[120] = new NfcClose(true, false);
        mActGather[121] = new NfcSetTimeout(false, false);
        mActGather[122] = new NfcGetTimeout(false, false);
        mActGather[123] = new NfcGetSize(true, true);
        mActGather[124] = new NfcGetBlockSize(false, false);
        mActGather[125] = new NfcGetMaxBlockCount(false, false);
        mActGather[126] = new NfcGetMaxSelector(false, false);
        mActGather[127] = new NfcGetTagID(false, false);
        mActGather[128] = new NfcGetNdefRecordCount(false, false);
        mActGather[129] = new NfcGetNdefRecord(false, false);
        mActGather[130] = new NfcAddNdefRecord(false, false);
        mActGather[131] = new NfcWriteRecords(true, false);
        mActGather[132] = new NfcSetKey(true, false);
        mActGather[133] = new NfcStartBlockOperate(true, false);
        mActGather[134] = new NfcStopBlockOperate(true, false);
        mActGather[135] = new NfcReadBlock(true, true);
        mActGather[136] = new NfcWriteBlock(true, true);
    }

    /**
     * Runs action ActId and returns its result code. This is usually 1 when the action ran, and 0
     * when Prepare fails or the id has no action.
     */
    @Override
    public int ActionDispatch(int ActId)
    {
        int nResult = 0;
        // Ids outside 0 to 137, or ids with an empty slot, answer 0 without touching AppMB.
        if(ActId >= 0 && ActId < 138 && mActGather[ActId] != null)
        {
            // Actions registered with the stride flag off run Prepare and DoAction on whatever
            // thread called, with no copy made.
            if(!mActGather[ActId].StrideThread())
            {
                if(mActGather[ActId].Prepare())
                    nResult = mActGather[ActId].DoAction();
            } else
            if(Thread.currentThread().getId() == MobServiceApp.Instance().getMainThreadId())
            {
                // Already on the main thread: the action runs inline, since posting to the UI
                // thread would target this very thread.
                if(mActGather[ActId].Prepare())
                    nResult = mActGather[ActId].DoAction();
            } else
            {
                // Actions that are not called synchronously get their own copy before crossing to the UI thread
                ImplAction ActionObject = mActGather[ActId];
                // A clone has its own fields, so a second call of the same id from another thread
                // can't overwrite them before the UI thread reaches DoAction. Sync actions reuse
                // the table instance.
                if(!ActionObject.MustSyncCall())
                    ActionObject = ActionObject.clone();
                // Prepare still runs here on the calling thread and reads AppMB before the
                // hand-off. A failed Prepare sends nothing and answers 0.
                if(ActionObject.Prepare())
                    nResult = mHandler.SendActionToUIThread(ActionObject);
            }
        }
        // ActionDispatch itself calls Return on no path.
        return nResult;
    }

    /**
     * Sets the GDI table that MapViewAddAnnotation uses to turn a bitmap handle into a Bitmap.
     * While it is null, annotations get no custom image.
     */
    public void setGdiObject(GDI obj)
    {
        mGdi = obj;
    }

    /**
     * Cancels every window timer and empties both levels of mWinTimerTasks. It then stops the
     * Timer thread and drops the GDI reference.
     */
    @Override
    public void Release()
    {
        for(int j = 0; j < mWinTimerTasks.size(); j++)
        {
            SparseArray<TimerTask> mTimerTasks = mWinTimerTasks.valueAt(j);
            for(int i = 0; i < mTimerTasks.size(); i++)
            {
                TimerTask tt = mTimerTasks.valueAt(i);
                if(tt != null)
                    tt.cancel();
            }
            mTimerTasks.clear();
        }
        mWinTimerTasks.clear();
        // Timer.cancel discards any tasks still scheduled, and mTimer is null from here on.
        mTimer.cancel();
        mTimer = null;
        mGdi = null;
    }

    /**
     * On-screen hit test with inclusive edges. For example, a view 100 wide at screen x 20 takes
     * every x from 20 through 120.
     */
    private boolean PointInView(View CurrentView, int x, int y)
    {
        boolean bInView = true;
        // Hidden or disabled views never take the point.
        if(CurrentView.getVisibility() == View.VISIBLE && CurrentView.isEnabled())
        {
            int[] loc = new int[2];
            CurrentView.getLocationOnScreen(loc);
            if(x >= loc[0] && x <= loc[0] + CurrentView.getWidth())
            {
                if(y < loc[1] || y > loc[1] + CurrentView.getHeight())
                    bInView = false;
            } else
            {
                bInView = false;
            }
        } else
        {
            bInView = false;
        }
        return bInView;
    }

    /**
     * Walks the children from the last index, which is drawn on top, and returns the first one
     * that contains the point. The drag cursor view is skipped so the image under the finger never
     * hides the real target. Every child is cast to ContainerView.
     */
    private ContainerView PointInChild(ContainerView ParentViewHandle, int x, int y)
    {
        int ChildCount = ParentViewHandle.getChildCount();
        ContainerView childAt;
        // Topmost child first
        for(int i = ChildCount - 1; i >= 0; i--)
        {
            childAt = (ContainerView)ParentViewHandle.getChildAt(i);
            if(mCursorView != childAt && PointInView(childAt, x, y))
                return childAt;
        }
        return null;
    }

    /**
     * Descends from the desktop view through the topmost child under the point. It stops at the
     * first edit container, whose inner children aren't searched, or when no child contains the
     * point. If only the desktop contains the point, the result is null.
     */
    private ContainerView GetWindowFromPt(int x, int y)
    {
        ContainerView currentWindow = AppDesktopWindow;
        do
        {
            ContainerView currentTestView = PointInChild(currentWindow, x, y);
            if(currentTestView == null)
                break;
            currentWindow = currentTestView;
        } while(!(currentWindow instanceof AMEditContainer));
        if(currentWindow == AppDesktopWindow)
            currentWindow = null;
        return currentWindow;
    }

    /**
     * Adds the view's screen origin to xy and, with bRootWin, then takes off the origin of the
     * window the view belongs to. It returns false only for a null view, and TouchMessager always
     * passes false.
     */
    private boolean ClientToScreen(View view, Integer[] xy, boolean bRootWin)
    {
        boolean bResult = false;
        if(view != null)
        {
            int ViewX = (int)view.getX();
            int ViewY = (int)view.getY();
            int[] loc = {
                ViewX, ViewY
            };
            // getLocationOnScreen overwrites both entries, so the getX and getY seed values play
            // no part in the result.
            view.getLocationOnScreen(loc);
            // For example, a touch at (5,7) in a view whose screen origin is (100,200) becomes
            // (105,207).
            xy[0] = xy[0].intValue() + loc[0];
            xy[1] = xy[1].intValue() + loc[1];
            if(bRootWin)
            {
                // Make the point relative to the window that owns the view
                AMWindow winObj = (AMWindow)view.getTag(R.id.DesktopWindowView);
                if(winObj != null)
                {
                    AMWindow AWSDesktopWinObj = MobServiceApp.Instance().GetAWSDesktopWindow();
                    if(winObj != AWSDesktopWinObj)
                    {
                        loc[0] = (int)winObj.view.getX();
                        loc[1] = (int)winObj.view.getY();
                        winObj.view.getLocationOnScreen(loc);
                        xy[0] = xy[0].intValue() - loc[0];
                        xy[1] = xy[1].intValue() - loc[1];
                    } else
                    {
                        loc[0] = (int)AWSDesktopWinObj.view.getX();
                        loc[1] = (int)AWSDesktopWinObj.view.getY();
                        AWSDesktopWinObj.view.getLocationOnScreen(loc);
                        xy[0] = xy[0].intValue() - loc[0];
                        xy[1] = xy[1].intValue() - loc[1];
                        // For the app's desktop window, a fixed 38 more is taken off y.
                        xy[1] = xy[1].intValue() - 38;
                    }
                }
            }
            bResult = true;
        }
        return bResult;
    }

    /**
     * Resets every drag field and hides the cursor view. It is called by action 62, by
     * TouchMessager on a touch up, and when a new down lands outside the window a drag began in.
     */
    public void InitDragStatus()
    {
        m_bIsDragged = false;
        m_bInCurrentView = true;
        m_iDragStatus = EON_DRAG_NULL;
        m_bSendEnterMsg = false;
        m_nSourceCtl = 0L;
        m_nTargetHandle = 0;
        m_nSourceHwndHandle = 0;
        if(mCursorView != null)
            mCursorView.ShowView(false);
    }

    /**
     * Gives the drag cursor view its image, and is ignored when no cursor view exists.
     */
    public void SetDragBitmap(Bitmap bitmap)
    {
        if(mCursorView != null)
            mCursorView.SetBitmap(bitmap);
    }

    /**
     * Records the desktop handle and caches its view in AppDesktopWindow. The asserts act only
     * when assertions are enabled; otherwise a second call replaces the handle, and an unknown
     * handle throws NullPointerException on winObj.view.
     */
    public void SetDesktopWindow(int DesktopWin)
    {
        assert AppDesktopWindowHandle == 0 : "AppDesktopWindowHandle must is null";
        AppDesktopWindowHandle = DesktopWin;
        AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(AppDesktopWindowHandle));
        assert winObj != null : "The AMWindow of the window is not exist";
        AppDesktopWindow = winObj.view;
    }

    public ContainerView GetDesktopWindow()
    {
        return AppDesktopWindow;
    }

    /**
     * Result callback for activities started with this provider as listener. Either flag ends the
     * wait loops in the Return methods of the camera, album, media, mail and barcode actions.
     */
    @Override
    public void onResult(int resultCode)
    {
        // Any code but RESULT_OK sets the cancel flag, and a later success does not clear it here.
        mCameraSynResult = resultCode == Activity.RESULT_OK;
        if(!mCameraSynResult)
            mCameraSynCancel = true;
    }

    /**
     * Action 131. Asks the NFC object to write the records gathered by NfcAddNdefRecord. A
     * non-positive handle fails Prepare, so ActionDispatch answers 0.
     */
    class NfcWriteRecords extends ImplAction
    {
        private int nNfcService;

        public NfcWriteRecords(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new NfcWriteRecords(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();
            nNfcService = AppMB.getInt();
            return nNfcService > 0;
        }

        @Override
        public int DoAction()
        {
            int nResult = 1;
            if(nNfcService > 0)
            {
                NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
                // A handle with no object behind it still answers 1; only a failed writeRecords
                // gives 0.
                if(NfcObject != null && !NfcObject.writeRecords())
                    nResult = 0;
            }
            return nResult;
        }

        @Override
        public void Return()
        {
        }
    }
	
	/**
	 * Action 136. Writes one string as block nBlockIndex. The success flag goes into AppMB in
	 * Return, while DoAction itself always answers 1.
	 */
	@SuppressWarnings("unused")
	class NfcWriteBlock extends ImplAction
	{
		private int nNfcService;
		private int nResult;
		private String strBlockData;
		private int nBlockIndex;
		
		public NfcWriteBlock(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcWriteBlock(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			nBlockIndex = AppMB.getInt();
			strBlockData = AppMB.getString();
			
			// Cleared on each call, so a handle with no object makes Return write 0.
			nResult = 0;
			if (nNfcService > 0)
				bReturn = true;
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
					nResult = NfcObject.writeBlock(nBlockIndex, strBlockData) ? 1 : 0;
			}
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nResult);
		}	
	}
	
	/**
	 * Action 135. Reads block nBlockIndex as a string. Return writes the found flag, then the
	 * block text in string slot 0.
	 */
	@SuppressWarnings("unused")
	class NfcReadBlock extends ImplAction
	{
		private int nNfcService;
		private int nBlockIndex;
		
		private String block;
		private int nResult;
		
		public NfcReadBlock(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcReadBlock(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			nBlockIndex = AppMB.getInt();
			
			nResult = 0;
			return true;
		}

		@Override
		public int DoAction() {
			boolean bResult = true;
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					try{
						// A null block becomes an empty string and leaves nResult at 0, so the
						// caller gets 0 and an empty string.
						block = NfcObject.readBlock(nBlockIndex);
						if (block == null)
						{
							block = "";
						}
						else
						{
							nResult = 1;
						}
					}catch(Exception e)
					{
						e.printStackTrace();
						// An exception makes DoAction answer 0, and nResult stays 0.
						bResult = false;
					}
				}
			}
			return bResult ? 1 : 0;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nResult);
			AppMB.JavaPutString(0, block);
		}	
	}
	
	/**
	 * Action 128. All the work happens in Prepare on the calling thread, where the handle in AppMB
	 * is replaced by the record count. An unknown handle fails Prepare, so ActionDispatch answers
	 * 0 and AppMB still holds the handle.
	 */
	@SuppressWarnings("unused")
	class NfcGetNdefRecordCount extends ImplAction
	{
		public NfcGetNdefRecordCount(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetNdefRecordCount(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getNDefRecordCount());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 130. Builds one NDEF record from a type, a domain, a type string and a payload, and
	 * adds it to the object's pending records, all inside Prepare.
	 */
	@SuppressWarnings("unused")
	class NfcAddNdefRecord extends ImplAction
	{
		public NfcAddNdefRecord(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcAddNdefRecord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			// Starts true, so a zero or unknown handle still answers 1; only a failed addRecord
			// gives 0.
			boolean bReturn = true;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			int nType = AppMB.getInt();
			String strDomain = AppMB.getString();
			String strType = AppMB.getString();
			String strPayload = AppMB.getString();
			
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					// nType is an ordinal of EonNdefRecordType, and a value outside its range
					// throws ArrayIndexOutOfBoundsException.
					NFCUtility.EonNdefRecordType eType = NFCUtility.EonNdefRecordType.values()[nType];
					NFCUtility.AMNdefRecord record = NfcObject.new AMNdefRecord(eType, strDomain, strType, strPayload);
					bReturn = NfcObject.addRecord(record);
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 129. Reads the record at nIndex in Prepare and writes its type ordinal, then the
	 * domain, type and payload in string slots 0 to 2. A missing record answers 0 and writes
	 * nothing.
	 */
	@SuppressWarnings("unused")
	class NfcGetNdefRecord extends ImplAction
	{
		public NfcGetNdefRecord(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetNdefRecord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			int nIndex = AppMB.getInt();
			
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					NFCUtility.AMNdefRecord record = NfcObject.getNDefRecord(nIndex);
					if (record != null)
					{
						AppMB.Reset();
						AppMB.putInt(record.eType.ordinal());
						AppMB.JavaPutString(0, record.strDomain);
						AppMB.JavaPutString(1, record.strType);
						AppMB.JavaPutString(2, record.strPayload);
						
						bReturn = true;
					}
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 122. Writes the object's timeout in place of the handle; an unknown handle answers 0.
	 */
	@SuppressWarnings("unused")
	class NfcGetTimeout extends ImplAction
	{
		public NfcGetTimeout(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetTimeout(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getTimeout());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 127. Puts the tag id string in string slot 0; an unknown handle answers 0.
	 */
	@SuppressWarnings("unused")
	class NfcGetTagID extends ImplAction
	{
		public NfcGetTagID(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetTagID(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.JavaPutString(0, NfcObject.GetTagID());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 123, registered to run on the UI thread. DoAction reads the size there, and Return
	 * writes it.
	 */
	@SuppressWarnings("unused")
	class NfcGetSize extends ImplAction
	{
		private int nNfcService;
		private int nSize;
		
		public NfcGetSize(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetSize(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			// Reset on each call so that an unknown handle reports 0.
			nSize = 0;
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					nSize = NfcObject.getSize();
				}
			}
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nSize);
		}	
	}
	
	/**
	 * Action 126. Writes the object's getMaxSectorCount value in place of the handle.
	 */
	@SuppressWarnings("unused")
	class NfcGetMaxSelector extends ImplAction
	{
		public NfcGetMaxSelector(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetMaxSelector(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getMaxSectorCount());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 125. Writes the object's maximum block count in place of the handle.
	 */
	@SuppressWarnings("unused")
	class NfcGetMaxBlockCount extends ImplAction
	{
		public NfcGetMaxBlockCount(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetMaxBlockCount(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getMaxBlockCount());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 124. Writes the object's block size in place of the handle.
	 */
	@SuppressWarnings("unused")
	class NfcGetBlockSize extends ImplAction
	{
		public NfcGetBlockSize(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetBlockSize(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getBlockSize());
					bReturn = true;
				}
			}
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 120. Releases the NFC object and then drops its handle, so a second close of the same
	 * handle finds nothing and still answers 1.
	 */
	@SuppressWarnings("unused")
	class NfcClose extends ImplAction
	{
		private int nNfcService;
		
		public NfcClose(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcClose(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			return nNfcService > 0;
		}

		@Override
		public int DoAction() {
			boolean bReturn = true;
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					NfcObject.Release();
					mNfcObjects.Remove(nNfcService);
				}
			}
			else {
				bReturn = false;
			}
			
			return bReturn ? 1:0;
		}

		@Override
		public void Return() {
		}	
	}
	
	/**
	 * Action 119. Returns a handle for an NFC service. An existing object is answered straight
	 * from Prepare; otherwise DoAction builds a new NFCUtility on the UI thread, and Return writes
	 * its handle, or 0 when NFC isn't enabled.
	 */
	@SuppressWarnings("unused")
	class NfcOpen extends ImplAction
	{
		private int nViewHandle;
		private int nResultHandle;
		private boolean bNeedCreateNew;
		private int nCurrentThread;
		public NfcOpen(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcOpen(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			bNeedCreateNew = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					// An existing object is reported by its hashCode rather than by a new handle.
					// bNeedCreateNew stays false, so Return leaves this value in the buffer
					// untouched.
					AppMB.Reset();
					AppMB.putInt(NfcObject.hashCode());
					return true;
				}
			}
			
			// No existing NFC object: remember the window handle and thread so DoAction can create one
			Iterator iter = windowsGather.entrySet().iterator();
			while (iter.hasNext())
			{
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry)iter.next();
				Object key = entry.getKey();
				// Only the last key survives the loop, so nViewHandle is the hashCode of whichever
				// entry the HashMap iterates last. An empty map leaves the previous value.
				nViewHandle = key.hashCode();
			}
			// The native thread id is taken here because Prepare runs on the calling thread, while
			// DoAction runs on the UI thread.
			nCurrentThread = NDKAppFunction.JavaGetCurrentThreadId();
			bNeedCreateNew = true;
			return true;
		}

		@Override
		public int DoAction() {
			if (bNeedCreateNew)
			{
				NFCUtility nfcObject = new NFCUtility(MainActivity);
				nfcObject.setThreadId(nCurrentThread);
				nfcObject.setRootView(nViewHandle);
				// Only an object that reports NFC enabled is kept and given a handle; otherwise it
				// is dropped and 0 is returned.
				if (nfcObject.IsNFCEnable())
				{
					nResultHandle = mNfcObjects.Put(nfcObject);
				}
				else
				{
					nResultHandle = 0;
				}
			}
			return 1;
		}

		@Override
		public void Return() {
			if (bNeedCreateNew)
			{
				AppMB.Reset();
				AppMB.putInt(nResultHandle);
			}
		}	
	}
	
	/**
	 * Action 117. Opens the URL with an ACTION_VIEW intent. A null string is skipped, and any
	 * exception, such as no app for the URI, is swallowed, so the action always answers 1.
	 */
	@SuppressWarnings("unused")
	class BrowseUrl extends ImplAction
	{
		private String mUrl;
		public BrowseUrl(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new BrowseUrl(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			mUrl = AppMB.getString();
			return true;
		}

		@Override
		public int DoAction() {
			if(mUrl != null){
				try {
					Uri uri = Uri.parse(mUrl);
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
					MobServiceApp.Instance().getMainActivity().startActivity(it);
				} catch (Exception e) {
				}
			}
			return 1;
		}
	}
	
	/**
	 * Action 116. Accepts the call and answers 1 without reading arguments or writing a result.
	 */
	@SuppressWarnings("unused")
	class CreateBarCode extends ImplAction
	{
		public CreateBarCode(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new CreateBarCode(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}
	}
	

	/**
	 * Action 115. Starts the barcode scanner on the UI thread. Return then blocks the caller until
	 * the scan succeeds or is cancelled, and writes the code and a type number.
	 */
	class GetBarCode extends ImplAction {
		
		private AMBarCodeContainer  container;
		private int  iResult;
		private String   strBarCode;

		public GetBarCode(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetBarCode(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			
			// The flags are cleared before the scanner starts, so a result from an earlier request
			// can't end this wait at once.
			container = null;
			mCameraSynResult = false;
			mCameraSynCancel = false;

			
			return true;
		}

		@Override
		public int DoAction() {
			
			container = AMBarCodeContainer.Instance(MainActivity);
			container.startBarcodeCapture();
			container.setActionProvider(hWndActProvider);
			
			return 1;
		}

		@Override
		public void Return() {

			// Polls every 100 ms with no time limit; only onResult, or another writer of the
			// flags, ends it.
			while (!mCameraSynResult && !mCameraSynCancel) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			AppMB.Reset();
			if(container.result != null)
			{
				AppMB.putInt(1);
				String strCode = container.result.getText();
				// The length counts one extra place for a terminator, so the code ABC is sent with
				// length 4.
				AppMB.putInt(strCode.length() + 1);
				AppMB.JavaPutString(0, strCode);
				// Map the scanned format to the runtime's barcode type number
				int nBarCodeType;
				switch(container.result.getBarcodeFormat())
				{
				case EAN_8:
					nBarCodeType = 3;
					break;
				case UPC_E:
					nBarCodeType = 4;
					break;
				case UPC_A:
					nBarCodeType = 6;
					break;
				case EAN_13:
					nBarCodeType = 7;
					break;
				case CODE_128:
					nBarCodeType = 11;
					break;
				case CODE_93:
					nBarCodeType = 12;
					break;
				case CODE_39:
					nBarCodeType = 13;
					break;
				case ITF:
					nBarCodeType = 14;
					break;
				case QR_CODE:
					nBarCodeType = 20;
					break;
				case DATA_MATRIX:
					nBarCodeType = 21;
					break;
				case AZTEC:
					nBarCodeType = 22;
					break;
				default:
					nBarCodeType = 0;
					Log.i("JaltatraMobile", "<---- no support codeType:" + container.result.getBarcodeFormat());
				}
				AppMB.putInt(nBarCodeType);
			}
			else if(mCameraSynCancel)
			{
				// A cancelled scan writes 65535 in place of the found flag, and nothing else.
				AppMB.putInt(65535);
			}
			else
			{
				// Reached when the success flag is set but the scanner kept no result.
				AppMB.putInt(0);
			}

			
			// The native thread is told with EONM_SCREEN_ORIENTATION only when the scanner rotated
			// the screen. A thread id of 0 means there is no thread to tell.
			if(container.bScreenRotated)
			{
            // Notify AWS main thread.
            int AWSThreadId = (int)MobServiceApp.Instance().GetAWSThreadId();
            if( AWSThreadId!=0 )
                NDKAppFunction.JavaPostThreadMessage( AWSThreadId, 0, WindowsMacroDef.EONM_SCREEN_ORIENTATION,
                                                      0, 0, 0, 0 );
			}
			
		}

	}

	/**
	 * Base for the spell-check actions. Subclasses set bNeedSyn in Prepare and start a
	 * SpellCheckImpl in DoAction, and Return waits on the two volatile flags before writing
	 * results. SpellCheckImpl.Init receives the action itself.
	 */
	class SpellCheckAction extends ImplAction {
		// 成员变量为 protected 供子类访问
		protected volatile boolean mSpellCheckResult = false;
		protected volatile boolean mSpellCheckCancel = false;

		protected boolean bNeedSyn = false;
		protected boolean bRet = false;

		public SpellCheckAction(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		/**
		 * A false result raises the cancel flag, so a failed check also ends the wait in Return.
		 */
		public void setResult(boolean bResult) {
			mSpellCheckResult = bResult;
			if (!mSpellCheckResult)
				mSpellCheckCancel = true;
		}

		@Override
		public SpellCheckAction clone() {
			return new SpellCheckAction(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
			// Polls every 100 ms with no time limit until either flag is set.
			if (bNeedSyn) {
				while (!mSpellCheckResult && !mSpellCheckCancel) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Action 114. Starts a spell checker and, on success, marks the wait done itself. No word is
	 * read from AppMB, and Return writes 1 or 0 from Init's result.
	 */
	class UnLearnWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;
		private String strTitle;
		private String strContent;
		private int iResult;

		public UnLearnWord(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new UnLearnWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				// Setting the result here lets the wait in Return end at once on success. On
				// failure nothing in this method sets a flag.
				setResult(bRet);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {

			super.Return();
			if (bNeedSyn) {
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
			}
		}

	}

	/**
	 * Action 113, built the same way as UnLearnWord: Init's result, written as 1 or 0, is the only
	 * answer.
	 */
	class LearnWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;

		public LearnWord(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new LearnWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				setResult(bRet);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {

			super.Return();
			if (bNeedSyn) {
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
			}

		}

	}

	/**
	 * Action 112, the same shape as UnLearnWord: it starts a checker and reports whether Init
	 * succeeded.
	 */
	class IgnoreWords extends SpellCheckAction {
		private SpellCheckImpl spellChecker;

		public IgnoreWords(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new IgnoreWords(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				setResult(bRet);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {

			super.Return();
			if (bNeedSyn) {
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
			}

		}

	}

	/**
	 * Action 111. Reads a text, a start and length within it, a locale and the ignored and learned
	 * word lists. It asks the checker for suggestions and returns them joined with '|'.
	 */
	class GuessesWords extends SpellCheckAction {
		private SpellCheckImpl spellChecker;
		private String word_list;
		private int nGuessStart;
		private int nGuessLength;
		private String language_local;
		private String ignored_list;
		private String learned_list;

		private ArrayList suggest_word_list;

		public GuessesWords(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new GuessesWords(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			// DoAction doesn't set the flags here, so the end of the wait comes from the checker
			// that Init received; they are cleared first so an earlier call can't end it.
			mSpellCheckResult = false;
			mSpellCheckCancel = false;
			bNeedSyn = true;
			ignored_list = learned_list = "";
			AppMB.Reset();
			word_list = AppMB.getString();
			nGuessStart = AppMB.getInt();
			nGuessLength = AppMB.getInt();
			language_local = AppMB.getString();
			ignored_list = AppMB.getString();
			learned_list = AppMB.getString();

			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				// Passes true to set_real_spellchecker, where FirstMisSpellWord passes false.
				spellChecker.set_real_spellchecker(true);
				spellChecker.init_ignored(ignored_list);
				spellChecker.init_learned(learned_list);
				spellChecker._onGetSuggestions(word_list, nGuessStart,
						nGuessLength, language_local);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {
			Log.d("SpellCheckAction", "OnReturn begin...");
			super.Return();
			if (bNeedSyn) {
				// Joins the non-empty suggestions with '|' and counts them. For [cat, empty, car,
				// empty], the loop builds cat|car| and the trim below gives cat|car, with a count
				// of 2.
				ArrayList list = spellChecker.getSentencesArrayList();
				int nLen = list.size();
				String str_divide = "";
				int len = 0;
				for (int i = 0; i < nLen; i++) {
					String str = list.get(i).toString();
					if (!(str == null || str.equals(""))) {

						str_divide = str_divide + str;
						// A separator follows every kept entry except one at the last list
						// position, so an empty last entry leaves a trailing '|' for the next
						// block to cut.
						if (i != nLen - 1)
							str_divide = str_divide + "|";
						len += 1;
					}
				}
				if (str_divide.length() != 0) {
					int nIndex = str_divide.lastIndexOf("|");
					if (nIndex == str_divide.length() - 1)
						str_divide = str_divide.substring(0,
								(str_divide.length() - 1));
				}

				// Written in this order: success flag, suggestion count, string length, then the
				// string in slot 0.
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
				AppMB.putInt(len);
				AppMB.putInt(str_divide.length());
				AppMB.JavaPutString(0, str_divide);

			}
			Log.d("SpellCheckAction", "OnReturn end...");
		}

	}

	/**
	 * Action 110, the same shape as UnLearnWord: it reports only whether the checker started.
	 */
	class HasLearnedWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;

		public HasLearnedWord(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new HasLearnedWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				setResult(bRet);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {

			super.Return();
			if (bNeedSyn) {
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
			}
		}

	}

	/**
	 * Action 109. Reads the same arguments as GuessesWords and returns the start and length of the
	 * first misspelled word the checker found.
	 */
	class FirstMisSpellWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;
		private String word_list;
		private int nGuessStart;
		private int nGuessLength;
		private String language_local;
		private String str_ignored;
		private String str_learn;

		private ArrayList suggest_word_list;

		public FirstMisSpellWord(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new FirstMisSpellWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			mSpellCheckResult = false;
			mSpellCheckCancel = false;
			bNeedSyn = true;
			AppMB.Reset();
			word_list = AppMB.getString();
			nGuessStart = AppMB.getInt();
			nGuessLength = AppMB.getInt();
			language_local = AppMB.getString();
			str_ignored = AppMB.getString();
			str_learn = AppMB.getString();

			return true;
		}

		@Override
		public int DoAction() {
			int nResult = 0;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				spellChecker.set_real_spellchecker(false);
				spellChecker.init_ignored(str_ignored);
				spellChecker.init_learned(str_learn);
				spellChecker._onGetSuggestions(word_list, nGuessStart,
						nGuessLength, language_local);
				nResult = 1;
			}
			return nResult;
		}

		@Override
		public void Return() {
			Log.d("SpellCheckAction", "OnReturn begin...");
			super.Return();
			if (bNeedSyn) {
				int start_ = spellChecker.get_miss_start();
				int length_ = spellChecker.get_miss_length();
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
				// Written after the success flag: the miss start, then the miss length, both as
				// the checker left them.
				AppMB.putInt(start_);
				AppMB.putInt(length_);
			}
			Log.d("SpellCheckAction", "OnReturn end...");

		}

	}

	/**
	 * Action 108. Asks for up to completion_num suggestions and keeps only those that contain some
	 * leading part of the typed word.
	 */
	class CompletionForPartialWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;
		private String word_list;
		private int nGuessStart;
		private int nGuessLength;
		private String language_local;
		private int completion_num = 10;

		private ArrayList suggest_word_list;

		public CompletionForPartialWord(boolean MustStrideThread,
				boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new CompletionForPartialWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			mSpellCheckResult = false;
			mSpellCheckCancel = false;
			bNeedSyn = true;
			AppMB.Reset();
			word_list = AppMB.getString();
			nGuessStart = AppMB.getInt();
			nGuessLength = AppMB.getInt();
			language_local = AppMB.getString();

			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {

				spellChecker.set_real_spellchecker(true);
				spellChecker.set_numMaxWord(completion_num);
				spellChecker._onGetSuggestions(word_list, nGuessStart,
						nGuessLength, language_local);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {
			Log.d("SpellCheckAction", "OnReturn begin...");
			super.Return();
			if (bNeedSyn) {
				ArrayList list = spellChecker.getSentencesArrayList();
				int nLen = list.size();
				String str_divide = "";
				int len = 0;
				for (int i = 0; i < nLen; i++) {
					String str = list.get(i).toString();
					if (!(str == null || str.equals(""))) {
						// 只保留包含输入词某个前缀的候选词
						for (int j = 0; j < word_list.length(); j++) {
							// j shortens the prefix from the whole word down to one letter. For
							// hel it tries hel, then he, then h, so shell and ahoy are kept and
							// xyz is not. An empty word keeps nothing.
							String str_value = word_list.substring(0,
									(word_list.length() - j));
							if (str.indexOf(str_value) != -1) {
								str_divide = str_divide + str;
								if (i != nLen - 1)
									str_divide = str_divide + "|";
								len += 1;
								break;
							}
						}

					}
				}

				// lastIndexOf gives -1 on an empty string, which also equals its length minus 1,
				// so the inner check keeps substring from running on it.
				int nIndex = str_divide.lastIndexOf("|");
				if (nIndex == str_divide.length() - 1) {
					if (str_divide.length() != 0)
						str_divide = str_divide.substring(0,
								(str_divide.length() - 1));
				}

				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
				AppMB.putInt(len);
				AppMB.putInt(str_divide.length());
				AppMB.JavaPutString(0, str_divide);
			}
			Log.d("SpellCheckAction", "OnReturn end...");
		}

	}

	/**
	 * Action 107. Lists the checker's languages joined with '|'. Unlike the suggestion actions,
	 * the count written is the full list size, empty entries included.
	 */
	class AvailableLanguage extends SpellCheckAction {
		private SpellCheckImpl spellChecker;

		public AvailableLanguage(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new AvailableLanguage(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			mSpellCheckResult = false;
			mSpellCheckCancel = false;
			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult = 0;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				spellChecker.getLanguage();
				nResult = 1;
			}

			return nResult;

		}

		@Override
		public void Return() {
			super.Return();
			if (bNeedSyn) {
				ArrayList list = spellChecker.getLanguageList();
				int nLen = list.size();
				String str_divide = "";
				for (int i = 0; i < nLen; i++) {
					String str = list.get(i).toString();
					if (!(str == null || str.equals(""))) {

						str_divide = str_divide + str;
						if (i != nLen - 1)
							str_divide = str_divide + "|";
					}
				}
				int nIndex = str_divide.lastIndexOf("|");
				if (nIndex == str_divide.length() - 1) {
					if (str_divide.length() != 0)
						str_divide = str_divide.substring(0,
								(str_divide.length() - 1));
				}
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
				AppMB.putInt(nLen);
				AppMB.putInt(str_divide.length());
				AppMB.JavaPutString(0, str_divide);
			}
		}

	}

	/**
	 * Action 106. Accepts the call and answers 1 without doing anything else.
	 */
	class OpenMailCfgView extends ImplAction {
		public OpenMailCfgView(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new OpenMailCfgView(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {

		}

	}

	/**
	 * Action 105. Writes the network status value that DeviceUtility reports. Prepare clears it
	 * first, so a skipped DoAction leaves 0.
	 */
	class GetNetworkConnectInfo extends ImplAction {
		private int nNetworkConnection;

		public GetNetworkConnectInfo(boolean MustStrideThread,
				boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetNetworkConnectInfo(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			nNetworkConnection = 0;
			return true;
		}

		@Override
		public int DoAction() {
			nNetworkConnection = mDeviceUtility.getNetworkStatus();
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nNetworkConnection);
		}

	}

	/**
	 * Action 103. Writes DeviceUtility's screen orientation value.
	 */
	class GetOrientation extends ImplAction {

		private int nScreenOrientation;

		public GetOrientation(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetOrientation(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			return true;
		}

		@Override
		public int DoAction() {
			nScreenOrientation = mDeviceUtility.getScreenOrientation();
			return 1;
		}

		@Override
		public void Return() {

			AppMB.Reset();
			AppMB.putInt(nScreenOrientation);
		}

	}

	/**
	 * Action 102. Writes total and available memory, then two ROM values and two SD card values,
	 * each narrowed to int.
	 */
	class GetMemoryInfo extends ImplAction {

		private int nAvailMem;
		private int nTotalMem;
		private long[] nRomMem;
		private long[] nSdCardMem;

		public GetMemoryInfo(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetMemoryInfo(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			nAvailMem = (int) mDeviceUtility.getAvailMemory();
			nTotalMem = mDeviceUtility.getTotalMemory();
			nRomMem = mDeviceUtility.getRomMemory();
			nSdCardMem = mDeviceUtility.getSDCardMemory();
			return 1;
		}

		@Override
		public void Return() {

			AppMB.Reset();
			AppMB.putInt(nTotalMem);
			AppMB.putInt(nAvailMem);
			// The long values keep only their low 32 bits, so 3,000,000,000 arrives as
			// -1,294,967,296.
			AppMB.putInt((int) nRomMem[0]);
			AppMB.putInt((int) nRomMem[1]);
			AppMB.putInt((int) nSdCardMem[0]);
			AppMB.putInt((int) nSdCardMem[1]);
		}

	}
	
	/**
	 * Action 101. Writes DeviceUtility's local IP address string in string slot 0.
	 */
	class GetIpAddress extends ImplAction {
		private String strAddress;
		public GetIpAddress(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new GetIpAddress(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			strAddress = mDeviceUtility.getLocalIpAddress();
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.JavaPutString(0, strAddress);
		}
		
	}
	
	/**
	 * Action 100. Any nonzero status passes true to setStatusBarStatus, and 0 passes false.
	 */
	class SetStatusBarStatus extends ImplAction {
		private int iStatus;
		public SetStatusBarStatus(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new SetStatusBarStatus(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iStatus = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			if(iStatus != 0){
				mDeviceUtility.setStatusBarStatus(true);
			}else {
				mDeviceUtility.setStatusBarStatus(false);
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	/**
	 * Action 99. Writes 1 when DeviceUtility reports the status bar visible, else 0.
	 */
	class GetStatusBarStatus extends ImplAction {
		private boolean bVisible;
		public GetStatusBarStatus(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new GetStatusBarStatus(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			bVisible = mDeviceUtility.IsStatusBarVisible();
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(bVisible?1:0);
		}
		
	}

	/**
	 * Action 98. Writes the screen density and the screen width and height, then entries 1 and 2
	 * of the system version array in string slots 0 and 1. Entry 0 is not sent.
	 */
	class GetSystemParam extends ImplAction {
		private int nDpi = 0;
		private Point screenSize = null;
		private String[] sysVer;
		public GetSystemParam(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
			// Built once per instance and filled in place by getScreenSize on each call.
			screenSize = new Point();
		}
		
		@Override
		public ImplAction clone() {
			return new GetSystemParam(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			nDpi = (int) mDeviceUtility.getScreenDPIPPI();
			mDeviceUtility.getScreenSize(screenSize);
			sysVer = mDeviceUtility.getSystemVersion();
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nDpi);
			AppMB.putInt(screenSize.x);
			AppMB.putInt(screenSize.y);
			
			AppMB.JavaPutString(0, sysVer[1]);
			AppMB.JavaPutString(1, sysVer[2]);
		}
		
	}
	
	/**
	 * Action 96. Reads the content before the title and shows a notification. Return writes the
	 * value showNotification returned.
	 */
	class NotificationAdd extends ImplAction{
		private String strTitle;
		private String strContent;
		private int iResult;
		public NotificationAdd(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new NotificationAdd(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			strContent = AppMB.getString();
			strTitle = AppMB.getString();
			return true;
		}

		@Override
		public int DoAction() {
			iResult = notification.showNotification(strTitle, strContent, 0);
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(iResult);
		}
		
	}
	
	/**
	 * Action 97. Deletes the notification with the given index and writes the value
	 * deleteNotification returned.
	 */
	class NotificationRemove extends ImplAction{
		private int iIndex;
		private int iResult;
		public NotificationRemove(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new NotificationRemove(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iIndex = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			if(notification != null) {
				iResult = notification.deleteNotification(iIndex);
			}
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(iResult);
		}
		
	}
	
	/**
	 * Action 95. Opens a local file in whichever app handles its MIME type, then blocks the caller
	 * until the activity result or a cancel arrives. 1 means a result came back.
	 */
	class MediaPlay extends ImplAction {
		private String strFileName;
		private boolean bNeedSyn = false;
		
		public MediaPlay(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new MediaPlay(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			mCameraSynResult = false;
			mCameraSynCancel = false;
			bNeedSyn = true;
			
			AppMB.Reset();
			strFileName = AppMB.getString();
			return true;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public int DoAction() {
			try {
				Intent media = new Intent(Intent.ACTION_VIEW);
				File resfile;
				Uri uri;
				
				int lastDot = strFileName.lastIndexOf(".");
				
				// A path with no dot has no extension to derive a MIME type from, so the request
				// is cancelled and answers 0.
				if(lastDot < 0) {
					mCameraSynCancel = true;
					return 0;
				}
				resfile = new File(strFileName);
				if(!resfile.exists()) {
					mCameraSynCancel = true;
					return 0;
				}
				
				uri = Uri.fromFile(resfile);
				// For clip.mp4 the extension is mp4, and the MIME type comes from the platform's
				// extension table.
				String extension = MimeTypeMap.getFileExtensionFromUrl(strFileName);
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				media.setDataAndType(uri, mimeType);
				((JaltatraActivity) MainActivity).setResultListener(hWndActProvider);
				// Request code 4; the listener set just before is the one that receives the
				// result.
				MainActivity.startActivityForResult(media, 4);
				
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				mCameraSynCancel = true;
				Toast.makeText(MainActivity, "No application found to play this file!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				// nothing was started: Return stops waiting
				mCameraSynCancel = true;
			}
			return 1;
		}

		@Override
		public void Return() {
			if(!bNeedSyn)
				return;
				// wait until the activity result arrives or the request is cancelled
				while(!mCameraSynResult && !mCameraSynCancel){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			
			// Any cancel, including the early exits in DoAction, writes 0.
			AppMB.Reset();
			if(mCameraSynCancel)
				AppMB.putInt(0);
			else
				AppMB.putInt(1);
		}
	}
	
	
	
	/**
	 * Action 94. Opens a picker for images and videos and waits for the result, then writes the
	 * success flag and the path the activity recorded.
	 */
	class GetImageFromAlbums extends ImplAction {
		private int nPickedFileType;
		private boolean bNeedSyn = false;
		public GetImageFromAlbums(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetImageFromAlbums(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			mCameraSynResult = false;
			mCameraSynCancel = false;
			bNeedSyn = true;
			
			AppMB.Reset();
			nPickedFileType = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			Intent picture = new Intent(Intent.ACTION_GET_CONTENT);
			picture.setType("video/*;image/*");
			((JaltatraActivity)MainActivity).setResultListener(hWndActProvider);
			// Request code 3.
			MainActivity.startActivityForResult(picture, 3);
			return 1;
		}

		@Override
		public void Return() {
			if(!bNeedSyn)
				return;
			while(!mCameraSynResult && !mCameraSynCancel){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			AppMB.Reset();
			AppMB.putInt(mCameraSynResult ? 1 : 0);
			// getResultFile is read only after the wait, so it returns the path the activity
			// stored for this request.
			AppMB.JavaPutString(0, ((JaltatraActivity)MainActivity).getResultFile());
		}
	}
	
	/**
	 * Action 93. Starts the camera for a photo or a video and blocks the caller until the activity
	 * result arrives. The path comes back through the activity's result file.
	 */
	class CameraTakeFile extends ImplAction {
		private int iPickMode;//1:Image , otherwise Video
		private int iAllowEdit;
		private int iPickedFileType;
		private String strLocalPath;
		private boolean bNeedSyn;
		public CameraTakeFile(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new CameraTakeFile(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iPickMode = AppMB.getInt();
			iAllowEdit = AppMB.getInt();
			iPickedFileType = AppMB.getInt();
			strLocalPath = AppMB.getString();
			
			bNeedSyn = true;
			mCameraSynResult = false;
			mCameraSynCancel = false;
			return true;
		}

		@Override
		public int DoAction() {
			if(iPickMode == 1){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				File photoDir;
				// The given path is used only when it is set and SD card use is on; otherwise the
				// app data directory holds the photo.
				if(!strLocalPath.isEmpty() && AwsInit.getIsUseSdCard()) {
					photoDir = new File(strLocalPath);
				}else {
					photoDir = AwsInit.getAppSdDataDir();
				}
				// The name is the local time with a 12-hour hh field, so two shots twelve hours
				// apart at the same minute and second get the same base name.
				String strFileName = DateFormat.format("yyyyMMddhhmmss", new Date()) .toString();
				if(!photoDir.exists()){
					photoDir.mkdirs();
				}
				File file = new File(photoDir, strFileName+".jpg");
				if(file.exists()){
					// A clash appends a number from 0 to 19 to the name, and a clash with that new
					// name isn't looked for.
					strFileName = strFileName + (int)(Math.random()*20);
					file = new File(photoDir,strFileName+".jpg");
				}
				Uri imageFileUri = Uri.fromFile(file);
				// Without SD card use, the camera writes into photoDir and that path is passed as
				// the temp file, while the result path is built from strLocalPath instead; with SD
				// card use there is no temp file.
				if(!AwsInit.getIsUseSdCard()){
					((JaltatraActivity)MainActivity).setResultTempFile(photoDir.getPath()+"//"+strFileName+".jpg");
					((JaltatraActivity)MainActivity).setResultFilePath(strLocalPath+strFileName+".jpg");
				}else{
					((JaltatraActivity)MainActivity).setResultTempFile(null);
					((JaltatraActivity)MainActivity).setResultFilePath(photoDir.getPath()+"//"+strFileName+".jpg");
				}
				((JaltatraActivity)MainActivity).setResultListener(hWndActProvider);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				// Request code 1 for photos; the camera writes into imageFileUri.
				MainActivity.startActivityForResult(intent, 1);
			}else{
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
				((JaltatraActivity)MainActivity).setResultFilePath(strLocalPath);
				((JaltatraActivity)MainActivity).setResultListener(hWndActProvider);
				// Request code 2 for video; the result path is strLocalPath exactly as given.
				MainActivity.startActivityForResult(intent, 2);
			}
			return 1;
		}
		
		@Override
		public void Return() {
			if(!bNeedSyn)
				return;
			
			// Cleared before waiting, so a second Return on the same instance writes nothing.
			bNeedSyn = false;
			while(!mCameraSynResult && !mCameraSynCancel){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			AppMB.Reset();
			AppMB.putInt(mCameraSynResult ? 1 : 0);
			AppMB.JavaPutString(0, ((JaltatraActivity)MainActivity).getResultFile());
		}
		
	}
	
	/**
	 * Action 88. Writes the location object's error code, message length and message. An unknown
	 * handle writes nothing and leaves the handle in AppMB.
	 */
	class LocationLastError extends ImplAction {
		private int iGpsObject;
		private int iErrorCode;
		private String strError;
		private AMLocationUtility gpsObj;
		
		public LocationLastError(boolean MustStrideThread,boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new LocationLastError(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iGpsObject = AppMB.getInt();
			gpsObj = (AMLocationUtility) GpsHandle.Get(iGpsObject);
			return true;
		}

		@Override
		public int DoAction() {
			if(gpsObj != null) {
				iErrorCode = gpsObj.getLastErrorCode();
				strError = gpsObj.getLastError();
				AppMB.Reset();
				AppMB.putInt(iErrorCode);
				int nErrorLen = strError.length();
				// length includes the terminating character when the message is not empty
				AppMB.putInt(nErrorLen > 0 ? nErrorLen+1 : nErrorLen);
				AppMB.JavaPutString(0, strError);
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	/**
	 * Action 92. Writes eight doubles: accuracy, altitude, longitude, latitude, latitude again,
	 * heading, speed and altitude accuracy. While the object has no fix, eight zeros are written
	 * instead.
	 */
	class GetCurrentLocation extends ImplAction {
		private int iGpsObject;
		private AMLocationUtility gpsObj;
		
		public GetCurrentLocation(boolean MustStrideThread,boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new GetCurrentLocation(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iGpsObject = AppMB.getInt();
			gpsObj = (AMLocationUtility) GpsHandle.Get(iGpsObject);
			return true;
		}

		@Override
		public int DoAction() {
			if(gpsObj != null) {
				AppMB.Reset();
				if(gpsObj.mBLocationStatus) {
					AppMB.putDouble(gpsObj.accuracy);
					AppMB.putDouble(gpsObj.altitude);
					AppMB.putDouble(gpsObj.longitude);
					AppMB.putDouble(gpsObj.latitude);
					AppMB.putDouble(gpsObj.latitude);
					AppMB.putDouble(gpsObj.heading);
					AppMB.putDouble(gpsObj.speed);
					AppMB.putDouble(gpsObj.altitude_accuracy);
				}else {
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
				}
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	/**
	 * Action 89. Writes 1 when location is enabled on the device, else 0.
	 */
	class IsLocationEnable extends ImplAction {
		
		public IsLocationEnable(boolean MustStrideThread,boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new IsLocationEnable(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			AppMB.Reset();
			if(AMLocationUtility.isLocationEnable(MainActivity)) {
				AppMB.putInt(1);
			}else {
				AppMB.putInt(0);
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	/**
	 * Action 91. The handle is removed in Prepare on the calling thread, so it is gone before
	 * StopLocation runs on the UI thread. An unknown handle is skipped.
	 */
	class LocationStop extends ImplAction {
		
		private int iGpsObject;
		private AMLocationUtility gpsObj;
		
		public LocationStop(boolean MustStrideThread,boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new LocationStop(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iGpsObject = AppMB.getInt();
			gpsObj = (AMLocationUtility) GpsHandle.Get(iGpsObject);
			GpsHandle.Remove(iGpsObject);
			return true;
		}

		@Override
		public int DoAction() {
			if(gpsObj != null) {
				gpsObj.StopLocation();
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	/**
	 * Action 90. Reads the accuracy and distance filter and starts a location object on the UI
	 * thread. Return writes its new handle, or 0 when it couldn't start.
	 */
	class LocationStart extends ImplAction {
		private int nViewHandle;
		private int nCurrentThread;
		private int locationAccuracy;
		private int distanceFilter;
		private AMLocationUtility location;
		public LocationStart(boolean MustStrideThread,boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new LocationStart(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			locationAccuracy = AppMB.getInt();
			distanceFilter = AppMB.getInt();
			
			// the handle of the last window in the map is used as the root view
			Iterator iter = windowsGather.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				nViewHandle = key.hashCode();
			}
			// Native thread id of the caller, taken here because DoAction runs on the UI thread.
			nCurrentThread = NDKAppFunction.JavaGetCurrentThreadId();
			
			return true;
		}

		@Override
		public int DoAction() {
			location = new AMLocationUtility(MainActivity);
			location.setRootWindowInfo(nCurrentThread, nViewHandle);
			location.setNeedOrientation(true);
			location.setAccuracy(locationAccuracy);
			location.setDistance(distanceFilter);
			boolean bRet = location.StartLocation();
			if(bRet) {
				// After a successful start, a location reading is asked for at once.
				location.getLocation();
			}else {
				location = null;
			}
			return 1;
		}

		@Override
		public void Return() {
			int iObjIndex = 0;
			if(location != null) {
				// The handle is issued in Return, so a failed start issues none.
				iObjIndex = GpsHandle.Put(location);
			}
			
			AppMB.Reset();
			AppMB.putInt(iObjIndex);
		}
		
	}
	
	/******* Part of the AMMapView Begin *********/
	class MapViewOpen extends ImplAction
	{
		private boolean bZoomable;
		private boolean bMoveable;
		private boolean bLocateToCurrent;
		private int iMapAccuracy;
		private int iMapType;
		private double dwLongitude;
		private double dwLatitude;
		
		private ContainerView parentView;
		private ContainerView curView;
		private int nCurThreadId;
		
		/**
		 * Action 78. Creates a map view, or reuses an existing one, under the given parent. Return
		 * writes the view handle, or 0.
		 */
		public MapViewOpen(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new MapViewOpen(StrideThread,MustSyncCall);
		}
		
		/**
		 * Reads the window handle, parent handle, zoom, move and locate flags, accuracy and map
		 * type, then longitude and latitude. An unknown parent fails here, so ActionDispatch
		 * answers 0.
		 */
		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			int iParentWinHandle = AppMB.getInt();
			bZoomable = (0 != AppMB.getInt());
			bMoveable = (0 != AppMB.getInt());
			bLocateToCurrent = (0 != AppMB.getInt());
			iMapAccuracy = AppMB.getInt();
			iMapType= AppMB.getInt();
			dwLongitude=AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			// A window handle of 0 asks for a new map view.
			if(0 == iWinHandle) curView = null;
			else
				curView  = (ContainerView)ViewMapHandle.Get(iWinHandle);
			// The parent must resolve, while the window handle may be 0.
			parentView = (ContainerView)ViewMapHandle.Get(iParentWinHandle);
			nCurThreadId  = NDKAppFunction.JavaGetCurrentThreadId();
			return null != parentView;
		}
		
		public int DoAction(){
			// A view can have only one parent, so a reused map is detached from wherever it sits
			// before the addView below.
			if (null == curView) {
				curView = new AMMapViewContainer(MainActivity);
			} else if(!(curView instanceof AMMapViewContainer)){
				// not a map: Return answers 0, as for a failed open
				curView = null;
				return 0;
			} else{
				if(curView.getParent() == parentView)
					parentView.removeView(curView);
				else{
					ContainerView parent =(ContainerView) curView.getParent();				
					if (null != parent) {
						parent.removeView(curView);
					}
				}
			}
			// Tags the view with the caller's thread id, which touch and scale handling read
			// later, and with the desktop window object.
			curView.setTag(R.id.MainView, nCurThreadId);
			curView.setTag(R.id.DesktopWindowView,MobServiceApp.Instance().GetAWSDesktopWindow());
			
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			mapView.setZoomable(this.bZoomable);
			mapView.setMoveable(this.bMoveable);
			mapView.setLocateToCurrent(this.bLocateToCurrent);
			mapView.setMapAccuracy(this.iMapAccuracy);
			mapView.setMapType(this.iMapType);
			mapView.setPosition(this.dwLongitude, this.dwLatitude);
			parentView.addView(curView);			
			if(mapView.InitMapView(MainActivity))
			{
				mapView.UpdateParam();
			}else {
				// A map that fails to initialise is detached again, and Return then writes 0.
				parentView.removeView(curView);
				curView = null;
				return 0;
			}
			return 1;
		}
		
		public void Return(){
			int  CurrentViewHandle = 0;
			if(null !=curView)
			{
				// Done, return View object
				AppMB.Reset();
				// The view is put into ViewMapHandle and the handle written; curView is cleared so
				// the instance holds no view afterwards.
				CurrentViewHandle = ViewMapHandle.Put(curView);
				AppMB.putInt(CurrentViewHandle);
				curView = null;
			}
			else
			{
				AppMB.Reset();
				AppMB.putInt(0);
			}
		}
	}
	
	/**
	 * Action 79. Drops the handle in Prepare, then detaches and destroys the map on the UI thread.
	 * A handle of 0, or one that resolves to no view, answers 0.
	 */
	class MapViewClose extends ImplAction
	{
		private ContainerView curView;
		
		public MapViewClose(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new MapViewClose(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			if(0 == iWinHandle) curView = null;
			else
			{
				curView = (ContainerView)ViewMapHandle.Get(iWinHandle);
				ViewMapHandle.Remove(iWinHandle);
			}
			return true;
		}
		
		public int DoAction()
		{
			if(null == curView) return 0;
			// The view is taken to be a map, so any other view type throws ClassCastException
			// here.
			AMMapViewContainer mapView = (AMMapViewContainer)curView;			
			ContainerView parentView = (ContainerView)curView.getParent();
			if (null != parentView)
				parentView.removeView(curView);

			mapView.DestroyMap();	
			curView = null;
			return 1;
		}
		
		public void Return(){}
	}
	
	/**
	 * Action 80. Applies new map settings to an existing map view and updates it. A missing view
	 * answers 0.
	 */
	class MapViewUpdate extends ImplAction
	{
		private boolean bZoomable;
		private boolean bMoveable;
		private boolean bLocateToCurrent;
		private int iMapAccuracy;
		private int iMapType;
		private double dwLongitude;
		private double dwLatitude;
		private ContainerView curView;
		
		public MapViewUpdate(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new MapViewUpdate(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			bZoomable = (0 != AppMB.getInt());
			bMoveable = (0 != AppMB.getInt());
			bLocateToCurrent = (0 != AppMB.getInt());
			iMapAccuracy = AppMB.getInt();
			iMapType= AppMB.getInt();
			dwLongitude=AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			if(0 == iWinHandle) curView = null;
			else
				curView  = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			mapView.setZoomable(this.bZoomable);
			mapView.setMoveable(this.bMoveable);
			mapView.setLocateToCurrent(this.bLocateToCurrent);
			mapView.setMapAccuracy(this.iMapAccuracy);
			mapView.setMapType(this.iMapType);
			mapView.setPosition(this.dwLongitude, this.dwLatitude);
			mapView.UpdateParam();
			curView = null;
			return 1;
		}
		
		public void Return(){}
	}
	
	/**
	 * Action 81. Adds a marker to a map with a title, subtitle, optional image, pin colour and
	 * index, and writes 1 or 0 for whether AddMarker succeeded.
	 */
	class MapViewAddAnnotation extends ImplAction
	{
		private String strTitle;
		private String strSubTitle;
		private double dwLongitude;
		private double dwLatitude;
		private ContainerView curView;
		private boolean bRet;
		private int iImage;
		private boolean bLocationToHere;
		private int ePinColor;
		private Bitmap hBitmapImage;
		private int iIndex;
		
		public MapViewAddAnnotation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new MapViewAddAnnotation(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			dwLongitude = AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			strTitle = AppMB.getString();
			strSubTitle = AppMB.getString();
			iImage = AppMB.getInt();
			bLocationToHere = (0 != AppMB.getInt());
			ePinColor = AppMB.getInt();
			iIndex=AppMB.getInt();
			hBitmapImage = null;
			bRet = false;
			// The image is looked up only for a nonzero image handle and a GDI table set through
			// setGdiObject.
			if (0 != iImage && null != mGdi) {
				BitmapEx bmpEx = (BitmapEx)mGdi.getObject(iImage);
				hBitmapImage = bmpEx.getBitmap(mGdi,false);
			}
			if(0 == iWinHandle) curView = null;
			else
				curView  = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			// AddMarker takes latitude before longitude, the reverse of the order they are read
			// in.
			bRet = mapView.AddMarker(strTitle, strSubTitle, dwLatitude, dwLongitude, bLocationToHere,ePinColor,hBitmapImage,iIndex);
			curView = null;
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(bRet?1:0);
		}
	}
	
	/**
	 * Action 82. Removes the marker at the given point and index, and writes 1 or 0.
	 */
	class MapViewRemoveAnnotation extends ImplAction
	{
		private double dwLongitude;
		private double dwLatitude;
		private int iIndex;
		private ContainerView curView;
		private boolean bRet;
		
		public MapViewRemoveAnnotation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new MapViewRemoveAnnotation(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			dwLongitude = AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			iIndex = AppMB.getInt();
			bRet = false;
			if(0 == iWinHandle) curView = null;
			else curView  = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			bRet = mapView.RemoveMarker(dwLatitude,dwLongitude,iIndex);
			curView = null;
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(bRet?1:0);
		}
	}
	
	/**
	 * Action 83. Removes every marker from the map, and writes 1 or 0.
	 */
	class MapViewRemoveAllAnnotation extends ImplAction
	{
		private ContainerView curView;
		private boolean bRet;
		
		public MapViewRemoveAllAnnotation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new MapViewRemoveAllAnnotation(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			bRet = false;
			int iWinHandle    = AppMB.getInt();
			if(0 == iWinHandle) curView = null;
			else curView = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			bRet = mapView.RemoveAllMarker();
			curView = null;
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(bRet?1:0);
		}
	}
	
	/**
	 * Action 84. Selects the marker at the given point and index, and writes 1 or 0.
	 */
	class MapViewSelectAnnotation extends ImplAction
	{
		private double dwLongitude;
		private double dwLatitude;
		private int iIndex;
		private ContainerView curView;
		private boolean bRet;
		
		public MapViewSelectAnnotation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new MapViewSelectAnnotation(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			dwLongitude = AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			iIndex = AppMB.getInt();
			bRet = false;
			if(0 == iWinHandle) curView = null;
			else curView    = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			bRet = mapView.SelectMarker(dwLatitude,dwLongitude,iIndex);
			curView = null;
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(bRet?1:0);
		}
	}
	
	/**
	 * Action 87. Writes the map's last error code, message length and message.
	 */
	class MapViewLastError extends ImplAction
	{
		private ContainerView curView;
		private int    iErrorCode;
		private String strError;
		
		public MapViewLastError(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new MapViewLastError(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			// an unknown handle answers no error rather than the last one
			iErrorCode = 0;
			strError = "";
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			if(0 == iWinHandle) curView = null;
			else curView = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			curView = null;
			iErrorCode = mapView.getLastErrorCode();
			strError = mapView.getLastError();
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(iErrorCode);
			int nErrorLen = strError.length();
			// This length has no extra place for a terminator: timeout is sent as 7, where
			// LocationLastError would send 8.
			AppMB.putInt(nErrorLen);
			AppMB.JavaPutString(0, strError);
		}
	}
	
	/**
	 * Action 85. Looks up the street address for a point over HTTP. The map handle only has to
	 * resolve and is not otherwise used.
	 */
	class LocationToAddress extends ImplAction
	{
		private double dwLongitude;
		private double dwLatitude;
		private String strAddress;
		private ContainerView curView;
		
		public LocationToAddress(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new LocationToAddress(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			dwLongitude = AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			if(0 == iWinHandle) curView = null;
			else curView    = (ContainerView)ViewMapHandle.Get(iWinHandle);
			if (null != curView) {
				// The lookup runs in Prepare, which is on the calling thread whenever that isn't
				// the main thread, keeping the network request off the UI thread in that case.
				strAddress = AMMapUtility.getAddressFromLocationHTTP(MainActivity, dwLatitude, dwLongitude);
				AppMB.Reset();
				int nLen=strAddress.length();
				// Length plus one for a non-empty address, and 0 for an empty one.
				AppMB.putInt(nLen>0?(nLen+1):nLen);
				AppMB.JavaPutString(0, strAddress);
				return true;
			}
			return false;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			curView = null;
			return 1;
		}
		
		public void Return(){}
	}
	
	/**
	 * Action 86. Looks up a point for an address over HTTP and writes the latitude, then the
	 * longitude.
	 */
	class AddressToLocation extends ImplAction
	{
		private String strAddress;
		private AMLocationUtility.LocationPoint lp;
		private ContainerView curView;
		
		public AddressToLocation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new AddressToLocation(StrideThread,MustSyncCall);
		}
		
		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			strAddress   = AppMB.getString();
			if(0 == iWinHandle) curView = null;
			else{
				curView   = (ContainerView)ViewMapHandle.Get(iWinHandle);
				if (null != curView) {
					lp = AMMapUtility.getLocationFromAddressHTTP(MainActivity, strAddress);
					AppMB.Reset();
					AppMB.putDouble(lp.dLatitude);
					AppMB.putDouble(lp.dLongitude);
					return true;
				}
			}
			// Returns true even for a handle of 0, so DoAction then answers 0 and AppMB still
			// holds the arguments.
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			curView = null;
			return 1;
		}
		
		public void Return(){}
	}
	/******* Part of the AMMapView End *********/
	
	class KeyBoardAction extends ImplAction
	{
		private int iAction;
		
		public KeyBoardAction(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return new KeyBoardAction(StrideThread,MustSyncCall);
		}
		
		public boolean Prepare(){
			AppMB.Reset();
			iAction = AppMB.getInt();
			return true;
		}
		
		// Shows the soft keyboard for the focused view when the flag is set, else hides it, using the
		// focused view or else the decor view
		public int DoAction(){
			InputMethodManager inputMng = MobServiceApp.Instance().getInputManager();
			// A nonzero action with no focused view does nothing; it doesn't fall through to the
			// hide branches.
			if (iAction != 0) {
				if (null != inputMng && null != MainActivity && null != MainActivity.getCurrentFocus())
					inputMng.showSoftInput(MainActivity.getCurrentFocus(), 0);
			} else if (null != inputMng && null != MainActivity && null != MainActivity.getCurrentFocus()) {
				inputMng.hideSoftInputFromWindow(MainActivity.getCurrentFocus().getWindowToken(), 0);
			} else if (null != inputMng && null != MainActivity) {
				inputMng.hideSoftInputFromWindow(MainActivity.getWindow().getDecorView().getWindowToken(), 0);
			}
			return 1;
		}
		
		public void Return(){}
	}


    /**
     * Action 76. SubCmd 1 sets the requested orientation, and SubCmd 2 reads it back in Return.
     * Any other SubCmd answers 1 and does nothing.
     */
    class ScreenOrientation extends  ImplAction
    {
        int Orientation = 0;
        int SubCmd = 0;
        int IsLockScreen = 0;


        public ScreenOrientation(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new ScreenOrientation(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {

            AppMB.Reset();
            SubCmd = AppMB.getInt();

            if(SubCmd == 1)
            {
                //Set
                Orientation = AppMB.getInt();
                if(Orientation == 1)//portrait
                    Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else if(Orientation == 2)//landscape
                    Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                else if(Orientation == 6)
                    Orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                else if(Orientation == 7)
                    Orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
                else if(Orientation == 8)
                    Orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                else if(Orientation == 9)
                    Orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                else if (Orientation == 4)
                    Orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

                // Codes the mapping leaves unchanged pass only if they already equal one of these
                // constants. 0 passes as SCREEN_ORIENTATION_LANDSCAPE, while 3 fails, so
                // ActionDispatch answers 0 and nothing is applied.
                if (Orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || Orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        ||Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR || Orientation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                        ||Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE || Orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        || Orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || Orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int DoAction()
        {
            if(SubCmd == 1)
            {
                MobServiceApp.Instance().getMainActivity().setRequestedOrientation(Orientation);
            }
            return 1;
        }

        @Override
        public void Return()
        {
            if(SubCmd == 2)
            {
                // A fixed landscape or portrait request is returned as it is. Anything else is
                // resolved from the current configuration, and an undefined configuration is
                // reported as landscape.
                Orientation = MobServiceApp.Instance().getMainActivity().getRequestedOrientation();
                if(Orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || Orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                {
                    //do nothing!
                }
                else
                {
                    switch (MobServiceApp.Instance().getMainActivity().getResources().getConfiguration().orientation)
                    {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            Orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            break;
                        default:
                            Orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            break;
                    }
                }

                AppMB.Reset();
                AppMB.putInt(Orientation);
            }
        }
    };



    //Set the web View URL
    class SetWebViewUrl extends ImplAction
    {
        private String mUrl;
        private AMWindow mWinObj = null;
        private View mCurrView = null;

        /**
         * Action 75. Sets the URL of a web view window. A window that isn't an AMWebView is left
         * alone, and the action still answers 1.
         */
        public SetWebViewUrl(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new SetWebViewUrl(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            int viewIndex = AppMB.getInt();
            mUrl = AppMB.getString();

            mWinObj = windowsGather.get(ViewMapHandle.new Index(viewIndex));
            if (mWinObj == null)
            {
                return false;
            }

            mCurrView = mWinObj.view;

            return true;
        }

        @Override
        public int DoAction()
        {
            if (mCurrView != null && mCurrView instanceof AMWebView)
            {
                ((AMWebView)mCurrView).setUrl(mUrl);
            }
            return 1;
        }

    };




    /**
     * Action 74. Opens a mail composer filled with recipients, subject, body and attachments, then
     * blocks until the activity result or a cancel arrives.
     */
    class SendMail extends ImplAction
    {
        private String strTOs;
        private String strCCs;
        private String strBCCs;
        private String strAttachments;
        private String strBody;
        private String strSubjects;
        private boolean bIsBodyHtml;

        public SendMail(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new SendMail(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            strTOs = AppMB.getString();
            strCCs = AppMB.getString();
            strBCCs = AppMB.getString();
            strSubjects = AppMB.getString();
            strBody = AppMB.getString();
            strAttachments = AppMB.getString();
            bIsBodyHtml = (AppMB.getInt() != 0);

            mCameraSynResult = false;
            mCameraSynCancel = false;

            return true;
        }

        @Override
        public int DoAction()
        {
            try
            {
                // Lists are separated by '|': a.pdf|b.png gives two attachments and selects
                // ACTION_SEND_MULTIPLE. An empty list splits into one empty string, which the
                // isEmpty check below skips.
                String[] arrAttach = strAttachments.split("\\|");
                String[] arrTo = strTOs.split("\\|");
                String[] arrCC = strCCs.split("\\|");
                String[] arrBCC = strBCCs.split("\\|");

                String strIntent = Intent.ACTION_SEND;

                if (arrAttach.length > 1)
                    strIntent = Intent.ACTION_SEND_MULTIPLE;

                Intent mail = new Intent(strIntent);

                if (bIsBodyHtml)
                    mail.setType("plain/html");
                else
                    mail.setType("plain/text");

                mail.putExtra(android.content.Intent.EXTRA_EMAIL, arrTo);
                mail.putExtra(android.content.Intent.EXTRA_CC, arrCC);
                mail.putExtra(android.content.Intent.EXTRA_BCC, arrBCC);
                mail.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubjects);
                mail.putExtra(android.content.Intent.EXTRA_TEXT, strBody);

                if (arrAttach.length > 1)
                {
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();

                    for (int i = 0; i < arrAttach.length; i++)
                    {
                        Uri uri = null;
                        if (!AwsInit.getIsUseSdCard())
                            uri = Uri.parse("file:///mnt/" + arrAttach[i]);
                        else
                            uri = Uri.parse("file:///" + arrAttach[i]);

                        imageUris.add(uri);
                    }
                    mail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
                }
                else if (!arrAttach[0].isEmpty())
                {
                    Uri uri = null;
                    if (!AwsInit.getIsUseSdCard())
                        uri = Uri.parse("file:///mnt/" + arrAttach[0]);
                    else
                        uri = Uri.parse("file:///" + arrAttach[0]);

                    mail.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                }

                mail.setType("file/*");
                // Each setType replaces the previous type, so the intent is sent as message/rfc822
                // whatever bIsBodyHtml was.
                mail.setType("message/rfc822");

                List<ResolveInfo> resInfo = MainActivity.getPackageManager().queryIntentActivities(mail, 0);
                ((JaltatraActivity) MainActivity).setResultListener(hWndActProvider);

                // With no app to handle the intent, the request is marked cancelled, so Return
                // writes 2.
                if (resInfo.size() > 0)
                {
                    MainActivity.startActivityForResult(mail, 7);
                }
                else
                {
                    mCameraSynCancel = true;
                    return 0;
                }
            }
            catch (Exception e)
            {
                mCameraSynCancel = true;
                return 0;
            }

            return 1;
        }

        @Override
        public void Return()
        {
            // Wait until the mail activity reports a result or the send is cancelled
            while (mCameraSynResult == false && mCameraSynCancel == false)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            AppMB.Reset();

            // 1 means a result and 2 a cancel; the loop above only ends on one of them.
            if (mCameraSynResult)
                AppMB.putInt(1);
            else if (mCameraSynCancel)
                AppMB.putInt(2);
            else
                AppMB.putInt(0);

        }

    };

    /**
     * Action 73. Works out in Prepare whether an edit's text differs from the cached text. A
     * window that isn't an edit writes nothing after the reset.
     */
    class GetEditModify extends ImplAction
    {
        private AMWindow winObj;
        private View curView;

        public GetEditModify(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new GetEditModify(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            int CurrentViewIndex = AppMB.getInt();
            //window or edit, not used
            AppMB.getInt();

            winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            if (winObj == null)
                return false;

            curView = winObj.view;

            AppMB.Reset();

            // Starts from the stored flag. A text that differs from the cache forces 1: edit text
            // abc against cached abd gives 1 even when bModify is 0.
            int iRet = winObj.bModify;
            if (curView instanceof AMEditContainer)
            {
                MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject((AMEditContainer) curView);
                // Text is compared only when the edit object reports a valid status and
                // iTextChanged is set in iType. Otherwise the stored flag is returned unchanged.
                if (obj.bStatus && (obj.iType & MobServiceApp.iTextChanged) > 0)
                {
                    if (obj.strText.compareTo(winObj.text) != 0)
                    {
                        iRet = 1;
                    }
                    else if (winObj.bModify > 0)
                    {
                        iRet = 1;
                    }
                    AppMB.putInt(iRet);
                }
                else
                {
                    AppMB.putInt(winObj.bModify);
                }
            }

            return true;
        }

        @Override
        public int DoAction()
        {
            return 1;
        }

    }



    /**
     * Action 72. Stores the modified flag on the window record in Prepare, so DoAction has nothing
     * to do.
     */
    class SetEditModify extends ImplAction
    {
        private AMWindow winObj;

        public SetEditModify(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new SetEditModify(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            int CurrentViewIndex = AppMB.getInt();
            int iModify = AppMB.getInt();

            winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            if (winObj == null)
                return false;
            else
                winObj.bModify = iModify;
            return true;
        }

        @Override
        public int DoAction()
        {
            return 1;
        }
    }



    /**
     * Action 65. Records the drag source control and window on the calling thread, for use in
     * later drag messages.
     */
    class SetDragSource extends ImplAction
    {
        public SetDragSource(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new SetDragSource(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();
            m_nSourceCtl = AppMB.getInt();
            m_nSourceHwndHandle = AppMB.getInt();
            return true;
        }

        @Override
        public int DoAction()
        {
            return 1;
        }

    }



    /**
     * Action 64. Sets the drag state and draws the plus image into the cursor view.
     */
    class SetDragStatus extends ImplAction
    {
        private int iDragStatus;
        private ContainerView desktopView;

        public SetDragStatus(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new SetDragStatus(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            iDragStatus = AppMB.getInt();
            // The desktop view is captured here so DoAction uses the one current at the time of
            // the call.
            desktopView = AppDesktopWindow;

            //set bitmap

            if (mCursorView != null)
            {
                // btn_plus is a selector, which BitmapFactory can't decode: it is drawn instead
                Drawable plus = MobServiceApp.Instance().getMainActivity().getResources().getDrawable(android.R.drawable.btn_plus);
                Bitmap bmp = Bitmap.createBitmap(plus.getIntrinsicWidth(), plus.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                plus.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
                plus.draw(new Canvas(bmp));
                mCursorView.SetBitmap(bmp);
            }
            

            return true;
        }

        @Override
        public int DoAction()
        {
            m_iDragStatus = iDragStatus;
            // On BEGIN the cursor view is attached to the desktop once, raised above the windows
            // and kept hidden; TouchMessager shows it on the first drag move.
            if (m_iDragStatus == EON_DRAG_BEGIN && desktopView != null && mCursorView != null)
            {
                if (!mCursorView.IsInit())
                {
                    mCursorView.SetInit(true, AppDesktopWindow);
                }

                desktopView.bringChildToFront(mCursorView);
                mCursorView.ShowView(false);
            }
            else if(mCursorView != null)
            {
                mCursorView.ShowView(false);
            }

            return 1;
        }

    }



    /**
     * Action 63. Writes the current drag state from Prepare, on the calling thread.
     */
    class GetDragStatus extends ImplAction
    {
        public GetDragStatus(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new GetDragStatus(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {

            AppMB.Reset();
            AppMB.putInt(m_iDragStatus);

            return true;
        }

        @Override
        public int DoAction()
        {
            return 1;
        }

    }

    /**
     * Action 52. 1 selects upper case, 2 lower case, and anything else normal input.
     */
    class SetEditInputType extends ImplAction
    {

        private View CurrentView;
        private AMEdit.EonEditInputType eInputType;

        public SetEditInputType(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new SetEditInputType(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            int CurrentViewIndex = AppMB.getInt();
            int iType = AppMB.getInt();

            switch (iType)
            {
                case 1:
                    eInputType = AMEdit.EonEditInputType.UPPERCASE;
                    break;

                case 2:
                    eInputType = AMEdit.EonEditInputType.LOWERCASE;
                    break;

                default:
                    eInputType = AMEdit.EonEditInputType.NORMAL;
                    break;
            };

            AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            if (winObj == null)
                return false;

            CurrentView = winObj.view;

            return true;
        }

        @Override
        public int DoAction()
        {
            if (CurrentView instanceof AMEditContainer)
            {
                AMEditContainer EditBox = (AMEditContainer) CurrentView;
                EditBox.setCharType(eInputType);
                return 1;
            }
            else
            {
                return 0;
            }
        }

    }

    /**
     * Action 51. A positive flag shows the edit as a password field, and anything else as plain
     * text. Windows that aren't edits answer 0.
     */
    class SetPasswordInput extends ImplAction
    {
        private View CurrentView;
        private boolean bPwdInput;

        public SetPasswordInput(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new SetPasswordInput(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            int CurrentViewIndex = AppMB.getInt();
            bPwdInput = AppMB.getInt() > 0;

            AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            if (winObj == null)
                return false;

            CurrentView = winObj.view;

            return true;
        }

        @Override
        public int DoAction()
        {
            if (CurrentView instanceof AMEditContainer)
            {
                AMEditContainer EditBox = (AMEditContainer) CurrentView;

                if (bPwdInput)
                    EditBox.setShowType(AMEdit.EonShowType.PASSWORD);
                else
                    EditBox.setShowType(AMEdit.EonShowType.NORMAL);

                return 1;
            }
            else
            {
                return 0;
            }
        }

    }

    /**
     * Action 44. Removes focus from an edit; windows that aren't edits answer 0.
     */
    class KillFocus extends ImplAction
    {
        private View CurrentView;

        public KillFocus(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new KillFocus(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            int CurrentViewIndex = AppMB.getInt();

            AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            if (winObj == null)
                return false;

            CurrentView = winObj.view;

            return true;
        }

        @Override
        public int DoAction()
        {
            if (CurrentView instanceof AMEditContainer)
            {
                AMEditContainer EditBox = (AMEditContainer) CurrentView;
                EditBox.killFocus();
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public void Return()
        {
        }

    }

    /**
     * Action 43. Gives focus to an edit; windows that aren't edits answer 0.
     */
    class SetFocus extends ImplAction
    {
        private View CurrentView;

        public SetFocus(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new SetFocus(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            int CurrentViewIndex = AppMB.getInt();

            AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            if (winObj == null)
                return false;

            CurrentView = winObj.view;

            return true;
        }

        @Override
        public int DoAction()
        {
            if (CurrentView instanceof AMEditContainer)
            {
                AMEditContainer EditBox = (AMEditContainer) CurrentView;
                EditBox.setFocus();
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public void Return()
        {
        }

    }

    /**
     * Action 49. Clears the modified flag and the edit's text. Return copies the now empty text
     * into the window record.
     */
    class ClearEditText extends ImplAction
    {
        private View CurrentView;
        private String strText;
        private AMWindow winObj;

        public ClearEditText(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new ClearEditText(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            AppMB.Reset();

            int CurrentViewIndex = AppMB.getInt();

            winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            if (winObj == null)
                return false;

            CurrentView = winObj.view;
            winObj.bModify = 0;

            return true;
        }

        @Override
        public int DoAction()
        {
            if (CurrentView instanceof AMEditContainer)
            {
                AMEditContainer EditBox = (AMEditContainer) CurrentView;
                EditBox.clearText();
                // The text is read back from the view, so the cache holds what the edit really
                // shows.
                strText = EditBox.getText().toString();
                return 1;
            }
            else
            {
                return 0;
            }
        }

        @Override
        public void Return()
        {
            winObj.text = strText;
        }
    }

	/**
	 * Action 48. Records which side the edit button goes on; the view itself isn't changed here.
	 */
	class ShowEditButton extends ImplAction {

		private AMEdit.EonButtonPos ePos = AMEdit.EonButtonPos.NONE; // @0 to Left; @1 to Right
		private boolean bShow;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public ShowEditButton(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new ShowEditButton(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			int iPos;
			
			CurrentViewIndex = AppMB.getInt();
			iPos = AppMB.getInt();
			bShow = AppMB.getInt() > 0;

			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if (winObj == null) {
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;
			// @Calculate parameters.
			if (iPos == 0) {
				// Position 0 is left and 1 is right. Other values keep ePos as it was, which is
				// NONE on a fresh clone.
				ePos = AMEdit.EonButtonPos.BUTTONLEFT;
			} else if (iPos == 1) {
				ePos = AMEdit.EonButtonPos.BUTTONRIGHT;
			}
			
			if(CurrentView instanceof AMEditContainer){
				winObj.eButtonPos=ePos;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			return 1;
		}

		@Override
		public void Return() {
			winObj.eButtonPos = ePos;
		}

	}
	
	/**
	 * Action 47. 1 centres, 2 right-aligns and anything else left-aligns. The record is updated in
	 * Prepare and again in Return.
	 */
	class SetEditTextAlign extends ImplAction {

		private AMEdit.EonTextAlign eAlign;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditTextAlign(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditTextAlign(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			int iAlign;

			CurrentViewIndex = AppMB.getInt();
			iAlign = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;

			// @Calculate parameters.
			eAlign = AMEdit.EonTextAlign.TEXTLEFT;
			switch (iAlign) {
			case 1:
				eAlign = AMEdit.EonTextAlign.TEXTCENTER;
				break;
			case 2:
				eAlign = AMEdit.EonTextAlign.TEXTRIGHT;
				break;
			default:
				eAlign = AMEdit.EonTextAlign.TEXTLEFT;
				break;
			}
			if(CurrentView instanceof AMEditContainer){
				winObj.eTextAlign = eAlign;
			}

			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;

			((AMEditContainer) CurrentView).setTextAlign(eAlign);

			return 1;
		}

		@Override
		public void Return() {
			winObj.eTextAlign = eAlign;
		}

	}
	
	/**
	 * Action 53. Reapplies the border, scroll bars, letter case, read-only state and alignment of
	 * an edit from a new pair of style bit sets.
	 */
	class UpdateEditStyle extends ImplAction {

		/**
		 * The new style and extended style bits are compared with the record to decide which parts
		 * DoAction applies. The changed flags start false on each clone.
		 */
		private int nStyle;
		private int nExStyle;
		private boolean bStyleChanged;
		private boolean bExStyleChanged;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public UpdateEditStyle(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new UpdateEditStyle(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;

			CurrentViewIndex = AppMB.getInt();
			nStyle = AppMB.getInt();
			nExStyle = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;
			// Compare against the stored style before the assignment below overwrites it. Moving these checks
			// after the assignment would make both flags always false, and DoAction would skip the
			// scroll, case, read-only and alignment updates.
			if(winObj.nStyle != nStyle)
				bStyleChanged = true;
			if(winObj.nExStyle != nExStyle)
				bExStyleChanged = true;
			winObj.nStyle = nStyle;
			winObj.nExStyle = nExStyle;
			
			return true;
		}

		@Override
		public int DoAction() {
			// Border rules, in order: WS_EX_CLIENTEDGE or WS_EX_DLGMODALFRAME gives a black 1px
			// border with radius 6. Otherwise WS_BORDER gives a square black border. Otherwise the
			// border is hidden. When the style changed, the ES_DWCOLSTYLE block below runs later
			// and overrides this with a blue border of radius 6.
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			//Rounded corner and border color
			if ((nExStyle & WindowsMacroDef.WS_EX_CLIENTEDGE) > 0 || (nExStyle & WindowsMacroDef.WS_EX_DLGMODALFRAME) > 0) {
				((AMEditContainer) CurrentView).setBorderWeight(1);
				((AMEditContainer) CurrentView).setCornerRadius(6);
				((AMEditContainer) CurrentView).setBorderColor(Color.BLACK);
				((AMEditContainer) CurrentView).showBorder(true);
			}else if((nStyle & WindowsMacroDef.WS_BORDER) > 0){
				((AMEditContainer) CurrentView).setBorderWeight(1);
				((AMEditContainer) CurrentView).setCornerRadius(0);
				((AMEditContainer) CurrentView).setBorderColor(Color.BLACK);
				((AMEditContainer) CurrentView).showBorder(true);
			}else{
				((AMEditContainer) CurrentView).showBorder(false);
			}
			
			if(bStyleChanged){
				//Show vertical scroll
				if ((nStyle & WindowsMacroDef.WS_VSCROLL) > 0) {
					((AMEditContainer) CurrentView).setShowVScroll(true);
				}else{
					((AMEditContainer) CurrentView).setShowVScroll(false);
				}
				//Show horizontal scroll
				if ((nStyle & WindowsMacroDef.WS_HSCROLL) > 0) {
					((AMEditContainer) CurrentView).setShowHScroll(true);
				}else{
					((AMEditContainer) CurrentView).setShowHScroll(false);
				}
				
				//inner sunken frame style
				if ((nStyle & WindowsMacroDef.ES_DWCOLSTYLE) > 0) {
					((AMEditContainer) CurrentView).setCornerRadius(6);
					((AMEditContainer) CurrentView).setBorderColor(Color.BLUE);
					((AMEditContainer) CurrentView).setBorderWeight(1);
					((AMEditContainer) CurrentView).showBorder(true); 
				}
				
				//lower case or upper case
				if((nStyle & WindowsMacroDef.ES_LOWERCASE) > 0){
					// ES_LOWERCASE wins over ES_UPPERCASE when both are set. The existing text is converted
					// in place so it matches the new input type. winObj.text is updated to keep
					// the window's cached text equal to the view.
					String str = ((AMEditContainer)CurrentView).getText().toString();
					str = str.toLowerCase(Locale.getDefault());
					((AMEditContainer)CurrentView).setCharType(AMEdit.EonEditInputType.LOWERCASE);
					((AMEditContainer)CurrentView).setText(str);
					winObj.text = str;
				}
				else if((nStyle & WindowsMacroDef.ES_UPPERCASE) > 0){
					String str = ((AMEditContainer)CurrentView).getText().toString();
					str = str.toUpperCase(Locale.getDefault());
					((AMEditContainer)CurrentView).setCharType(AMEdit.EonEditInputType.UPPERCASE);
					((AMEditContainer)CurrentView).setText(str);
					winObj.text = str;
				}
				else{
					((AMEditContainer)CurrentView).setCharType(AMEdit.EonEditInputType.NORMAL);
				}
				
				//readonly
				if ((nStyle & WindowsMacroDef.ES_READONLY) > 0) {
					((AMEditContainer) CurrentView).setReadonly(true);
				}
			}
			//Alignment
			if(bStyleChanged || bExStyleChanged){
				// right align style
				if ((nStyle & WindowsMacroDef.ES_RIGHT) > 0
						|| ((nExStyle & WindowsMacroDef.WS_EX_RIGHT) > 0 && (nExStyle & WindowsMacroDef.WS_EX_RTLREADING) > 0)) {
					((AMEditContainer) CurrentView)
							.setTextAlign(AMEdit.EonTextAlign.TEXTRIGHT);
				}
				// center align style
				else if ((nStyle & WindowsMacroDef.ES_CENTER) > 0) {
					((AMEditContainer) CurrentView)
							.setTextAlign(AMEdit.EonTextAlign.TEXTCENTER);
				}				
				// left align style
				else {
					((AMEditContainer) CurrentView).setTextAlign(AMEdit.EonTextAlign.TEXTLEFT);
				}
			}

			// Read-only is only switched on here. Clearing ES_READONLY does not make the edit
			// writable again; SetEditReadOnly does that. Right alignment needs ES_RIGHT, or both
			// WS_EX_RIGHT and WS_EX_RTLREADING together; either ex-style bit alone falls through
			// to center or left.
			return 1;
		}

		@Override
		public void Return() {
		}

	}
	
	/**
	 * Action 46. Sets or clears read-only on an edit; unlike UpdateEditStyle, it can make the edit
	 * writable again.
	 */
	class SetEditReadOnly extends ImplAction {

		private boolean bReadOnly;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditReadOnly(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditReadOnly(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			bReadOnly = AppMB.getInt() > 0;
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.bReadOnly = bReadOnly;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setReadonly(bReadOnly);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.bReadOnly = bReadOnly;
		}

	}
	
	/**
	 * Action 45. Sets the edit's maximum text length.
	 */
	class SetEditMaxLen extends ImplAction {

		private int iMaxLen;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditMaxLen(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditMaxLen(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			iMaxLen = AppMB.getInt();

			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.iMaxLength = iMaxLen;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setMaxLength(iMaxLen);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.iMaxLength = iMaxLen;
		}
	}
	
	/**
	 * Action 41. The size arrives as an int and is kept as a float, so 12 becomes 12.0.
	 */
	class SetEditFontSize extends ImplAction {

		private float fSize;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditFontSize(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditFontSize(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			fSize = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.fFontSize = fSize;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setFontSize(fSize);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.fFontSize = fSize;
		}

	}
	
	/**
	 * Action 40. Sets the edit's text colour value.
	 */
	class SetEditFontColor extends ImplAction {

		private int iColor;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditFontColor(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditFontColor(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			iColor = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.nTextColor = iColor;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setFontColor(iColor);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.nTextColor = iColor;
		}

	}
	
	/**
	 * Action 42. Sets the edit's typeface from the given font type number.
	 */
	class SetEditFontType extends ImplAction {

		private int iFontType;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditFontType(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditFontType(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			iFontType = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.iFontType = iFontType;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setFontTypeFace(iFontType);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.iFontType = iFontType;
		}

	}
	
	/**
	 * Action 39. Stores the font name on any window record, edit or not, and applies it only to
	 * edits.
	 */
	class SetEditFontName extends ImplAction {

		private String strFontName;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditFontName(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditFontName(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			strFontName = AppMB.getString();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			winObj.strFontName = strFontName;
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setFontName(strFontName);
						
			return 1;
		}

		@Override
		public void Return() {
		}

	}
	
	/**
	 * Action 38. Sets the edit's background colour value.
	 */
	class SetEditBgColor extends ImplAction {

		private int iColor;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public SetEditBgColor(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetEditBgColor(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			iColor = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			
			CurrentView = winObj.view;
			if(CurrentView instanceof AMEditContainer){
				winObj.backgroundColor = iColor;
			}
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).setBgColor(iColor);
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.backgroundColor = iColor;
		}

	}
	
	/**
	 * Action 37. Cuts the selection and caches the edit's remaining text in Return.
	 */
	class EditCut extends ImplAction {

		private String strText;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public EditCut(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new EditCut(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();
			
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;
			
			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).Cut();
			strText = ((AMEditContainer)CurrentView).getText().toString();
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.text = strText;
		}

	}
	
	/**
	 * Action 36. Pastes into the edit and caches the resulting text in Return.
	 */
	class EditPaste extends ImplAction {

		private String strText;
		private View CurrentView; // @Get a Win object by it's window-id.
		private AMWindow winObj;

		public EditPaste(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new EditPaste(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Prepare data.
			int CurrentViewIndex;
			
			CurrentViewIndex = AppMB.getInt();

			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null){
				// @ERROR
				return false;
			}
			CurrentView = winObj.view;

			return true;
		}

		@Override
		public int DoAction() {
			if ((CurrentView instanceof AMEditContainer) == false)
				return 0;
			
			((AMEditContainer)CurrentView).Paste();
			strText = ((AMEditContainer)CurrentView).getText().toString();
						
			return 1;
		}

		@Override
		public void Return() {
			winObj.text = strText;
		}

	}
  
	/**
	 * Action 32. The cache is updated in Prepare, before the view changes on the UI thread, so a
	 * text query that follows sees the new text.
	 */
	class SetEditText extends ImplAction
	{
		private AMWindow winObj;
		private String strText;
		private ContainerView CurrentView;

		public SetEditText(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		public ImplAction clone ()
		{
			return new SetEditText(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{   
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			strText = AppMB.getString();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));//依此handle找到窗口对象
			if (winObj == null)
			{
				return false;
			}		
			CurrentView = winObj.view;
			winObj.text = strText;			
			MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject(CurrentView);
			if (obj != null) {
				// iTextSelChanged is cleared because new text replaces any pending selection state. If no
				// other bits remain, the edit object is marked inactive.
				obj.iType &= ~MobServiceApp.iTextSelChanged;
				if (obj.iType == 0)
					obj.bStatus = false;
				// 同时把现有选中的位置都置为0
				winObj.iSelStart = 0;
				winObj.iSelEnd = 0;
			}
			return true;
		}
		public int DoAction()
		{ 		
			if (CurrentView instanceof AMEditContainer){
				((AMEditContainer)CurrentView).setText(strText);
			}else{
				return 0;
			}			
			return 1;
		}
		public void Return()
		{
      
		}
	}

	/**
	 * Action 71. A nonzero argument shows the wait cursor dialog, creating it on first use and
	 * keeping it on MobServiceApp; 0 hides it if it exists.
	 */
	class SetCursor extends ImplAction
	{
		private int ShowWaitCursor = 0;

		public SetCursor(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone()
		{
			return new SetCursor(StrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			AppMB.Reset();
			ShowWaitCursor = AppMB.getInt();

			return true;
		}

		public int DoAction()
		{
			AMWaitCursorView waitCursorView = MobServiceApp.Instance().waitCursorView;
			if (ShowWaitCursor != 0)
			{
				if (waitCursorView == null)
				{
					waitCursorView = new AMWaitCursorView(MobServiceApp.Instance().getMainActivity());
					MobServiceApp.Instance().waitCursorView = waitCursorView;
					waitCursorView.setIndeterminate(true);
					waitCursorView.setCancelable(false);
				}

				waitCursorView.show();
			}
			else
			{
				if (waitCursorView != null)
				{
					waitCursorView.hide();
				}
			}

			return 1;
		}
	}

	/**
	 * Action 58. Registered to run on the calling thread, so the timer posts its WM_TIMER messages
	 * to the caller's native thread. It writes the timer id actually used.
	 */
	class SetTimer extends ImplAction
	{
		public SetTimer(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			int TimerID = AppMB.getInt();
			int ElapseMS = AppMB.getInt();
			int ProcPointer = AppMB.getInt() ;
			// Timer.schedule refuses an interval that is not positive: such a timer runs at the
			// shortest one.
			if (ElapseMS <= 0)
				ElapseMS = 1;

			AppMB.Reset();

			SparseArray<TimerTask> mTimerTasks;
			// A window's inner map is created with its first timer.
			if (mWinTimerTasks.indexOfKey(CurrentViewIndex) < 0)
			{
				mTimerTasks = new SparseArray<TimerTask>();
				mWinTimerTasks.put(CurrentViewIndex, mTimerTasks);
			}
			else
			{
				mTimerTasks = mWinTimerTasks.get(CurrentViewIndex);
			}

			// Setting a known id again replaces its task in place, with the new interval and
			// thread.
			if (TimerID != 0 && mTimerTasks.indexOfKey(TimerID) >= 0)
			{
				//更新
				mTimerTasks.get(TimerID).cancel();


				int index = mTimerTasks.indexOfKey(TimerID);
				TimerTask timerTask = new MyTimerTask(CurrentViewIndex, NDKAppFunction.JavaGetCurrentThreadId(), TimerID, ProcPointer);
				mTimerTasks.setValueAt(index, timerTask);
				mTimer.schedule(timerTask, ElapseMS, ElapseMS);
			}
			else
			{
				if (TimerID == 0)
				{
					// Id 0 asks for a free id. Counting starts at size plus 1 and steps past taken
					// ids, so with ids 1 and 3 taken it tries 3 and then picks 4.
					TimerID = mTimerTasks.size()+1;
					while (mTimerTasks.indexOfKey(TimerID) >= 0)
					{
						TimerID++;
					}
				}
				TimerTask timerTask = new MyTimerTask(CurrentViewIndex, NDKAppFunction.JavaGetCurrentThreadId(), TimerID, ProcPointer);
				mTimerTasks.put(TimerID, timerTask);
				// The first run comes after one interval and then repeats every interval.
				mTimer.schedule(timerTask, ElapseMS, ElapseMS);
			}

			AppMB.putInt(TimerID);

			return true;
		}

		public int DoAction()
		{
			return 1; // 成功
		}

		/**
		 * Posts WM_TIMER with its timer id and procedure value each time the Timer thread runs it.
		 */
		private final class MyTimerTask extends TimerTask {
			private int ViewHandle;
			private int ThreadID;
			private int TimerID;
			private boolean IsCancel = false;
			private int    ProcPointer;

			public MyTimerTask(int viewHandle, int threadID, int timerID, int procPointer) {
				ViewHandle = viewHandle;
				ThreadID = threadID;
				TimerID = timerID;
				ProcPointer = procPointer;
			}

			@Override
			public boolean cancel() {
				if (super.cancel())
					return true;

				// When super.cancel can't stop the task, the flag set under the same lock that run
				// takes makes later runs return without posting.
				synchronized (this) {
					IsCancel = true;
				}

				return false;
			}

			/**
			 * Runs on the Timer thread. Holding the task's lock keeps a cancel from setting the
			 * flag while a message is being posted.
			 */
			public void run() {
				synchronized (this) {
					//如果Timer已经被取消，则不再执行Timer方法
					if (IsCancel)
						return;

					NDKAppFunction.JavaPostThreadMessage(ThreadID, ViewHandle, WindowsMacroDef.WM_TIMER, TimerID, ProcPointer, 0, 0);
				}
			}

		}
	};

	/**
	 * Action 59. Cancels and forgets one timer of a window and writes 1. An unknown window or id
	 * writes 0, and ActionDispatch then also answers 0.
	 */
	class KillTimer extends ImplAction
	{
		public KillTimer(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			int TimerID =  AppMB.getInt();

			AppMB.Reset();

			if (mWinTimerTasks.indexOfKey(CurrentViewIndex) < 0)
			{
				AppMB.putInt(0);
				return false;
			}
			
			SparseArray<TimerTask> mTimerTasks = mWinTimerTasks.get(CurrentViewIndex);

			if (mTimerTasks.indexOfKey(TimerID) < 0)
			{
				AppMB.putInt(0);
				return false;
			}
			
			mTimerTasks.get(TimerID).cancel();
			mTimerTasks.remove(TimerID);
			
			// A window whose last timer is gone loses its entry.
			if (mTimerTasks.size()<=0)
			{
				mWinTimerTasks.remove(CurrentViewIndex);
			}

			AppMB.putInt(1); // 成功!

			return true;
		}

		public int DoAction()
		{
			return 1; // 成功
		}

	};

	/**
	 * Action 35. Copies the cached selection of the window's cached text to the clipboard, on the
	 * calling thread; the view isn't read.
	 */
	class EditCopy extends ImplAction
	{
		private AMWindow winObj;

		public EditCopy(boolean MustStrideThread,
				boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		public ImplAction clone() {
			return new EditCopy(StrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));//依此handle找到窗口对象
			if (winObj == null)
			{
				return false;
			}

			ClipboardManager pClipMng = MobServiceApp.Instance().pClipboardManager;
			if (pClipMng != null)
			{
				int iStart = winObj.iSelStart;
				int iEnd = winObj.iSelEnd;
				String str = winObj.text;
				if (iStart < 0)
					iStart = 0;
				if (iEnd < 0)
					iEnd = 0;

				if (iEnd > str.length())
					iEnd = str.length();

				// The selection is clamped into the text: for hello with 1 to 10 the end becomes 5
				// and ello is copied. An empty selection, such as 3 to 3, copies the whole text.
				if (iStart > iEnd)
					iStart = iEnd;

				if (iStart >= 0 && iEnd >= 0 &&
						iEnd > iStart && iEnd <= str.length()) {
					str = str.substring(iStart, iEnd);
				}

				// The clip label is EONEDIT.
				pClipMng.setPrimaryClip(ClipData.newPlainText("EONEDIT", str));

				return true;
			}

		      return false;
		}

		public int DoAction() {
			return 1;
		}

		public void Return() {

		}

	}

	/**
	 * <p>弹出MessageBox对话框
	 * 格式：MessageBox (title, msg, type);
	 * 返回：1：OK
	 *       2：Cancel
	 *       3：Abort
	 *       4：Retry
	 *       5：Ignore
	 *       6：Yes
	 *       7：No
	 * 
	 *
	 */
	class MessageBox extends ImplAction
	{
		/**
		 * Message and caption text, the button set, and the id of the clicked button.
		 */
		private String Caption, Msg;
		private int Type;
		private int Ret = 0;
		private Object WaitMutex = null;
		
		public MessageBox(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone()
		{
			return new MessageBox(StrideThread, MustSyncCall);
		}

		/**
		 * Runs on the calling thread and blocks it until a button is clicked. It must therefore
		 * not be called from the main thread, which has to show the dialog.
		 */
		public boolean Prepare()
		{
			AppMB.Reset();
			// The first argument is skipped.
			AppMB.getInt();

			Msg = AppMB.getString();
			Caption = AppMB.getString();
			Type = AppMB.getInt();
			
			// Only the low three bits pick the button set, so 0x24 becomes 4.
			Type &= 7;
			// A monitor of this box's own: each box's click wakes only its own waiting thread.
			WaitMutex = new Object();
			synchronized(WaitMutex)
			{
				//由于MessageBox必须运行在UI线程，因此需要Post一个消息
				Handler MainHandler = new Handler(Looper.getMainLooper());
				MainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ShowMessageBox();
					}});
				
				try
				{
					//这里需要等待用户操作
					WaitMutex.wait();
				}
				catch (Exception e)
				{}
			}
			
			// An exception from wait is swallowed, so the value written is then whatever Ret last
			// held.
			DoReturn();//返回消息框结果
			
			return true;
		}

		public int DoAction()
		{		
			return 1;
		}

		private final String strOk = "OK";
		private final String strCancel = "Cancel";
		private final String strYes = "Yes";
		private final String strNo = "No";
		private final String strRetry = "Retry";
		private final String strAbort = "Abort";
		private final String strIgnore = "Ignore";
		
		/**
		 * <p>弹出消息框，请注意：此方法必须在UI线程中调用</p>
		 *
		 */
		private void ShowMessageBox()
		{
			
			final AlertDialog.Builder alertDialogBuilder = 
			       new AlertDialog.Builder(MobServiceApp.Instance().getMainActivity())
			            .setTitle(Caption)
			            .setMessage(Msg);

			// Three-button sets use the positive, negative and neutral buttons; for Yes, No and
			// Cancel, No is the neutral one.
			switch (Type)
			{
			case WindowsMacroDef.MB_OKCANCEL:
				alertDialogBuilder.setPositiveButton(strOk, new ClickListener(WindowsMacroDef.IDOK))
				                                    .setNegativeButton(strCancel, new ClickListener(WindowsMacroDef.IDCANCEL));
				break;
			case WindowsMacroDef.MB_ABORTRETRYIGNORE:
			    alertDialogBuilder.setPositiveButton(strAbort, new ClickListener(WindowsMacroDef.IDABORT))
			                                        .setNegativeButton(strRetry, new ClickListener(WindowsMacroDef.IDRETRY))
			                                        .setNeutralButton(strIgnore, new ClickListener(WindowsMacroDef.IDIGNORE));
			    break;
			case WindowsMacroDef.MB_YESNOCANCEL:
			    alertDialogBuilder.setPositiveButton(strYes, new ClickListener(WindowsMacroDef.IDYES))
			                                        .setNegativeButton(strCancel, new ClickListener(WindowsMacroDef.IDCANCEL))
			                                        .setNeutralButton(strNo, new ClickListener(WindowsMacroDef.IDNO));
			    break;
			case WindowsMacroDef.MB_YESNO:
			    alertDialogBuilder.setPositiveButton(strYes, new ClickListener(WindowsMacroDef.IDYES))
			                                        .setNegativeButton(strNo, new ClickListener(WindowsMacroDef.IDNO));
			    break;
			case WindowsMacroDef.MB_RETRYCANCEL:
			    alertDialogBuilder.setPositiveButton(strRetry, new ClickListener(WindowsMacroDef.IDRETRY))
			                                        .setNegativeButton(strCancel, new ClickListener(WindowsMacroDef.IDCANCEL));
			    break;
			default:
				alertDialogBuilder.setPositiveButton(strOk, new ClickListener(WindowsMacroDef.IDOK));
			    break;
			}
			// The dialog can't be dismissed by back or an outside touch, so a click is the only
			// thing that wakes the waiting thread.
			alertDialogBuilder.setCancelable(false);
			
			//直接显示
			alertDialogBuilder.show();
		}
		
		private void DoReturn()
		{
			AppMB.Reset();
			AppMB.putInt(Ret);
		}

		public void Return() {
	
		}

		class ClickListener implements DialogInterface.OnClickListener
		{
			private int mId;
			public ClickListener(int iId)
			{
				mId = iId;
			}
			
			public void onClick(DialogInterface dialog, int which)
			{
				// Ret is set before the lock is taken, so the woken thread sees it once it holds
				// the monitor again.
				Ret = mId;
			    synchronized(WaitMutex)
			    {
			    	WaitMutex.notify();
			    }
			    
			    dialog.dismiss();
			}
		}
	}
	
	
	/**
	 * 注册移动窗体，此处不做处理
	 */
	class RegisterMovingWindow extends ImplAction {

		public RegisterMovingWindow(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			return true;
		}

		@Override
		public ImplAction clone() {
			return new RegisterMovingWindow(StrideThread,MustSyncCall);
		}


		@Override
		public int DoAction() {
			return 1;
		}

	}
	
	/**
	 * 替换文本的动作，只能使用AMEditContainer
	 *
	 */
	class ReplaceSelection extends ImplAction
	{
		private AMWindow winObj;
		private String strText;
		private View CurrentView;

		/**
		 * Action 34. Replaces the selection with new text, moves the cached caret past it, and
		 * caches the new text in Return.
		 */
		public ReplaceSelection(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new ReplaceSelection(StrideThread, MustSyncCall);
		}


		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			strText = AppMB.getString();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));//依此handle找到窗口对象
			if (winObj == null)
			{
				return false;
			}		

			this.CurrentView = winObj.view;
			winObj.bModify = 0;

			return true;
		}

		
		@Override
		public int DoAction() {
			if (CurrentView instanceof AMEditContainer){
				((AMEditContainer) CurrentView).replaceSelection(strText);
				// For a cached start of 2 and the text xyz, both ends become 5, just after the
				// inserted text.
				winObj.iSelEnd = winObj.iSelStart + strText.length();
				winObj.iSelStart = winObj.iSelEnd;
				strText = ((AMEditContainer)CurrentView).getText().toString();
				// The selection-change bit is cleared, so later selection queries use the caret
				// set above.
				MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject((AMEditContainer)CurrentView);
				if (obj.bStatus == true && (obj.iType & MobServiceApp.iTextSelChanged) > 0){
					obj.iType &= ~MobServiceApp.iTextSelChanged;
					if (obj.iType == 0) {
						obj.bStatus = false;
					}
				}

			}else{
				return 0;
			}			
			return 1;
		}

		@Override
		public void Return() {
			winObj.text = strText;
		}
		
	}
	
	/**
	 * Action 50. Runs on the calling thread and writes the start and end of the selection.
	 */
	class GetEditSelection extends ImplAction
	{
		private AMWindow winObj;
		private ContainerView CurrentView;

		public GetEditSelection(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		public ImplAction clone ()
		{
			return new GetEditSelection(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{   
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));//依此handle找到窗口对象
			if (winObj == null)
			{
				return false;
			}
			CurrentView = winObj.view;
			
			MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject(CurrentView);
			// Only when iTextSelChanged is set is the selection taken from the edit object. Otherwise the
			// cached selection is returned.
			if (obj.bStatus == true && (obj.iType & MobServiceApp.iTextSelChanged) > 0){
				obj.iType &= ~MobServiceApp.iTextSelChanged;
				if (obj.iType == 0) {
					obj.bStatus = false;
				}
				winObj.iSelStart = obj.iSelStart;
				winObj.iSelEnd = obj.iSelEnd;
			}
			AppMB.Reset();
			AppMB.putInt(winObj.iSelStart);
			AppMB.putInt(winObj.iSelEnd);

			return true;
		}
		public int DoAction()
		{ 		
			if (CurrentView instanceof AMEditContainer){
			}else{
				return 0;
			}			
			return 1;
		}
		public void Return()
		{
      
		}
	}
	
	/**
	 * Action 33. Records the selection in the window record and passes the request to the edit.
	 */
	class SetEditSelection extends ImplAction
	{
		private AMWindow winObj;
		private ContainerView CurrentView;
		private int iSelStart;
		private int iSelEnd;

		public SetEditSelection(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		public ImplAction clone ()
		{
			return new SetEditSelection(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{   
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			iSelStart = AppMB.getInt();
			iSelEnd = AppMB.getInt();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));//依此handle找到窗口对象
			if (winObj == null)
			{
				return false;
			}
			CurrentView = winObj.view;
			if (CurrentView instanceof AMEditContainer){
				// 0 to -1 selects all, and a start of -1 puts the caret at the end. Other values
				// are capped at the text length: for hello, 2 to 9 is kept as 2 to 5.
				if (iSelStart == 0 && iSelEnd == -1) {
					winObj.iSelStart = 0;
					winObj.iSelEnd = winObj.text.length();
				} else if (iSelStart == -1) {
					winObj.iSelStart = winObj.text.length();
					winObj.iSelEnd = winObj.text.length();
				} else {
					if (iSelStart > winObj.text.length()){
						winObj.iSelStart = winObj.text.length();
					}else{
						winObj.iSelStart = iSelStart;
					}
					if (iSelEnd > winObj.text.length()){
						winObj.iSelEnd = winObj.text.length();
					}else{
						winObj.iSelEnd = iSelEnd;
					}
				}
			}
			
			MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject(CurrentView);
			// Clearing the bit keeps a later GetEditSelection from replacing this selection with
			// the edit's older report.
			if (obj.bStatus == true && (obj.iType & MobServiceApp.iTextSelChanged) > 0){
				obj.iType &= ~MobServiceApp.iTextSelChanged;
				if (obj.iType == 0) {
					obj.bStatus = false;
				}
			}
			return true;
		}
		public int DoAction()
		{ 		
			// DoAction passes the requested values, not the capped ones; the window keeps the
			// capped ones.
			if (CurrentView instanceof AMEditContainer){
				((AMEditContainer) CurrentView).setSelectEx(iSelStart, iSelEnd);
			}else{
				return 0;
			}			
			return 1;
		}
		public void Return()
		{
		}
	}

	
	/**
	 * Checks that a window's view sits inside the view of its recorded parent, and throws
	 * RuntimeException when they differ.
	 */
	class WindowApiDebug extends ImplAction {
		private AMWindow winObj = null;
		private AMWindow winParentWinObj = null;
		private boolean ret = true;
		public WindowApiDebug (boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		public ImplAction clone ()
		{
			return new WindowApiDebug(StrideThread, MustSyncCall);
		}
		public boolean Prepare()
		{   
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			AppMB.getInt();
			AppMB.getInt();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));//依此handle找到窗口对象
			if (winObj == null)
			{
				return false;
			}
			winParentWinObj = windowsGather.get(ViewMapHandle.new Index(winObj.parent));
			if(winParentWinObj != null)
				return true;
			else
				return false;		
		}
		public int DoAction()
		{ 		
			View ParentView = (View) winObj.view.getParent();
			if (winParentWinObj.view.hashCode() != ParentView.hashCode())
			{
				ret = false;
				throw new RuntimeException();
			}
			return 1;
		}
		public void Return()
		{
		}
	}
	
	/**
	 * Action 57. Subtracts the offsets of the window and of every ancestor below the desktop from
	 * a screen point, using only the records, on the calling thread.
	 */
	class ScreenToClient extends ImplAction{

		public ScreenToClient(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#clone()
		 */
		@Override
		public ImplAction clone() {
			return new ScreenToClient(StrideThread, MustSyncCall);
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#Prepare()
		 */
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null)
				return false;
			
			int x = AppMB.getInt();
			int y = AppMB.getInt();
			
			int ViewX = 0, ViewY = 0;
			if (!winObj.IsDesktopView)
			{
				ViewX = winObj.x;
				ViewY = winObj.y;
				AMWindow parentWinObj = winObj;
				do
				{
					parentWinObj = windowsGather.get(ViewMapHandle.new Index(parentWinObj.parent));
					if (parentWinObj == null)
						break;
					if (!parentWinObj.IsDesktopView)
					{
						ViewX += parentWinObj.x;
						ViewY += parentWinObj.y;
					}
					else
						break;
				}
				while (parentWinObj != null);
	        }
		   
	        AppMB.Reset();
	        // For a window at x 10 inside a parent at x 30 under the desktop, the offset is 40, so
	        // screen x 100 becomes client x 60.
	        AppMB.putInt(x - ViewX);
	        AppMB.putInt(y - ViewY);

			return true;
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#DoAction()
		 */
		@Override
		public int DoAction() {
			return 1;
		}
		
	}
	
	/**
	 * Action 56. The reverse of ScreenToClient: the same summed offsets are added instead.
	 */
	class ClientToScreen extends ImplAction{

		public ClientToScreen(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#clone()
		 */
		@Override
		public ImplAction clone() {
			return new ClientToScreen(StrideThread, MustSyncCall);
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#Prepare()
		 */
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null)
				return false;
			
			int x = AppMB.getInt();
			int y = AppMB.getInt();
			
			int ViewX = 0, ViewY = 0;
			if (!winObj.IsDesktopView)
			{
				ViewX = winObj.x;
				ViewY = winObj.y;
				AMWindow parentWinObj = winObj;
				do
				{
					parentWinObj = windowsGather.get(ViewMapHandle.new Index(parentWinObj.parent));
					if (parentWinObj == null)
						break;
					if (!parentWinObj.IsDesktopView)
					{
						ViewX += parentWinObj.x;
						ViewY += parentWinObj.y;
					}
					else
						break;
				}
				while (parentWinObj != null);
	        }
		   
	        AppMB.Reset();
	        AppMB.putInt(x + ViewX);
	        AppMB.putInt(y + ViewY);

			return true;
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#DoAction()
		 */
		@Override
		public int DoAction() {
			return 1;
		}
		
	}
	
	/**
	 * Action 28. Walks from the window up through its parents, and one disabled window on the way
	 * gives 0.
	 */
	class IsWindowEnabled extends ImplAction
	{

		public IsWindowEnabled(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new IsWindowEnabled(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = null;
			boolean IsEnable = true;
			do
			{
				winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
				if(winObj == null)
				{
					winObj = MobServiceApp.Instance().GetShareViewObject(CurrentViewIndex);
					// An unknown handle ends the walk, so it answers 1 rather than 0.
					if(winObj == null)
						break;
				}
				assert(winObj != null) : "The AMWindow of the window is not exist";
				if (!winObj.enabled)
				{
					IsEnable = false;
					break;
				}
				CurrentViewIndex = winObj.parent;
			}
			while (!winObj.IsDesktopView && CurrentViewIndex != 0);
			AppMB.Reset();
			AppMB.putInt(IsEnable ? 1 : 0);
			
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}
		
	}
	
	/**
	 * Action 68. Marks the record and view as the desktop and stores the handle, on the calling
	 * thread.
	 */
	class SetDesktopWindow extends ImplAction
	{

		public SetDesktopWindow(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetDesktopWindow(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null)
				return false;
			
			winObj.IsDesktopView = true;
			winObj.view.SetDesktopFlag();
			
			WindowActionProvider.this.SetDesktopWindow(CurrentViewIndex);
			
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}		
	}
	
	/**
	 * Action 27. The record is updated in Prepare, and the view is enabled or disabled on the UI
	 * thread.
	 */
	class EnableWindow extends ImplAction{
		
		private View CurrentView;
		private boolean IsEnable;
		
		public EnableWindow(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new EnableWindow(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			IsEnable = AppMB.getInt() != 0;

			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj != null)
			{
				winObj.enabled = IsEnable;
				CurrentView = winObj.view;
			}
			else
			{
				return false;
			}
			return true;
		}

		@Override
		public int DoAction() {
			if(CurrentView != null)
			{
				CurrentView.setEnabled(IsEnable);
			}
			return 1;
		}
	}
	
	/**
	 * Action 26. Writes 0, 0, then the recorded width and height. A window not in windowsGather is
	 * looked up among the shared view objects.
	 */
	class GetClientRect extends ImplAction{		
		public GetClientRect(boolean MustStrideThread,boolean MustSyncCall){
			super(MustStrideThread,MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new GetClientRect(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null)
			{
				winObj = MobServiceApp.Instance().GetShareViewObject(CurrentViewIndex);
			}
			if(winObj != null)
			{
				AppMB.Reset();
				AppMB.putInt(0);
				AppMB.putInt(0);
				
				AppMB.putInt(winObj.width);
				AppMB.putInt(winObj.height);
			}
			else
			{
				Log.i("JaltatraMobile", "GetWinObj Failed! "+String.valueOf(CurrentViewIndex));
				return false;
			}
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}
		
		
	}
	
	/**
	 * Action 22. Finds the deepest window under a screen point and writes its handle, or 0 for the
	 * desktop or when no window contains the point.
	 */
	class WindowFromPoint extends ImplAction{

		public WindowFromPoint(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new WindowFromPoint(StrideThread, MustSyncCall);
		}
		
		/**
		 * Record-based test for the path off the main thread, in parent coordinates with inclusive
		 * edges.
		 */
		private boolean PointInView(int ViewHandle, int x, int y)
		{
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(ViewHandle));
			if(CurrentWinObj == null || !CurrentWinObj.visible || !CurrentWinObj.enabled)
				return false;
			
			return (x >= CurrentWinObj.x && x <= CurrentWinObj.x + CurrentWinObj.width && y >= CurrentWinObj.y && y <= CurrentWinObj.y + CurrentWinObj.height);
		}
		
		//依据Parent加上的偏移量,对x,y进行修正,test范围包括子标签页
		private int PointInChildren(int ParentViewHandle, int x, int y)
		{
			// Converts the point into the parent's client space by taking off the parent's and
			// every ancestor's position, then tests the children from the top one down.
			AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(ParentViewHandle));
			if(ParentWinObj == null)
				return 0;
			
			int tmpParentHandle = ParentViewHandle;
			AMWindow tmpWinObj;
			// For a parent at (50,50) under a desktop at (0,0), the point (70,80) becomes (20,30)
			// before the children are tested.
			do
			{
				tmpWinObj = windowsGather.get(ViewMapHandle.new Index(tmpParentHandle));
				x -= tmpWinObj.x;
				y -= tmpWinObj.y;
				tmpParentHandle = tmpWinObj.parent;
			}while(tmpParentHandle != 0);
			
			int TestViewHandle = ParentWinObj.Children.GetTopChild();
			if(TestViewHandle > 0)
			{
				do
				{
					if(PointInView(TestViewHandle, x, y))
						return TestViewHandle;
					
					TestViewHandle = ParentWinObj.Children.PrevChild(TestViewHandle);
				}while(TestViewHandle != 0);
				return 0;
			}
			else
				return 0;
		}
		
		private boolean PointInView(View CurrentView, int x, int y)
		{
			if (CurrentView.getVisibility() == View.VISIBLE && CurrentView.isEnabled())
			{
				int[] loc = new int[2];
				CurrentView.getLocationOnScreen(loc);
				return ((x >= loc[0]) && (x <= loc[0] + CurrentView.getWidth()) 
						&& (y >= loc[1]) && (y <= loc[1] + CurrentView.getHeight()));
			}
			else
				return false;
		}
		
		private ContainerView PointInChildren(ContainerView ParentViewHandle, int x, int y)
		{
			int ChildCount = ParentViewHandle.getChildCount();
			ContainerView childAt;
			for (int i = ChildCount - 1; i >= 0; i--)
			{
				childAt = (ContainerView)ParentViewHandle.getChildAt(i);
				if (PointInView(childAt, x, y))
					return childAt; 
			}
			
			return  null;
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int x = AppMB.getInt();
			int y = AppMB.getInt();
			AppMB.Reset();
			
			// On the main thread the live views are measured on screen. From other threads only
			// the records are read, so no view is touched off the UI thread.
			if (Thread.currentThread().getId() == MobServiceApp.Instance().getMainThreadId())
			{//UI线程同步调用
				if (PointInView(AppDesktopWindow, x, y))
				{
					ContainerView currentWindow = AppDesktopWindow;
					ContainerView currentTestView;
					do
					{
						currentTestView = PointInChildren(currentWindow, x, y);
						if (currentTestView == null)
							break;
						currentWindow = currentTestView;
					}while(!(currentWindow instanceof AMEditContainer));
					
					// The main-thread path writes the view's hashCode and, like GetWindowFromPt,
					// stops at the first edit container.
					AppMB.putInt(currentWindow == AppDesktopWindow ? 0 : currentWindow.hashCode());
					return true;
				}
				
				AppMB.putInt(0);
				return true;
			}
			else
			{
				if (PointInView(AppDesktopWindowHandle, x, y))//当前坐标落在最顶层窗体
				{
					int returnViewHandle = AppDesktopWindowHandle;
					int currentTestViewHandle;
					do
					{
						currentTestViewHandle = PointInChildren(returnViewHandle, x, y);
						if (currentTestViewHandle == 0)
							break;
						
						returnViewHandle = currentTestViewHandle;
					}while(true);
					
					if (returnViewHandle == AppDesktopWindowHandle)
						AppMB.putInt(0);
					else
						AppMB.putInt(returnViewHandle);
					return true;
				}
				else
					AppMB.putInt(0);
				
				return true;
			}
		}

		@Override
		public int DoAction() {
			return 1;
		}	
	}
	
	/**
	 * Action 55. Finds the deepest child of a window under a point given in that window's client
	 * space. It writes the window itself when no child contains the point, or 0 when the point is
	 * outside.
	 */
	class ChildWindowFromPoint extends ImplAction{
		// The point is in this window's parent's space: offsets are taken off up to that parent.
		private int TopParent;

		public ChildWindowFromPoint(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		private boolean PointInView(int ViewHandle, int x, int y)
		{
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(ViewHandle));
			if(CurrentWinObj == null || !CurrentWinObj.visible || !CurrentWinObj.enabled)
				return false;
			
			return (x >= CurrentWinObj.x && x <= CurrentWinObj.x + CurrentWinObj.width && y >= CurrentWinObj.y && y <= CurrentWinObj.y + CurrentWinObj.height);
		}
		
		//依据Parent加上的偏移量,对x,y进行修正,test范围包括子标签页
		private int PointInChildren(int ParentViewHandle, int x, int y)
		{
			AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(ParentViewHandle));
			if(ParentWinObj == null)
				return 0;

			// Offsets are taken off only up to TopParent, matching the parent-space point built in
			// Prepare.
			int tmpParentHandle = ParentViewHandle;
			AMWindow tmpWinObj;
			do
			{
				tmpWinObj = windowsGather.get(ViewMapHandle.new Index(tmpParentHandle));
				x -= tmpWinObj.x;
				y -= tmpWinObj.y;
				tmpParentHandle = tmpWinObj.parent;
			}while(tmpParentHandle != TopParent);			
			
			int TestViewHandle = ParentWinObj.Children.GetTopChild();
			if(TestViewHandle > 0)
			{
				do
				{
					if(PointInView(TestViewHandle, x, y))
						return TestViewHandle;
					
					TestViewHandle = ParentWinObj.Children.PrevChild(TestViewHandle);
				}while(TestViewHandle != 0);
				return 0;
			}
			else
				return 0;
		}
				
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(CurrentWinObj == null)
				return false;
			TopParent = CurrentWinObj.parent;
			
			// Adding the window's own position moves the point into its parent's space: a window
			// at (10,20) with the point (5,5) is tested at (15,25).
			int x = AppMB.getInt()+ CurrentWinObj.x;
			int y = AppMB.getInt()+ CurrentWinObj.y;
			
			AppMB.Reset();
			
			if (PointInView(CurrentViewIndex, x, y))//当前坐标落在最顶层窗体
			{
				int returnViewHandle = CurrentViewIndex;
				int currentTestViewHandle;
				do
				{
					currentTestViewHandle = PointInChildren(returnViewHandle, x, y);
					if (currentTestViewHandle == 0)
						break;
					
					returnViewHandle = currentTestViewHandle;
				}while(true);
				
				AppMB.putInt(returnViewHandle);
			}
			else
				AppMB.putInt(0);			
			return true;
		}
		

		@Override
		public int DoAction() {
			return 1;
		}	
	}
		
	/**
	 * Action 20. Updates the visible flag in Prepare and the view in DoAction. A window inside an
	 * edit also refreshes the edit's spin view.
	 */
	class ShowWindow extends ImplAction{
		
		private ContainerView CurrentView;
		private ContainerView ParentView;
		private int CmdShow;
		
		public ShowWindow(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
			
		}

		@Override
		public ImplAction clone() {
			return new ShowWindow(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			CmdShow = AppMB.getInt();

			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(CurrentWinObj != null)
			{
				// Only a parent that is an edit is kept, since only edits have a spin view to
				// refresh.
				AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentWinObj.parent));
				if (ParentWinObj != null && ParentWinObj.view instanceof AMEditContainer)
					ParentView = ParentWinObj.view;
				
				switch(CmdShow)
				{
				// These commands show the window (SW_RESTORE restores it). Every other value hides it.
				case WindowsMacroDef.SW_SHOWNORMAL:
				case WindowsMacroDef.SW_SHOWMAXIMIZED:
				case WindowsMacroDef.SW_SHOWNOACTIVATE:
				case WindowsMacroDef.SW_SHOW:
				case WindowsMacroDef.SW_SHOWMINNOACTIVE:
				case WindowsMacroDef.SW_SHOWNA:
				case WindowsMacroDef.SW_RESTORE:
					CurrentWinObj.visible = true;
					break;
					default:
						CurrentWinObj.visible = false;
				}
				CurrentView = CurrentWinObj.view;
			}
			else
				return false;
			return true;
		}

		@Override
		public int DoAction() {
			switch(CmdShow)
			{
			case WindowsMacroDef.SW_SHOWNORMAL:
			case WindowsMacroDef.SW_SHOWMAXIMIZED:
			case WindowsMacroDef.SW_SHOWNOACTIVATE:
			case WindowsMacroDef.SW_SHOW:
			case WindowsMacroDef.SW_SHOWMINNOACTIVE:
			case WindowsMacroDef.SW_SHOWNA:
			case WindowsMacroDef.SW_RESTORE:
				CurrentView.setVisibility(View.VISIBLE);
				break;
			default:
				// Hidden windows become INVISIBLE and keep their layout space, while CreateWindow
				// hides with GONE.
				CurrentView.setVisibility(View.INVISIBLE);
			}
			if (ParentView != null)
				((AMEditContainer)ParentView).UpdateSpinView();
			return 1;
		}
	}
	
	/**
	 * Action 19. Caches the text in Prepare and sets it on the view on the UI thread.
	 */
	class SetWindowText extends ImplAction{
		
		private ContainerView curView;
		private String strText;
		
		public SetWindowText(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
			
		}

		@Override
		public ImplAction clone() {
			return new SetWindowText(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {			
			AppMB.Reset();
			
			int CurrentViewIndex = AppMB.getInt();
			String Text = AppMB.getString();
			strText = Text;
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if (CurrentWinObj == null)
				return false;
			CurrentWinObj.text = Text;
			curView = CurrentWinObj.view;
			
			return true;
		}

		@Override
		public int DoAction() {
			if(curView != null)
			{
				curView.SetWindowText(strText);
			}
			return 1;
		}
	}
	
	/**
	 * Action 15. Works out in Prepare which of the move, size and position-changed messages the
	 * caller should send and stores the new rectangle. DoAction then moves the view on the UI
	 * thread.
	 */
	class MoveWindow extends ImplAction
	{

		private ContainerView CurrentView;
		private int CurrentViewIndex;
		private ContainerView ParentView;
		private int x,y;
		private int width,height;
		private boolean MustMove = true;
		private boolean IsSpinView = false;
		public MoveWindow(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public ImplAction clone()
		{
			return new MoveWindow(StrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			int SendSizeMsg = 0;
			int SendPosChangedMsg  = 0;
			int SendMoveMsg = 0;
			AppMB.Reset();
			CurrentViewIndex = AppMB.getInt();
			x = AppMB.getInt();
			y = AppMB.getInt();
			width = AppMB.getInt();
			height = AppMB.getInt();
			int MoveFlag = AppMB.getInt();
			// These asserts act only with assertions enabled; otherwise an unknown handle throws
			// NullPointerException on winObj.parent.
			assert(CurrentViewIndex != AppDesktopWindowHandle):"A desktopwindow can't be moved";
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			assert(winObj != null):"The AMWindow of the window is not exist";
			AMWindow parentWinObj = windowsGather.get(ViewMapHandle.new Index(winObj.parent));
			assert(parentWinObj != null):"The window's parent is not exist";
			CurrentView = winObj.view;
			// bit 1: keep the current size
			if((MoveFlag&1)!=0)
			{
				width = winObj.width;
				height = winObj.height;
		
			}
			else if(winObj.width != width || winObj.height != height)
				SendSizeMsg = 1;
			// bit 2: keep the current position
			if((MoveFlag&2)!=0)
			{
				x = winObj.x ;
				y = winObj.y ;
			}
			else if(winObj.x != x || winObj.y != y)
				SendMoveMsg = 1;
			// Written as position changed, size changed, moved. With flag 1 and a new x, the size
			// is kept and 1, 0, 1 is written.
			AppMB.Reset();
			if(winObj.x == x && winObj.y == y  && winObj.width == width&& winObj.height == height)
			{
				// Nothing changes, so 0, 0, 0 is written and Prepare fails; DoAction is skipped
				// and ActionDispatch answers 0.
				MustMove = false;
				AppMB.putInt(0);
				AppMB.putInt(0);
				AppMB.putInt(0);
			}
			else
			{
				SendPosChangedMsg = 1;
				winObj.x = x;
				winObj.y = y;
				winObj.width = width;
				winObj.height = height;
				AppMB.Reset();
				AppMB.putInt(SendPosChangedMsg);
				AppMB.putInt(SendSizeMsg);
				AppMB.putInt(SendMoveMsg);
				IsSpinView = winObj.bIsSpinView;
				if(IsSpinView)
					ParentView = parentWinObj.view;
				return true;
				
			}
			return false;
		}
		@Override
		public int DoAction()
		{
			if(CurrentView != null && MustMove)
			{
				// Without a layout transition, the new LayoutParams trigger a layout; with one,
				// the view is placed directly.
				LayoutTransition lt = CurrentView.getLayoutTransition();
				if(lt == null){
					ContainerView.LayoutParams lp = new ContainerView.LayoutParams(width,height,x,y);
					CurrentView.setLayoutParams(lp);
				}else
					CurrentView.layout(x, y, width + x, height + y);
				if(IsSpinView && ParentView instanceof AMEditContainer)
					((AMEditContainer) ParentView).UpdateSpinView();
			}
		
			return 1;
		}
	}
	/**
	 * Action 16. Moves a window under a new parent, where 0 means the desktop, and writes the
	 * previous parent handle.
	 */
	class SetParent extends ImplAction
	{
		private ContainerView CurrentView;
		
		private ContainerView CurrentParentView;
		private ContainerView NewParentView;
		private int CurrentViewIndex;
		private int CurrentParentViewIndex;
		private int NewParentViewIndex;
		
		public SetParent(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public ImplAction clone()
		{
			return new SetParent(StrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			CurrentViewIndex = AppMB.getInt();
			NewParentViewIndex = AppMB.getInt();
			// A new parent of 0 is taken to be the desktop.
			if(NewParentViewIndex == 0)
				 NewParentViewIndex = AppDesktopWindowHandle;
			CurrentView = (ContainerView) ViewMapHandle.Get(CurrentViewIndex);
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			assert(CurrentWinObj != null):"The AMWindow of the window is not exist";
			NewParentView = (ContainerView) ViewMapHandle.Get(NewParentViewIndex);
			AMWindow NewParentWinObj = windowsGather.get(ViewMapHandle.new Index(NewParentViewIndex));
			assert(NewParentWinObj != null):"The AMWindow of the window is not exist";
			CurrentParentViewIndex = CurrentWinObj.parent;
			if(CurrentParentViewIndex != NewParentViewIndex)
			{
				assert(CurrentParentViewIndex !=0 );
				CurrentParentView = (ContainerView) ViewMapHandle.Get(CurrentParentViewIndex);
				AMWindow CurrentParentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentParentViewIndex));
				assert(CurrentParentWinObj != null):"The AMWindow of the window is not exist";
				// The records change in Prepare: the window leaves the old parent's list and goes
				// to position 0 of the new one.
				CurrentParentWinObj.Children.RemoveChild(CurrentViewIndex);
				NewParentWinObj.Children.AddChild(CurrentViewIndex, 0);
				CurrentWinObj.parent = NewParentViewIndex;
			}
			AppMB.Reset();
			AppMB.putInt(CurrentParentViewIndex);
			return true;
		}
		@Override
		public int DoAction()
		{
			if(CurrentParentViewIndex != NewParentViewIndex)
			{
				if(CurrentParentView != null)
				{
					assert(CurrentView.getParent() == CurrentParentView):"panic!!";
					CurrentParentView.removeView(CurrentView);
				}
				// Index 0 is drawn first, so the moved view ends up below its new siblings,
				// matching its position in the record.
				NewParentView.addView(CurrentView,0);
			}
			return 1;
		}
	}
	/**
	 * Action 17. Moves a window to the top of both its parent's list and its parent's view order.
	 * A window with no known parent answers 0.
	 */
	class BringWindowToTop extends ImplAction
	{
		private View CurrentView ;
		
		private View ParentView;
		public BringWindowToTop(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public ImplAction clone()
		{
			return new BringWindowToTop(StrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex  = AppMB.getInt();
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(CurrentWinObj != null)
			{
				CurrentView = CurrentWinObj.view;
				if(CurrentWinObj.parent !=0)
				{
					AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentWinObj.parent));
					if(ParentWinObj != null)
					{
						ParentView = ParentWinObj.view;
						ParentWinObj.Children.RemoveChild(CurrentViewIndex);
						// Position -1 adds the window at the top end of the list.
						ParentWinObj.Children.AddChild(CurrentViewIndex, -1);
						return true;
					}
				}
			}
			return false;
		}
		@Override
		public int DoAction()
		{
			if(CurrentView instanceof AMEditContainer)
				((AMEditContainer) CurrentView).beginChangeViewLevel();
			// bringToFront only reorders the children, so the parent is laid out and redrawn
			// afterwards.
			CurrentView.bringToFront();
			ParentView.requestLayout();
			ParentView.invalidate();
			if(CurrentView instanceof AMEditContainer)
				((AMEditContainer) CurrentView).endChangeViewLevel();

			return 1;
		}
	}
	/**
	 * Action 54. Moves a window to the bottom, or just below another sibling, in both the record
	 * list and the parent view.
	 */
	class BringWindowToBottom extends ImplAction
	{
		private View CurrentView = null;
		private View AfterView = null;
		public BringWindowToBottom(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public ImplAction clone()
		{
			return new BringWindowToBottom(StrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			int AfterViewIndex = AppMB.getInt();
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(CurrentWinObj != null)
			{
				CurrentView = CurrentWinObj.view;
				if(CurrentWinObj.parent !=0)
				{
					if(AfterViewIndex != 0)
					{
						AMWindow AfterWinObj = windowsGather.get(ViewMapHandle.new Index(AfterViewIndex));
						if(AfterWinObj == null)
							return false;
						AfterView = AfterWinObj.view;
					}
					AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentWinObj.parent));
					if(ParentWinObj != null)
					{
						ParentWinObj.Children.RemoveChild(CurrentViewIndex);
						if(AfterViewIndex == 0)
						{
							ParentWinObj.Children.AddChild(CurrentViewIndex, 0);
						}else{
							int position = ParentWinObj.Children.GetChildPosition(AfterViewIndex);
							ParentWinObj.Children.AddChild(CurrentViewIndex, position);
						}
						return true;
					}
				}
			}
			return false;
		}
		@Override
		public int DoAction()
		{
			ContainerView ParentView = (ContainerView) CurrentView.getParent();
			if(ParentView != null)
			{
				if(CurrentView instanceof AMEditContainer)
					((AMEditContainer) CurrentView).beginChangeViewLevel();
			
				ParentView.removeView(CurrentView);
				if(AfterView == null){
					ParentView.addView(CurrentView,0);
				}else{
					// The index is read after the removal: for children A, B, C, moving C after B
					// removes C, finds B at 1 and inserts there, giving A, C, B.
					int position = ParentView.indexOfChild(AfterView);
					ParentView.addView(CurrentView,position);
				}
				if(CurrentView instanceof AMEditContainer)
					((AMEditContainer) CurrentView).endChangeViewLevel();
			}
			return 1;
		}
	}
	/**
	 * Action 13. Reads on the calling thread in DoAction and writes the recorded visible flag, or
	 * 1 when the handle is unknown.
	 */
	class IsWindowVisible extends ImplAction
	{
		
		public IsWindowVisible(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			boolean isVisible = true;
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj != null || (winObj = MobServiceApp.Instance().GetShareViewObject(CurrentViewIndex)) != null)
			{
				assert(winObj != null):"The AMWindow of the window is not exist";
				isVisible = winObj.visible;
			}
			AppMB.Reset();
			AppMB.putInt(isVisible?1:0);
			return 1;
		}
	}
	
	/**
	 * Action 12. Writes 1 when the handle has a window record, else 0.
	 */
	class IsWindow extends ImplAction
	{
		
		public IsWindow(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			AppMB.Reset();
			if(winObj == null){
				AppMB.putInt(0);
			}else
				AppMB.putInt(1);
			return 1;
		}
	}
	/**
	 * Action 10. Writes 1 when the first handle is any ancestor of the second, not only its direct
	 * parent. The walk stops at the desktop or at a parent of 0.
	 */
	class IsChild extends ImplAction
	{
		
		public IsChild(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			AppMB.Reset();
			boolean isChild = false;
			int ParentViewIndex = AppMB.getInt();
			int CurrentViewIndex = AppMB.getInt();
			AMWindow winObj;
			do{
				winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
				assert(winObj != null):"The AMWindow of the window is not exist";
				if(winObj.parent == ParentViewIndex){
					isChild = true;
					break;
				}
				CurrentViewIndex = winObj.parent;
			}while(!winObj.IsDesktopView && CurrentViewIndex != 0);
			AppMB.Reset();
			AppMB.putInt(isChild?1:0);
			return 1;
		}
	}

	/**
	 * Action 9. Writes the length of the cached text, after first taking in any text change the
	 * edit reported; a null text gives 0.
	 */
	class GetWindowTextLength extends ImplAction
	{
		private int CurrentViewIndex ;
		public GetWindowTextLength(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			CurrentViewIndex = AppMB.getInt();
			return true;
		}
		@Override
		public int DoAction()
		{
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex)) ;
			assert(winObj != null):"The AMWindow of the window is not exist";
			if(winObj.view instanceof AMEditContainer)
			{
				MobServiceApp.CAmpEditObject obj =MobServiceApp.Instance().getEditObject((AMEditContainer) winObj.view);
				// iTextChanged in iType marks pending text from the edit object, and it is taken once.
				// The bit is cleared, bStatus drops when no bits remain, and strText is emptied.
				if(obj.bStatus && (obj.iType & MobServiceApp.iTextChanged)>0)
				{
					if( winObj.text == null || winObj.text.compareTo( obj.strText )!= 0 )
						winObj.bModify = 1;				// mark the window text as modified
					winObj.text = obj.strText;
					obj.iType &= ~MobServiceApp.iTextChanged;
					if(obj.iType == 0)
						obj.bStatus = false;
					obj.strText = "";
				}
			}
			AppMB.Reset();
			if(winObj.text != null)
				AppMB.putInt(winObj.text.length());
			else
				AppMB.putInt(0);
			return 1;
		}
	}
	/**
	 * Action 8. Takes in pending edit text the same way as GetWindowTextLength, then writes the
	 * cached text in string slot 0.
	 */
	class GetWindowText extends ImplAction
	{
		private AMWindow winObj;
		private View curView;
		public GetWindowText(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex)) ;
			assert(winObj != null):"The AMWindow of the window is not exist";
			curView = winObj.view;
			return true;
		}
		@Override
		public int DoAction()
		{
			AppMB.Reset();
			if(curView instanceof AMEditContainer)
			{
				MobServiceApp.CAmpEditObject obj =MobServiceApp.Instance().getEditObject((AMEditContainer) curView);
				if(obj.bStatus && (obj.iType & MobServiceApp.iTextChanged)>0)
				{
					if( winObj.text == null || winObj.text.compareTo( obj.strText )!= 0 )
						winObj.bModify = 1;				// mark the window text as modified
					winObj.text = obj.strText;
					obj.iType &= ~MobServiceApp.iTextChanged;
					if(obj.iType == 0)
						obj.bStatus = false;
					obj.strText = "";
				}
			}
			AppMB.JavaPutString(0, winObj.text);
		
			return 1;
		}
	}
	/**
	 * Action 7. Writes the desktop handle, which is 0 before SetDesktopWindow has run.
	 */
	class GetDesktopWindow extends ImplAction
	{
		public GetDesktopWindow(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			assert(AppDesktopWindowHandle != 0);
			
			AppMB.Reset();
			AppMB.putInt(AppDesktopWindowHandle);
			
			return 1;
		}
	}
	/**
	 * Action 6. Writes left, top, width and height, where left and top sum the positions of the
	 * window and its ancestors below the desktop.
	 */
	class GetWindowRect extends ImplAction
	{
		public GetWindowRect(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			// Handle 0 writes four zeros and answers 0, and so does a handle found in neither map.
			if(CurrentViewIndex == 0 ){
				AppMB.Reset();
				AppMB.putInt(0);
				AppMB.putInt(0);
				AppMB.putInt(0);
				AppMB.putInt(0);
					return 0;
			}
			else
			{
				AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex)) ;
				if(winObj == null )
				{
					winObj = MobServiceApp.Instance().GetShareViewObject(CurrentViewIndex);
					if(winObj == null){
						AppMB.Reset();
						AppMB.putInt(0);
						AppMB.putInt(0);
						AppMB.putInt(0);
						AppMB.putInt(0);
						return 0;
					}
				}
				if(!winObj.IsDesktopView)
				{
					int left = winObj.x;
					int top = winObj.y;
					AMWindow ParentWinObj = winObj;
					do{
						ParentWinObj = windowsGather.get(ViewMapHandle.new Index(ParentWinObj.parent));
						if(ParentWinObj !=null){
							if(!ParentWinObj.IsDesktopView){
								left += ParentWinObj.x;
								top += ParentWinObj.y;
							}else
								break;
						}
					}while(ParentWinObj!=null);
					AppMB.Reset();
					AppMB.putInt(left);
					AppMB.putInt(top);
					AppMB.putInt(winObj.width);
					AppMB.putInt(winObj.height);
				}else {
					// For the app's desktop window, the size is refreshed from the visible display
					// frame on the main thread, using the same lock-before-post wait as the
					// constructor. The caller must therefore not be the main thread.
					if(winObj == MobServiceApp.Instance().GetAWSDesktopWindow())
					{
						// refresh the desktop window size on the main thread and wait for it
						Handler MainThreadHandler = new Handler(Looper.getMainLooper());
						synchronized (ViewMapHandle) {
							MainThreadHandler.post(new Runnable(){
								@Override
								public void run(){
										AMWindow winObj = MobServiceApp.Instance().GetAWSDesktopWindow();
										Rect rect =  new Rect();
										Window win = MainActivity.getWindow();
					            		win.getDecorView().getWindowVisibleDisplayFrame(rect);
										winObj.x = rect.left;
										winObj.y = rect.top;
										winObj.width = rect.width();
										winObj.height = rect.height();
										synchronized (ViewMapHandle) {
											ViewMapHandle.notify();	
										}
								}
							});
							try {
								ViewMapHandle.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
								return 0;
							}
						}
					}
					// Desktop windows always report a top-left corner of 0, 0.
					AppMB.Reset();
					AppMB.putInt(0);
					AppMB.putInt(0);
					AppMB.putInt(winObj.width);
					AppMB.putInt(winObj.height);
				}
				return 1;
			}
		
		}
	}
	
	/**
	 * @brief Get one window related to the input window
	 */
	class GetWindow extends ImplAction
	{
		public GetWindow(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			return true;
		}
		/**
		 * Action 5. The command is read only after the parent lookup; a desktop window or handle 0
		 * writes 0.
		 */
		public int DoAction()
		{
			int Ret = 1;
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle   	 		
    		
			if (CurrentViewIndex == 0) //No window specified
	        {			    
				//Returned window handle = 0
				AppMB.Reset();
				AppMB.putInt(0);	
				Ret = 0;
	        }
			else
			{		      
	          AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
	          assert (winObj != null) : "The AMWindow of the window is not exist";
			  
			  if (winObj.IsDesktopView)
			  {
			  	 //Returned window handle = 0
			  	AppMB.Reset();
				AppMB.putInt(0);	
				return Ret;
			  }

	          AMWindow winParentObj = windowsGather.get(ViewMapHandle.new Index(winObj.parent));
	          if (winParentObj == null)
	        	  winParentObj = MobServiceApp.Instance().GetShareViewObject(winObj.parent);
			  assert(winParentObj != null) : "The window's parent is not exist";
			  int Cmd = AppMB.getInt();  
				
	          AppMB.Reset();
	          // GW_HWNDNEXT returns the next sibling and GW_HWNDPREV the previous one. Any other
	          // command returns handle 0.
	          switch (Cmd)
	          {
	              case WindowsMacroDef.GW_HWNDNEXT:
	              {
	            	  //Next window handle
	            	  AppMB.putInt(winParentObj.Children.NextChild(CurrentViewIndex)); 
	                  break;
	              }

	              case WindowsMacroDef.GW_HWNDPREV:
	              {
	            	  //Previous window handle
	            	  AppMB.putInt(winParentObj.Children.PrevChild(CurrentViewIndex));
	                  break;
	              }

	              default:
	              {
	                  //Unknown command, window handle = 0
	            	  AppMB.putInt(0);
	                  break;
	              }
	          }//end switch case
			}//end else
			
			return Ret;
		}
	}//end of class GetWindow
	
	
	
	/**
	 * @brief Get top window
	 */
	class GetTopWindow extends ImplAction
	{
		/**
		 * Action 4. Writes the handle of the top child in the window's child list.
		 */
		public GetTopWindow(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			int Ret = 1;
			
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle   	 		
    		
			if (CurrentViewIndex == 0) //No window specified
	        {			    
				//Returned window handle = 0
				AppMB.Reset();
				AppMB.putInt(0);
				return 0;
	        }
			
	        AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
	        assert (winObj != null) : "The AMWindow of the window is not exist";
				
			AppMB.Reset();

	        //Top window handle
	        AppMB.putInt(winObj.Children.GetTopChild()); 

			return Ret;
		}
	}// end of class GetTopWindow

	/**
	 * @brief Get the parent window handle of specified window
	 */
	class GetParent extends ImplAction
	{
		/**
		 * Action 3. Writes the recorded parent handle, or 0 for handle 0.
		 */
		public GetParent(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			int Ret = 1;
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle   	 		
			
			AppMB.Reset();
            
			if (CurrentViewIndex != 0)
	        {

					AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
					assert (winObj != null) : "The AMWindow of the window is not exist";
			  
					AppMB.putInt(winObj.parent);
	        }
			else
			{
				AppMB.putInt(0);
			}			

			return Ret;
		}
	}// end of class GetParent

	/**
	 * @brief Destroy the window
	 */
	class DestroyWindow extends ImplAction
	{
		private ContainerView CurrentView = null;	//!< The current view which shall be removed
		public DestroyWindow(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		
		public ImplAction clone()
		{
			return new DestroyWindow(StrideThread, MustSyncCall);

		}
		
		/**
		 * Action 2. Drops the window from its parent's list, from windowsGather and from
		 * ViewMapHandle in Prepare, so its handle is gone before the view is released on the UI
		 * thread.
		 */
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle   	
    		CurrentView = (ContainerView)ViewMapHandle.Get(CurrentViewIndex);
    		if (CurrentView == null)
    		{
    			return false;
    		}
    		
            AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            assert (winObj != null) : "The AMWindow of the window is not exist";
            
            AMWindow winParentObj = windowsGather.get(ViewMapHandle.new Index(winObj.parent));
            if (winParentObj == null)
            	winParentObj = MobServiceApp.Instance().GetShareViewObject(winObj.parent);
            
            assert (winParentObj != null) : "The window's parent is not exist";
            winParentObj.Children.RemoveChild(CurrentViewIndex);
            
            //Remove the window
            windowsGather.remove(ViewMapHandle.new Index(CurrentViewIndex));
            ViewMapHandle.Remove(CurrentViewIndex);

			return true;
		}


		public int DoAction()
		{
			int Ret = 1;
			ContainerView ParentView = (ContainerView)CurrentView.getParent();
			// A view without a parent is neither released nor removed.
			if (ParentView != null)
			{
				CurrentView.Release();
				ParentView.removeView(CurrentView);
			}
			CurrentView = null;
			return Ret;
		}
	}
	
	/**
	 * @brief Set the background color and border of a window
	 */
	class SetWndBackgroundColor extends ImplAction
	{
		private ContainerView CurrentView = null;	//!< The current view which should be set background color
		private int backgroundColor;
		private int drawBorder;
		
		public SetWndBackgroundColor(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		
		/**
		 * Action 118, which runs on the calling thread.
		 */
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle 
			
    		CurrentView = (ContainerView)ViewMapHandle.Get(CurrentViewIndex);
    		if (CurrentView == null)
    		{
    			return false;
    		}
    		
    		backgroundColor = AppMB.getInt();
    		drawBorder = AppMB.getInt();
    		
			return true;
		}
		public int DoAction()
		{
			CurrentView.SetContainerViewBackgroundColor(backgroundColor);
			CurrentView.SetFillColorOnly(true);
			CurrentView.SetDrawBorder(drawBorder != 0);
			// postInvalidate may be called off the UI thread, which this action needs because it
			// runs on the caller's thread.
			CurrentView.postInvalidate();
			
			return 1;
		}
		public ImplAction clone()
		{
			return new SetWndBackgroundColor(StrideThread, MustSyncCall);
		}
	}
	
	
	
	class CreateWindow extends ImplAction
	{
		private long nStyle;
		private long nExStyle;
		private long visible; 
		private float alpha;
		private int x;
		private int y;
		private int width;
		private int height;
		private int backgroundColor;
		private AMWindow.EonCtrlType eWinType;
		private int nCurThreadId;
		
		private ContainerView CurrentView = null;
		private ContainerView ParentView = null;
		private AMWindow winObj = null;
		private AMWindow winParentObj = null;
		
		/**
		 * Action 1. Prepare builds the record and the view object, registers the handle and writes
		 * it. DoAction, on the UI thread, initialises the view, applies the styles and attaches it
		 * to its parent.
		 */
		public CreateWindow(boolean mustStrideThread, boolean mustSyncCall) 
		{
			super(mustStrideThread, mustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			int ParentViewIndex = AppMB.getInt(); //Parent View Handle   	 		
			
			//A parent handle of 0 means the application desktop window
			if (ParentViewIndex == 0)
			{
				ParentViewIndex =AppDesktopWindowHandle;
			}
			
			// A parent not in ViewMapHandle is taken from the shared view objects instead.
			ParentView = (ContainerView)ViewMapHandle.Get(ParentViewIndex);
			if (ParentView == null )
			{
				winParentObj = MobServiceApp.Instance().GetShareViewObject(ParentViewIndex);
				ParentView = winParentObj.view;
			}
			else {
				winParentObj = windowsGather.get(ViewMapHandle.new Index(ParentViewIndex));
				assert (winParentObj != null) : "The window's parent is not exist";
	    			
	    			if (winParentObj == null )
	    			{
	    				return false;
	    			}
			}
    		
			//An unavailable X position (Integer.MIN_VALUE) resets X,Y to 0
    		x = AppMB.getInt();
    		y = AppMB.getInt();
    		if (x == Integer.MIN_VALUE) 
    		{
    			x = 0; 
    			y = 0;
    		}

			width = AppMB.getInt();
            height = AppMB.getInt();
            
            //An unavailable width takes the size of the desktop window
            if (width == Integer.MIN_VALUE) 
            {
            	AMWindow DesktopWinObj = windowsGather.get(ViewMapHandle.new Index(AppDesktopWindowHandle));
            	// No desktop window yet: there is no size to take.
            	if (DesktopWinObj == null)
            		return false;
            	
            	width = DesktopWinObj.width; 
            	height = DesktopWinObj.height;
    		}
    		
    		backgroundColor = AppMB.getInt();
    		alpha = AppMB.getFloat();
            visible = AppMB.getInt();

			int Index = AppMB.getInt();	
			
			// Control type: 1 single-line edit, 2 edit mask, 3 multi-line edit, 4 web view, and
			// anything else a plain window.
			switch (Index)
        	{
        	case 1:
        		eWinType = AMWindow.EonCtrlType.SINGLELINEEDIT;
        		break;
        	case 2:
        		eWinType = AMWindow.EonCtrlType.EDITMASK;
        		break;
        	case 3:
        		eWinType = AMWindow.EonCtrlType.MULTILINEEDIT;
        		break;
        	case 4:
        	    eWinType = AMWindow.EonCtrlType.WEBVIEW;
        	    break;
            default:
        		eWinType = AMWindow.EonCtrlType.WINDOW;
        		break;
        	}
			
            nStyle = AppMB.getInt();
            nExStyle = AppMB.getInt();
            
            winObj = new AMWindow();
            winObj.view = CurrentView;
            winObj.parent = ParentViewIndex;
            winObj.width = width;
            winObj.height = height;
            winObj.backgroundColor = backgroundColor;
            winObj.alpha = alpha;
            winObj.visible = visible != 0;
            winObj.enabled = true;
            winObj.IsDesktopView = false;
            winObj.x = x;
            winObj.y = y;
			winObj.eCtrlType = eWinType;
            winObj.nStyle = nStyle;
            winObj.nExStyle = nExStyle;
            winObj.text = "";
            winObj.bModify = 0;
            // Native thread id of the caller; the view is tagged with it so its messages go to
            // this thread.
            nCurThreadId = NDKAppFunction.JavaGetCurrentThreadId();
    		
			switch(eWinType)
    		{
    		case SINGLELINEEDIT:
    		case MULTILINEEDIT:
    		case EDITMASK:
    			CurrentView = new AMEditContainer(MainActivity);
    			break;
    		case WEBVIEW:
    			CurrentView = new AMWebView(MainActivity);
    			break;
    		case WINDOW:
    			CurrentView = new ContainerView(MainActivity);
    			break;
    		default:
    			return false;
    		}
			
			if (CurrentView != null && winObj != null)
			{
				//Tag the view with the desktop window it belongs to
				if ((nExStyle & WindowsMacroDef.EON_WS_EX_MOBTITLEBARWINDOW) != 0)
				{
					CurrentView.setTag(R.id.DesktopWindowView, MobServiceApp.Instance().GetAWSDesktopWindow());
				}
				else
				{
					if (AppDesktopWindowHandle != 0)
					{
					   // This local shadows the winObj field, and is only used for the tag. The
					   // WindowObject tag below still takes the field, which is the new window.
					   AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(AppDesktopWindowHandle));
				       if (winObj != null)
					      CurrentView.setTag(R.id.DesktopWindowView, winObj);
					}
				}
				CurrentView.setTag(R.id.WindowObject, winObj);
				
				//Register the new window and return its handle
				AppMB.Reset();
				// Set again now that CurrentView holds the new view; the earlier assignment ran
				// before the view was built.
				winObj.view = CurrentView;
				int CurrentViewHandle = ViewMapHandle.Put(CurrentView);
				// A popup goes to the top of the parent's list at -1, while other windows are
				// added without a position.
				if ((nStyle & WindowsMacroDef.WS_POPUP) == 0)
					winParentObj.Children.AddChild(CurrentViewHandle);
				else
					winParentObj.Children.AddChild(CurrentViewHandle, -1);
				// Marks children of edits, so that MoveWindow refreshes the edit's spin view when
				// they move.
				if (ParentView instanceof AMEditContainer)
					winObj.bIsSpinView = true;
				windowsGather.put(ViewMapHandle.new Index(CurrentViewHandle), winObj);
				AppMB.putInt(CurrentViewHandle);
			}
	
			return true;
		}
		public ImplAction clone()
		{
			return new CreateWindow(StrideThread, MustSyncCall);
		}
		public int DoAction()
		{
			int Ret = 1;
			
    		switch(eWinType)
    		{
    		case SINGLELINEEDIT:
    		case MULTILINEEDIT:
    		case EDITMASK:
    			((AMEditContainer) CurrentView).Init(MainActivity,hWndActProvider,eWinType);
    			((AMEditContainer)CurrentView).setTag(R.id.MainView, nCurThreadId); 
    			break;
    		case WEBVIEW:
    			((AMWebView)CurrentView).Init(MainActivity);
    			CurrentView.setTag(R.id.MainView, nCurThreadId);
    			break;
    		case WINDOW:
    			CurrentView.setTag(R.id.MainView, nCurThreadId);
    			break;
    		default:
    			return -1;
    		}
    		
    		// Edits get their style bits applied; other views get only alpha, enabled state and
    		// visibility.
    		if (CurrentView instanceof AMEditContainer)
    		{
    			((AMEditContainer) CurrentView).setCtrlType(eWinType);
				((AMEditContainer) CurrentView).setEnabled(true);
				((AMEditContainer) CurrentView).setBackgroundColor(backgroundColor);
				((AMEditContainer) CurrentView).setAlpha(alpha);
    			if (visible != 0)
               	{
    				((AMEditContainer) CurrentView).setVisibility(View.VISIBLE);
               	}
    			else
    			{
    				((AMEditContainer) CurrentView).setVisibility(View.GONE);
    			}
    			((AMEditContainer) CurrentView).setBgColor(backgroundColor);
    			// Scrolling is on for a multi-line edit when any auto-scroll or scroll bar bit is
    			// set.
    			if(eWinType == AMWindow.EonCtrlType.MULTILINEEDIT)
    			{
    				if((nStyle & WindowsMacroDef.ES_AUTOHSCROLL) > 0 || (nStyle & WindowsMacroDef.ES_AUTOVSCROLL) > 0
    						|| (nStyle & WindowsMacroDef.WS_HSCROLL) > 0 || (nStyle & WindowsMacroDef.WS_VSCROLL) > 0)
    					((AMEditContainer) CurrentView).setScrollEnable(true);
    				else
    					((AMEditContainer) CurrentView).setScrollEnable(false);//Hidden scrollbar by default
    			}
    			if((nStyle & WindowsMacroDef.ES_PASSWORD) > 0)
    			{
    				((AMEditContainer) CurrentView).setShowType(AMEdit.EonShowType.PASSWORD);
    			}
    			// The WS_EX_CLIENTEDGE border (radius 6) takes precedence over the WS_BORDER border
    			// (radius 0). ES_DWCOLSTYLE below then resets the radius to 6 and the colour to
    			// blue.
    			if((nExStyle & WindowsMacroDef.WS_EX_CLIENTEDGE) > 0)
    			{
    				((AMEditContainer) CurrentView).setBorderWeight(1);
    				((AMEditContainer) CurrentView).setCornerRadius(6);
    				((AMEditContainer) CurrentView).setBorderColor(Color.BLACK);
    				((AMEditContainer) CurrentView).showBorder(true);
    			}
    			else if((nStyle & WindowsMacroDef.WS_BORDER) > 0)
    			{
    				((AMEditContainer) CurrentView).setBorderWeight(1);
    				((AMEditContainer) CurrentView).setCornerRadius(0);
    				((AMEditContainer) CurrentView).setBorderColor(Color.BLACK);
    				((AMEditContainer) CurrentView).showBorder(true);
    			}
    			// If ES_LOWERCASE and ES_UPPERCASE are both set, lowercase wins.
    			if((nStyle & WindowsMacroDef.ES_LOWERCASE) > 0)
    			{
    			
    			   ((AMEditContainer) CurrentView).setCharType(AMEdit.EonEditInputType.LOWERCASE);
    			}
    			else if((nStyle & WindowsMacroDef.ES_UPPERCASE) > 0)
    			{
    			
    			   ((AMEditContainer) CurrentView).setCharType(AMEdit.EonEditInputType.UPPERCASE);
    			}
    			// Right alignment applies for ES_RIGHT, or when WS_EX_RIGHT and WS_EX_RTLREADING are
    			// both set. Centre applies only when neither condition holds.
    			if((nStyle & WindowsMacroDef.ES_RIGHT) > 0
    					|| ((nExStyle & WindowsMacroDef.WS_EX_RIGHT) > 0 && (nExStyle & WindowsMacroDef.WS_EX_RTLREADING) > 0))
    			{
    				((AMEditContainer) CurrentView).setTextAlign(AMEdit.EonTextAlign.TEXTRIGHT);
    			}
    			else if((nStyle & WindowsMacroDef.ES_CENTER) > 0)
    			{
					((AMEditContainer) CurrentView).setTextAlign(AMEdit.EonTextAlign.TEXTCENTER);
    			}
                else if((nStyle & WindowsMacroDef.ES_LEFT) > 0)
  					((AMEditContainer) CurrentView).setTextAlign(AMEdit.EonTextAlign.TEXTLEFT);
                
                
                // Read-only is set only when the bit is present; otherwise the new edit keeps its
                // initial state.
                if((nStyle & WindowsMacroDef.ES_READONLY) > 0) {
                	((AMEditContainer) CurrentView).setReadonly(true);
                }
                
                if((nStyle & WindowsMacroDef.ES_DWCOLSTYLE) > 0){
					((AMEditContainer) CurrentView).setCornerRadius(6);
    				((AMEditContainer) CurrentView).setBorderColor(Color.BLUE);
    				((AMEditContainer) CurrentView).setBorderWeight(1);
					((AMEditContainer) CurrentView).showBorder(true);
                }
    			
    		} 
    		else
    		{
    			CurrentView.setAlpha(alpha); 
				CurrentView.setEnabled(true);
    			if (visible != 0)
    			{
         		   	CurrentView.setVisibility(View.VISIBLE);
    		    }
    			else
    		    {
    		          CurrentView.setVisibility(View.GONE);
    			}     			
    		}
    		
            ContainerView oldParentView = (ContainerView)CurrentView.getParent();
            assert(oldParentView == null):"The new window can't hold a parent window";
            
            if(ParentView instanceof AMEditContainer)
            {
            	// When WS_POPUP is set in nStyle, the view is appended after its siblings.
            	// Otherwise it is inserted at index 0, ahead of every existing child of the
            	// parent.
            	if ((nStyle & WindowsMacroDef.WS_POPUP) != 0)
                	((AMEditContainer)ParentView).addView(CurrentView);
            	else 
                	((AMEditContainer)ParentView).addView(CurrentView,0);
            }
            else
            {
            	if ((nStyle & WindowsMacroDef.WS_POPUP) != 0)
               	ParentView.addView(CurrentView);					//CurrentView becomes the child window of ParentView
            	else 
            		ParentView.addView(CurrentView,0);
            }
            
    		//Updata layout parameter
    		ContainerView.LayoutParams lp=new ContainerView.LayoutParams(width, height, x, y);
    		
    		//Set touch message response procedure
    		CurrentView.setTouchMsger(touchMsger);
    		// The layout params carry the absolute x, y, width and height within the parent.
    		CurrentView.setLayoutParams(lp);
			
			return Ret;
		}

		public void Return()
		{
		}
	}
	/**
	 * Action 0. Does nothing and answers 1; as a stride sync action, calls from other threads go
	 * through mHandler.
	 */
	class SyncMessage extends ImplAction
	{
		public SyncMessage(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		
		public ImplAction clone()
		{
			return new SyncMessage(StrideThread, MustSyncCall);

		}

		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			return 1;
		}
		public void Return()
		{
		}
	}

	/**
	 * Action 62. Resets the drag state on the UI thread.
	 */
	class InitDragStatus extends ImplAction {
		public InitDragStatus(boolean StrideThread, boolean MustSyncCall) {
			super(StrideThread, MustSyncCall);
		}
		@Override
		public ImplAction clone() {
			return new InitDragStatus(StrideThread, MustSyncCall);
		}
		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			if (hWndActProvider != null)
				hWndActProvider.InitDragStatus();
			return 1;
		}
	}

	/**
	 * 光标移动监听器
	 */
	public class TouchMessager implements View.OnTouchListener {

		/**
		 * The provider whose drag state is read and written; the constructor sets it to the outer
		 * instance.
		 */
		public WindowActionProvider winProvider;
		/**
		 * Double-tap detection: bDblDetect is set after a plain down and cleared after a double
		 * click.
		 */
		private boolean bDblDetect = false;
		private long prevDownTime;
		/**
		 * Last position used for movement tests. After a down or a drag move it is view-local;
		 * after a plain move it is in raw screen coordinates.
		 */
		private int oldx, oldy;

		/**
		 * Turns touches on windows into native messages: down, double click, move and up, plus the
		 * drag enter, within, leave and drop messages while a drag is active.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View view = v;
			// Touches on the desktop are not handled, and touches on an inner edit are reported
			// for its parent view. On any other view, the view becomes the scale gesture target,
			// and a touch with two or more pointers is left unhandled.
			if(v instanceof ContainerView && ((ContainerView) v).IsDesktop){
				return false;
			}else if( v instanceof AMEdit){
				view = ((AMEdit) v).getParentView();
			}else{
				MobServiceApp.Instance().SetScaleGestureView((ContainerView) v);
				if( event.getPointerCount() >= 2 ){
					return false;
				}
			}
			if (!view.isEnabled()) {
				return false;
			}
			Integer[] objXY = new Integer[2];
			// 获得对应线程的Id
			int ThreadId = (Integer) view.getTag(R.id.MainView);
			// The view's hash code serves as the window handle in every message.
			int iHashCode = v.hashCode();
			if (view != null && view != v) {
				iHashCode = view.hashCode();
			}

			int MsgArg1 = 0;
			int MsgArg2 = 0;

			objXY[0] = (int) event.getX();
			objXY[1] = (int) event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				{
					AMWindow win = (AMWindow) view.getTag(R.id.WindowObject);
					if (null != win) {
						int tmpx = (int) event.getRawX() - win.x;
						int tmpy = (int) event.getRawY() - win.y;
						AMWindow AWSDesktopWinObj = MobServiceApp.Instance().GetAWSDesktopWindow();

						if (win != AWSDesktopWinObj) {
							tmpx -= AWSDesktopWinObj.x;
							tmpy -= AWSDesktopWinObj.y;
						}
						// Packs the position relative to the window and the desktop, with x in the
						// low 16 bits and y in the high 16, so (30,40) gives 2621470.
						MsgArg1 = ( 0xffff & tmpx)
								| ( (0xffff & tmpy) <<16);
					}
				}
				// 传递Down 消息
				int lp = (0xffff&(int) event.getX()) | ((0xffff& (int)  event.getY())<<16);
				if (winProvider.m_iDragStatus == EON_DRAG_BEGIN
						&& winProvider.m_nSourceHwndHandle != iHashCode) {
					// 该状态在另一个窗体中放开鼠标，重置此状态
					InitDragStatus();
					winProvider.m_bInCurrentView = false;
				}
				if (winProvider.m_iDragStatus == EON_DRAG_BEGIN) {
					winProvider.m_nTargetHandle = iHashCode;
				}

				int iThreadID = (Integer) view.getTag(R.id.MainView);
				if (NDKAppFunction.JavaNotifyTopFocusWnd(iThreadID, iHashCode) == 0)
				{
					Log.e("Error", "Target Thread not exist! " + Integer.toString(iThreadID));
				}
				long currentDownTime = event.getEventTime();
				// 判断双击事件
				if (bDblDetect & (currentDownTime - prevDownTime) < 300) {
					Log.v("JaltatraMobileEvent", "double click");
					NDKAppFunction.JavaPostThreadMessage (ThreadId, iHashCode,
							WindowsMacroDef.WM_LBUTTONDBLCLK, 0, lp, MsgArg1, MsgArg2);
					bDblDetect = false;
				} else {
					NDKAppFunction.JavaPostThreadMessage (ThreadId, iHashCode,
							WindowsMacroDef.WM_LBUTTONDOWN, 0, lp, MsgArg1, MsgArg2);
					bDblDetect = true;
				}

				// 触摸edit时，使edit显示光标
				if (v instanceof AMEdit && winProvider.m_iDragStatus == EON_DRAG_NULL) {
					// A touched edit that doesn't have focus gets it, unless a drag is in
					// progress.
					if (NDKAppFunction.JavaIsFocusWnd(iThreadID, iHashCode) < 0) {
						NDKAppFunction.JavaSwitchFocusToWnd(iThreadID, iHashCode);
					}
				}

				prevDownTime = currentDownTime;
				oldx = (int) event.getX();
				oldy = (int) event.getY();
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				int x = (int) event.getX();
				int y = (int) event.getY();
				// 移动或是拖动标签
				m_bIsDragged = true;
				if (winProvider.m_iDragStatus != EON_DRAG_NULL) {
					objXY[0] = (int) event.getX();
					objXY[1] = (int) event.getY();
					// Converts with the touched view v; for an inner edit, that is the edit rather
					// than its parent.
					ClientToScreen(v, objXY, false);
					NDKAppFunction.JavaPostThreadMessage(ThreadId, iHashCode,
							WindowsMacroDef.WM_SETCURSOR, x, y, MsgArg1, MsgArg2);
					// The cursor image is centred on the finger: a 40 by 40 image at screen
					// (200,300) is placed at (180,280).
					if (mCursorView != null) {
						// 调整该视图的位
						mCursorView.MoveWindow(objXY[0]
								- mCursorView.getWidth() / 2, objXY[1]
								- mCursorView.getHeight() / 2);
						if (mCursorView.getVisibility() != View.VISIBLE) {
							mCursorView.ShowView(true);
						}
					}
					if (iHashCode != winProvider.m_nSourceHwndHandle) {
						winProvider.m_bInCurrentView = false;
					} else {
						winProvider.m_bInCurrentView = true;
					}

					// The first drag move posts one EONM_DRAGENTER to the touched view.
					if (!winProvider.m_bSendEnterMsg) {
						// 发送Drag Enter消息
						NDKAppFunction.JavaPostDragMessage(ThreadId, iHashCode,
								WindowsMacroDef.EONM_DRAGENTER, iHashCode,
								(int) winProvider.m_nSourceCtl);
						winProvider.m_bSendEnterMsg = true;
					}

					// Off the source window, the window under the finger is looked up on screen,
					// and leave, enter, within, cancel and drop are all decided from it.
					if (!winProvider.m_bInCurrentView) {
						ContainerView curView = GetWindowFromPt(objXY[0], objXY[1]);
						if (null != curView) {
							//获取光标移动所在的窗体句柄
							int nCurViewHandle = curView.hashCode();
							if (winProvider.m_nTargetHandle == 0) {
								winProvider.m_nTargetHandle = nCurViewHandle;
							}

							// 光标从source dw进入了另外一个dw
							// 发送消息
							if (winProvider.m_nTargetHandle != nCurViewHandle) {
								// 避免source_dw 发生两次ENTER和两次LEAVE事件
								// 或者source/target dw发两次LEAVE事件
								if (winProvider.m_nTargetHandle != winProvider.m_nSourceHwndHandle) {
									NDKAppFunction.JavaPostDragMessage(
											ThreadId,
											winProvider.m_nTargetHandle,
											WindowsMacroDef.EONM_DRAGLEAVE,
											winProvider.m_nTargetHandle,
											(int) winProvider.m_nSourceCtl);
								}
								NDKAppFunction.JavaPostDragMessage(ThreadId,
										nCurViewHandle, WindowsMacroDef.EONM_DRAGENTER,
										nCurViewHandle,
										(int) winProvider.m_nSourceCtl);
							} else {
								// Drag Over is posted only after at least 3 pixels of
								// movement on either axis. For example, old (10,10) to (12,13)
								// gives dx 2, dy 3, which posts.
								int dx = (oldx)>x?oldx - x:x - oldx;
								int dy = oldy>y?oldy - y:y - oldy;
								if (dx >= EON_DRAG_STEP_INTE
										|| dy >= EON_DRAG_STEP_INTE) {
									oldx = x;
									oldy = y;

									NDKAppFunction.JavaPostDragMessage(
											ThreadId, nCurViewHandle,
											WindowsMacroDef.EONM_DRAGWITHIN, nCurViewHandle,
											(int) winProvider.m_nSourceCtl);
								}
							}

							// 取消移动 或者 要放下
							if (winProvider.m_iDragStatus == EON_DRAG_CANCEL) {
								// 取消当前移动
								winProvider.m_iDragStatus = EON_DRAG_NULL;
								if (mCursorView != null) {
									mCursorView.ShowView(false);
								}
							} else if (winProvider.m_iDragStatus == EON_DRAG_END) {
								// 要放下当前控件
								winProvider.m_iDragStatus = EON_DRAG_NULL;
								NDKAppFunction.JavaPostDragMessage(ThreadId,
										nCurViewHandle, WindowsMacroDef.EONM_DRAGDROP,
										nCurViewHandle,
										(int) winProvider.m_nSourceCtl);
								// 隐藏当前标签
								if (mCursorView != null) {
									mCursorView.ShowView(false);
								}
							}
							winProvider.m_nTargetHandle = nCurViewHandle;
						} else {
							Log.v("JaltatraMobile", "GetWindowFromPoint Failed!"
									+ " x:" + objXY[0].toString() + " y:"
									+ objXY[1].toString());
						}
					} else {
						// Still over the source: a different window under the finger gets leave
						// and enter, otherwise within once the step is reached.
						ContainerView curView = GetWindowFromPt(objXY[0], objXY[1]);
						if (null != curView) {
							int nCurViewHandle = curView.hashCode();
							if (nCurViewHandle != iHashCode) {
								if (winProvider.m_nTargetHandle != nCurViewHandle) {
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											winProvider.m_nTargetHandle,
											WindowsMacroDef.EONM_DRAGLEAVE,
											winProvider.m_nTargetHandle,
											(int) winProvider.m_nSourceCtl);
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											nCurViewHandle, WindowsMacroDef.EONM_DRAGENTER,
											nCurViewHandle,
											(int) winProvider.m_nSourceCtl);
									winProvider.m_nTargetHandle = nCurViewHandle;
								} else {
									int dx = (oldx)>x?oldx - x:x - oldx;
									int dy = (oldy)>y?oldy - y:y - oldy;
									if (dx >= EON_DRAG_STEP_INTE
											|| dy >= EON_DRAG_STEP_INTE) {
										oldx = x;
										oldy = y;

										NDKAppFunction.JavaPostDragMessage(
												ThreadId, nCurViewHandle,
												WindowsMacroDef.EONM_DRAGWITHIN, nCurViewHandle,
												(int) m_nSourceCtl);
									}
								}
								// 取消移动 或者 要放下
								if (winProvider.m_iDragStatus == EON_DRAG_CANCEL) {
									// 取消当前移动
									winProvider.m_iDragStatus = EON_DRAG_NULL;
									if (mCursorView != null) {
										mCursorView.ShowView(false);
									}
								} else if (winProvider.m_iDragStatus == EON_DRAG_END) {
									// 要放下当前控件
									winProvider.m_iDragStatus = EON_DRAG_NULL;
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											nCurViewHandle, WindowsMacroDef.EONM_DRAGDROP,
											nCurViewHandle,
											(int) winProvider.m_nSourceCtl);
									// 隐藏当前标签
									if (mCursorView != null) {
										mCursorView.ShowView(false);
									}
								}
							} else {
								// Back on the touched view itself: the previous target gets a
								// leave and this view an enter, unless there was no target yet.
								if (winProvider.m_nTargetHandle != nCurViewHandle
										&& winProvider.m_nTargetHandle != 0) {
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											winProvider.m_nTargetHandle,
											WindowsMacroDef.EONM_DRAGLEAVE,
											winProvider.m_nTargetHandle,
											(int) winProvider.m_nSourceCtl);
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											iHashCode, WindowsMacroDef.EONM_DRAGENTER,
											iHashCode,
											(int) winProvider.m_nSourceCtl);
								}
								winProvider.m_nTargetHandle = iHashCode;

								int dx = (oldx)>x?oldx - x:x - oldx;
								int dy = oldy>y?oldy - y:y - oldy;
								if (dx >= EON_DRAG_STEP_INTE
										|| dy >= EON_DRAG_STEP_INTE) {
									oldx = x;
									oldy = y;

									NDKAppFunction.JavaPostDragMessage(ThreadId,
											iHashCode, WindowsMacroDef.EONM_DRAGWITHIN,
											iHashCode,
											(int) winProvider.m_nSourceCtl);
								}
								// 取消移动 或者 要放下
								if (winProvider.m_iDragStatus == EON_DRAG_CANCEL) {
									// 取消当前移动
									winProvider.m_iDragStatus = EON_DRAG_NULL;
									if (mCursorView != null) {
										mCursorView.ShowView(false);
									}
								} else if (winProvider.m_iDragStatus == EON_DRAG_END) {
									// 要放下当前控件
									winProvider.m_iDragStatus = EON_DRAG_NULL;
									if (mCursorView != null) {
										mCursorView.ShowView(false);
									}
								}
							}
						} else {
							// 当前虽然还在source窗体中，但是我也要判断
							// 是否已经移动了一定的距离
							int dx = (oldx)>x?oldx - x:x - oldx;
							int dy = (oldy)>y?oldy - y:y - oldy;
							if (dx >= EON_DRAG_STEP_INTE || dy >= EON_DRAG_STEP_INTE) {
								oldx = x;
								oldy = y;

								NDKAppFunction.JavaPostDragMessage(ThreadId,
										iHashCode, WindowsMacroDef.EONM_DRAGWITHIN, iHashCode,
										(int) winProvider.m_nSourceCtl);
							}
						}
					}
					break;
				}
				else if (oldx != (int) event.getRawX()
						|| oldy != (int) event.getRawY()) {
					{
						AMWindow win = (AMWindow) view.getTag(R.id.WindowObject);
						if (null != win) {
							int tmpx = (int) event.getRawX() - win.x;
							int tmpy = (int) event.getRawY() - win.y;
							AMWindow AWSDesktopWinObj = MobServiceApp.Instance().GetAWSDesktopWindow();

							if (win != AWSDesktopWinObj) {
								tmpx -= AWSDesktopWinObj.x;
								tmpy -= AWSDesktopWinObj.y;
							}
							MsgArg1 = ( 0xffff & tmpx)
									| ((0xffff & tmpy)<<16);
						}
					}
					// 传递鼠标移动消息和坐标
					int lp = (0xffff&x) | (y<<16);
					NDKAppFunction.JavaPostThreadMessage(ThreadId, iHashCode,
							WindowsMacroDef.WM_MOUSEMOVE, 1, lp, MsgArg1, MsgArg2);
				}
				// Stored raw, so the next plain move compares screen positions.
				oldx = (int) event.getRawX();
				oldy = (int) event.getRawY();
			}
				break;
			case MotionEvent.ACTION_UP: {
				int x = (int) event.getX();
				int y = (int) event.getY();
				//处理拖动命令
				if (winProvider.m_iDragStatus != EON_DRAG_NULL  && winProvider.m_bIsDragged == true) {
					ClientToScreen(view, objXY, false);
					ContainerView curView = GetWindowFromPt(objXY[0], objXY[1]);
					if (null != curView) {
						int nCurViewHandle = curView.hashCode();
						NDKAppFunction.JavaPostDragMessage(ThreadId,
							nCurViewHandle, WindowsMacroDef.EONM_DRAGDROP, nCurViewHandle,
							(int) winProvider.m_nSourceCtl);
					}
				} else if (winProvider.m_iDragStatus != EON_DRAG_NULL
						&& !winProvider.m_bSendEnterMsg) {
					// The same field as winProvider.m_bSendEnterMsg, since winProvider is this
					// outer instance.
					m_bSendEnterMsg = true;
					NDKAppFunction.JavaPostDragMessage(ThreadId, iHashCode,
							WindowsMacroDef.EONM_DRAGENTER, iHashCode,
							(int) winProvider.m_nSourceCtl);
					NDKAppFunction.JavaPostDragMessage(ThreadId, iHashCode,
							WindowsMacroDef.EONM_DRAGDROP, iHashCode,
							(int) winProvider.m_nSourceCtl);
				}

				// Edit masks keep the drag state across a touch up, and every other view resets
				// it.
				if( ! ((view instanceof AMEditContainer) &&
						   ((AMEditContainer)view).GetCtrlType() == AMWindow.EonCtrlType.EDITMASK)){
					InitDragStatus();
				}

				{
					AMWindow win = (AMWindow) view.getTag(R.id.WindowObject);
					if (null != win) {
						int tmpx = (int) event.getRawX() - win.x;
						int tmpy = (int) event.getRawY() - win.y;
						AMWindow AWSDesktopWinObj = MobServiceApp.Instance().GetAWSDesktopWindow();

						if (win != AWSDesktopWinObj) {
							tmpx -= AWSDesktopWinObj.x;
							tmpy -= AWSDesktopWinObj.y;
						}
						MsgArg1 = ( 0xffff & tmpx)
								| ( (0xffff & tmpy)<<16);
					}
				}
				// 传递鼠标抬起消息
				int lp = (0xffff&x) | (y<<16);
				NDKAppFunction.JavaPostThreadMessage(ThreadId, iHashCode,
						WindowsMacroDef.WM_LBUTTONUP, 0, lp, MsgArg1, MsgArg2);

				// 隐藏当前标签
				if (mCursorView != null) {
					mCursorView.ShowView(false);
				}
			}
				break;
			}
			// Returning false for an edit lets its own touch handling run as well.
			return !(v instanceof AMEdit);
		}
	}

	/**
	 * Turns pinch gestures on the current view into resize messages for that view's thread.
	 * curView stays null until setView is called, and with no view nothing is posted.
	 */
	private static class ViewScaleGestureListener
				implements ScaleGestureDetector.OnScaleGestureListener{
			private View curView = null;
			private int lastScale = 100;

			public void setView( View v ){ curView = v; }

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				boolean bRet = false;

				if( curView != null ) {
					// The change from the previous event in percent: factors of 1.05 then 1.02
					// give 105 - 100 = 5, then 102 - 105 = -3.
					int curScale = (int) (detector.getScaleFactor() * 100);
					int resizeScale = curScale - lastScale;
					lastScale = curScale;

					if (resizeScale != 0) {
						int iThreadID = (Integer) curView.getTag(R.id.MainView);
						// A view tagged with thread 0 gets no messages.
						if (iThreadID != 0) {
							NDKAppFunction.JavaPostThreadMessage(iThreadID, curView.hashCode(),
									WindowsMacroDef.WM_EONMOB_RESIZING, resizeScale, 0, 0, 0);
						}
					}
				}
				return bRet;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				boolean bRet = false;

				// Each gesture starts from 100, so its first step is measured against a factor of
				// 1.
				lastScale = 100;

				if( curView != null ) {
					int iThreadID = (Integer) curView.getTag(R.id.MainView);
					if (iThreadID != 0) {
						NDKAppFunction.JavaPostThreadMessage(iThreadID, curView.hashCode(),
								WindowsMacroDef.WM_EONMOB_WILLRESIZE, 0, 0, 0, 0);
					}
					// the gesture goes on only with a view to scale
					bRet = true;
				}

				return bRet;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {

				// The end of the gesture posts WM_EONMOB_RESIZED with 1.
				if( curView != null ) {
					int iThreadID = (Integer) curView.getTag(R.id.MainView);
					if (iThreadID != 0) {
						NDKAppFunction.JavaPostThreadMessage(iThreadID, curView.hashCode(),
								WindowsMacroDef.WM_EONMOB_RESIZED, 1, 0, 0, 0);
					}
				}
			}
		}
}
