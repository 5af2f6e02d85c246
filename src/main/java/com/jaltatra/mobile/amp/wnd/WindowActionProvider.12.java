package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

@SuppressLint("UseSparseArrays")
public class WindowActionProvider
		implements ActionProvider, JaltatraActivity.ActivityResultListener {
	/**
	 * Set on every move and read on up to tell a real drag from a tap.
	 */
	public boolean m_bIsDraged = false;
	public boolean m_bInCurrentView = false;
	public int m_iDragStatus = 0;						//0：正常状态 1：拖动状态中 2：取消拖动状态 3：要放下
	public boolean m_bSendEnterMsg = false;				//是否发送过Drag Enter消息
	public long m_nSourceCtl = 0;						//拖动的资源控件
	/**
	 * 0 means no target window recorded yet.
	 */
	public int m_nTargetHandle = 0;						//鼠标移动的目标窗体
	public int m_nSourceHwndHandle = 0;					//开始拖动的源窗体
	public AMCursorView mCursorView = null;				//（移动中）显示当前光标位置

	/**
	 * Queued action. When run, it resets the provider's drag state if there is a provider, and it
	 * always reports 1.
	 */
	class InitDragStatus extends ImplAction {
		public InitDragStatus(boolean StrideThread, boolean MustSyncCall) {
			super(StrideThread, MustSyncCall);
		}
		@Override
		public ImplAction clone() {
			// Copies only the two threading flags.
			ImplAction action = new InitDragStatus(this.StrideThread, this.MustSyncCall);
			return action;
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
	// 拖放消息：1328 进入，1329 经过，1330 离开，1331 放下
	public class TouchMessager implements View.OnTouchListener {

		public WindowActionProvider winProvider;
		private boolean bDblDetect = false;
		private long prevDownTime;
		private int oldx, oldy;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View view = v;
			// Desktop containers are left alone. An AMEdit is handled through its parent view. Any
			// other view is cast to ContainerView, so this listener must only be attached to
			// ContainerView or AMEdit.
			if(v instanceof ContainerView && ((ContainerView) v).IsDesktop){
				return false;
			}else if( v instanceof AMEdit){
				view = ((AMEdit) v).getParentView();
			}else{
				MobServiceApp.Instance().SetScaleGestureView((ContainerView) v);
				// Multi-touch events are not consumed, so pinch handling can take them.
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
			// A view's hashCode serves as its window handle. For an AMEdit, the parent's hashCode
			// is used.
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
				window: {
					AMWindow win = (AMWindow) view.getTag(R.id.WindowObject);
					if (null != win) {
						int tmpx = (int) event.getRawX() - win.x;
						int tmpy = (int) event.getRawY() - win.y;
						AMWindow AWSDesktopWinObj = MobServiceApp.Instance().GetAWSDesktopWindow();

						// Points in a window other than the desktop window are also shifted by the
						// desktop window's offset.
						if (win != AWSDesktopWinObj) {
							tmpx -= AWSDesktopWinObj.x;
							tmpy -= AWSDesktopWinObj.y;
						}
						// Packs the window-relative touch point into one int, x in the low 16 bits
						// and y in the high 16 bits. For example, tmpx 10 and tmpy 20 give
						// 0x0014000A. Negative values keep only their low 16 bits, so -1 becomes
						// 0xFFFF.
						MsgArg1 = ( 0xffff & tmpx)
								| ( (0xffff & tmpy) <<16);
					}
				}
				// 传递Down 消息
				int lp = (0xffff&(int) event.getX()) | ((0xffff& (int)  event.getY())<<16);
				// A drag that began in another window is reset when a new touch lands here.
				if (winProvider.m_iDragStatus == 1
						&& winProvider.m_nSourceHwndHandle != iHashCode) {
					// 该状态在另一个窗体中放开鼠标，重置此状态
					InitDragStatus();
					winProvider.m_bInCurrentView = false;
				}
				if (winProvider.m_iDragStatus == 1) {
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
							515, 0, lp, MsgArg1, MsgArg2);
					bDblDetect = false;
				} else {
					NDKAppFunction.JavaPostThreadMessage (ThreadId, iHashCode,
							513, 0, lp, MsgArg1, MsgArg2);
					bDblDetect = true;
				}

				// 触摸edit时，使edit显示光标
				if (v instanceof AMEdit && winProvider.m_iDragStatus == 0) {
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
				m_bIsDraged = true;
				if (winProvider.m_iDragStatus!= 0) {
					objXY[0] = (int) event.getX();
					objXY[1] = (int) event.getY();
					ClientToScreen(v, objXY, false);
					NDKAppFunction.JavaPostThreadMessage(ThreadId, iHashCode,
							32, x, y, MsgArg1, MsgArg2);
					if (mCursorView != null) {
						// 调整该视图的位
						mCursorView.MoveWindow(objXY[0]
								- mCursorView.getWidth() / 2, objXY[1]
								- mCursorView.getHeight() / 2);
						if (mCursorView.getVisibility() != View.VISIBLE) {
							mCursorView.ShowView(true);
						}
					}
					// m_bInCurrentView is true only while the touch is over the window where the
					// drag started.
					if (iHashCode != winProvider.m_nSourceHwndHandle) {
						winProvider.m_bInCurrentView = false;
					} else {
						winProvider.m_bInCurrentView = true;
					}

					// Drag Enter is posted only once per drag, until m_bSendEnterMsg is cleared
					// again.
					if (!winProvider.m_bSendEnterMsg) {
						// 发送Drag Enter消息
						NDKAppFunction.JavaPostDragMessage(ThreadId, iHashCode,
								1328, iHashCode,
								(int) winProvider.m_nSourceCtl);
						winProvider.m_bSendEnterMsg = true;
					}

					if (!winProvider.m_bInCurrentView) {
						ContainerView curView = GetWindowFromPt(objXY[0], objXY[1]);
						if (null != curView) {
							//获取光标移动所在的窗体句柄
							int nCurViewHandle = curView.hashCode();
							// A target handle of 0 means no target yet, so the first window found
							// becomes the target without a Leave/Enter pair.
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
											1330,
											winProvider.m_nTargetHandle,
											(int) winProvider.m_nSourceCtl);
								}
								NDKAppFunction.JavaPostDragMessage(ThreadId,
										nCurViewHandle, 1328,
										nCurViewHandle,
										(int) winProvider.m_nSourceCtl);
							} else {
								// Drag Over (1329) is posted only after at least 3 pixels of
								// movement on either axis. For example, old (10,10) to (12,13)
								// gives dx 2, dy 3, which posts.
								int dx = (oldx)>x?oldx - x:x - oldx;
								int dy = oldy>y?oldy - y:y - oldy;
								if (dx >= 3
										|| dy >= 3) {
									oldx = x;
									oldy = y;

									NDKAppFunction.JavaPostDragMessage(
											ThreadId, nCurViewHandle,
											1329, nCurViewHandle,
											(int) winProvider.m_nSourceCtl);
								}
							}

							// 取消移动 或者 要放下
							if (winProvider.m_iDragStatus == 2) {
								// 取消当前移动
								winProvider.m_iDragStatus = 0;
								if (mCursorView != null) {
									mCursorView.ShowView(false);
								}
							} else if (winProvider.m_iDragStatus == 3) {
								// 要放下当前控件
								winProvider.m_iDragStatus = 0;
								NDKAppFunction.JavaPostDragMessage(ThreadId,
										nCurViewHandle, 1331,
										nCurViewHandle,
										(int) winProvider.m_nSourceCtl);
								// 隐藏当前标签
								if (mCursorView != null) {
									mCursorView.ShowView(false);
								}
							}
							// Remembers the window under the touch so the next move can detect
							// entering a different window.
							winProvider.m_nTargetHandle = nCurViewHandle;
						} else {
							Log.v("JaltatraMobile", "GetWindowFromPoint Failed!"
									+ " x:" + objXY[0].toString() + " y:"
									+ objXY[1].toString());
						}
					} else {
						ContainerView curView = GetWindowFromPt(objXY[0], objXY[1]);
						if (null != curView) {
							int nCurViewHandle = curView.hashCode();
							if (nCurViewHandle != iHashCode) {
								if (winProvider.m_nTargetHandle != nCurViewHandle) {
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											winProvider.m_nTargetHandle,
											1330,
											winProvider.m_nTargetHandle,
											(int) winProvider.m_nSourceCtl);
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											nCurViewHandle, 1328,
											nCurViewHandle,
											(int) winProvider.m_nSourceCtl);
									winProvider.m_nTargetHandle = nCurViewHandle;
								} else {
									int dx = (oldx)>x?oldx - x:x - oldx;
									int dy = (oldy)>y?oldy - y:y - oldy;
									if (dx >= 3
											|| dy >= 3) {
										oldx = x;
										oldy = y;

										NDKAppFunction.JavaPostDragMessage(
												ThreadId, nCurViewHandle,
												1329, nCurViewHandle,
												(int) m_nSourceCtl);
									}
								}
								// 取消移动 或者 要放下
								if (winProvider.m_iDragStatus == 2) {
									// 取消当前移动
									winProvider.m_iDragStatus = 0;
									if (mCursorView != null) {
										mCursorView.ShowView(false);
									}
								} else if (winProvider.m_iDragStatus == 3) {
									// 要放下当前控件
									winProvider.m_iDragStatus = 0;
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											nCurViewHandle, 1331,
											nCurViewHandle,
											(int) winProvider.m_nSourceCtl);
									// 隐藏当前标签
									if (mCursorView != null) {
										mCursorView.ShowView(false);
									}
								}
							} else {
								// Back over the source after visiting another window: Leave the
								// old target, then Enter the source again.
								if (winProvider.m_nTargetHandle != nCurViewHandle
										&& winProvider.m_nTargetHandle != 0) {
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											winProvider.m_nTargetHandle,
											1330,
											winProvider.m_nTargetHandle,
											(int) winProvider.m_nSourceCtl);
									NDKAppFunction.JavaPostDragMessage(ThreadId,
											iHashCode, 1328,
											iHashCode,
											(int) winProvider.m_nSourceCtl);
								}
								winProvider.m_nTargetHandle = iHashCode;

								int dx = (oldx)>x?oldx - x:x - oldx;
								int dy = oldy>y?oldy - y:y - oldy;
								if (dx >= 3
										|| dy >= 3) {
									oldx = x;
									oldy = y;

									NDKAppFunction.JavaPostDragMessage(ThreadId,
											iHashCode, 1329,
											iHashCode,
											(int) winProvider.m_nSourceCtl);
								}
								// 取消移动 或者 要放下
								if (winProvider.m_iDragStatus == 2) {
									// 取消当前移动
									winProvider.m_iDragStatus = 0;
									if (mCursorView != null) {
										mCursorView.ShowView(false);
									}
								} else if (winProvider.m_iDragStatus == 3) {
									// 要放下当前控件
									winProvider.m_iDragStatus = 0;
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
							if (dx >= 3 || dy >= 3) {
								oldx = x;
								oldy = y;

								NDKAppFunction.JavaPostDragMessage(ThreadId,
										iHashCode, 1329, iHashCode,
										(int) winProvider.m_nSourceCtl);
							}
						}
					}
					// Leaves the switch before oldx/oldy are set to raw coordinates, so during a
					// drag they keep the local values used by the 3-pixel checks.
					break;
				}
				else if (oldx != (int) event.getRawX()
						|| oldy != (int) event.getRawY()) {
					window: {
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
							512, 1, lp, MsgArg1, MsgArg2);
				}
				oldx = (int) event.getRawX();
				oldy = (int) event.getRawY();
			}
				break;
			case MotionEvent.ACTION_UP: {
				int x = (int) event.getX();
				int y = (int) event.getY();
				//处理拖动命令
				if (winProvider.m_iDragStatus != 0  && winProvider.m_bIsDraged == true) {
					ClientToScreen(view, objXY, false);
					ContainerView curView = GetWindowFromPt(objXY[0], objXY[1]);
					if (null != curView) {
						int nCurViewHandle = curView.hashCode();
						NDKAppFunction.JavaPostDragMessage(ThreadId,
							nCurViewHandle, 1331, nCurViewHandle,
							(int) winProvider.m_nSourceCtl);
					}
				} else if (winProvider.m_iDragStatus != 0
						&& !winProvider.m_bSendEnterMsg) {
					m_bSendEnterMsg = true;
					NDKAppFunction.JavaPostDragMessage(ThreadId, iHashCode,
							1328, iHashCode,
							(int) winProvider.m_nSourceCtl);
					NDKAppFunction.JavaPostDragMessage(ThreadId, iHashCode,
							1331, iHashCode,
							(int) winProvider.m_nSourceCtl);
				}

				// EDITMASK edit containers keep their drag state across the up event.
				if( ! ((view instanceof AMEditContainer) &&
						   ((AMEditContainer)view).GetCtrlType() == AMWindow.EonCtrlType.EDITMASK)){
					InitDragStatus();
				}

				window: {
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
						514, 0, lp, MsgArg1, MsgArg2);

				// 隐藏当前标签
				if (mCursorView != null) {
					mCursorView.ShowView(false);
				}
			}
				break;
			}
			// Returning false for AMEdit leaves the event unconsumed, so the edit's own touch
			// handling still runs.
			return !(v instanceof AMEdit);
		}
	}

	public class OnFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
		}
	}

	/**
	 * Turns pinch gestures into scale messages for the current view's thread.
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
					// Scale as a percentage: a factor of 1.05 gives 105. The difference from the
					// last value is posted, so 100 then 105 sends 5.
					int curScale = (int) (detector.getScaleFactor() * 100);
					int resizeScale = curScale - lastScale;
					lastScale = curScale;

					// Nothing is posted when the whole-percent value has not changed.
					if (resizeScale != 0) {
						int iThreadID = (Integer) curView.getTag(R.id.MainView);
						// A thread id of 0 means there is no thread to notify.
						if (iThreadID != 0) {
							NDKAppFunction.JavaPostThreadMessage(iThreadID, curView.hashCode(),
									66317, resizeScale, 0, 0, 0);
						}
					}
				}
				return bRet;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				boolean bRet = false;

				// Each gesture starts again from 100 percent.
				lastScale = 100;

				if( curView != null ) {
					int iThreadID = (Integer) curView.getTag(R.id.MainView);
					if (iThreadID != 0) {
						NDKAppFunction.JavaPostThreadMessage(iThreadID, curView.hashCode(),
								66319, 0, 0, 0, 0);
					}
				}

				return bRet;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {

				if( curView != null ) {
					int iThreadID = (Integer) curView.getTag(R.id.MainView);
					if (iThreadID != 0) {
						NDKAppFunction.JavaPostThreadMessage(iThreadID, curView.hashCode(),
								66318, 1, 0, 0, 0);
					}
				}
			}
		}
}
