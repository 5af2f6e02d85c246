package com.jaltatra.mobile.amp.wnd;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.util.AwsInit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener
{
    
    
    private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
    private ContainerView AppDesktopWindow;
    private Activity MainActivity;
    public int m_iDragStatus = 0;
    public int m_nSourceHwndHandle = 0;
    public long m_nSourceCtl = 0;
    
    private MemoryBlock AppMB;
    private ObjectToIndexMap ViewMapHandle;
    public AMCursorView mCursorView = null;

    public boolean mCameraSynResult = false;
    public boolean mCameraSynCancel = false;

    private WindowActionProvider hWndActProvider = null;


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
            // clone creates a fresh action with the same threading flags. Parsed arguments are not
            // copied, so Prepare must run again for each call.
            return new ScreenOrientation(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {

            // Every action resets the shared memory block before reading its arguments, and resets
            // it again before writing a reply. The read order must match the order the caller
            // wrote them.
            AppMB.Reset();
            SubCmd = AppMB.getInt();

            if(SubCmd == 1)
            {
                //Set
                Orientation = AppMB.getInt();
                // Caller codes are mapped to ActivityInfo values. For example, 2 becomes
                // SCREEN_ORIENTATION_LANDSCAPE (0). Unmapped codes pass through unchanged, so 0 is
                // taken as landscape, 5 as NOSENSOR, and 3 is rejected below.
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

                // Prepare returns false for any value that is not one of these eight constants, so
                // DoAction never passes an unsupported value to setRequestedOrientation.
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
                // Only a set request changes the activity. Other SubCmd values do nothing here,
                // and Return writes a result only for 2.
                MobServiceApp.Instance().getMainActivity().setRequestedOrientation(Orientation);
            }
            return 1;
        }

        @Override
        public void Return()
        {
            // SubCmd 2 reports the orientation as an ActivityInfo constant, not as the caller's
            // input code. For example, landscape comes back as 0 rather than 2.
            if(SubCmd == 2)
            {
                Orientation = MobServiceApp.Instance().getMainActivity().getRequestedOrientation();
                // A fixed portrait or landscape request is reported as it is. Sensor, reverse and
                // unspecified requests are resolved from the current configuration instead.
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
                        // Undefined or square configurations are reported as landscape.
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

            // Views are looked up by their integer handle. An unknown handle fails Prepare, so
            // DoAction is not reached with a null window.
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
            // A handle that points to a view other than a web view is ignored, but the action
            // still returns 1.
            if (mCurrView != null && mCurrView instanceof AMWebView)
            {
                AMWebView tmpWebView = (AMWebView)mCurrView;
                tmpWebView.setUrl(mUrl);
            }
            return 1;
        }

    };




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

            // Both flags are cleared before each send so that a previous mail's outcome cannot end
            // the wait in Return early.
            mCameraSynResult = false;
            mCameraSynCancel = false;

            return true;
        }

        @Override
        public int DoAction()
        {
            try
            {
                // The fields are "|"-separated lists. "a.pdf|b.png" gives two attachments and
                // ACTION_SEND_MULTIPLE. An empty string still splits into one empty element, so
                // the single-URI branch below runs.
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
                else
                {
                    Uri uri = null;
                    if (!AwsInit.getIsUseSdCard())
                        uri = Uri.parse("file:///mnt/" + arrAttach[0]);
                    else
                        uri = Uri.parse("file:///" + arrAttach[0]);

                    mail.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                }

                // Each setType call replaces the type set before it, so the intent is resolved and
                // launched as message/rfc822.
                mail.setType("file/*");
                mail.setType("message/rfc822");

                // The listener is registered before the activity starts so that request code 7's
                // result is delivered to this provider.
                List<ResolveInfo> resInfo = MainActivity.getPackageManager().queryIntentActivities(mail, 0);
                ((JaltatraActivity) MainActivity).setResultListener(hWndActProvider);

                // When no installed app handles the intent, the send is marked cancelled at once,
                // so Return does not wait.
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
                // Any failure while building or starting the intent also counts as a cancel, so
                // the waiting Return can finish.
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

            // Written back as 1 when a result arrived and 2 when cancelled.
            if (mCameraSynResult)
                AppMB.putInt(1);
            else if (mCameraSynCancel)
                AppMB.putInt(2);
            else
                AppMB.putInt(0);

        }

    };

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

            // The flag is computed here in Prepare, and DoAction does nothing. An int is written
            // back only for edit containers. For other views the block stays empty after the Reset
            // above.
            int iRet = winObj.bModify;
            if (curView instanceof AMEditContainer)
            {
                MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject((AMEditContainer) curView);
                // Text is compared only when the edit object reports a valid status and bit 0 of
                // iType is set. Otherwise the stored flag is returned unchanged.
                if (obj.bStatus && (obj.iType & 1) > 0)
                {
                    // The field counts as modified when its live text differs from the text cached
                    // in the window, or when the flag was already set.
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
            // The flag is stored directly in Prepare. DoAction has nothing left to do.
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
            // The control value is read as an int and widened into the long field.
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



    class SetDragStatus extends ImplAction
    {
        private int iDragStauts;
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

            iDragStauts = AppMB.getInt();
            desktopView = AppDesktopWindow;

            //set bitmap

            if (mCursorView != null)
                mCursorView.SetBitmap(BitmapFactory.decodeResource(MobServiceApp.Instance().getMainActivity().getResources(),
                        android.R.drawable.btn_plus));
            

            return true;
        }

        @Override
        public int DoAction()
        {
            // The status is published before the cursor is touched, so GetDragStatus reflects it
            // even when no desktop or cursor view exists.
            m_iDragStatus = iDragStauts;
            if (m_iDragStatus == 1 && desktopView != null && mCursorView != null)
            {
                // The cursor view is attached to the desktop only once. Later drags reuse it.
                if (!mCursorView.IsInit())
                {
                    mCursorView.SetInit(true, AppDesktopWindow);
                }

                // This keeps the drag cursor drawn above every other child of the desktop.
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
            // The current drag status is written in Prepare, so the reply does not depend on
            // DoAction.
            AppMB.putInt(m_iDragStatus);

            return true;
        }

        @Override
        public int DoAction()
        {
            return 1;
        }

    }

    class InitDragStatus extends ImplAction
    {
        public InitDragStatus(boolean MustStrideThread, boolean mustSyncCall)
        {
            super(MustStrideThread, mustSyncCall);
        }

        @Override
        public ImplAction clone()
        {
            return new InitDragStatus(StrideThread, MustSyncCall);
        }

        @Override
        public boolean Prepare()
        {
            return true;
        }

        @Override
        public int DoAction()
        {
            if (hWndActProvider != null)
            {
                hWndActProvider.InitDragStatus();
            }

            return 1;
        }

    }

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

            // 1 selects upper case and 2 lower case. Any other value resets the field to normal
            // input.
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
            // This returns 0 when the handle is not an edit container, so the caller can tell that
            // nothing was applied.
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
            // Any positive value turns password display on. Zero or negative values turn it off.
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
                    EditBox.setShowTpe(AMEdit.EonShowType.PASSWORD);
                else
                    EditBox.setShowTpe(AMEdit.EonShowType.NORMAL);

                return 1;
            }
            else
            {
                return 0;
            }
        }

    }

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
            // The modified flag is cleared in Prepare, before the text itself is cleared.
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
                // The text is read back after clearing, so the cached value matches what the field
                // really shows.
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
            // Caching the cleared text makes a later GetEditModify compare against the empty field
            // rather than against the old content.
            winObj.text = strText;
        }
    }

}
