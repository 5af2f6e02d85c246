package com.jaltatra.mobile.amp.wnd;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("UseSparseArrays") 
public class WindowActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener {
	private  HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
	private Timer mTimer = new Timer();
	/**
	 * Timer tasks per window: the outer key is the view index and the inner key is the timer id.
	 * SetTimer adds entries and KillTimer removes them.
	 */
	public SparseArray<SparseArray<TimerTask>> mWinTimerTasks = new SparseArray<SparseArray<TimerTask>>();
	private ObjectToIndexMap ViewMapHandle;
	private MemoryBlock AppMB;
  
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
			MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject((AMEditContainer)CurrentView);
			if (obj != null) {
				// Bit 4 is cleared because new text replaces any pending selection state. If no
				// other bits remain, the edit object is marked inactive.
				obj.iType &= ~4;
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
				// The wait cursor is created once and kept in MobServiceApp. Later calls reuse it.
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
					// hide() rather than dismiss() keeps the dialog available for the next show().
					waitCursorView.hide();
				}
			}

			return 1;
		}
	}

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

			// The block is cleared after all arguments are read, because the reply is written into
			// the same block.
			AppMB.Reset();

			SparseArray<TimerTask> mTimerTasks;
			if (mWinTimerTasks.indexOfKey(CurrentViewIndex) < 0)
			{
				mTimerTasks = new SparseArray<TimerTask>();
				mWinTimerTasks.put(CurrentViewIndex, mTimerTasks);
			}
			else
			{
				mTimerTasks = mWinTimerTasks.get(CurrentViewIndex);
			}

			// Re-setting an existing id cancels the old task and puts the new one under the same
			// key. The interval restarts from now.
			if (TimerID != 0 && mTimerTasks.indexOfKey(TimerID) >= 0)
			{
				//更新
				mTimerTasks.get(TimerID).cancel();


				int index = mTimerTasks.indexOfKey(TimerID);
				// The caller's thread id is captured here, so the timer messages go to the thread
				// that set the timer.
				TimerTask timerTask = new MyTimerTask(CurrentViewIndex, NDKAppFunction.JavaGetCurrentThreadId(), TimerID, ProcPointer);
				mTimerTasks.setValueAt(index, timerTask);
				// Timer.schedule throws IllegalArgumentException when ElapseMS is not positive.
				mTimer.schedule(timerTask, ElapseMS, ElapseMS);
			}
			else
			{
				if (TimerID == 0)
				{
					// Id 0 asks for a free id. The search starts at size+1 and steps upward. With
					// ids {1,3}, size is 2, 3 is taken, so 4 is chosen.
					TimerID = mTimerTasks.size()+1;
					while (mTimerTasks.indexOfKey(TimerID) >= 0)
					{
						TimerID++;
					}
				}
				TimerTask timerTask = new MyTimerTask(CurrentViewIndex, NDKAppFunction.JavaGetCurrentThreadId(), TimerID, ProcPointer);
				mTimerTasks.put(TimerID, timerTask);
				mTimer.schedule(timerTask, ElapseMS, ElapseMS);
			}

			// The reply is the id actually used, which is the new id when the caller passed 0.
			AppMB.putInt(TimerID);

			return true;
		}

		public int DoAction()
		{
			return 1; // 成功
		}

		private final class MyTimerTask extends TimerTask {
			private int ViewHandle;
			private int ThreadID;
			private int TimerID;
			private boolean IsCancel = false;
			private int    ProcPointer;

			public MyTimerTask(int viewHandle, int threadID, int timeID, int procPointer) {
				ViewHandle = viewHandle;
				ThreadID = threadID;
				TimerID = timeID;
				ProcPointer = procPointer;
			}

			@Override
			public boolean cancel() {
				// Base cancel() returns false when no future run was prevented. The flag is then
				// set under the same lock that run() checks, so a run that starts afterwards posts
				// nothing.
				if (super.cancel())
					return true;

				synchronized (this) {
					IsCancel = true;
				}

				return false;
			}

			public void run() {
				// Holding the lock while posting means cancel() cannot set the flag in the middle
				// of a post.
				synchronized (this) {
					//如果Timer已经被取消，则不再执行Timer方法
					if (IsCancel)
						return;

					// 275: WM_TIMER
					NDKAppFunction.JavaPostThreadMessage(ThreadID, ViewHandle, 275, TimerID, ProcPointer, 0, 0);
				}
			}

		}
	};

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

			// The reply is 0 and Prepare returns false for an unknown window or timer id.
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
			
			// The window's map is dropped with its last timer, so SetTimer will create a new one.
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

				// The selection is clamped to the text. With "abc" and selection 1..5, the end
				// becomes 3 and "bc" is copied.
				if (iEnd > str.length())
					iEnd = str.length();

				if (iStart > iEnd)
					iStart = iEnd;

				// An empty selection (start equal to end) leaves str whole, so the entire text is
				// copied.
				if (iStart >= 0 && iEnd >= 0 &&
						iEnd > iStart && iEnd <= str.length()) {
					str = str.substring(iStart, iEnd);
				}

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
		private String Caption, Msg;
		private int Type;
		private int Ret = 0;
		private Integer WaitMutex = null;
		
		public MessageBox(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone()
		{
			return new MessageBox(StrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			AppMB.Reset();
			// The first int is read only to move past it.
			AppMB.getInt();

			Msg = AppMB.getString();
			Caption = AppMB.getString();
			Type = AppMB.getInt();
			
			// Only the low three bits count. 0, 6 and 7 fall through to the single OK button.
			Type &= 7;
			WaitMutex = 0;
			// Prepare blocks here until a dialog button is pressed. It must not run on the main
			// looper thread, because the dialog is posted to that thread.
			synchronized(WaitMutex)
			{
				//由于MessageBox必须运行在UI线程，因此需要Post一个消息
				Handler MainHandler = new Handler(Looper.getMainLooper());
				// The post is made while this thread holds WaitMutex, so a click can only reach
				// notify after wait() has released the lock.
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
			
			// Ret holds the id of the clicked button. It is still 0 if the wait ended without a
			// click.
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

			switch (Type)
			{
			case 1://OK Cancel
				alertDialogBuilder.setPositiveButton(strOk, new ClickListener(1))
				                                    .setNegativeButton(strCancel, new ClickListener(2));
				break;
			case 2://Abort Retry Ignore
			    alertDialogBuilder.setPositiveButton(strAbort, new ClickListener(3))
			                                        .setNegativeButton(strRetry, new ClickListener(4))
			                                        .setNeutralButton(strIgnore, new ClickListener(5));
			    break;
			case 3://Yes No Cancel
			    alertDialogBuilder.setPositiveButton(strYes, new ClickListener(6))
			                                        .setNegativeButton(strCancel, new ClickListener(2))
			                                        .setNeutralButton(strNo, new ClickListener(7));
			    break;
			case 4://Yes No
			    alertDialogBuilder.setPositiveButton(strYes, new ClickListener(6))
			                                        .setNegativeButton(strNo, new ClickListener(7));
			    break;
			case 5://RETRY Cancel
			    alertDialogBuilder.setPositiveButton(strRetry, new ClickListener(4))
			                                        .setNegativeButton(strCancel, new ClickListener(2));
			    break;
			default:
				alertDialogBuilder.setPositiveButton(strOk, new ClickListener(1));
			    break;
			}
			// The dialog cannot be closed without a button, so the waiting thread is only released
			// by a ClickListener.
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
				// Ret must be set before notify so the woken thread reads the chosen value.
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
			// The modify flag is cleared before the replacement happens in DoAction.
			winObj.bModify = 0;

			return true;
		}

		
		@Override
		public int DoAction() {
			if (CurrentView instanceof AMEditContainer){
				((AMEditContainer) CurrentView).replaceSelection(strText);
				// The caret moves to just after the inserted text. With start 2 and "xy", both
				// start and end become 4.
				winObj.iSelEnd = winObj.iSelStart + strText.length();
				winObj.iSelStart = winObj.iSelEnd;
				// The full text after the replacement is read back here. Return copies it into
				// winObj.text.
				strText = ((AMEditContainer)CurrentView).getText().toString();
				MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject((AMEditContainer)CurrentView);
				if (obj.bStatus == true && (obj.iType & 4) > 0){
					obj.iType &= ~4;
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
			
			MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject((AMEditContainer)CurrentView);
			// Only when bit 4 is set is the selection taken from the edit object. Otherwise the
			// cached selection is returned.
			if (obj.bStatus == true && (obj.iType & 4) > 0){
				obj.iType &= ~4;
				if (obj.iType == 0) {
					obj.bStatus = false;
				}
				winObj.iSelStart = obj.iSelStart;
				winObj.iSelEnd = obj.iSelEnd;
			}
			// The reply is two ints: selection start, then end.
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
				// (0, -1) selects all of the text. A start of -1 puts the caret at the end of the
				// text.
				if (iSelStart == 0 && iSelEnd == -1) {
					winObj.iSelStart = 0;
					winObj.iSelEnd = winObj.text.length();
				} else if (iSelStart == -1) {
					winObj.iSelStart = winObj.text.length();
					winObj.iSelEnd = winObj.text.length();
				} else {
					// Other values are capped at the text length. With length 5, (2, 9) is stored
					// as (2, 5).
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
			
			MobServiceApp.CAmpEditObject obj = MobServiceApp.Instance().getEditObject((AMEditContainer)CurrentView);
			if (obj.bStatus == true && (obj.iType & 4) > 0){
				obj.iType &= ~4;
				if (obj.iType == 0) {
					obj.bStatus = false;
				}
			}
			return true;
		}
		public int DoAction()
		{ 		
			// DoAction passes the requested values, not the capped ones.
			if (CurrentView instanceof AMEditContainer){
				((AMEditContainer) CurrentView).setSelectEx(iSelStart, iSelEnd);
			}else{
				return 0;
			}			
			return 1;
		}
		public void Return()
		{
			winObj.iSelStart = iSelStart;
			winObj.iSelEnd = iSelEnd;
		}
	}

	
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
			// The two ints after the handle are read only to move past them.
			AppMB.getInt();
			AppMB.getInt();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));//依此handle找到窗口对象
			if (winObj == null)
			{
				return false;
			}
			// Prepare fails when the window has no registered parent window.
			winParentWinObj = windowsGather.get(ViewMapHandle.new Index(winObj.parent));
			if(winParentWinObj != null)
				return true;
			else
				return false;		
		}
		public int DoAction()
		{ 		
			View ParentView = (View)((View) winObj.view).getParent();
			// The view's actual parent must match the parent window's view. A mismatch throws
			// RuntimeException.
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

	
}
