/*
 * Creates and manages three overlay bubbles, a main bubble with a five-item radial menu, a live
 * bubble and a screenshot bubble. Near the bottom centre sits a shared hint window that works as a
 * drop target: releasing a bubble over it hides that bubble. Taps become service actions sent
 * through AppSettings, and each bubble's shown or hidden choice is saved in AppPrefs. Integer view
 * tags on the record and screenshot items hold the recording state (0 idle, 1 recording, 2
 * paused). The setRecording and setPaused methods write these tags and the item listener reads
 * them. The constructor adds the hint window at once, so the app needs permission to draw overlays
 * before one is built.
 */
package app.ads;

import app.capture.RecordingController;
import app.capture.RtmpController;
import app.floating.view.DraggableFloatView;
import app.floating.view.FloatBubble;
import app.floating.view.FloatContainer;
import app.floating.view.FloatView;
import app.floating.view.RadialMenu;
import app.overlay.OverlayDialog;
import app.overlay.OverlayMenuDialog;
import app.storage.AppPrefs;
import app.floating.core.window.util.WindowUtils;

import com.ox.recorder.R;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public class FloatMenuController {
	
	public FloatView liveBubble;
	public FloatBubble mainBubble;
	public DraggableFloatView screenshotBubble;
	
	public FloatContainer homeItem;
	public FloatContainer liveItem;
	public FloatContainer toolboxItem;
	public FloatContainer screenshotItem;
	public FloatContainer recordItem;
	
	public ImageView screenshotIcon;
	public ImageView mainIcon;
	public ImageView liveIcon;
	
	public ImageView itemIcon1;
	public ImageView itemIcon2;
	public ImageView itemIcon3;
	public ImageView itemIcon4;
	public ImageView itemIcon5;
	
	public ImageView hintIcon;
	
	public RadialMenu radialMenu;
	public View hintView;
	public Context context;
	public LayoutInflater inflater;
	public WindowManager windowManager;
	
	/**
	 * mainHandler always posts to the UI thread. delayHandler, built with no argument, binds to
	 * the looper of the thread that constructs this object, so construction must happen on a
	 * looper thread.
	 */
	public Handler mainHandler = new Handler(Looper.getMainLooper());
	public Handler delayHandler = new Handler();
	
	
	/**
	 * The live and screenshot bubbles post this 300 ms after a press and remove it on release, so
	 * a quick tap never reveals the hint.
	 */
	public Runnable showHintRunnable = new Runnable() {
		@Override
		public void run() {
			getHintView(FloatMenuController.this).setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * The main bubble's delayed press action: it keeps the hint hidden while the radial menu is
	 * expanded and shows it otherwise.
	 */
	public Runnable updateVisibilityRunnable = new Runnable() {
		@Override
		public void run() {
			if (getRadialMenu(FloatMenuController.this) != null && getRadialMenu(FloatMenuController.this).isExpanded()) {
				getHintView(FloatMenuController.this).setVisibility(View.INVISIBLE);
			} else {
				getHintView(FloatMenuController.this).setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Ids 0 to 4 are registered with the radial menu in showMainBubble and matched in its item
	 * listener. HOME_ITEM_ID gets the default 0.
	 */
	public static int HOME_ITEM_ID;
	public static int LIVE_ITEM_ID = 1;
	public static int TOOLBOX_ITEM_ID = 2;
	public static int SCREENSHOT_ITEM_ID = 3;
	public static int RECORD_ITEM_ID = 4;
	
	public FloatMenuController(@NonNull Context context) {
		this.context = context;
		
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.windowManager = WindowUtils.getWindowManager(this.context.getApplicationContext());
		
		createHintView();
	}
	
	/**
	 * Tag 2 makes the next record-item tap send process_resume_recording. This does nothing until
	 * showMainBubble has built the menu, because itemIcon5 is still null.
	 */
	public void setPausedState() {
		if (itemIcon5 != null) {
			recordItem.setTag(2);
			itemIcon5.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_paused));
		}
	}
	
	/**
	 * Tag 1 makes the next record-item tap send process_pause_recording. Unlike
	 * setRecordingActive, it leaves the screenshot item's tag and icon as they are.
	 */
	public void setRecordingState() {
		if (itemIcon5 != null) {
			recordItem.setTag(1);
			itemIcon5.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_recording));
		}
	}
	
	public void showMessage(String message) {
		if (mainBubble != null) {
			mainBubble.showText(message);
		}
	}
	
	/**
	 * Builds the live bubble on the first call and only unhides it on later calls. The touch and
	 * click listeners are set again each time, replacing the earlier ones, and the enabled flag is
	 * saved as true.
	 */
	public void showLiveBubble() {
		if (liveBubble == null) {
			liveIcon = new ImageView(context);
			liveIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_float_live));
			WindowManager.LayoutParams params = FloatView.FloatViewBuilder.createDefaultParams(context);
			liveBubble = new FloatView.FloatViewBuilder(context).setChildView(liveIcon).setParams(params).build();
		} else {
			liveBubble.setVisibility(View.VISIBLE);
		}
		
		liveBubble.setFloatTouchListener(new FloatView.FloatTouchListener() {
			@Override
			public void onPress(MotionEvent event) {
				getDelayHandler(FloatMenuController.this).postDelayed(getShowHintRunnable(FloatMenuController.this), 300);
			}
			
			@Override
			public void onRelease(MotionEvent event) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLiveBubble(FloatMenuController.this).getLayoutParams();
				WindowManager.LayoutParams hintParams = (WindowManager.LayoutParams) getHintView(FloatMenuController.this).getLayoutParams();
				// Drop test example: a hint at x=500, y=1500 that is 100 wide gives a tolerance of
				// 50. A release at x=520, y=1480 hides the bubble, since 1480 > 1450 and 450 < 520
				// < 550. A release at x=560 does not hide it.
				int tolerance = getHintView(FloatMenuController.this).getWidth() / 2;
				
				getHintView(FloatMenuController.this).setVisibility(View.INVISIBLE);
				// Cancels the pending hint, so a release within 300 ms of the press leaves the
				// hint unshown.
				getDelayHandler(FloatMenuController.this).removeCallbacks(getShowHintRunnable(FloatMenuController.this));
				
				// released on top of the hint view
				if (params.y > (hintParams.y - tolerance)) {
					if (params.x > (hintParams.x - tolerance) && params.x < (hintParams.x + tolerance)) {
						AppSettings.getInstance().hideLiveBubble();
					}
				}
			}
		});
		
		liveBubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the live bubble sends the same start_screenshot action as the menu's
				// screenshot item does when idle.
				AppSettings.getInstance().sendServiceAction("start_screenshot");
			}
		});
		AppPrefs.getInstance().setVideoEnableCut(true);
		
		liveBubble.fadeAfterDelay();
	}
	
	/**
	 * The first call builds the main bubble, five item containers and a radial menu centred on the
	 * bubble. Later calls only unhide the bubble. The state, item and touch listeners are attached
	 * again on every call.
	 */
	public void showMainBubble() {
		if (mainBubble == null) {
			mainIcon = new ImageView(context);
			mainIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_float_main));
			WindowManager.LayoutParams params = FloatBubble.FloatBubbleBuilder.createDefaultParams(context);
			mainBubble = new FloatBubble.FloatBubbleBuilder(context).setChildView(mainIcon).setParams(params).build();
			
			FloatContainer.FloatContainerBuilder containerBuilder = new FloatContainer.FloatContainerBuilder(context);
			
			itemIcon1 = new ImageView(context);
			itemIcon2 = new ImageView(context);
			itemIcon3 = new ImageView(context);
			itemIcon4 = new ImageView(context);
			itemIcon5 = new ImageView(context);
			
			itemIcon1.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_home));
			itemIcon2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_live_open));
			itemIcon3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_tool));
			itemIcon4.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_screenshot));
			itemIcon5.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_record));
			
			// One builder is reused: each build() wraps the icon set just before it, giving five
			// separate containers.
			homeItem = containerBuilder.setChildView(itemIcon1).build();
			liveItem = containerBuilder.setChildView(itemIcon2).build();
			toolboxItem = containerBuilder.setChildView(itemIcon3).build();
			screenshotItem = containerBuilder.setChildView(itemIcon4).build();
			recordItem = containerBuilder.setChildView(itemIcon5).build();
			// Both tags start at 0 (idle). onItemClick casts them to Integer, so any code that
			// sets these tags must store Integer values.
			recordItem.setTag(0);
			screenshotItem.setTag(0);
			
			// The 105 to 255 degree arc is the default and matches the arc onRelease picks for a
			// bubble on the right side at mid height.
			RadialMenu.RadialMenuBuilder menuBuilder = new RadialMenu.RadialMenuBuilder(context)
			.addItem(homeItem, homeItem.getLayoutParams().width, homeItem.getLayoutParams().height, HOME_ITEM_ID)
			.addItem(liveItem, liveItem.getLayoutParams().width, liveItem.getLayoutParams().height, LIVE_ITEM_ID)
			.addItem(toolboxItem, toolboxItem.getLayoutParams().width, toolboxItem.getLayoutParams().height, TOOLBOX_ITEM_ID)
			.addItem(screenshotItem, screenshotItem.getLayoutParams().width, screenshotItem.getLayoutParams().height, SCREENSHOT_ITEM_ID)
			.addItem(recordItem, recordItem.getLayoutParams().width, recordItem.getLayoutParams().height, RECORD_ITEM_ID)
			.setFullCircle()
			.setStartAngle(105)
			.setEndAngle(255)
			.setCenterView(mainBubble);
			radialMenu = menuBuilder.build();
		} else {
			mainBubble.setVisibility(View.VISIBLE);
		}
		
		radialMenu.setStateListener(new RadialMenu.RadialMenuStateListener() {
			@Override
			public void onCollapsed(RadialMenu menu) {
				getMainBubble(FloatMenuController.this).setOpen(false);
			}
			
			@Override
			public void onExpanded(RadialMenu menu) {
				getMainBubble(FloatMenuController.this).setOpen(true);
			}
		});
		
		radialMenu.setItemListener(new RadialMenu.RadialMenuItemListener() {
			@Override
			public void onItemClick(View view, int id) {
				// Each item tap restores the bubble to full opacity and makes the menu close after
				// the selection.
				getMainBubble(FloatMenuController.this).setAlpha(1f);
				getRadialMenu(FloatMenuController.this).setCloseOnSelect(true);
				
				if (id == getHomeItemId()) {
					AppSettings.getInstance().openHome();
				} else if (id == getToolboxItemId()) {
					// Without overlay permission a toolbox tap does nothing.
					if (AppSettings.getInstance().hasOverlayPermission()) {
						new OverlayMenuDialog(getContext(FloatMenuController.this)).show();
					}
				} else if (id == getLiveItemId()) {
					// The live item toggles: while streaming it stops the stream, otherwise it
					// opens the live settings.
					if (RtmpController.getInstance().isStreaming()) {
						AppSettings.getInstance().sendServiceAction("stop_living");
					} else {
						AppSettings.getInstance().openLiveSettings();
					}
				} else if (id == getScreenshotItemId()) {
					// Tag 0 takes a screenshot. Any other tag (setRecordingActive sets 1) stops
					// the recording instead.
					if ((Integer) getScreenshotItem(FloatMenuController.this).getTag() == 0) {
						AppSettings.getInstance().sendServiceAction("start_screenshot");
					} else {
						AppSettings.getInstance().sendServiceAction("process_stop_recording");
					}
				} else if (id == getRecordItemId()) {
					// The record item steps through tag 0 to start, 1 to pause and 2 to resume,
					// and any other tag does nothing. Crop is disabled before each of these
					// actions.
					int tag = (Integer) getRecordItem(FloatMenuController.this).getTag();
					RecordingController.getInstance().setCropEnabled(false);
					if (tag == 0) {
						AppSettings.getInstance().sendServiceAction("start_recording");
					} else if (tag == 1) {
						AppSettings.getInstance().sendServiceAction("process_pause_recording");
					} else if (tag == 2) {
						AppSettings.getInstance().sendServiceAction("process_resume_recording");
					}
				}
			}
		});
		
		mainBubble.setFloatTouchListener(new FloatBubble.FloatBubbleTouchListener() {
			@Override
			public void onClick() {
				// Expanding is posted to the main looper rather than run inside the touch
				// callback.
				getMainHandler(FloatMenuController.this).post(new Runnable() {
					@Override
					public void run() {
						getRadialMenu(FloatMenuController.this).setExpanded(true);
					}
				});
			}
			
			@Override
			public void onPress(MotionEvent event) {
				getDelayHandler(FloatMenuController.this).postDelayed(getUpdateVisibilityRunnable(FloatMenuController.this), 300);
			}
			
			@Override
			public void onRelease(MotionEvent event) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) getMainBubble(FloatMenuController.this).getLayoutParams();
				WindowManager.LayoutParams hintParams = (WindowManager.LayoutParams) getHintView(FloatMenuController.this).getLayoutParams();
				int tolerance = getHintView(FloatMenuController.this).getWidth() / 2;
				// The main bubble sets GONE here, where the other two bubbles use INVISIBLE.
				getHintView(FloatMenuController.this).setVisibility(View.GONE);
				getDelayHandler(FloatMenuController.this).removeCallbacks(getUpdateVisibilityRunnable(FloatMenuController.this));
				
				// open the menu towards the side of the screen away from the bubble
				if (params.x > hintParams.x) {
					// The side is chosen by comparing with the hint's x, which sits at the
					// screen's horizontal centre. For a right-side bubble, y < 100 gives the arc
					// 90 to 190, y more than 50 below the hint's y gives 170 to 270, and anything
					// else gives 105 to 255. The left side uses 0 to 100, -85 to 15 and -75 to 75.
					// An equal x leaves the anchor and the angles unchanged.
					getRadialMenu(FloatMenuController.this).anchorRight();
					if (params.y < 100) {
						getRadialMenu(FloatMenuController.this).setStartAngle(90);
						getRadialMenu(FloatMenuController.this).setEndAngle(190);
					} else if (params.y > hintParams.y + 50) {
						getRadialMenu(FloatMenuController.this).setStartAngle(170);
						getRadialMenu(FloatMenuController.this).setEndAngle(270);
					} else {
						getRadialMenu(FloatMenuController.this).setStartAngle(105);
						getRadialMenu(FloatMenuController.this).setEndAngle(255);
					}
				} else if (params.x < hintParams.x) {
					getRadialMenu(FloatMenuController.this).anchorLeft();
					if (params.y < 100) {
						getRadialMenu(FloatMenuController.this).setStartAngle(0);
						getRadialMenu(FloatMenuController.this).setEndAngle(100);
					} else if (params.y > hintParams.y + 50) {
						getRadialMenu(FloatMenuController.this).setStartAngle(-85);
						getRadialMenu(FloatMenuController.this).setEndAngle(15);
					} else {
						getRadialMenu(FloatMenuController.this).setStartAngle(-75);
						getRadialMenu(FloatMenuController.this).setEndAngle(75);
					}
				}
				
				// released on top of the hint view
				if (params.y > (hintParams.y - tolerance)) {
					if (params.x > (hintParams.x - tolerance) && params.x < (hintParams.x + tolerance)) {
						// The float preference is cleared before hiding. hideMainBubble clears it
						// again, which does no harm.
						AppPrefs.getInstance().setVideoEnableFloat(false);
						AppSettings.getInstance().hideMainBubble();
					}
				}
			}
		});
		
		AppPrefs.getInstance().setVideoEnableFloat(true);
		
		// If a recording is already running when the bubble appears, the menu is collapsed and the
		// item tags and icons switch to the recording state, so the next taps pause or stop it.
		if (RecordingController.getInstance().isActive()) {
			collapseMenu();
			setRecordingActive();
		}
		
		mainBubble.showFully();
	}
	
	/**
	 * Works like showLiveBubble, but a tap opens an OverlayDialog. The bubble stays invisible
	 * while the dialog is open and becomes visible again when the dialog's close listener runs.
	 */
	public void showScreenshotBubble() {
		if (screenshotBubble == null) {
			screenshotIcon = new ImageView(context);
			screenshotIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_float_screenshot));
			WindowManager.LayoutParams params = DraggableFloatView.DraggableFloatViewBuilder.createDefaultParams(context);
			screenshotBubble = new DraggableFloatView.DraggableFloatViewBuilder(context).setChildView(screenshotIcon).setParams(params).build();
		} else {
			screenshotBubble.setVisibility(View.VISIBLE);
		}
		
		screenshotBubble.setFloatTouchListener(new DraggableFloatView.DraggableTouchListener() {
			@Override
			public void onPress(MotionEvent event) {
				getDelayHandler(FloatMenuController.this).postDelayed(getShowHintRunnable(FloatMenuController.this), 300);
			}
			
			@Override
			public void onRelease(MotionEvent event) {
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) getScreenshotBubble(FloatMenuController.this).getLayoutParams();
				WindowManager.LayoutParams hintParams = (WindowManager.LayoutParams) getHintView(FloatMenuController.this).getLayoutParams();
				int tolerance = getHintView(FloatMenuController.this).getWidth() / 2;
				
				getHintView(FloatMenuController.this).setVisibility(View.INVISIBLE);
				getDelayHandler(FloatMenuController.this).removeCallbacks(getShowHintRunnable(FloatMenuController.this));
				
				// released on top of the hint view
				if (params.y > (hintParams.y - tolerance)) {
					if (params.x > (hintParams.x - tolerance) && params.x < (hintParams.x + tolerance)) {
						AppSettings.getInstance().hideScreenshotBubble();
					}
				}
			}
		});
		
		screenshotBubble.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only while the bubble is visible, so a tap on the hidden bubble cannot open
				// a second dialog.
				if (getScreenshotBubble(FloatMenuController.this).getVisibility() == View.VISIBLE) {
					v.setVisibility(View.INVISIBLE);
					final OverlayDialog dialog = new OverlayDialog(getContext(FloatMenuController.this));
					dialog.setCloseListener(new OverlayDialog.CloseListener() {
						@Override
						public void onClose() {
							dialog.dismiss();
							v.setVisibility(View.VISIBLE);
						}
					});
					dialog.show();
				}
			}
		});
		
		AppPrefs.getInstance().setVideoEnablePan(true);
		
		screenshotBubble.fadeAfterDelay();
	}
	
	/**
	 * Both tags become 1, so a record tap now pauses and a screenshot tap stops the recording. The
	 * two icons switch to match.
	 */
	public void setRecordingActive() {
		if (itemIcon5 != null) {
			screenshotItem.setTag(1);
			recordItem.setTag(1);
			itemIcon5.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_recording));
			itemIcon4.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_stop));
		}
	}
	
	/**
	 * Both tags go back to 0, so the two items start a recording or take a screenshot again, and
	 * their icons return to the idle ones.
	 */
	public void setRecordingInactive() {
		if (itemIcon5 != null) {
			screenshotItem.setTag(0);
			recordItem.setTag(0);
			itemIcon5.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_record));
			itemIcon4.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_screenshot));
		}
	}
	
	public void expandMenu() {
		if (mainBubble != null) {
			mainBubble.expandMenu();
		}
	}
	
	public void collapseMenu() {
		if (mainBubble != null) {
			mainBubble.collapseMenu();
		}
	}
	
	/**
	 * Recomputes positions from the current display size. Example: on a 1080x2340 portrait screen
	 * with a 120x120 hint icon, the hint goes to x=480, y=2340-120-300=1920. In landscape only 100
	 * is subtracted instead of 300. The main bubble moves to 40 px from the right edge at mid
	 * height and the radial menu is re-centred on it. The live and screenshot bubbles go to x=15
	 * at mid height.
	 */
	public void repositionViews() {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = WindowUtils.getWindowManager(context.getApplicationContext());
		wm.getDefaultDisplay().getMetrics(metrics);
		
		if (hintView != null) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) hintView.getLayoutParams();
			params.x = (metrics.widthPixels / 2) - (hintIcon.getLayoutParams().width / 2);
			if (metrics.widthPixels > metrics.heightPixels) {
				params.y = metrics.heightPixels - hintIcon.getLayoutParams().height - 100;
			} else {
				params.y = metrics.heightPixels - hintIcon.getLayoutParams().height - 300;
			}
			windowManager.updateViewLayout(hintView, params);
		}
		
		if (mainBubble != null) {
			mainBubble.updateScreenSize(context);
			WindowManager.LayoutParams mainBubbleParams = (WindowManager.LayoutParams) mainBubble.getLayoutParams();
			mainBubbleParams.x = metrics.widthPixels - 40;
			mainBubbleParams.y = metrics.heightPixels / 2;
			windowManager.updateViewLayout(mainBubble, mainBubbleParams);
			
			if (radialMenu != null) {
				radialMenu.setCenterBubble(mainBubble);
			}
		}
		
		if (liveBubble != null) {
			liveBubble.updateScreenSize(context);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) liveBubble.getLayoutParams();
			params.x = 15;
			params.y = metrics.heightPixels / 2;
			windowManager.updateViewLayout(liveBubble, params);
		}
		
		if (screenshotBubble != null) {
			screenshotBubble.updateScreenSize(context);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) screenshotBubble.getLayoutParams();
			params.x = 15;
			params.y = metrics.heightPixels / 2;
			windowManager.updateViewLayout(screenshotBubble, params);
		}
	}
	
	/**
	 * Final because the constructor calls it. From Android O, apps must use
	 * TYPE_APPLICATION_OVERLAY and can no longer use TYPE_SYSTEM_ALERT, so the window type depends
	 * on the API level. The hint starts GONE and is always placed with the portrait offset of 300
	 * until repositionViews runs.
	 */
	public final void createHintView() {
		hintView = inflater.inflate(R.layout.layout_float_hint, null);
		WindowManager.LayoutParams params;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
			);
		} else {
			params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT
			);
		}
		
		params.windowAnimations = R.style.FloatHintAnimation;
		params.gravity = Gravity.START | Gravity.TOP;
		
		hintView.setVisibility(View.GONE);
		hintIcon = hintView.findViewById(R.id.iv_hint);
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = WindowUtils.getWindowManager(context.getApplicationContext());
		wm.getDefaultDisplay().getMetrics(metrics);
		params.x = (metrics.widthPixels / 2) - (hintIcon.getLayoutParams().width / 2);
		params.y = metrics.heightPixels - hintIcon.getLayoutParams().height - 300;
		
		// The hint window is added here once per controller; the later methods only change its
		// visibility and layout.
		windowManager.addView(hintView, params);
	}
	
	/**
	 * False until the bubble has been built; after that it follows the view's visibility.
	 */
	public boolean isLiveBubbleShowing() {
		return (liveBubble != null && liveBubble.getVisibility() == View.VISIBLE);
	}
	
	public boolean isMainBubbleShowing() {
		return (mainBubble != null && mainBubble.getVisibility() == View.VISIBLE);
	}
	
	public boolean isScreenshotBubbleShowing() {
		return (screenshotBubble != null && screenshotBubble.getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Hides the bubble and saves the preference as false. It does nothing if the bubble was never
	 * built.
	 */
	public void hideMainBubble() {
		if (mainBubble != null) {
			mainBubble.hideView();
			AppPrefs.getInstance().setVideoEnableFloat(false);
		}
	}
	
	public void hideLiveBubble() {
		if (liveBubble != null) {
			liveBubble.hideView();
			AppPrefs.getInstance().setVideoEnableCut(false);
		}
	}
	
	public void hideScreenshotBubble() {
		if (screenshotBubble != null) {
			screenshotBubble.hideView();
			AppPrefs.getInstance().setVideoEnablePan(false);
		}
	}
	
	/**
	 * Switches the live item's icon to its close form; it does nothing before showMainBubble
	 * builds the menu.
	 */
	public void showCloseIcon() {
		if (itemIcon2 != null) {
			itemIcon2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_live_close));
		}
	}
	
	public void showOpenIcon() {
		if (itemIcon2 != null) {
			itemIcon2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_menu_live_open));
		}
	}
	
	/**
	 * These static accessors are what the anonymous listeners above use to reach the controller's
	 * fields.
	 */
	public static View getHintView(FloatMenuController cont) {
		return cont.hintView;
	}
	
	public static RadialMenu getRadialMenu(FloatMenuController cont) {
		return cont.radialMenu;
	}
	
	public static int getLiveItemId() {
		return LIVE_ITEM_ID;
	}
	
	public static int getScreenshotItemId() {
		return SCREENSHOT_ITEM_ID;
	}
	
	public static FloatContainer getScreenshotItem(FloatMenuController cont) {
		return cont.screenshotItem;
	}
	
	public static int getRecordItemId() {
		return RECORD_ITEM_ID;
	}
	
	public static FloatContainer getRecordItem(FloatMenuController cont) {
		return cont.recordItem;
	}
	
	public static Runnable getUpdateVisibilityRunnable(FloatMenuController cont) {
		return cont.updateVisibilityRunnable;
	}
	
	public static Handler getMainHandler(FloatMenuController cont) {
		return cont.mainHandler;
	}
	
	public static Runnable getShowHintRunnable(FloatMenuController cont) {
		return cont.showHintRunnable;
	}
	
	public static Handler getDelayHandler(FloatMenuController cont) {
		return cont.delayHandler;
	}
	
	public static FloatView getLiveBubble(FloatMenuController cont) {
		return cont.liveBubble;
	}
	
	public static DraggableFloatView getScreenshotBubble(FloatMenuController cont) {
		return cont.screenshotBubble;
	}
	
	public static Context getContext(FloatMenuController cont) {
		return cont.context;
	}
	
	public static FloatBubble getMainBubble(FloatMenuController cont) {
		return cont.mainBubble;
	}
	
	public static int getHomeItemId() {
		return HOME_ITEM_ID;
	}
	
	public static int getToolboxItemId() {
		return TOOLBOX_ITEM_ID;
	}
}
