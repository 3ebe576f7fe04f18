/*
 * Keeps a full-screen translucent overlay holding a dismiss area, hidden until broadcasts ask for
 * it. The receiver shows or hides the area and switches the bottom bar between its normal and
 * focus colors. The view is inflated and added in onCreate, then removed together with the
 * receiver in onDestroy.
 */
package com.pritanex.tubefree.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pritanex.tubefree.R;

import unnamed.DimensionUtils;

public class ServiceFloating extends Service {
	public WindowManager windowManager;
	public RelativeLayout dismissView;
	public RelativeLayout bottomBar;
	public LayoutInflater inflater;
	public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Show and hide only change visibility; the view stays attached to the window manager
			// for the service's life.
			if (action.equals("action.playmp3.tubefree.INTENT_SHOW_DELETE_FLOATING"))
				dismissView.setVisibility(View.VISIBLE);
			else if (action.equals("action.playmp3.tubefree.INTENT_HIDDEN_DELETE_FLOATING"))
				dismissView.setVisibility(View.GONE);
			else if (action
					.equals("action.playmp3.tubefree.INTENT_MOVE_TO_FLOATING_BOTTOM"))
				setBottomHighlightOf(ServiceFloating.this, false);
			else if (action.equals("action.playmp3.tubefree.INTENT_REMOVE_TO_FLOATING_BOTTOM"))
				setBottomHighlightOf(ServiceFloating.this, true);
		}
	};

	public static void setBottomHighlightOf(ServiceFloating floating, boolean normal) {
		floating.setBottomHighlight(normal);
	}

	/**
	 * normal true uses floating_bg and false uses floating_bg_focus.
	 */
	public final void setBottomHighlight(boolean normal) {
		if (normal)
			bottomBar.setBackgroundColor(getResources().getColor(
					R.color.floating_bg));
		else
			bottomBar.setBackgroundColor(getResources().getColor(
					R.color.floating_bg_focus));
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Returns null, so the service can't be bound; it can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerActions();
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The window type is TYPE_PHONE before Android O and TYPE_APPLICATION_OVERLAY from O on.
		// The flags keep the overlay from taking focus.
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_PHONE
						: WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		this.dismissView = (RelativeLayout) this.inflater.inflate(
				R.layout.view_dismiss_floating, null);
		this.bottomBar = this.dismissView
				.findViewById(R.id.view_bottom);
		// It starts with the normal color and hidden, so nothing appears until a show broadcast
		// arrives.
		setBottomHighlight(true);
		dismissView.setVisibility(View.GONE);
		this.windowManager.addView(this.dismissView, params);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.dismissView != null)
			this.windowManager.removeView(this.dismissView);
		if (this.actionReceiver != null)
			unregisterReceiver(actionReceiver);
	}

	public void registerActions() {
		final IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("action.playmp3.tubefree.INTENT_SHOW_DELETE_FLOATING");
		ifilter.addAction("action.playmp3.tubefree.INTENT_HIDDEN_DELETE_FLOATING");
		// The two top actions are registered but match no branch in onReceive, so they are
		// ignored.
		ifilter.addAction("action.playmp3.tubefree.INTENT_MOVE_TO_FLOATING_TOP");
		ifilter.addAction("action.playmp3.tubefree.INTENT_REMOVE_TO_FLOATING_TOP");
		ifilter.addAction("action.playmp3.tubefree.INTENT_MOVE_TO_FLOATING_BOTTOM");
		ifilter.addAction("action.playmp3.tubefree.INTENT_REMOVE_TO_FLOATING_BOTTOM");
		DimensionUtils.registerPrivateReceiver(this, this.actionReceiver, ifilter);
	}
}
