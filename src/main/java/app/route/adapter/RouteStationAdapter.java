/*
 * Feeds a RecyclerView with the routes that serve one station, with sticky headers that group rows
 * by numeric route type. updateItems wraps the list in an empty RouteInfo at each end, so the
 * first position binds as a blank header row and the last as a blank footer; getItemViewType and
 * getHeaderId both rely on that layout. onBindViewHolder turns each route's status, arrival, seat
 * and congestion fields for up to two approaching vehicles into display strings, with formats that
 * vary by sourceType. screenMode decides which listeners each row installs and what a tap does:
 * open another screen, return the row as an activity result, or pass it to the host. The host
 * context is cast to BaseActivity, StationReal or ListStationRoute depending on the mode, so it
 * must be of the matching type.
 */
package app.route.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import androidx.core.content.ContextCompat;
import com.bravitra.agplove53.y2014.gangneungbus.ListStationRoute;
import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.RouteRealMain;
import com.bravitra.agplove53.y2014.gangneungbus.StationReal;
import com.bravitra.agplove53.y2014.gangneungbus.StationRealOnlyMain;

import model.RouteInfo;
import sticky.StickyHeaderAdapter;
import util.AppUtils;

import java.util.ArrayList;

public class RouteStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

	/**
	 * View types returned by getItemViewType: only the first position is TYPE_HEADER and only the
	 * last is TYPE_FOOTER; all others are TYPE_ITEM.
	 */
	public static final int TYPE_HEADER = 0;
	static final int TYPE_ITEM = 1;
	static final int TYPE_FOOTER = 2;
	/**
	 * Read by onClick (modes 1, 2 and 3) and by each row holder's constructor; only mode 1 gets
	 * long-press and the selected-route highlight.
	 */
	public int screenMode = 1;
	/**
	 * One-shot flag shared by all rows: updateItems sets it and the first row touch clears it, so
	 * the keyboard is hidden once per data update.
	 */
	public boolean hideKeyboardOnTouch = true;
	public Context context;
	/**
	 * The adapter reads positions straight from this list; updateItems clears and refills this
	 * same instance, so the list handed to the constructor changes too.
	 */
	public ArrayList<RouteInfo> items;
	/**
	 * Cloned on tap or long press in mode 1 as the base object handed to the next screen; the
	 * clone's nested info fields are cleared first.
	 */
	public RouteInfo template;

	/**
	 * Stores the references as given; nothing is copied.
	 */
	public RouteStationAdapter(Context context, ArrayList<RouteInfo> routeInfos, RouteInfo template, int screenMode) {
		this.context = context;
		this.items = routeInfos;
		this.screenMode = screenMode;
		this.template = template;
	}

	/**
	 * Positions 0 and size-1 are the placeholder rows and return -1 so they get no sticky header.
	 * Other rows return their routeType as an int when it is non-empty and digits only, otherwise
	 * 0: "13" gives 13, "A1" or "" gives 0. Any exception, such as an empty list or a digit string
	 * too long for an int, also gives -1.
	 */
	@Override
	public long getHeaderId(int position) {
		try {
			if (position == 0 || position == items.size() - 1) {
				return -1;
			} else {
				// Rows are grouped by their numeric route type
				String value = "0";
				try {
					String routeType = items.get(position).routeType;
					if (!TextUtils.isEmpty(routeType) && TextUtils.isDigitsOnly(routeType)) {
						value = routeType;
					}
				} catch (Exception e) {
					String routeType = items.get(position).routeType;
					e.printStackTrace();
				}
				return Integer.parseInt(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
		// Inflates the sticky header layout; the empty braces make an anonymous subclass of
		// HeaderViewHolder.
		final View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_stick_header, parent, false);
		return new HeaderViewHolder(headerView) {
		};
	}

	/**
	 * The header shows the type name and color that AppUtils derives from the routeType of the row
	 * at position, on a white background. Color.parseColor throws IllegalArgumentException if the
	 * returned string is not a valid color.
	 */
	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
		final RouteInfo item = items.get(position);
		final String routeTypeName = AppUtils.getRouteTypeName(item.routeType);
		holder.headerText.setText(routeTypeName);
		final int color = Color.parseColor(AppUtils.getRouteTypeColor(item.routeType));
		holder.headerText.setTextColor(color);
		holder.headerText.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
		holder.favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public int getItemCount() {
		// Counts the two placeholder rows that updateItems adds.
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// The id depends only on the position, not on the row's content: position 5 gives
		// "5".hashCode(), which is 53.
		return String.valueOf(position).hashCode();
	}

	/**
	 * The header check comes first, so a one-element list binds as a header; lists filled by
	 * updateItems always hold at least three entries.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_HEADER;
		} else if (position == items.size() - 1) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each view type gets its own layout and holder class; onBindViewHolder casts to the
		// matching holder.
		switch (viewType) {
			case TYPE_HEADER: {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_header, parent, false);
				return new DefaultHeaderViewHolder(view);
			}
			case TYPE_ITEM: {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_station_real, parent, false);
				return new StationViewHolder(view);
			}
			case TYPE_FOOTER: {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_default_footer, parent, false);
				return new FooterViewHolder(view);
			}
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder bh, int position) {
		int viewType = getItemViewType(position);
		switch (viewType) {
			case TYPE_HEADER: {
				final DefaultHeaderViewHolder holder = (DefaultHeaderViewHolder) bh;
				// Placeholder rows carry no data; the header text is cleared and hidden.
				holder.headerText.setText("");
				holder.headerText.setVisibility(View.GONE);
			}
			break;
			case TYPE_ITEM: {
				final StationViewHolder holder = (StationViewHolder) bh;
				final RouteInfo item = items.get(position);
				holder.routeNumber.setText(item.routeNumber);
				final int color = Color.parseColor(AppUtils.getRouteTypeColor(item.routeType));
				holder.routeNumber.setTextColor(color);
				// A sub-number is shown with a leading space, e.g. "A" becomes " A", and an empty
				// one clears the view.
				String routeNumberSub = "";
				if (!TextUtils.isEmpty(item.routeNumberSub)) {
					routeNumberSub = " " + item.routeNumberSub;
				}
				holder.routeNumberSub.setText(routeNumberSub);
				holder.routeInfo.setText("");
				// Every string starts empty, so a field that no branch fills binds as blank text
				// and clears whatever a recycled view showed for an earlier row.
				String currentStatus1 = "";
				String currentStatus2 = "";
				String currentStation1 = "";
				String currentStation2 = "";
				String currentPosition1 = "";
				String currentPosition2 = "";
				String currentArrivalTime1 = "";
				String currentArrivalTime2 = "";
				String congestion1 = "";
				String congestion2 = "";
				String remainSeat1 = "";
				String remainSeat2 = "";
				String message1 = "";
				String message2 = "";
				String isLast1 = "";
				String isLast2 = "";
				String routeCategory1 = "";
				String routeCategory2 = "";
				String vehicleNumber1 = "";
				String vehicleNumber2 = "";
				String destName = "";
				String nextStationName = "";
				String startLastStationName = "";
				String interval = "";
				String drivingTime = "";
				String begin = "";
				String end = "";

				// Null statuses become "" so the later equals calls on status1 and status2 cannot
				// throw.
				String status1 = TextUtils.isEmpty(item.status1) ? "" : item.status1;
				String status2 = TextUtils.isEmpty(item.status2) ? "" : item.status2;

				// Empty or "EMPTY" shows the no-info message. START and TURN show an optional "[
				// station ] " prefix, END shows only its message, and all three wrap item.message1
				// in brackets. Any other status is treated as a live arrival and fills the
				// station, position and time parts instead.
				if (TextUtils.isEmpty(status1) || "EMPTY".equals(status1)) {
					currentStatus1 = context.getResources().getString(R.string.msg_arrive_no_info);
				} else {
					if ("START".equals(status1)) {
						String prefix = "";
						if (!TextUtils.isEmpty(item.currentStationName1)) {
							prefix = "[ " + item.currentStationName1 + " ] ";
						}
						currentStatus1 = prefix + context.getResources().getString(R.string.msg_route_start_stand_by);
						if (!TextUtils.isEmpty(item.message1)) {
							message1 = "[ " + item.message1 + " ]";
						}
					} else if ("TURN".equals(status1)) {
						String prefix = "";
						if (!TextUtils.isEmpty(item.currentStationName1)) {
							prefix = "[ " + item.currentStationName1 + " ] ";
						}
						currentStatus1 = prefix + context.getResources().getString(R.string.msg_route_turn_waiting);
						if (!TextUtils.isEmpty(item.message1)) {
							message1 = "[ " + item.message1 + " ]";
						}
					} else if ("END".equals(status1)) {
						currentStatus1 = context.getResources().getString(R.string.msg_route_end);
						if (!TextUtils.isEmpty(item.message1)) {
							message1 = "[ " + item.message1 + " ]";
						}
					} else {
						// Live-arrival text, e.g. station "City Hall" with remainStationCount "3"
						// gives "[ City Hall" and " | 3" plus the msg_place_before text plus " ]".
						// With no count the closing part is just " ] "; with no name the opening
						// part is "[ " and there is no separator.
						if (TextUtils.isEmpty(item.currentStationName1)) {
							currentStation1 = "[ ";
						} else {
							currentStation1 = "[ " + item.currentStationName1;
						}
						String separator1 = "";
						if (!TextUtils.isEmpty(item.currentStationName1) && !TextUtils.isEmpty(item.remainStationCount1)) {
							separator1 = " | ";
						}
						if (TextUtils.isEmpty(item.remainStationCount1)) {
							currentPosition1 = " ] ";
						} else {
							currentPosition1 = separator1 + item.remainStationCount1 + context.getResources().getString(R.string.msg_place_before) + " ]";
						}
						// Java throws NullPointerException when switching on a null String, so
						// sourceType must be set on every item row. "002" appends the minute unit
						// to the raw value, "003" shows it raw, and "001" and any other value go
						// through AppUtils.formatArrivalTime.
						switch (item.sourceType) {
							case "002": {
								String time = item.arrivalTime1;
								currentArrivalTime1 = time + context.getResources().getString(R.string.msg_minute);
							}
							break;
							case "003": {
								currentArrivalTime1 = item.arrivalTime1;
							}
							break;
							case "001":
							default:
								currentArrivalTime1 = AppUtils.formatArrivalTime(item.arrivalTime1);
								break;
						}
					}
				}
				// Second vehicle: the same rules as the first, applied to the fields ending in 2.
				if (TextUtils.isEmpty(status2) || "EMPTY".equals(status2)) {
					currentStatus2 = context.getResources().getString(R.string.msg_arrive_no_info);
				} else {
					if ("START".equals(status2)) {
						String prefix = "";
						if (!TextUtils.isEmpty(item.currentStationName2)) {
							prefix = "[ " + item.currentStationName2 + " ] ";
						}
						currentStatus2 = prefix + context.getResources().getString(R.string.msg_route_start_stand_by);
						if (!TextUtils.isEmpty(item.message2)) {
							message2 = "[ " + item.message2 + " ]";
						}
					} else if ("TURN".equals(status2)) {
						String prefix = "";
						if (!TextUtils.isEmpty(item.currentStationName2)) {
							prefix = "[ " + item.currentStationName2 + " ] ";
						}
						currentStatus2 = prefix + context.getResources().getString(R.string.msg_route_turn_waiting);
						if (!TextUtils.isEmpty(item.message2)) {
							message2 = "[ " + item.message2 + " ]";
						}
					} else if ("END".equals(status2)) {
						currentStatus2 = context.getResources().getString(R.string.msg_route_end);
						if (!TextUtils.isEmpty(item.message2)) {
							message2 = "[ " + item.message2 + " ]";
						}
					} else {
						if (TextUtils.isEmpty(item.currentStationName2)) {
							currentStation2 = "[ ";
						} else {
							currentStation2 = "[ " + item.currentStationName2;
						}
						String separator2 = "";
						if (!TextUtils.isEmpty(item.currentStationName2) && !TextUtils.isEmpty(item.remainStationCount2)) {
							separator2 = " | ";
						}
						if (TextUtils.isEmpty(item.remainStationCount2)) {
							currentPosition2 = " ] ";
						} else {
							currentPosition2 = separator2 + item.remainStationCount2 + context.getResources().getString(R.string.msg_place_before) + " ]";
						}

						switch (item.sourceType) {
							case "002": {
								String time = item.arrivalTime2;
								currentArrivalTime2 = time + context.getResources().getString(R.string.msg_minute);
							}
							break;
							case "003": {
								currentArrivalTime2 = item.arrivalTime2;
							}
							break;
							case "001":
							default:
								currentArrivalTime2 = AppUtils.formatArrivalTime(item.arrivalTime2);
								break;
						}
					}
				}
				// A value of exactly "1" marks the last run and adds the bracketed msg_last_route
				// label.
				if ("1".equals(item.isLast1)) {
					isLast1 = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";
				}
				if ("1".equals(item.isLast2)) {
					isLast2 = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";
				}
				// vehicleType "1" adds the msg_low_floor label from resources and "4" adds a fixed
				// literal label; any other value adds nothing.
				if ("1".equals(item.vehicleType1)) {
					routeCategory1 = "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] ";
				} else if ("4".equals(item.vehicleType1)) {
					routeCategory1 = "[ 2층 ] ";
				}
				if ("1".equals(item.vehicleType2)) {
					routeCategory2 = "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] ";
				} else if ("4".equals(item.vehicleType2)) {
					routeCategory2 = "[ 2층 ] ";
				}
				// Seats are shown only when a count is present, not "-1", and an arrival time was
				// built. So seats appear only for statuses that reached the live-arrival branch.
				if (!TextUtils.isEmpty(item.remainSeat1) && !item.remainSeat1.equals("-1")) {
					if (!TextUtils.isEmpty(currentArrivalTime1)) {
						remainSeat1 = "[ " + item.remainSeat1 + AppUtils.getSeatUnit(context, item.sourceType) + " ] ";
					}
				}
				if (!TextUtils.isEmpty(item.remainSeat2) && !item.remainSeat2.equals("-1")) {
					if (!TextUtils.isEmpty(currentArrivalTime2)) {
						remainSeat2 = "[ " + item.remainSeat2 + AppUtils.getSeatUnit(context, item.sourceType) + " ] ";
					}
				}
				// "0" and "-1" count as no congestion data. The label also needs an arrival time
				// and a non-empty text from AppUtils.getCongestionText.
				if (!TextUtils.isEmpty(item.congestion1) && !item.congestion1.equals("0") && !item.congestion1.equals("-1")) {
					if (!TextUtils.isEmpty(currentArrivalTime1)) {
						String value = AppUtils.getCongestionText(item.sourceType, item.congestion1);
						if (!TextUtils.isEmpty(value)) {
							congestion1 = "[ " + value + " ] ";
						}
					}
				}
				if (!TextUtils.isEmpty(item.congestion2) && !item.congestion2.equals("0") && !item.congestion2.equals("-1")) {
					if (!TextUtils.isEmpty(currentArrivalTime2)) {
						String value = AppUtils.getCongestionText(item.sourceType, item.congestion2);
						if (!TextUtils.isEmpty(value)) {
							congestion2 = "[ " + value + " ] ";
						}
					}
				}

				// Every view is set on every bind, even to "", because holders are recycled across
				// rows.
				holder.currentArrivalTime1.setText(currentArrivalTime1);
				holder.currentPosition1.setText(currentPosition1);
				holder.currentStationName1.setText(currentStation1);
				holder.remainSeat1.setText(remainSeat1);
				holder.congestion1.setText(congestion1);
				holder.routeCategory1.setText(routeCategory1);
				holder.isLast1.setText(isLast1);
				holder.vehicleNumber1.setText(vehicleNumber1);
				holder.currentArrivalTime2.setText(currentArrivalTime2);
				holder.currentPosition2.setText(currentPosition2);
				holder.currentStationName2.setText(currentStation2);
				holder.remainSeat2.setText(remainSeat2);
				holder.congestion2.setText(congestion2);
				holder.routeCategory2.setText(routeCategory2);
				holder.isLast2.setText(isLast2);
				holder.vehicleNumber2.setText(vehicleNumber2);
				holder.message1.setText(message1);
				holder.message2.setText(message2);
				holder.currentStatus1.setText(currentStatus1);
				holder.currentStatus2.setText(currentStatus2);

				// A destination "X" becomes "X " followed by the msg_direction text.
				destName = "";
				if (!TextUtils.isEmpty(item.destName)) {
					destName = item.destName + " " + context.getResources().getString(R.string.msg_direction);
				}

				nextStationName = "";
				if (!TextUtils.isEmpty(item.nextStationName)) {
					nextStationName = context.getResources().getString(R.string.msg_next) + " : " + item.nextStationName;
				}

				startLastStationName = "";
				// Only "003" and unlisted source types build the "start ~ end" line, e.g. "A " +
				// "~ B" gives "A ~ B". "001" and "002" leave begin and end empty, so the check
				// below clears the view.
				switch (item.sourceType) {
					case "001":
					case "002":
						break;
					case "003":
					default: {
						if (!TextUtils.isEmpty(item.startStationName)) {
							begin = item.startStationName + " ";
						}
						if (!TextUtils.isEmpty(item.endStationName)) {
							end = "~ " + item.endStationName;
						}
						startLastStationName = begin + end;
					}
					break;
				}

				if (TextUtils.isEmpty(begin) && TextUtils.isEmpty(end)) {
					holder.startLastStationName.setText("");
				} else {
					holder.startLastStationName.setText(startLastStationName);
				}

				if (!TextUtils.isEmpty(item.drivingTime)) {
					drivingTime = item.drivingTime;
				}

				// An interval of "0" counts as absent; "15" becomes "[ 15" plus the minute unit
				// plus " ]".
				if (!TextUtils.isEmpty(item.interval) && !"0".equals(item.interval)) {
					interval = "[ " + item.interval + context.getResources().getString(R.string.msg_minute) + " ]";
				}

				holder.destName.setText(destName);
				holder.nextStationName.setText(nextStationName);
				holder.interval.setText(interval);
				holder.drivingTime.setText(drivingTime);

				// Optional lines collapse with GONE when empty. Both states are set explicitly
				// because a recycled view may carry the other one.
				if (TextUtils.isEmpty(destName)) {
					holder.destName.setVisibility(View.GONE);
				} else {
					holder.destName.setVisibility(View.VISIBLE);
				}
				if (TextUtils.isEmpty(nextStationName)) {
					holder.nextStationName.setVisibility(View.GONE);
				} else {
					holder.nextStationName.setVisibility(View.VISIBLE);
				}
				if (TextUtils.isEmpty(startLastStationName)) {
					holder.startLastStationName.setVisibility(View.GONE);
				} else {
					holder.startLastStationName.setVisibility(View.VISIBLE);
				}
				if (TextUtils.isEmpty(interval)) {
					holder.interval.setVisibility(View.GONE);
				} else {
					holder.interval.setVisibility(View.VISIBLE);
				}
				if (TextUtils.isEmpty(drivingTime)) {
					holder.drivingTime.setVisibility(View.GONE);
				} else {
					holder.drivingTime.setVisibility(View.VISIBLE);
				}

				// Black text and a visible time sub-row for "OK" or when a bracketed message was
				// built. Other live statuses fall through to gray and a hidden sub-row, because
				// message1 is only filled for START, TURN and END.
				if ("OK".equals(status1)) {
					holder.currentStatus1.setTextColor(ContextCompat.getColor(context, R.color.black));
					holder.subTimeLayout01.setVisibility(View.VISIBLE);
				} else {
					if (!TextUtils.isEmpty(message1)) {
						holder.currentStatus1.setTextColor(ContextCompat.getColor(context, R.color.black));
						holder.subTimeLayout01.setVisibility(View.VISIBLE);
					} else {
						holder.currentStatus1.setTextColor(ContextCompat.getColor(context, R.color.textGray));
						holder.subTimeLayout01.setVisibility(View.GONE);
					}
				}
				if ("OK".equals(status2)) {
					holder.currentStatus2.setTextColor(ContextCompat.getColor(context, R.color.black));
					holder.subTimeLayout02.setVisibility(View.VISIBLE);
				} else {
					if (!TextUtils.isEmpty(message2)) {
						holder.currentStatus2.setTextColor(ContextCompat.getColor(context, R.color.black));
						holder.subTimeLayout02.setVisibility(View.VISIBLE);
					} else {
						holder.currentStatus2.setTextColor(ContextCompat.getColor(context, R.color.textGray));
						holder.subTimeLayout02.setVisibility(View.GONE);
					}
				}

				// Second-vehicle block: for "001" it hides when status1 is not "OK" and both
				// statuses match, e.g. both "EMPTY" leaves a single no-info line. For "002" it
				// hides only when both statuses are empty, so "EMPTY" still shows. "003" and other
				// types always hide it.
				switch (item.sourceType) {
					case "001": {
						if (!"OK".equals(status1) && status1.equals(status2)) {
							holder.infoLayout2.setVisibility(View.GONE);
						} else {
							holder.infoLayout2.setVisibility(View.VISIBLE);
						}
					}
					break;
					case "002": {
						if (TextUtils.isEmpty(status1) && TextUtils.isEmpty(status2)) {
							holder.infoLayout2.setVisibility(View.GONE);
						} else {
							holder.infoLayout2.setVisibility(View.VISIBLE);
						}
					}
					break;
					case "003":
					default:
						holder.infoLayout2.setVisibility(View.GONE);
						break;
				}

				// Only in mode 1 under a StationReal host is a row highlighted, when its routeId
				// equals the activity's selectedRouteId. Every other row, mode or host gets a
				// transparent background, which also resets recycled rows.
				String value = "";
				if (screenMode == 1) {
					if (context instanceof StationReal) {
						value = ((StationReal) context).selectedRouteId;
					}
				}

				if (TextUtils.isEmpty(value) || !value.equals(item.routeId)) {
					holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
				} else {
					holder.bodyLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.background_color_select));
				}

			}
			break;
			case TYPE_FOOTER: {
				final FooterViewHolder holder = (FooterViewHolder) bh;
				holder.footerText.setText("");
			}
			break;
		}

	}

	/**
	 * Holds the sticky header views; favoriteButton is bound to the btnFavoriteBorder view.
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public TextView headerText;
		public AppCompatImageButton favoriteButton;

		public HeaderViewHolder(View view) {
			super(view);
			rootView = view;

			headerText = (TextView) view.findViewById(R.id.tvHeader);

			AppCompatImageButton favoriteFilledButton = (AppCompatImageButton) view.findViewById(R.id.btnFavorite);
			favoriteButton = (AppCompatImageButton) view.findViewById(R.id.btnFavoriteBorder);
		}
	}

	/**
	 * Holder for the blank top row; only headerText is kept, which onBindViewHolder clears and
	 * hides.
	 */
	public class DefaultHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView headerText;

		public DefaultHeaderViewHolder(View view) {
			super(view);
			LinearLayout LLHeader = (LinearLayout) view.findViewById(R.id.LLHeader);
			headerText = (TextView) view.findViewById(R.id.tv01);
			TextView textView02 = (TextView) view.findViewById(R.id.tv02);
		}

		@Override
		public void onClick(View v) {
			context.getResources().getResourceName(v.getId());
		}
	}

	/**
	 * Holder for the blank bottom row; only footerText is kept, which onBindViewHolder clears.
	 */
	public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView footerText;

		public FooterViewHolder(View view) {
			super(view);
			LinearLayout LLFooter = (LinearLayout) view.findViewById(R.id.LLFooter);
			footerText = (TextView) view.findViewById(R.id.tv01);
			TextView textView02 = (TextView) view.findViewById(R.id.tv02);
		}

		@Override
		public void onClick(View v) {
			context.getResources().getResourceName(v.getId());
		}
	}

	/**
	 * Caches every view of a route row. Which listeners it installs depends on screenMode at
	 * construction time, so changing screenMode later does not rewire rows that already exist.
	 */
	public class StationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
		public RelativeLayout bodyLayout;
		public TextView routeNumber;
		public TextView routeNumberSub;
		public TextView routeInfo;
		public TextView currentStationName1;
		public TextView currentStationName2;
		public TextView currentPosition1;
		public TextView currentPosition2;
		public TextView currentArrivalTime1;
		public TextView currentArrivalTime2;
		public TextView currentStatus1;
		public TextView currentStatus2;
		public TextView message1;
		public TextView message2;
		public TextView interval;
		public TextView drivingTime;
		public TextView startLastStationName;
		public TextView nextStationName;
		public TextView remainSeat1;
		public TextView remainSeat2;
		public TextView congestion1;
		public TextView congestion2;
		public TextView destName;
		public TextView routeCategory1;
		public TextView routeCategory2;
		public TextView isLast1;
		public TextView isLast2;
		public TextView vehicleNumber1;
		public TextView vehicleNumber2;
		public LinearLayout infoLayout2;
		public LinearLayout subTimeLayout01;
		public LinearLayout subTimeLayout02;

		public StationViewHolder(View view) {
			super(view);
			bodyLayout = (RelativeLayout) view.findViewById(R.id.RLBody);
			routeNumber = (TextView) view.findViewById(R.id.tvRouteNumber);
			routeNumberSub = (TextView) view.findViewById(R.id.tvRouteNumberSub);
			routeInfo = (TextView) view.findViewById(R.id.tvRouteInfo);
			destName = (TextView) view.findViewById(R.id.tvRouteDestName);
			nextStationName = (TextView) view.findViewById(R.id.tvNextStationName);
			startLastStationName = (TextView) view.findViewById(R.id.tvStartLastStationName);
			interval = (TextView) view.findViewById(R.id.tvInterval);
			drivingTime = (TextView) view.findViewById(R.id.tvDrivingTime);

			LinearLayout infoLayout1 = (LinearLayout) view.findViewById(R.id.LLInfo);
			LinearLayout infoLayout01 = (LinearLayout) view.findViewById(R.id.LLInfo01);
			currentStationName1 = (TextView) view.findViewById(R.id.tvCurrentStationName1);
			currentPosition1 = (TextView) view.findViewById(R.id.tvCurrentPosition1);
			vehicleNumber1 = (TextView) view.findViewById(R.id.tvVehicleNumber1);
			isLast1 = (TextView) view.findViewById(R.id.tvIsLast1);
			routeCategory1 = (TextView) view.findViewById(R.id.tvRouteCategory1);
			congestion1 = (TextView) view.findViewById(R.id.tvCongestion1);
			remainSeat1 = (TextView) view.findViewById(R.id.tvRemainSeat1);
			currentArrivalTime1 = (TextView) view.findViewById(R.id.tvCurrentArrivalTime1);
			message1 = (TextView) view.findViewById(R.id.tvMessage1);
			currentStatus1 = (TextView) view.findViewById(R.id.tvCurrentStatus1);

			infoLayout2 = (LinearLayout) view.findViewById(R.id.LLInfo02);
			currentStationName2 = (TextView) view.findViewById(R.id.tvCurrentStationName2);
			currentPosition2 = (TextView) view.findViewById(R.id.tvCurrentPosition2);
			vehicleNumber2 = (TextView) view.findViewById(R.id.tvVehicleNumber2);
			isLast2 = (TextView) view.findViewById(R.id.tvIsLast2);
			routeCategory2 = (TextView) view.findViewById(R.id.tvRouteCategory2);
			congestion2 = (TextView) view.findViewById(R.id.tvCongestion2);
			remainSeat2 = (TextView) view.findViewById(R.id.tvRemainSeat2);
			currentArrivalTime2 = (TextView) view.findViewById(R.id.tvCurrentArrivalTime2);
			message2 = (TextView) view.findViewById(R.id.tvMessage2);
			currentStatus2 = (TextView) view.findViewById(R.id.tvCurrentStatus2);

			LinearLayout infoSubNameLayout01 = (LinearLayout) view.findViewById(R.id.LLInfoSubName01);
			subTimeLayout01 = (LinearLayout) view.findViewById(R.id.LLInfoSubTime01);
			LinearLayout infoSubNameLayout02 = (LinearLayout) view.findViewById(R.id.LLInfoSubName02);
			subTimeLayout02 = (LinearLayout) view.findViewById(R.id.LLInfoSubTime02);

			// Every mode handles clicks. Mode 1 adds long-press, and other modes add a touch
			// listener that hides the keyboard.
			bodyLayout.setOnClickListener(this);
			if (screenMode == 1) {
				bodyLayout.setOnLongClickListener(this);
			} else {
				bodyLayout.setOnTouchListener(this);
			}
		}

		/**
		 * getAdapterPosition returns NO_POSITION while the row is being removed or relaid out, and
		 * the tap is then ignored. Mode 1 opens StationRealOnlyMain with a template clone carrying
		 * the tapped route. Mode 2 writes the route into the host's resultInfo, returns it with
		 * RESULT_OK and finishes. Mode 3 copies only the route's identity fields, with no arrival
		 * data, into a new RouteInfo and passes it to selectRoute.
		 */
		@Override
		public void onClick(View v) {
			context.getResources().getResourceName(v.getId());
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			final RouteInfo item = items.get(position);
			if (v.getId() == R.id.RLBody) {
				if (screenMode == 1) {
					// The three nested links are cleared on the clone so it does not carry the
					// template's nested objects; routeInfo is then set to the tapped item.
					RouteInfo routeInfo = (RouteInfo) template.clone();
					routeInfo.stationInfo = null;
					routeInfo.routeInfo = null;
					routeInfo.linkedInfo = null;
					Intent intent = new Intent(context, StationRealOnlyMain.class);
					routeInfo.routeInfo = item;
					intent.putExtra("VO", (Parcelable) routeInfo);
					context.startActivity(intent);
					((BaseActivity) context).overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
				} else if (screenMode == 2) {
					ListStationRoute activity = (ListStationRoute) context;
					Intent intent = new Intent();
					// The host's resultInfo object is changed in place before it is sent back.
					RouteInfo resultInfo = activity.resultInfo;
					resultInfo.routeInfo = item;
					intent.putExtra("VO", (Parcelable) resultInfo);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
					activity.overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
				} else if (screenMode == 3) {
					RouteInfo realVO = new RouteInfo();
					realVO.routeId = item.routeId;
					realVO.sourceType = item.sourceType;
					realVO.routeType = item.routeType;
					realVO.routeCode = item.routeCode;
					realVO.routeNumber = item.routeNumber;
					realVO.routeNumberSub = item.routeNumberSub;
					realVO.routeDescription = item.routeDescription;
					realVO.routeCompany = item.routeCompany;
					realVO.routeRegion = item.routeRegion;
					realVO.routeGroup = item.routeGroup;
					realVO.routeKind = item.routeKind;
					realVO.routeOption = item.routeOption;
					ListStationRoute activity = (ListStationRoute) context;
					activity.selectRoute(realVO, true);
				}
			}
		}

		/**
		 * Long-press acts only in mode 1 on the row body. Without a routeId it shows a toast.
		 * Otherwise it sets the list item's own stationInfo to a cleared template clone, so the
		 * item in items is changed, and opens RouteRealMain with that item. Returning true
		 * consumes the press, so no click follows it.
		 */
		@Override
		public boolean onLongClick(View v) {
			context.getResources().getResourceName(v.getId());
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return true;
			}
			final RouteInfo item = items.get(position);
			if (v.getId() == R.id.RLBody && screenMode == 1) {
				if (TextUtils.isEmpty(item.routeId)) {
					Toast.makeText(context, R.string.msg_route_info_no, Toast.LENGTH_SHORT).show();
				} else {
					RouteInfo routeInfo = (RouteInfo) template.clone();
					routeInfo.stationInfo = null;
					routeInfo.routeInfo = null;
					routeInfo.linkedInfo = null;
					Intent intent = new Intent(context, RouteRealMain.class);
					item.stationInfo = routeInfo;
					intent.putExtra("VO", (Parcelable) item);
					context.startActivity(intent);
					((BaseActivity) context).overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
				}
			}
			return true;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// hideKeyboardOnTouch is an adapter field, so the keyboard is hidden only on the first
			// touch on any row after each updateItems.
			if (hideKeyboardOnTouch) {
				AppUtils.hideKeyboard((BaseActivity) context);
				hideKeyboardOnTouch = false;
			}
			// Returning false lets the touch go on to the click listener.
			return false;
		}
	}

	/**
	 * The caller's list is changed: a non-empty list gains an empty RouteInfo at index 0 and at
	 * the end. An empty list gets no placeholders, so the adapter ends up with zero rows.
	 */
	public void updateItems(final ArrayList<RouteInfo> routeInfos) {
		hideKeyboardOnTouch = true;
		// Placeholder rows for the header and the footer
		if (routeInfos.size() > 0) {
			routeInfos.add(0, new RouteInfo());
			routeInfos.add(new RouteInfo());
		}
		((BaseActivity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The clear, refill and notify run on the UI thread, which RecyclerView updates
				// require. The placeholders are added before that, on the calling thread.
				items.clear();
				items.addAll(routeInfos);
				RouteStationAdapter.this.notifyDataSetChanged();
			}
		});
	}
}
