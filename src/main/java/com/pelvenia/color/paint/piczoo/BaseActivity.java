/*
 * Base activity that hides the window title, finishes itself when an "APP_EXIT_BROADCAST"
 * broadcast arrives, and unregisters that receiver in onDestroy. Every setContentView call goes
 * through setContentViewWithTitle, which can set a title image and show left and right title
 * buttons whose clicks reach onClick, empty here for subclasses to override. Activity starts add a
 * slide transition, and onResume calls AppUtils.cancelNotification.
 */
package com.pelvenia.color.paint.piczoo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.photoeditor.creationphoto.R;

import app.effect.AppUtils;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	public BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("APP_EXIT_BROADCAST".equals(action)) {
				BaseActivity.this.finish();
			}
		}
	};

	@Override
	public void setContentView(int layoutResID) {
		// -1 means "none" for each id, so a plain call shows no title image and no title buttons.
		setContentViewWithTitle(layoutResID, -1, -1, -1);
	}

	public void setLeftTitleButton(int leftResId) {
		// An OutOfMemoryError here is swallowed, so a failed background load leaves the button
		// hidden and unwired.
		try {
			ImageView leftTitleButton = findViewById(R.id.left_title_btn);
			if (leftTitleButton == null) {
				return;
			}
			// With -1 the existing background stays, but the button is still shown and wired to
			// onClick.
			if (leftResId != -1) {
				leftTitleButton.setBackgroundResource(leftResId);
			}
			leftTitleButton.setVisibility(View.VISIBLE);
			leftTitleButton.setOnClickListener(this);
		} catch (OutOfMemoryError error) {
		}
	}

	public void setRightTitleButton(int rightResId) {
		try {
			ImageView rightTitleButton = findViewById(R.id.right_title_btn);
			if (rightTitleButton == null) {
				return;
			}
			if (rightResId != -1) {
				rightTitleButton.setBackgroundResource(rightResId);
			}
			rightTitleButton.setVisibility(View.VISIBLE);
			rightTitleButton.setOnClickListener(this);
		} catch (OutOfMemoryError error) {
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Called after super.startActivity so the slide applies to the transition just started.
		overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slideinright, R.anim.slideoutleft);
	}

	public void registerExitReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("APP_EXIT_BROADCAST");
		registerReceiver(exitReceiver, filter);
	}

	@Override
	public void onClick(View v) {
	}

	public void setContentViewWithTitle(int layoutResID, int titleResId, int leftResId, int rightResId) {
		super.setContentView(layoutResID);
		// No null check, so a layout given a title id must contain title_view.
		if (titleResId != -1) {
			ImageView titleImgView = findViewById(R.id.title_view);
			titleImgView.setImageResource(titleResId);
		}
		if (leftResId != -1) {
			setLeftTitleButton(leftResId);
		}
		if (rightResId != -1) {
			setRightTitleButton(rightResId);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this precedes
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		registerExitReceiver();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

	  AppUtils.cancelNotification(this);
	}


}
