/*
 * Shows a route's timetable for the day type picked in a radio group, loading the rows in the
 * background into an ItemAdapter list. loadTimeTable cancels any running TimeTableLoader before
 * starting another one. It is called from onCreate, from day changes, from both refresh buttons,
 * and from onResume after onPause has cancelled a load. The loader reports its state through
 * progress codes: "1" shows the loading text and spinner, "2" hides them, and "3" shows a message.
 * Failures and empty results end as a message over an empty list.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Objects;

import app.bus.BusRouteLoader;
import app.route.adapter.ItemAdapter;
import app.route.adapter.RoutesUpdater;
import common.StringUtils;
import api.ApiException;
import listener.TimeTableAdListener;
import listener.TimeTableConsentListener;
import model.RouteInfo;
import task.BackgroundTask;
import util.AppUtils;
import util.DividerDecoration;
import util.LocaleWrapper;
import util.MobileAdsInit;

public class RouteTimeTable extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	public RadioButton rbWeekday;
	public RadioButton rbSaturday;
	public RadioButton rbSunday;
	public RadioButton rbVacationWeekday;
	public RecyclerView recyclerView;
	public ItemAdapter adapter;
	public TextView messageView;
	public ProgressBar progressBar;
	public FloatingActionButton refreshFab;
	public RouteInfo routeInfo = new RouteInfo();
	/**
	 * Set to null whenever it is cancelled, and onResume reloads only when it is null.
	 */
	public TimeTableLoader timeTableLoader;
	public AdView adView;
	public static Toast sToast = null;

	/**
	 * Keeps at most one load referenced: the previous task is cancelled first, so rapid day
	 * switches leave only the newest task tracked.
	 */
	public void loadTimeTable() {
		if(timeTableLoader != null) {
			timeTableLoader.cancel(true);
			timeTableLoader = null;
		}

		timeTableLoader = new TimeTableLoader();
		timeTableLoader.executeOnExecutor(BackgroundTask.EXECUTOR);
	}

	public RelativeLayout titleLayout;
	public TextView titleView;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_time_table);
		sToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

		if(getIntent().hasExtra("VO")) {
			routeInfo = getIntent().getParcelableExtra("VO");
		}

		recyclerView = findViewById(R.id.rvBodyList);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		recyclerView.setLayoutManager(linearLayoutManager);

		ArrayList<RouteInfo> list = new ArrayList<>();
		adapter = new ItemAdapter(this, list);
		adapter.setShowHeader(true);
		recyclerView.setAdapter(adapter);

		Drawable divider = ContextCompat.getDrawable(this, R.drawable.recyclerview_divider_item_decoration);
		RecyclerView.ItemDecoration itemDecoration = new DividerDecoration(divider, RecyclerView.VERTICAL, 2);
		recyclerView.addItemDecoration(itemDecoration);
		// Hides the refresh button on any downward scroll, and on an upward scroll while it is
		// visible. It shows the button again once scrolling stops, so after a downward fling it
		// returns when the list settles.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					refreshFab.show();
				}
			}
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (dy > 0 || (dy < 0 && refreshFab.isShown())) {
					refreshFab.hide();
				}
			}
		});

		RadioGroup radiogroup = findViewById(R.id.rgDay);
		radiogroup.setOnCheckedChangeListener(this);

		// These must be found before loadTimeTable runs, because the loader reads their checked
		// state to pick the day.
		rbWeekday = findViewById(R.id.rbWeekday);
		rbSaturday = findViewById(R.id.rbSaturday);
		rbSunday = findViewById(R.id.rbSunday);
		rbVacationWeekday = findViewById(R.id.rbVacationWeekday);

		messageView = findViewById(R.id.tvMessage);
		progressBar = findViewById(R.id.pbLoading);
		refreshFab = findViewById(R.id.fabRefresh);
		refreshFab.setOnClickListener(this);

		AppCompatImageButton imageButton = findViewById(R.id.btnBefore);
		imageButton.setOnClickListener(this);

		imageButton = findViewById(R.id.btnRefresh);
		imageButton.setOnClickListener(this);

		// Leaves timeTableLoader non-null, so the onResume that follows creation does not load a
		// second time.
		loadTimeTable();

		titleLayout = findViewById(R.id.RLTitle);
		titleView = findViewById(R.id.actvTitle);
		// For example, route number 10 gives "[ 10 ] " followed by the timetable title.
		titleView.setText("[ " + routeInfo.routeNumber + " ] " + getString(R.string.routeTimeTable));

		SharedPreferences perf = getSharedPreferences("app_pref", MODE_PRIVATE);
		String theme = perf.getString("S_APP_THEME", "white");
		if(!"white".equals(theme)) {
			titleLayout.setBackgroundColor(AppUtils.getThemeColor(this, R.attr.colorPrimary));
			titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
		}

		// Uses the same static ads flag as the other screens, so only the first screen created
		// initializes the SDK.
		if(MobileAdsInit.pending) {
			MobileAds.initialize(this, new TimeTableConsentListener(this));
			MobileAdsInit.pending = false;
		}

		adView = findViewById(R.id.ads);
		adView.setAdListener(new TimeTableAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onDestroy() {
		if (adView != null) adView.destroy();

		super.onDestroy();
		if(timeTableLoader != null) {
			timeTableLoader.cancel(true);
			timeTableLoader = null;
		}
	}

	@Override
	public void onPause() {
		if (adView != null) adView.pause();

		super.onPause();
		if(timeTableLoader != null) {
			timeTableLoader.cancel(true);
			timeTableLoader = null;
		}
	}

	@Override
	public void attachBaseContext(Context context) {
		super.attachBaseContext(LocaleWrapper.wrap(context, AppUtils.getSavedLanguage(context)));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
		// onPause cancels the load, so coming back loads the timetable again.
		if(timeTableLoader == null) loadTimeTable();
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onClick(View view) {
		getResources().getResourceName(view.getId());

		Intent intent;
		switch (view.getId()) {
			case R.id.btnRefresh:
			case R.id.fabRefresh:
				loadTimeTable();
				return;
			case R.id.btnBefore:
				intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				return;
		}
	}

	public class TimeTableLoader extends BackgroundTask<String, String, Object> {
		@Override public void onPreExecute() {
			// Clears any message and spinner left from an earlier load before this one starts.
			publishProgress("2");
		}

		@Override
		public void onProgressUpdate(String[] values) {
			// Updates can still arrive while the activity is closing, and a finishing activity
			// ignores them.
			if(isFinishing()) {
				return;
			}

			// values[0] picks the state. Code "3" also needs values[1], the text to show.
			switch(Objects.requireNonNull(values[0])) {
				case "1":
					messageView.setText(R.string.msg_dataing);
					messageView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					break;
				case "2":
					messageView.setText("");
					messageView.setVisibility(View.GONE);
					if(progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
					break;
				case "3":
					messageView.setText(values[1]);
					messageView.setVisibility(View.VISIBLE);
					break;
			}
		}

		@Override public Object doInBackground(String[] params) {
			ArrayList<RouteInfo> result = null;
			publishProgress("1");
			try {
				// Maps the checked button to a day code: weekday 1, Saturday 2, Sunday 3, vacation
				// weekday 4. Later checks override earlier ones, and the code stays 1 when no
				// button is checked.
				String select_day = "1";
				if (rbWeekday.isChecked()) select_day = "1";
				if (rbSaturday.isChecked()) select_day = "2";
				if (rbSunday.isChecked()) select_day = "3";
				if (rbVacationWeekday.isChecked()) select_day = "4";

				// Passed as connect timeout, then socket timeout, in whatever units BusRouteLoader
				// expects.
				int socketTimeout = 5;
				int connectTimeout = 2;

				try {
					result = BusRouteLoader.getTimeTable(connectTimeout, socketTimeout, routeInfo.routeId, select_day);
				} catch(Exception e) {
					e.printStackTrace();
					throw new ApiException("2004");
				}

				publishProgress("2");
				// An empty result still counts as success: the list is cleared and the no-data
				// message is shown.
				if(result.size() == 0) {
					publishProgress("3", getString(R.string.msg_no_data));
				}
			} catch (Exception e) {
				publishProgress("2");
				e.printStackTrace();
				result = new ArrayList<>();
				String errorMessage = getString(R.string.msg_no_data);

				if(e instanceof ApiException) {
					errorMessage = StringUtils.formatErrorMessage(e.getMessage());
				}

				try {
					runOnUiThread(new ShowErrorRunnable(this, errorMessage));
				} catch(Exception ignore) { ignore.printStackTrace(); }
				publishProgress("3", errorMessage);
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override public void onPostExecute(Object result) {
			if(isFinishing()) {
				return;
			}

			// Only a non-empty list gets a blank RouteInfo at each end, so 5 timetable rows become
			// 7 items. An empty list passes through unchanged and clears the display.
			ArrayList<RouteInfo> list = (ArrayList<RouteInfo>) result;
			if(list.size() > 0) {
				// 목록 앞뒤에 빈 항목 추가
				list.add(0, new RouteInfo());
				list.add(new RouteInfo());
			}
			((AppCompatActivity) adapter.context).runOnUiThread(new RoutesUpdater(adapter, list));
		}

		@Override public void onCancelled() {}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any day change reloads, which cancels the load started for the day selected before.
		loadTimeTable();
	}
}
