/*
 * Shows one bus route in a paged view and lets the user bookmark it, remove the bookmark, add a
 * shortcut, open the route on a map or return to the main screen. onCreate takes the route from a
 * parcelled "VO" extra or, for a "SHORTCUT" launch, rebuilds it from StopDatabase, and closes the
 * screen when no route id results. Bookmark state is kept in RouteDatabase under the region and
 * the key routeId + routeIdSub. FavoriteStatusLoader reads that state in the background, and the
 * add and remove dialogs write it. onPause cancels the lookup and onResume starts it again.
 */
package com.bravitra.agplove53.y2014.gangneungbus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.bravitra.agplove53.y2014.gangneungbus.view.ViewPagerFixed;
import com.viewpagerindicator.TitlePageIndicator;

import database.RouteDatabase;
import database.StopDatabase;
import fragment.ArrivalFragment;
import listener.ConsentListener;
import listener.RouteAdListener;
import listener.ShortcutCancelListener;
import listener.ShortcutInsertListener;
import model.RouteInfo;
import pager.RoutePagerAdapter;
import task.BackgroundTask;
import text.TextJoiner;
import util.AppUtils;
import util.LocaleWrapper;
import util.MobileAdsInit;

public class RouteRealMain extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Starts empty and is replaced in onCreate. Its region, routeId and routeIdSub make up the
	 * bookmark key for the delete, insert and lookup calls in this class.
	 */
	public RouteInfo routeInfo = new RouteInfo();

	public AdView adView;
	public RoutePagerAdapter pagerAdapter;
	public ViewPagerFixed viewPager;

	public AppCompatImageButton removeFavoriteButton;
	public AppCompatImageButton addFavoriteButton;
	/**
	 * A single toast is shared and re-texted, so repeated messages replace the one on screen
	 * instead of queueing. onCreate recreates it for each new activity, and onDestroy drops it.
	 */
	public static Toast sToast = null;

	public RelativeLayout titleLayout;
	public TextView titleView;
	/**
	 * Set to null whenever it is cancelled, and onResume starts a new lookup only when it is null.
	 */
	public FavoriteStatusLoader favoriteLoader;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set right after the back press closes the activity, which is when the exit animation has
		// to be chosen.
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	}

	@Override
	public void onClick(View view) {
		getResources().getResourceName(view.getId());

		AlertDialog adialog = null;
		Intent intent;

		// Builds the suggested label used by both input dialogs: the region and route-type names
		// in brackets, then the route number, then " / description". The description part is added
		// only when a description exists, so an empty one adds nothing after the number.
		String region = AppUtils.getRegionName(routeInfo.region);
		String routeType = AppUtils.getRouteTypeName(routeInfo.routeType);
		String description = TextUtils.isEmpty(routeInfo.description) ? "" : " / " + routeInfo.description;
		String defaulteditext = TextJoiner.join(new StringBuilder().append("[").append(region).append(routeType).append("] "), routeInfo.routeNumber, description);

		switch (view.getId()) {
			case R.id.btnRefresh:
				// 첫번째 탭
				ArrivalFragment fragment = (ArrivalFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
				fragment.refresh();
				return;
			case R.id.btnMap:
				intent = new Intent(this, GoogleMapView.class);
				intent.putExtra("CALL_TYPE", "ROUTE");
				// Sends the whole route under the same "VO" key that onCreate reads.
				intent.putExtra("VO", (Parcelable) routeInfo);
				startActivity(intent);
				overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
				return;
			case R.id.btnBefore:
				intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and closes the
				// screens above it, instead of stacking a new copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				return;
			case R.id.btnRemoveFavorite:
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle(getString(R.string.msg_bookmark_remove));

				dialog.setPositiveButton(getString(R.string.msg_remove), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Uses the same region and routeId + routeIdSub key as the insert below
						// and the background lookup, so all three refer to one record.
						boolean result = RouteDatabase.getInstance(RouteRealMain.this).delete(
								routeInfo.region, 
								"routeId", 
								routeInfo.routeId + routeInfo.routeIdSub
								);
						
						// Only a successful delete switches to the add button. On failure the
						// remove button stays, so the user can try again.
						if(result) {
							if(sToast == null) sToast = Toast.makeText(RouteRealMain.this, R.string.msg_bookmark_remove_ok, Toast.LENGTH_SHORT);
							else sToast.setText(R.string.msg_bookmark_remove_ok);
							sToast.show();

							removeFavoriteButton.setVisibility(View.GONE);
							addFavoriteButton.setVisibility(View.VISIBLE);
						} else {
							if(sToast == null) sToast = Toast.makeText(RouteRealMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
							else sToast.setText(R.string.msg_error);
							sToast.show();

							removeFavoriteButton.setVisibility(View.VISIBLE);
							addFavoriteButton.setVisibility(View.GONE);
						}
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

				// Built here and shown after the switch, like the add-favourite dialog.
				adialog = dialog.create();
				break;
			case R.id.btnAddFavorite:
				AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
				dialog2.setTitle(getString(R.string.msg_bookmark_insert));

				final EditText editText = new EditText(this);
				editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				editText.setText(defaulteditext);
				editText.setHint(defaulteditext);
				editText.setTextColor(ContextCompat.getColor(RouteRealMain.this, R.color.pink));
				editText.setHintTextColor(ContextCompat.getColor(RouteRealMain.this, R.color.gray));
				dialog2.setView(editText);
				dialog2.setPositiveButton(getString(R.string.msg_insert), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = editText.getText().toString();
						// A field the user cleared falls back to the hint, which holds the
						// generated label, so the default name is saved instead of a blank one.
						if(TextUtils.isEmpty(value)) value = editText.getHint().toString();
						// The stored record holds only the region and the current route as parent.
						// The key and label are passed as separate arguments.
						RouteInfo info = new RouteInfo();
						info.region = routeInfo.region;
						info.parent = routeInfo;
						RouteDatabase.getInstance(RouteRealMain.this)
						.insert("routeId", routeInfo.routeId + routeInfo.routeIdSub, value, info, false);
						if(sToast == null) sToast = Toast.makeText(RouteRealMain.this, R.string.msg_bookmark_insert_ok, Toast.LENGTH_SHORT);
						else sToast.setText(R.string.msg_bookmark_insert_ok);
						sToast.show();

						removeFavoriteButton.setVisibility(View.VISIBLE);
						addFavoriteButton.setVisibility(View.GONE);
					}
				});
				dialog2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				adialog = dialog2.create();
				// Clearing these flags lets the embedded EditText take focus and receive the
				// keyboard. The soft-input mode opens the keyboard as soon as the dialog appears.
				adialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				adialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

				break;
			case R.id.btnShortCut:
				AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
				dialogbuilder.setTitle(getString(R.string.msg_shortcut_insert));

				EditText edittext = new EditText(this);
				edittext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				edittext.setText(defaulteditext);
				edittext.setHint(defaulteditext);
				edittext.setTextColor(ContextCompat.getColor(RouteRealMain.this, R.color.pink));
				edittext.setHintTextColor(ContextCompat.getColor(RouteRealMain.this, R.color.gray));

				dialogbuilder.setView(edittext);
				dialogbuilder.setPositiveButton(getString(R.string.msg_insert), new ShortcutInsertListener(this, edittext));

				dialogbuilder.setNegativeButton(getString(R.string.cancel), new ShortcutCancelListener(this));

				AlertDialog generatedialog = dialogbuilder.create();
				generatedialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				generatedialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				// This dialog lives in a local variable rather than adialog, so it is shown here
				// and the method returns.
				generatedialog.show();

				// The dialog's views exist only after show(), so the size change follows it.
				TextView textView = generatedialog.findViewById(android.R.id.message);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				return;
			default:
				return;
		}
		// Only the two bookmark cases reach this point, because every other case returns inside
		// the switch.
		adialog.show();
		TextView textView = adialog.findViewById(android.R.id.message);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppUtils.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_real_main);
		// Gives this activity its own shared toast, replacing any toast left by an earlier screen.
		sToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// The static flag is shared with other screens, so the first screen created initializes
		// the ads SDK and later screens skip it.
		if(MobileAdsInit.pending) {
			MobileAds.initialize(this, new ConsentListener(this));
			MobileAdsInit.pending = false;
		}

		adView = findViewById(R.id.ads);
		adView.setAdListener(new RouteAdListener(this));
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// A "VO" parcel takes priority over a shortcut launch. A shortcut carries only region,
		// routeId and routeIdSub strings, each defaulting to "" when missing.
		if(getIntent().hasExtra("VO")) {
			routeInfo = getIntent().getParcelableExtra("VO");
		} else if(getIntent().hasExtra("SHORTCUT")) {
			String region = getIntent().getExtras().getString("REGION", "");
			String routeId = getIntent().getExtras().getString("ROUTE_ID", "");
			String routeIdSub = getIntent().getExtras().getString("ROUTE_ID_SUB", "");

			StopDatabase database = StopDatabase.getInstance(this);
			RouteInfo myroute = database.findRoute(region, routeId, routeIdSub);

			// An empty routeId means the shortcut matched no stored route. The return stops the
			// rest of setup after finish().
			if(TextUtils.isEmpty(myroute.routeId)) {
				AppUtils.showToast(this, getString(R.string.shortcut_error));
				finish();
				return;
			} else {
				routeInfo = myroute;
			}
		}

		// Catches a launch with neither extra, or a parcel with no route id, so the code below can
		// rely on a non-empty routeId.
		if(TextUtils.isEmpty(routeInfo.routeId)) {
			AppUtils.showToast(this, getString(R.string.msg_unknown_error));
			finish();
			return;
		}

		pagerAdapter = new RoutePagerAdapter(getSupportFragmentManager(), this, routeInfo);
		viewPager = findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		TitlePageIndicator titlePageIndicator = findViewById(R.id.indicator);
		titlePageIndicator.setViewPager(viewPager);

		// 노선 유형 색상으로 탭 타이틀 색상 변경
		titlePageIndicator.setSelectedColor(Color.parseColor(AppUtils.getRouteTypeColor(this.routeInfo.routeType)));

		AppCompatImageButton imageButton = findViewById(R.id.btnMap);
		imageButton.setOnClickListener(this);

		imageButton = findViewById(R.id.btnBefore);
		imageButton.setOnClickListener(this);

		imageButton = findViewById(R.id.btnShortCut);
		imageButton.setOnClickListener(this);

		imageButton = findViewById(R.id.btnRefresh);
		imageButton.setOnClickListener(this);

		removeFavoriteButton = findViewById(R.id.btnRemoveFavorite);
		removeFavoriteButton.setOnClickListener(this);

		addFavoriteButton = findViewById(R.id.btnAddFavorite);
		addFavoriteButton.setOnClickListener(this);

		titleLayout = findViewById(R.id.RLTitle);
		titleView = findViewById(R.id.actvTitle);

		// Any saved theme other than "white" (the default when unset) gets a colorPrimary title
		// bar with white text.
		SharedPreferences preferences = getSharedPreferences("app_pref", Context.MODE_PRIVATE);
		String theme = preferences.getString("S_APP_THEME", "white");
		if(!"white".equals(theme)) {
			titleLayout.setBackgroundColor(AppUtils.getThemeColor(this, R.attr.colorPrimary));
			titleView.setTextColor(ContextCompat.getColor(this, R.color.white));
		}

		if(favoriteLoader != null) {
			favoriteLoader.cancel(true);
			favoriteLoader = null;
		}

		// The field is now non-null, so the onResume that follows creation does not start a second
		// lookup.
		favoriteLoader = new FavoriteStatusLoader();
		favoriteLoader.executeOnExecutor(BackgroundTask.EXECUTOR);
	}

	@Override
	public void onDestroy() {
		// The static toast is dropped on destroy so it does not outlive this activity.
		if (adView != null) adView.destroy();

		super.onDestroy();
		sToast = null;
		if(favoriteLoader != null) {
			favoriteLoader.cancel(true);
			favoriteLoader = null;
		}
	}

	@Override
	public void onPause() {
		if (adView != null) adView.pause();

		super.onPause();
		// Nulling the field is what makes onResume start a fresh lookup.
		if(favoriteLoader != null) {
			favoriteLoader.cancel(true);
			favoriteLoader = null;
		}
	}

	@Override
	public void attachBaseContext(Context context) {
		// Wraps the base context with the saved language before the activity reads any resources.
		super.attachBaseContext(LocaleWrapper.wrap(context, AppUtils.getSavedLanguage(context)));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) adView.resume();
		// onPause cancels the favourite lookup, so coming back looks it up again.
		if(favoriteLoader == null && !isFinishing()) {
			favoriteLoader = new FavoriteStatusLoader();
			favoriteLoader.executeOnExecutor(BackgroundTask.EXECUTOR);
		}
	}

	/**
	 * Runs on BackgroundTask.EXECUTOR. It reads the bookmark flag with the same key as the dialogs
	 * and shows the matching button. The progress and cancel hooks do nothing.
	 */
	public class FavoriteStatusLoader extends BackgroundTask<String, String, Object> {
		@Override
		public void onPreExecute() {}
		@Override
		public void onProgressUpdate(String[] values) {}
		@Override
		public Object doInBackground(String[] params) {
			return RouteDatabase.getInstance(RouteRealMain.this)
					.isFavorite(routeInfo.region, "routeId", routeInfo.routeId + routeInfo.routeIdSub);
		}
		@Override
		public void onPostExecute(Object result) {
			// isFavorite's result arrives as Object and is unboxed here: true shows the remove
			// button, false shows the add button.
			if((Boolean) result) {
				removeFavoriteButton.setVisibility(View.VISIBLE);
				addFavoriteButton.setVisibility(View.GONE);
			} else {
				removeFavoriteButton.setVisibility(View.GONE);
				addFavoriteButton.setVisibility(View.VISIBLE);
			}
		}
		@Override
		public void onCancelled() {}
	}
}
