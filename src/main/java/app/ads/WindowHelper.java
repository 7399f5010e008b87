/*
 * Holds one WindowManager for the whole process, created on first request, and wraps adding,
 * removing and updating overlay views. Each wrapper returns false instead of throwing when the
 * window manager call fails.
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

public class WindowHelper {
	
	public Context context;
	public static WindowHelper instance;
	public WindowManager windowManager;
	
	public WindowHelper(Context context) {
		this.context = context;
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	/**
	 * The context given on the first call is kept for good. Context arguments on later calls are
	 * ignored.
	 */
	public static WindowHelper getInstance(Context context) {
		if (instance == null) {
			instance = new WindowHelper(context);
		}
		return instance;
	}
	
	public boolean addView(View view, WindowManager.LayoutParams params) {
		try {
			windowManager.addView(view, params);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean removeView(View view) {
		try {
			windowManager.removeView(view);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Unlike addView and removeView, a failure here returns false without printing the stack
	 * trace.
	 */
	public boolean updateView(View view, WindowManager.LayoutParams params) {
		try {
			windowManager.updateViewLayout(view, params);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
