/*
 * Base for the app's screens. Init registers the activity with ActivityCollector, asks for a
 * translucent status bar on API 19 and above, and sets up one of three title bar kinds chosen by a
 * style flag; onDestroy removes the activity again. Each title bar gets the status bar height from
 * getStatusBarHeight, and its left area hides the soft keyboard and then finishes the screen.
 * Subclasses also get an editor action listener and resources pinned to a default configuration.
 */
package com.pelledor.JS12379.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelledor.JS12379.R;
import com.pelledor.JS12379.utils.ActivityCollector;
import com.pelledor.JS12379.view.EaseTitleBar;
import com.pelledor.JS12379.view.EaseTitleBarWithArrow;
import com.pelledor.JS12379.view.EaseTitleBarWithSearch;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BaseActivity extends PermissionProxyActivity {

	protected Context context;
	protected EaseTitleBar easeTitleBar;
	protected EaseTitleBarWithArrow easeTitleBarWithArrow;
	protected EaseTitleBarWithSearch easeTitleBarWithSearch;
	/**
	 * Month-day plus 24-hour time with no year. SimpleDateFormat is not thread-safe, so use this
	 * instance from one thread only.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm",
			Locale.CHINA);

	public static final String CITY_UPDATE = "city_update";
	public static final String CITY_CHANGE = "city_change";

	/**
	 * 初始化TitleBar
	 */
	protected void Init(int styleFlag) {
		// Paired with removeActivity in onDestroy, which passes the same second argument.
		ActivityCollector.addActivity(this, 1);

		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}

		switch (styleFlag) {
		case 0:
			InitEaseTitleBar();
			break;
		case 1:
			InitEaseTitleBarWithArrow();
			break;
		case 2:
			InitEaseTitleBarWithSearch();
			break;
		}

	}

	/**
	 * 初始化EaseTitleBar
	 */
	private void InitEaseTitleBar() {
		// All three initialisers follow the same steps: find the bar by id, skip quietly if the
		// layout lacks it, pass the status bar height, and make the left area dismiss the keyboard
		// and close the screen.
		easeTitleBar = (EaseTitleBar) findViewById(R.id.EaseTitleBar);

		if (easeTitleBar != null) {
			easeTitleBar.setImmerseLayout(getStatusBarHeight(this));

			easeTitleBar.setOnLeftLayoutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden only while the input method is active; finish runs
					// either way.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								easeTitleBar.getWindowToken(), 0);
					}
					finish();
				}
			});
		}

	}

	/**
	 * 初始化EaseTitleBarWithArrow
	 */
	private void InitEaseTitleBarWithArrow() {
		easeTitleBarWithArrow = (EaseTitleBarWithArrow) findViewById(R.id.EaseTitleBarWithArrow);
		if (easeTitleBarWithArrow != null) {
			easeTitleBarWithArrow
					.setImmerseLayout(getStatusBarHeight(BaseActivity.this));

			easeTitleBarWithArrow
					.setOnLeftLayoutClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										easeTitleBarWithArrow
												.getWindowToken(), 0);
							}
							finish();
						}
					});
		}

	}

	/**
	 * 初始化EaseTitleBarWithSearch 带搜索功能
	 */

	private void InitEaseTitleBarWithSearch() {
		easeTitleBarWithSearch = (EaseTitleBarWithSearch) findViewById(R.id.easeTitleBarWithSearch);

		if (easeTitleBarWithSearch != null) {
			easeTitleBarWithSearch
					.setImmerseLayout(getStatusBarHeight(BaseActivity.this));

			easeTitleBarWithSearch
					.setOnLeftLayoutClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(
										easeTitleBarWithSearch
												.getWindowToken(), 0);
							}
							finish();
						}
					});
		}

	}

	/**
	 * Each call returns a new listener, which a subclass attaches to its own text fields.
	 */
	protected TextView.OnEditorActionListener getEditorActionListener() {
		return new EditorActionListener();
	}

	private class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 软键盘动作按钮触发时 event 为 null
			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}

	}

	/**
	 * 使用默认配置，字体大小不随系统设置变化
	 */
	@Override
	public Resources getResources() {
		// On every call a fresh Configuration reset by setToDefaults replaces the current one, so
		// the font scale goes back to 1 whenever resources are fetched.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this, 1);

	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		// getIdentifier returns 0 when the platform has no status_bar_height dimen; the method
		// then returns 0. Any other result is a size in pixels.
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
			Log.d("status", result + "");
		}
		return result;
	}

}
