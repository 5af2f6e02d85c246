package com.jaltatra.mobile.amp.wnd;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.runtime.ActionHandler;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.util.DeviceUtility;
import com.jaltatra.mobile.amp.util.NFCUtility;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("UseSparseArrays")
public class WindowActionProvider
    implements ActionProvider, JaltatraActivity.ActivityResultListener
{

    /**
     * Parameter in AppMB: the NFC service id. Runs on the UI thread and always returns 1.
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
            return new NfcStopBlockOperate(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            // Each Prepare rewinds the block and reads parameters in the order they were written.
            // Here that is a single int: the NFC service id.
            AppMB.Reset();
            nNfcService = AppMB.getInt();
            return true;
        }

        @Override
        public int DoAction()
        {
            // Ids of 0 or less and unknown ids are ignored, and the action still reports 1.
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
            // The reads go service id first, then key string. Swapping them would misread the
            // block.
            AppMB.Reset();
            nNfcService = AppMB.getInt();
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
     * Parameters in AppMB: the service id, then the timeout. Both must be positive.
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
            // When either value is 0 or negative, or no NFC object is registered under the id,
            // this returns false and the dispatch yields 0. The action is registered as not
            // striding threads, so this runs on the caller's thread.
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

    public class OnFocusChangeListener
        implements android.view.View.OnFocusChangeListener
    {

        public void onFocusChange(View v, boolean hasFocus)
        {
        }
    }

    public static final int EON_DRAG_STEP_INTE = 3;
    public static final int EON_DRAG_NULL = 0;
    public static final int EON_DRAG_BEGIN = 1;
    public static final int EON_DRAG_CANCEL = 2;
    /**
     * Shares the value 3 with EON_DRAG_STEP_INTE, so a status compare cannot tell them apart by
     * value alone.
     */
    public static final int EON_DRAG_END = 3;
    public static final int EON_DRAG_ERROR = 4;
    private WindowActionProvider hWndActProvider = null;
    private android.view.ScaleGestureDetector scaleGD = null;
    private ViewScaleGestureListener viewScaleListen = new ViewScaleGestureListener();
    private Timer mTimer = new Timer();
    public AMCursorView mCursorView = null;
    public boolean m_bIsDraged = false;
    public boolean m_bInCurrentView = false;
    public int m_iDragStatus = 0;
    public boolean m_bSendEnterMsg = false;
    public long m_nSourceCtl = 0L;
    public int m_nTargetHandle = 0;
    public int m_nSourceHwndHandle = 0;
    public boolean mCameraSynResult = false;
    public boolean mCameraSynCancel = false;
    public SparseArray<SparseArray<TimerTask>> mWinTimerTasks = new SparseArray<>();
    /**
     * The length must stay in step with the bound of 138 checked in ActionDispatch.
     */
    private ImplAction mActGather[] = new ImplAction[138];

    private Activity MainActivity;
    private MemoryBlock AppMB;
    private int AppDesktopWindowHandle;
    private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
    private ObjectToIndexMap GpsHandle;
    private ObjectToIndexMap mNfcObjects;
    private ObjectToIndexMap ViewMapHandle;
    private GDI mGdi;
    private ActionHandler mHandler = new ActionHandler();
    private OnFocusChangeListener focusChangeListener = null;
    private DeviceUtility mDeviceUtility;
    private AMNotification notification;
    private ContainerView AppDesktopWindow;
    private TouchMessager touchMsger;

    public WindowActionProvider(Activity ct, MemoryBlock appMB, HashMap<ObjectToIndexMap.Index, AMWindow> winsMap,
            ObjectToIndexMap viewMapHandle)
    {
        windowsGather = winsMap;
        MainActivity = ct;
        AppMB = appMB;
        ViewMapHandle = viewMapHandle;
        touchMsger = new TouchMessager();
        // NFC objects are looked up by the positive ids read in the NFC actions' Prepare.
        GpsHandle = new ObjectToIndexMap(5);
        mNfcObjects = new ObjectToIndexMap(1);
        focusChangeListener = new OnFocusChangeListener();
        touchMsger.winProvider = this;
        hWndActProvider = this;
        // When the edit cache is not ready, this thread holds ViewMapHandle's monitor while
        // posting, and wait() releases it. The main-thread runnable needs the same monitor before
        // it can call notify(), so the notify cannot happen before this thread is waiting.
        // hWndActProvider is assigned first because the runnable reads it.
        if(!AMEditContainer.IsAMEditCacheReady())
        {
            // The edit cache must be built on the main thread; block until it is ready
            Handler MainThreadHandler = new Handler(Looper.getMainLooper());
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
                    ViewMapHandle.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        notification = new AMNotification(MainActivity);
        mDeviceUtility = new DeviceUtility(MainActivity);
        mCursorView = new AMCursorView(MainActivity);
        scaleGD = new ScaleGestureDetector(MainActivity, viewScaleListen);
        // The first flag marks actions that must run on the UI thread. The second marks those
        // called synchronously, which are dispatched without being cloned.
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

    @Override
    public int ActionDispatch(int ActId)
    {
        int nResult = 0;
        // Valid ids are 0 to 137, matching the 138-slot table. Slots left unset (for example 11,
        // 14, 18 and 69) and ids out of range return 0 without running anything. A failed Prepare
        // also returns 0.
        if(ActId >= 0 && ActId < 138 && mActGather[ActId] != null)
        {
            // Actions that do not stride threads run on the caller's thread. Striding actions run
            // directly when the caller is already the main thread, and otherwise are handed to the
            // UI thread.
            if(!mActGather[ActId].StrideThread())
            {
                if(mActGather[ActId].Prepare())
                    nResult = mActGather[ActId].DoAction();
            } else
            if(Thread.currentThread().getId() == MobServiceApp.Instance().getMainThreadId())
            {
                if(mActGather[ActId].Prepare())
                    nResult = mActGather[ActId].DoAction();
            } else
            {
                // Actions that are not called synchronously get their own copy before crossing to the UI thread
                ImplAction ActionObject = mActGather[ActId];
                if(!ActionObject.MustSyncCall())
                    ActionObject = ActionObject.clone();
                // Prepare still runs on the calling thread, so AppMB is read before the hand-off,
                // and only the prepared object crosses to the UI thread.
                if(ActionObject.Prepare())
                    nResult = mHandler.SendActionToUIThread(ActionObject);
            }
        }
        return nResult;
    }

    public void setGdiObject(GDI obj)
    {
        mGdi = obj;
    }

    @Override
    public void Release()
    {
        // Every per-window task is cancelled before the shared Timer is cancelled and cleared.
        // After Release, mTimer is null.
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
        mTimer.cancel();
        mTimer = null;
        mGdi = null;
    }

    private boolean PointInView(View CurrentView, int x, int y)
    {
        boolean bInView = true;
        // 0 is View.VISIBLE. Hidden or disabled views never take the point.
        if(CurrentView.getVisibility() == 0 && CurrentView.isEnabled())
        {
            int[] loc = new int[2];
            CurrentView.getLocationOnScreen(loc);
            // Both edges are inclusive. A view at x 100 with width 50 accepts x from 100 through
            // 150.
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

    private ContainerView PointInChild(ContainerView ParentViewHandle, int x, int y)
    {
        int ChildCount = ParentViewHandle.getChildCount();
        ContainerView childAt;
        // Topmost child first
        for(int i = ChildCount - 1; i >= 0; i--)
        {
            childAt = (ContainerView)ParentViewHandle.getChildAt(i);
            // The drag cursor view is skipped so that it never becomes the hit target under the
            // finger.
            if(mCursorView != childAt && PointInView(childAt, x, y))
                return childAt;
        }
        childAt = null;
        return childAt;
    }

    /**
     * Descends from the desktop window into the topmost hit child at each level. It stops at an
     * AMEditContainer without looking at its children. Returns null when no child of the desktop
     * is hit. The desktop must already be set through SetDesktopWindow.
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
        // A point that hits no child reports no window, rather than the desktop itself.
        if(currentWindow == AppDesktopWindow)
            currentWindow = null;
        return currentWindow;
    }

    /**
     * Adds the view's screen offset to xy in place. With view at screen (120, 300), client point
     * (10, 5) becomes (130, 305). Returns false, leaving xy untouched, only when view is null.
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
            // getLocationOnScreen overwrites both entries, so the getX/getY values written into
            // loc first do not affect the result.
            view.getLocationOnScreen(loc);
            xy[0] = xy[0].intValue() + loc[0];
            xy[1] = xy[1].intValue() + loc[1];
            if(bRootWin)
            {
                // Make the point relative to the window that owns the view
                AMWindow winObj = (AMWindow)view.getTag(2131165186);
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
                        xy[1] = xy[1].intValue() - 38;
                    }
                }
            }
            bResult = true;
        }
        return bResult;
    }

    /**
     * Hides the drag cursor and resets every drag field. m_bInCurrentView starts as true, and the
     * status returns to EON_DRAG_NULL.
     */
    public void InitDragStatus()
    {
        m_bIsDraged = false;
        m_bInCurrentView = true;
        m_iDragStatus = 0;
        m_bSendEnterMsg = false;
        m_nSourceCtl = 0L;
        m_nTargetHandle = 0;
        m_nSourceHwndHandle = 0;
        if(mCursorView != null)
            mCursorView.ShowView(false);
    }

    public void SetDragBitmap(Bitmap bitmap)
    {
        if(mCursorView != null)
            mCursorView.SetBitmap(bitmap);
    }

    /**
     * The desktop handle is meant to be set once and must already map to an AMWindow. Both checks
     * run only when Java assertions are enabled.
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

    @Override
    public void onResult(int resultCode)
    {
        // -1 is Activity.RESULT_OK. Any other code sets the cancel flag, and a later success does
        // not clear it here.
        mCameraSynResult = resultCode == -1;
        if(!mCameraSynResult)
            mCameraSynCancel = true;
    }

    /**
     * Parameter in AppMB: the service id. Returns 0 when the id is not positive or the write
     * fails.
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
            // A service id of 0 or less fails here, so the dispatch returns 0 without reaching
            // DoAction.
            AppMB.Reset();
            nNfcService = AppMB.getInt();
            return nNfcService > 0;
        }

        @Override
        public int DoAction()
        {
            // A missing NFC object still yields 1. Only a failed writeRecords turns the result
            // into 0.
            int nResult = 1;
            if(nNfcService > 0)
            {
                NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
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

}
