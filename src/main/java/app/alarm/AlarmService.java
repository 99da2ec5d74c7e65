/*
 * Runs one bus-arrival alarm. It fetches arrival data for a route at a station on a timer, turns
 * the first result into a status code, and posts a notification with optional sound, vibration and
 * spoken text. scheduleReload starts a Timer whose tasks start a FetchThread, and the thread hands
 * its list or exception to ResultHandler on the main looper. ResultHandler checks the data against
 * the state kept in lastArrivalValue, firstArrival and the lastMinuteKey/lastStationKey pair
 * before calling notifyArrival. notifyArrival posts the notification under serviceClassId, speaks
 * through SpeakTask and re-broadcasts the same fields locally as "ArriveBroadcast". Codes -1 and
 * -2 call releaseResources, which drops the wake lock, timers and fetch, while TTS is shut down
 * separately by shutdownTts.
 */
package app.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.ApiException;

import app.bus.BusRouteLoader;

import com.bravitra.agplove53.y2014.gangneungbus.R;
import com.bravitra.agplove53.y2014.gangneungbus.StationRealDialog;
import com.bravitra.agplove53.y2014.gangneungbus.noti.NotificationBroadcastReceiver;

import common.StringUtils;

import model.RouteInfo;

import task.BackgroundTask;

import util.AppUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class AlarmService
{
	/**
	 * Context used for every system service, preference and resource lookup; the static
	 * notifyArrival reaches it through the instance passed in.
	 */
	public Context				context;
	/**
	 * Created on a background thread by TtsInitTask and set back to null by shutdownTts; SpeakTask
	 * checks both this and ttsReady before speaking.
	 */
	public TextToSpeech			tts						= null;
	/**
	 * Partial wake lock taken in the constructor and released only by releaseResources, so the CPU
	 * keeps running between timer ticks until the alarm ends.
	 */
	public WakeLock				wakeLock				= null;
	/**
	 * Set only when S_SCHEDULE_YN is "Y"; fires once after the configured minutes to post the
	 * schedule-end notification (code -2).
	 */
	public TimerTask			scheduleTask;
	public Timer				scheduleTimer;

	public int					serviceClassId			= 0;
	/**
	 * Route being tracked, replaced by the "VO" extra; its sourceType picks the fetch path and its
	 * routeNumber and routeDirection form the notification title.
	 */
	public RouteInfo			vo						= new RouteInfo();
	/**
	 * Station side of the alarm, taken from vo.stationInfo when present; its stationName prefixes
	 * titles, tickers and spoken text, and its id and number are passed to the fetch.
	 */
	public RouteInfo			stationVo					= new RouteInfo();
	public Ringtone				ringtone;
	/**
	 * "Y" for a scheduled alarm. In that mode ResultHandler reports conditions that would
	 * otherwise end the alarm with code -1 as -3, -10, -20 or -30 instead, and the alarm keeps
	 * running.
	 */
	public String				scheduleYn				= "N";
	/**
	 * Baseline for the tracked bus: an arrival key for source types 001 and 002, or a
	 * remaining-station count for the rest, or "9876" when that count is empty or not all digits.
	 */
	public String				lastArrivalValue		= "";
	/**
	 * True until a result sets the baseline; notifyArrival sets it back to true for scheduled
	 * alarms, so each later result takes a fresh baseline.
	 */
	public boolean				firstArrival			= true;
	public TimerTask			reloadTask;
	public Timer				reloadTimer;
	/**
	 * Current fetch; each reload tick interrupts the previous one before starting a new thread.
	 */
	public FetchThread 			fetchThread;
	public SpeakTask speakTask;
	/**
	 * Vehicle of the tracked bus, filled from the first result that carries one and passed into
	 * every notification and broadcast.
	 */
	public String vehicleNumber = "";
	/**
	 * Minute value and position of the last arrival notified. A result with both equal is dropped,
	 * and these starting values are restored after a fetch error and after status notifications of
	 * a scheduled alarm.
	 */
	public String lastMinuteKey = "99991";
	public String lastStationKey = "99992";
	/**
	 * Static, so all instances share one Toast, and each new message replaces the text of the last
	 * one instead of queueing another toast.
	 */
	public static Toast lastToast;
	/**
	 * ONE tracks the first arrival in each result, TWO the second. ResultHandler may switch TWO to
	 * ONE, and notifyArrival passes the current value to the dialog.
	 */
	public String alarmCallType;
	public TtsInitTask ttsInitTask;
	/**
	 * These preference switches are read once in the constructor, so changes made while the alarm
	 * runs are not seen.
	 */
	public Boolean soundEffectOn;
	public Boolean ttsOn;
	public Boolean ttsSpeakerOn;
	public Boolean vibrationOn;
	/**
	 * Bound to the main looper, so ResultHandler and the notifyArrival calls it makes run on the
	 * main thread, which the Toast calls need.
	 */
	public Handler	handler									= new Handler(Looper.getMainLooper(), new ResultHandler());
	/**
	 * Set by TtsInitListener once the engine reports success; it stays false if init fails, and
	 * then nothing is spoken.
	 */
	public boolean ttsReady = false;

	/**
	 * Sets up the alarm from the starting intent, which must carry extras because getExtras() is
	 * read without a check. TTS is built on BackgroundTask.EXECUTOR and reports back through
	 * TtsInitListener, so speak calls made early may find ttsReady false and stay silent. Fetching
	 * does not start here; scheduleReload starts it.
	 */
	public AlarmService(Context mContext, Intent intent)
	{
		context = mContext;

		// TTS 초기화 (백그라운드)
		ttsInitTask = new TtsInitTask();
		ttsInitTask.executeOnExecutor(BackgroundTask.EXECUTOR, new Context[]{mContext});

		// Created up front so later messages only change its text.
		lastToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

		// WakeLock
		if(wakeLock == null)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName() + ":" + context.getClass().getSimpleName());
			// Acquired with no timeout, so it stays held until releaseResources.
			wakeLock.acquire();
		}

		soundEffectOn = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_SOUND_EFFECT", true);
		ttsOn = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_SOUND_TTS", true);
		ttsSpeakerOn = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_SOUND_TTS_SPEAKER", true);
		vibrationOn = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_VIBRATION", true);
		alarmCallType = intent.getExtras().getString("S_ALARM_CALL_TYPE", "ONE"); // ONE or TWO
		scheduleYn = intent.getExtras().getString("S_SCHEDULE_YN", "N");
		// Used as both the notification id and the PendingIntent request code, so alarms with
		// different ids keep separate notifications while a later post with the same id replaces
		// the earlier one.
		serviceClassId = intent.getExtras().getInt("I_ALARM_SERVICE_CLASS_ID", 0);
		
		if(intent.hasExtra("VO"))
		{
			vo = intent.getExtras().getParcelable("VO");

			if(!AppUtils.isEmpty(vo.stationInfo))
				stationVo = vo.stationInfo;
		}

		// 스케줄 서비스 타이머
		if("Y".equals(scheduleYn))
		{
			// The preference holds whole minutes as text; the default "30" gives 30 × 60 000 = 1
			// 800 000 ms before the end notice.
			final int scheduleMinutes = Integer.parseInt(context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_SCHEDULE_TIME", "30"));

			scheduleTask = new TimerTask() {
				@Override
				public void run()
				{
					// Timer threads have no Looper, so the end notice is posted to the main
					// looper, where its Toast and notification calls can run.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run()
						{
							notifyArrival(AlarmService.this, -2, "", "", "", "", "", "", "", "", "", "[" + scheduleMinutes + "분 경과] 스케줄 알림서비스를 종료합니다.");
						}
					}, 0);
				}
			};

			scheduleTimer = new Timer();
			// Scheduled once, not at a fixed rate.
			scheduleTimer.schedule(scheduleTask, scheduleMinutes * (60 * 1000));
		}
	}
	
	/**
	 * Speaks one message off the main thread and can shut TTS down afterwards. params[0] is the
	 * text and params[1] the type; only "STOP" makes the result true, which onPostExecute turns
	 * into a shutdownTts call.
	 */
	public class SpeakTask extends BackgroundTask
	{
		@Override
		public Object doInBackground(Object[] params)
		{
			try
			{
				String message = (String)params[0];
				boolean headsetConnected = isHeadsetConnected(context);

				// A connected headset allows speech only when ttsOn is set, and no headset only
				// when ttsSpeakerOn is set: with ttsOn true and ttsSpeakerOn false, a phone with
				// no headset stays silent.
				if((ttsOn && headsetConnected) || (ttsSpeakerOn && !headsetConnected))
				{
					if(ttsReady && tts != null)
					{
						int cnt = 0;

						if(!TextUtils.isEmpty(message))
						{
							String uid = hashCode() + "";

							// QUEUE_FLUSH drops anything still queued, so the newest message
							// replaces older speech.
							tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, uid);
						}

						// 발화가 끝날 때까지 대기, 10초가 넘으면 중지
						while(tts != null && tts.isSpeaking())
						{
							SystemClock.sleep(1000);

							// cnt counts one-second sleeps, so stop() is first called on the
							// twelfth pass, about twelve seconds in; the loop ends once
							// isSpeaking() turns false.
							if(cnt > 10)
							{
								tts.stop();
							}

							cnt++;
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Reached even after an exception above, so a STOP request still leads to shutdownTts.
			return "STOP".equals(params[1]);
		}

		@Override
		public void onPostExecute(Object result)
		{
			// Only a true result, which comes from a "STOP" type, shuts TTS down.
			if((Boolean) result)
			{
				shutdownTts();
			}
		}

		@Override
		public void onPreExecute()
		{

		}
	}

	/**
	 * Starts a SpeakTask for the message and first cancels any task still running, so only the
	 * newest request is kept. An empty message speaks nothing, but its task still waits for speech
	 * already playing, and the STOP calls in notifyArrival rely on that.
	 */
	public void speak(String message, String type)
	{
		// Nothing is spoken unless the ringer mode is normal. The task then never starts, so a "STOP"
		// request shuts TTS down here.
		if(AudioManager.RINGER_MODE_NORMAL != AppUtils.getSoundMode(context))
		{
			if("STOP".equals(type)) shutdownTts();
			return;
		}

		// Cancel Task
		if(speakTask != null)
		{
			speakTask.cancel(true);
			speakTask = null;
		}

		speakTask = new SpeakTask();
		speakTask.executeOnExecutor(BackgroundTask.EXECUTOR, new String[]{message, type});
	}

	/**
	 * Restarts polling. Any earlier timer and task are cancelled first, so a second call leaves
	 * one schedule. The first fetch runs after 100 ms and then repeats every S_AUTO_RELOAD_TIME
	 * seconds; the default "60" gives 60 × 1000 = 60 000 ms.
	 */
	public void scheduleReload()
	{
		// Cancel Timer Task
		if(reloadTimer != null)
		{
			reloadTimer.cancel();
			reloadTimer.purge();
			reloadTimer = null;
		}

		if(reloadTask != null)
		{
			reloadTask.cancel();
			reloadTask = null;
		}

		reloadTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// The previous fetch is interrupted before the new one starts, but any result it
				// still delivers goes to the same handler.
				if(fetchThread != null)
				{
					fetchThread.interrupt();
					fetchThread = null;
				}

				fetchThread = new FetchThread();
				fetchThread.setDaemon(true);
				fetchThread.start();
			}
		};

		reloadTimer = new Timer();

		int delayMilliSeconds = Integer.parseInt(context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getString("S_AUTO_RELOAD_TIME", "60")) * 1000;

		reloadTimer.schedule(reloadTask, 100, delayMilliSeconds); // 즉시 갱신후 설정 주기마다 갱신
	}
	
	/**
	 * Builds and posts the notification for one status code, plays sound and vibration, speaks,
	 * and re-broadcasts the fields. Code 0 is an arrival with minutes in sMinuteTypeDiff; -1 ends
	 * tracking, -2 ends a scheduled alarm; -3 is no data, -4 a fetch failure, and -10, -20 and -30
	 * are bus states. Any other code posts the default text with no sound. The method is static
	 * and takes the instance so the schedule timer and ResultHandler can share it.
	 */
	public static void notifyArrival(AlarmService alarmService, int iErrorType, String sMinuteTypeDiff, String sCurrentArrivalTime, String sCurrentPosition, String sCurrentStationName, String sIsLast, String sRouteCategory, String sRemainSeatCnt, String sCongestion, String sVehicleNumber, String sMessage)
	{
		Intent notificationIntent = new Intent(alarmService.context, StationRealDialog.class);
		// CLEAR_TOP brings an open dialog to the top, clearing activities above it, instead of
		// stacking another one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.putExtra("S_ALARM_CALL_CLASS", "SERVICE");
		notificationIntent.putExtra("S_ALARM_CALL_TYPE", TextUtils.isEmpty(alarmService.alarmCallType) ? "ONE" : alarmService.alarmCallType);

		// Scheduled alarms send Y, or Y1 for the end notice (-2); others send N, plus S_ARRIVAL_YN
		// set to Y only for -1.
		if("Y".equals(alarmService.scheduleYn))
		{
			// 스케줄 종료
			if(-2 == iErrorType)
				notificationIntent.putExtra("S_SCHEDULE_YN", "Y1");
			else
				notificationIntent.putExtra("S_SCHEDULE_YN", "Y");
		}
		else
		{
			notificationIntent.putExtra("S_SCHEDULE_YN", "N");

			if(-1 == iErrorType)
				notificationIntent.putExtra("S_ARRIVAL_YN", "Y");
			else
				notificationIntent.putExtra("S_ARRIVAL_YN", "N");
		}

		notificationIntent.putExtra("I_ALARM_SERVICE_CLASS_ID", alarmService.serviceClassId);
		notificationIntent.putExtra("VO", (Parcelable) alarmService.vo);
		notificationIntent.putExtra("iErrorType", iErrorType);
		notificationIntent.putExtra("sMinuteTypeDiff", sMinuteTypeDiff); // 도착시간 분
		notificationIntent.putExtra("sCurrentArrivalTime", sCurrentArrivalTime); // 도착시간 시
		notificationIntent.putExtra("sCurrentPosition", sCurrentPosition); // 몇전
		notificationIntent.putExtra("sCurrentStationName", sCurrentStationName); // 현재정류장 (기점)
		notificationIntent.putExtra("sIsLast", sIsLast); // 막차
		notificationIntent.putExtra("sRouteCategory", sRouteCategory); // 버스/좌석/혼잡 구분
		notificationIntent.putExtra("sRemainSeatCnt", sRemainSeatCnt); // 남은좌석수
		notificationIntent.putExtra("sCongestion", sCongestion); // 혼잡수준
		notificationIntent.putExtra("sVehicleNumber", sVehicleNumber);
		notificationIntent.putExtra("sMessage", sMessage);

		////////// 백그라운드 텍스트 처리 //////////
		String _sStationName = TextUtils.isEmpty(alarmService.stationVo.stationName) ? "" : alarmService.stationVo.stationName + " ";
		String _sVehicleNumber = TextUtils.isEmpty(sVehicleNumber) ? "" : sVehicleNumber + ", ";
		String _sMinuteTypeDiff = AppUtils.getMinuteText(sMinuteTypeDiff);
		String _sMinuteAddTime = "";
		String _sCurrentPosition = "";
		String _sCongestion = TextUtils.isEmpty(sCongestion) ? "" : sCongestion + ", ";
		String _sRemainSeatCnt = TextUtils.isEmpty(sRemainSeatCnt) ? "" : sRemainSeatCnt + ", ";
		String _sIsLast = TextUtils.isEmpty(sIsLast) ? "" : sIsLast + ", ";
		String _sRouteCategory = TextUtils.isEmpty(sRouteCategory) ? "" : sRouteCategory + ", ";
		// Example: station A, vehicle 1234, route 7 toward B gives "A 1234, [ 7-B ]".
		String sNotiTitle = _sStationName + _sVehicleNumber + "[ " + alarmService.vo.routeNumber + "-" + alarmService.vo.routeDirection + " ]";
		String sNotiMessageShort;
		String sTTSMessage;
		long[] vibrate = null;

		// When AppUtils.getMinuteText returns empty text, no bracketed minute part is added.
		if(!TextUtils.isEmpty(_sMinuteTypeDiff))
			_sMinuteAddTime = "[ " + _sMinuteTypeDiff + " ] ";

		if(!TextUtils.isEmpty(sCurrentPosition))
			_sCurrentPosition = sCurrentPosition + alarmService.context.getString(R.string.msg_place_before) + ", ";

		// Default body for every code. Cases -1 to -30 replace it; case 0 keeps it, with the soon
		// text put in front when the minute value is "0".
		sNotiMessageShort = _sMinuteAddTime + sCurrentArrivalTime + " [ " + _sCurrentPosition + sCurrentStationName + " ] " + _sCongestion + _sRemainSeatCnt + _sIsLast + _sRouteCategory;

		// The bracketed minute text also goes to the broadcast at the end.
		notificationIntent.putExtra("sMinuteAddTime", _sMinuteAddTime);
		////////// 백그라운드 텍스트 처리 //////////

		PendingIntent pendingIntent = PendingIntent.getActivity(alarmService.context, alarmService.serviceClassId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
		// On API 26 and up this needs a notification channel with the id "AlarmService".
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(alarmService.context, "AlarmService");

		notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
		notificationBuilder.setContentTitle(sNotiTitle);
		notificationBuilder.setContentText(sNotiMessageShort);
		notificationBuilder.setTicker(sNotiMessageShort);
		// Ongoing and not auto-cancelled by default; only -1 and -2 below make it dismissible.
		notificationBuilder.setOngoing(true);
		notificationBuilder.setAutoCancel(false);
		notificationBuilder.setContentIntent(pendingIntent);

		notificationBuilder.setWhen(System.currentTimeMillis());

		switch (iErrorType)
		{
			case 0: // 도착정보

				// Three tiers for an arrival: "0" is the soon alert with a 1 s vibration, "1" to
				// "5" always alert, and any other value alerts only when a preference allows it.
				if(sMinuteTypeDiff.equals("0"))
				{
					// 곧 도착
					sNotiMessageShort = alarmService.context.getResources().getString(R.string.msg_station_route_soon_arrval) + " " + sNotiMessageShort;

					sTTSMessage = "";
					notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffff0000);
					notificationBuilder.setContentText(sNotiMessageShort);
					notificationBuilder.setTicker(sNotiMessageShort);

					if(alarmService.soundEffectOn)
					{
						notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						alarmService.playDefaultRingtone();
					}

					if(alarmService.ttsOn || alarmService.ttsSpeakerOn)
					{
						sTTSMessage = alarmService.stationVo.stationName + ", " + alarmService.context.getResources().getString(R.string.msg_station_route_soon_arrval) + " " + _sCurrentPosition + sCurrentStationName;
					}

					if(alarmService.vibrationOn)
						vibrate = new long[]{100, 1000};
				}
				else if(!sMinuteTypeDiff.equals("1") && !sMinuteTypeDiff.equals("2") && !sMinuteTypeDiff.equals("3") && !sMinuteTypeDiff.equals("4") && !sMinuteTypeDiff.equals("5"))
				{
					// 전역 옵션 적용
					notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ff0054ff);

					// Over five minutes, the alarm alerts only if B_ALARM_FIVE_OVER_MINUTE is on
					// (default off), or if the alarm is scheduled and
					// B_ALARM_SCHEDULE_FIVE_OVER_MINUTE is on (default on); otherwise the
					// notification updates silently.
					Boolean alarmFiveOverMinuteOn = alarmService.context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_ALARM_FIVE_OVER_MINUTE", false);
					Boolean alarmScheduleOn = alarmService.context.getSharedPreferences("app_pref", Context.MODE_PRIVATE).getBoolean("B_ALARM_SCHEDULE_FIVE_OVER_MINUTE", true);

					if(alarmFiveOverMinuteOn || (alarmScheduleOn && "Y".equals(alarmService.scheduleYn)))
					{
						sTTSMessage = "";

						if(alarmService.soundEffectOn)
						{
							notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
							alarmService.playDefaultRingtone();
						}

						if((alarmService.ttsOn || alarmService.ttsSpeakerOn))
						{
							sTTSMessage = alarmService.stationVo.stationName + ", " + sCurrentArrivalTime + " " + _sCurrentPosition + sCurrentStationName;
						}

						if(alarmService.vibrationOn)
							vibrate = new long[]{100, 500}; // 진동
					}
					else
					{
						sTTSMessage = "";
					}
				}
				else
				{
					// 1 ~ 5분 전
					notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ff0054ff);

					if(alarmService.soundEffectOn)
					{
						notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						alarmService.playDefaultRingtone();
					}

					if(alarmService.ttsOn || alarmService.ttsSpeakerOn)
					{
						sTTSMessage = alarmService.stationVo.stationName + ", " + sCurrentArrivalTime + " " + _sCurrentPosition + sCurrentStationName;
					}
					else
					{
						sTTSMessage = "";
					}

					if(alarmService.vibrationOn)
					{
						// 남은 분만큼 진동
						switch (sMinuteTypeDiff)
						{
							case "1":
								// Each 100, 500 pair is a 100 ms wait and a 500 ms pulse, so "3"
								// gives three pulses over 1.8 s.
								vibrate = new long[]{100, 500};
								break;
							case "2":
								vibrate = new long[]{100, 500, 100, 500};
								break;
							case "3":
								vibrate = new long[]{100, 500, 100, 500, 100, 500};
								break;
							case "4":
								vibrate = new long[]{100, 500, 100, 500, 100, 500, 100, 500};
								break;
							case "5":
								vibrate = new long[]{100, 500, 100, 500, 100, 500, 100, 500, 100, 500};
								break;
							default:
								break;
						}
					}
				}

				break;
			case -2: // 스케줄 서비스 종료

				// Schedule end: the notification becomes dismissible, and a delete intent tells
				// NotificationBroadcastReceiver which alarm, by serviceClassId, was cleared.
				sTTSMessage = "";

				sNotiMessageShort = sMessage;

				notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
				notificationBuilder.setContentText(sMessage);
				notificationBuilder.setTicker(alarmService.stationVo.stationName + ", " + sMessage);
				notificationBuilder.setOngoing(false);
				notificationBuilder.setAutoCancel(true);

				if(alarmService.soundEffectOn)
				{
					notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					alarmService.playDefaultRingtone();
				}

				if(alarmService.vibrationOn)
					vibrate = new long[]{100, 2000};

				Intent deleteIntent = new Intent(alarmService.context, NotificationBroadcastReceiver.class);
				deleteIntent.setAction(alarmService.context.getString(R.string.notification_cancelled));
				deleteIntent.putExtra("I_ALARM_SERVICE_CLASS_ID", alarmService.serviceClassId);
				// The request code matches the content intent's, but broadcast and activity
				// PendingIntents are kept apart by type.
				PendingIntent deletePendingIntent = PendingIntent.getBroadcast(alarmService.context, alarmService.serviceClassId, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
				notificationBuilder.setDeleteIntent(deletePendingIntent);

				break;
			case -30: // 운행종료
			case -20: // 회차대기
			case -10: // 출발지대기중

				// These three codes share one path. The toast shows the message, or a generic
				// error text when it is empty, and the notification shows it after the bracketed
				// current stop. The notification stays ongoing and silent.
				if(TextUtils.isEmpty(sMessage))
				{
					sMessage = alarmService.context.getResources().getString(R.string.msg_unknown_error);
				}

				if(lastToast == null)
				{
					lastToast = Toast.makeText(alarmService.context, sMessage, Toast.LENGTH_SHORT);
				}
				else
				{
					lastToast.setText(sMessage);
				}

				lastToast.show();

				// 새로운 메시지 덮어씀
				sNotiMessageShort = (TextUtils.isEmpty(sCurrentStationName) ? "" : "[" + sCurrentStationName + "] ") + sMessage;

				notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
				notificationBuilder.setContentText(sNotiMessageShort);
				notificationBuilder.setTicker(alarmService.stationVo.stationName + ", " + sNotiMessageShort);
				notificationBuilder.setOngoing(true);
				notificationBuilder.setAutoCancel(false);

				sTTSMessage = "";

				break;
			case -4: // 네트워크 연결 확인 실패

				// A fetch failure alerts with sound and vibration regardless of soundEffectOn and
				// vibrationOn; playDefaultRingtone and the vibration step still check the ringer
				// mode.
				if(TextUtils.isEmpty(sMessage))
				{
					sMessage = alarmService.context.getResources().getString(R.string.msg_network_check);
				}

				if(lastToast == null)
				{
					lastToast = Toast.makeText(alarmService.context, sMessage, Toast.LENGTH_SHORT);
				}
				else
				{
					lastToast.setText(sMessage);
				}

				lastToast.show();

				// 새로운 메시지 덮어씀
				sNotiMessageShort = sMessage;

				notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
				notificationBuilder.setContentText(sMessage);
				notificationBuilder.setTicker(alarmService.stationVo.stationName + ", " + sMessage);
				notificationBuilder.setOngoing(true);
				notificationBuilder.setAutoCancel(false);

				notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
				alarmService.playDefaultRingtone();

				vibrate = new long[]{100, 1000};

				sTTSMessage = "";

				// 기기가 유휴(Doze) 상태이면 배터리 최적화 안내로 바꿈
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((PowerManager) alarmService.context.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode())
				{
					String batteryOptimizationMessage = "배터리 최적화 미등록";

					sNotiMessageShort = "[" + batteryOptimizationMessage + "] " + alarmService.context.getString(R.string.msg_schedule_alarm_fail);

					String toastMessage = TextUtils.isEmpty(batteryOptimizationMessage) ? alarmService.context.getResources().getString(R.string.msg_unknown_error) : batteryOptimizationMessage;

					if(lastToast == null)
					{
						lastToast = Toast.makeText(alarmService.context, toastMessage, Toast.LENGTH_SHORT);
					}
					else
					{
						lastToast.setText(toastMessage);
					}

					lastToast.show();

					notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
					notificationBuilder.setContentText("[" + toastMessage + "] " + alarmService.context.getResources().getString(R.string.msg_schedule_alarm_fail));
					notificationBuilder.setTicker(alarmService.stationVo.stationName + " [" + toastMessage + "] " + alarmService.context.getResources().getString(R.string.msg_schedule_alarm_fail));
					notificationBuilder.setOngoing(true);
					notificationBuilder.setAutoCancel(false);

					vibrate = new long[]{100, 1000};

					sMessage = batteryOptimizationMessage;
					sTTSMessage = "";
				}

				break;
			case -3: // 도착정보 없음

				// No arrival data: the message is toasted and shown silently, and the notification
				// stays ongoing.
				if(TextUtils.isEmpty(sMessage))
				{
					sMessage = alarmService.context.getResources().getString(R.string.msg_unknown_error);
				}

				if(lastToast == null)
				{
					lastToast = Toast.makeText(alarmService.context, sMessage, Toast.LENGTH_SHORT);
				}
				else
				{
					lastToast.setText(sMessage);
				}

				lastToast.show();

				sNotiMessageShort = sMessage;

				notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
				notificationBuilder.setContentText(sNotiMessageShort);
				notificationBuilder.setTicker(alarmService.stationVo.stationName + ", " + sNotiMessageShort);
				notificationBuilder.setOngoing(true);
				notificationBuilder.setAutoCancel(false);
				sTTSMessage = "";

				break;
			case -1: // 버스운행종료

				// End of tracking: the notification becomes dismissible, with sound and vibration
				// as the preferences allow. A plain alarm also gets a delete intent and a spoken
				// end message.
				sNotiMessageShort = alarmService.context.getResources().getString(R.string.msg_station_route_endIng);

				notificationBuilder.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff);
				notificationBuilder.setContentText(sNotiMessageShort);
				notificationBuilder.setTicker(alarmService.stationVo.stationName + ", " + sNotiMessageShort);
				notificationBuilder.setOngoing(false);
				notificationBuilder.setAutoCancel(true);

				if(alarmService.soundEffectOn)
				{
					notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					alarmService.playDefaultRingtone();
				}

				if(alarmService.vibrationOn)
					vibrate = new long[]{100, 2000};

				if("Y".equals(alarmService.scheduleYn))
				{
					// 운행 종료시 스케줄은 종료하지 않고 대기
					sTTSMessage = "";
				}
				else
				{
					PendingIntent deleteIntent1 = PendingIntent.getBroadcast(alarmService.context, alarmService.serviceClassId, new Intent(alarmService.context, NotificationBroadcastReceiver.class).setAction(alarmService.context.getString(R.string.notification_cancelled)).putExtra("I_ALARM_SERVICE_CLASS_ID", alarmService.serviceClassId), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
					notificationBuilder.setDeleteIntent(deleteIntent1);
					sTTSMessage = alarmService.stationVo.stationName + ", " + alarmService.context.getString(R.string.msg_station_route_endIng);
				}

				break;
			default:

				sTTSMessage = "";

				break;
		}

		// Every notification of a scheduled alarm clears the baseline, so the next result counts
		// as a first arrival and takes whichever bus is then in the tracked slot.
		if("Y".equals(alarmService.scheduleYn))
		{
			alarmService.firstArrival = true;
			alarmService.lastArrivalValue = "";
			// A status notification replaces the arrival one, so the next arrival is shown even
			// when it equals the last arrival shown.
			if(iErrorType != 0)
			{
				alarmService.lastMinuteKey = "99991";
				alarmService.lastStationKey = "99992";
			}
		}

		// From API 26 vibration goes through Vibrator, and only in ringer mode vibrate or normal; below that
		// the pattern is set on the notification. The first value of each pattern is the wait
		// before vibrating, and repeat -1 plays it once.
		if(vibrate != null)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				int soundPlayType = AppUtils.getSoundMode(alarmService.context);

				if (AudioManager.RINGER_MODE_VIBRATE == soundPlayType || AudioManager.RINGER_MODE_NORMAL == soundPlayType)
				{
					VibrationEffect vibrationEffect = VibrationEffect.createWaveform(vibrate, -1);
					Vibrator vibrator = (Vibrator) alarmService.context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(vibrationEffect);
				}
			}
			else
			{
				notificationBuilder.setVibrate(vibrate);
			}
		}

		// Expanded view: title, a blank line, then the body; the collapsed view keeps the content
		// text set above.
		String sNotiBigText = sNotiTitle + "\n\n" + sNotiMessageShort;
		NotificationCompat.BigTextStyle notificationStyle = new NotificationCompat.BigTextStyle();
		notificationStyle.setSummaryText("");
		notificationStyle.bigText(sNotiBigText);
		notificationStyle.setBigContentTitle(alarmService.stationVo.stationName + " " + alarmService.vo.routeNumber + " " + alarmService.vo.routeDirection);
		notificationBuilder.setStyle(notificationStyle);
		Notification notification = notificationBuilder.build();

		NotificationManager mgr = (NotificationManager) alarmService.context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posted under the same id as earlier calls for this alarm, so the notification is updated
		// in place.
		mgr.notify(alarmService.serviceClassId, notification);

		if(iErrorType == -1) // 운행종료, 안내 후 자원 해제 (WAKELOCK 해제포함)
		{
			// speak's STOP request shuts TTS down, in normal ringer mode once the message has played
			// on the executor. releaseResources leaves TTS alone, so the last message can play.
			alarmService.speak(sTTSMessage, "STOP");
			alarmService.releaseResources();
		}
		else if(iErrorType == -2) // 스케줄 서비스 종료시
		{
			// Schedule end speaks nothing. Its STOP request waits off the main thread for a
			// message still playing, then shuts TTS down.
			alarmService.releaseResources();
			alarmService.speak("", "STOP");
		}
		else
		{
			// Every other code speaks its message, if there is one, without shutting TTS down.
			alarmService.speak(sTTSMessage, "");
		}

		// Sent through LocalBroadcastManager, so only receivers in this app registered for
		// "ArriveBroadcast" get it. sMessage may hold default text filled in by the switch rather
		// than the caller's value.
		Intent broadcastIntent = new Intent("ArriveBroadcast");
		
		broadcastIntent.putExtra("I_ALARM_SERVICE_CLASS_ID", alarmService.serviceClassId);
		broadcastIntent.putExtra("iErrorType", iErrorType);
		broadcastIntent.putExtra("sMinuteTypeDiff", sMinuteTypeDiff); // 도착시간 분
		broadcastIntent.putExtra("sCurrentArrivalTime", sCurrentArrivalTime); // 도착시간 시
		broadcastIntent.putExtra("sCurrentPosition", sCurrentPosition); // 몇전
		broadcastIntent.putExtra("sCurrentStationName", sCurrentStationName); // 현재정류장 (기점)
		broadcastIntent.putExtra("sIsLast", sIsLast); // 막차
		broadcastIntent.putExtra("sRouteCategory", sRouteCategory); // 버스/좌석/혼잡 구분
		broadcastIntent.putExtra("sRemainSeatCnt", sRemainSeatCnt); // 잔여석 수
		broadcastIntent.putExtra("sCongestion", sCongestion); // 혼잡 수준
		broadcastIntent.putExtra("sVehicleNumber", sVehicleNumber);

		broadcastIntent.putExtra("sMessage", sMessage); // 공통
		broadcastIntent.putExtra("sMinuteAddTime", _sMinuteAddTime); // 공통

		LocalBroadcastManager.getInstance(alarmService.context).sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Runs one fetch and reports to handler: what 10 with the list, what 100 with the exception.
	 * Source types 001, 002 and 003 fetch nothing here and report an empty list, which
	 * ResultHandler treats as no data.
	 */
	public class FetchThread extends Thread
	{
		@Override
		public void run()
		{
			try 
			{
				ArrayList<RouteInfo> resultList;

				switch(vo.sourceType)
				{
					case "001":
					case "002":
					case "003":

						resultList = new ArrayList<>();

						break;
					default:

						resultList = BusRouteLoader.fetchRouteArrivalInfo(context, stationVo.stationId, vo.routeId, stationVo.stationNumber);

						break;
				}

				// 알림 서비스
				Message msg = Message.obtain();
				msg.what = 10;
				msg.obj = resultList;
				handler.sendMessage(msg);
			}
			catch(Exception e)
			{
				e.printStackTrace();

				Message msg = Message.obtain();
				msg.what = 100;
				msg.obj = e;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Builds the TextToSpeech engine off the main thread; readiness comes later through
	 * TtsInitListener, not through this task's result.
	 */
	public class TtsInitTask extends BackgroundTask
	{
		@Override
		public Object doInBackground(Object[] params)
		{
			tts = new TextToSpeech((Context) params[0], new TtsInitListener());

			return true;
		}
	}

	/**
	 * Reports whether a wired or Bluetooth output is present. From API 23 it scans output devices
	 * for wired headphones, a wired headset, A2DP or SCO and stops at the first match; below that
	 * it asks AudioManager directly. Any exception yields false.
	 */
	public static boolean isHeadsetConnected(Context context)
	{
		AudioManager audioManager = null;
		int deviceType = 0;
		boolean isConnected = false;

		try
		{
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager != null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

					for (int i = 0; i < devices.length; i++)
					{
						AudioDeviceInfo deviceInfo = devices[i];

						if ((deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
								|| (deviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)
								|| (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP)
								|| (deviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO))
						{
							deviceType = deviceInfo.getType();
							break;
						}
					}

					// deviceType stays 0 when nothing matched, since none of the four matched
					// types has the value 0.
					isConnected = deviceType != 0;
				}
				else
				{
					isConnected = audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return isConnected;
	}

	/**
	 * Turns a fetch result into a notifyArrival call. For what 10 it takes only the first
	 * RouteInfo and checks it against the tracked bus's baseline. It maps non-OK states to status
	 * codes, formats minutes, seats and congestion, and drops results that repeat the last minute
	 * and position. For what 100 it reports the exception as code -4.
	 */
	public class ResultHandler implements Handler.Callback
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 10: // 도착정보
					
					ArrayList<RouteInfo> resultList = (ArrayList<RouteInfo>) msg.obj;

					// An empty list ends a plain alarm (-1) but only reports no data for a
					// scheduled one (-3); the same choice recurs at each exit below.
					if(resultList == null || resultList.size() == 0)
					{
						if("Y".equals(scheduleYn))
							notifyArrival(AlarmService.this, -3, "", "", "", "", "", "", "", "", vehicleNumber, context.getResources().getString(R.string.msg_arrive_no_info_widget));
						else
							notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");
						return true;
					}

					RouteInfo resultVo = resultList.get(0);

					String arrivalStat = TextUtils.isEmpty(resultVo.status1) ? "" : resultVo.status1;
					String arrivalStat2 = TextUtils.isEmpty(resultVo.status2) ? "" : resultVo.status2;

					// Source types 001 and 002 compare arrival keys; all others compare
					// remaining-station counts.
					switch(vo.sourceType)
					{
						case "001":
						case "002":
							
							// On a first arrival only the baseline is taken, with no comparison.
							if(firstArrival)
							{
								if("ONE".equals(alarmCallType))
								{
									lastArrivalValue = resultVo.arrivalKey1;
									vehicleNumber = !TextUtils.isEmpty(resultVo.vehicleNumber1) ? resultVo.vehicleNumber1 : "";
								}
								else if("TWO".equals(alarmCallType))
								{
									lastArrivalValue = resultVo.arrivalKey2;
									vehicleNumber = !TextUtils.isEmpty(resultVo.vehicleNumber2) ? resultVo.vehicleNumber2 : "";
								}

								firstArrival = false;
							}
							else
							{
								if("ONE".equals(alarmCallType))
								{
									if(TextUtils.isEmpty(vehicleNumber))
									{
										vehicleNumber = !TextUtils.isEmpty(resultVo.vehicleNumber1) ? resultVo.vehicleNumber1 : "";
									}

									// When the first arrival's key differs from the baseline,
									// tracking ends with -1, or reports -3 when the alarm is
									// scheduled.
									if(!lastArrivalValue.equals(resultVo.arrivalKey1))
									{
										if("Y".equals(scheduleYn))
											notifyArrival(AlarmService.this, -3, "", "", "", "", "", "", "", "", vehicleNumber, context.getResources().getString(R.string.msg_arrive_no_info_widget));
										else
											notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");

										return true;
									}
								}
								else if("TWO".equals(alarmCallType))
								{
									if(TextUtils.isEmpty(vehicleNumber))
									{
										vehicleNumber = !TextUtils.isEmpty(resultVo.vehicleNumber2) ? resultVo.vehicleNumber2 : "";
									}

									// In TWO mode, if the second key changed but the first now
									// equals the baseline, the alarm follows that bus as ONE; if
									// neither matches, it ends. Example: with baseline K2 and
									// result keys K2, K3, the mode switches to ONE with baseline
									// K2.
									if(!lastArrivalValue.equals(resultVo.arrivalKey2))
									{
										if(!lastArrivalValue.equals(resultVo.arrivalKey1))
										{
											if("Y".equals(scheduleYn))
												notifyArrival(AlarmService.this, -3, "", "", "", "", "", "", "", "", vehicleNumber, context.getResources().getString(R.string.msg_arrive_no_info_widget));
											else
												notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");

											return true;
										}
										else // 첫번째 도착 정보로 전환
										{
											alarmCallType = "ONE";

											lastArrivalValue = resultVo.arrivalKey1;
											vehicleNumber = !TextUtils.isEmpty(resultVo.vehicleNumber1) ? resultVo.vehicleNumber1 : "";
										}
									}
								}
							}
							
							break;
						case "003":
						default:

							if(firstArrival)
							{
								if("ONE".equals(alarmCallType))
								{
									// A missing or non-numeric count stores "9876", so the later
									// Integer.parseInt of the baseline reads digits.
									lastArrivalValue = TextUtils.isEmpty(resultVo.remainStationCount1) ? "9876" : TextUtils.isDigitsOnly(resultVo.remainStationCount1) ? resultVo.remainStationCount1 : "9876";
									vehicleNumber = !TextUtils.isEmpty(resultVo.vehicleNumber1) ? resultVo.vehicleNumber1 : "";
								}

								firstArrival = false;
							}
							else
							{
								if("ONE".equals(alarmCallType))
								{
									if(TextUtils.isEmpty(vehicleNumber))
									{
										vehicleNumber = !TextUtils.isEmpty(resultVo.vehicleNumber1) ? resultVo.vehicleNumber1 : "";
									}

									String currentValue = TextUtils.isEmpty(resultVo.remainStationCount1) ? "" : resultVo.remainStationCount1;

									if(TextUtils.isEmpty(currentValue))
									{
										if("Y".equals(scheduleYn))
											notifyArrival(AlarmService.this, -3, "", "", "", "", "", "", "", "", vehicleNumber, context.getResources().getString(R.string.msg_arrive_no_info_widget));
										else
											notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");

										return true;
									}

									// A numeric count that grew ends tracking: with baseline "4",
									// a current "6" gives 4 < 6 and a -1 or -3, while a current
									// "3" becomes the new baseline.
									if(TextUtils.isDigitsOnly(currentValue))
									{
										if(Integer.parseInt(lastArrivalValue) < Integer.parseInt(currentValue))
										{
											if("Y".equals(scheduleYn))
												notifyArrival(AlarmService.this, -3, "", "", "", "", "", "", "", "", vehicleNumber, context.getResources().getString(R.string.msg_arrive_no_info_widget));
											else
												notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");

											return true;
										}
										else
										{
											lastArrivalValue = currentValue;
										}
									}
									else
									{
										// Text counts are mapped to states by keyword, replacing
										// status1 so the switch below reports them. "EMPTY" and
										// unmatched text both fall to the default no-data case.
										if(currentValue.contains("출발"))
										{
											arrivalStat = "START";
										}
										else if(currentValue.contains("회차"))
										{
											arrivalStat = "TURN";
										}
										else if(currentValue.contains("종료"))
										{
											arrivalStat = "END";
										}
										else if(currentValue.contains("운행정보없음"))
										{
											arrivalStat = "EMPTY";
										}
										else
										{
											arrivalStat = "";
										}
									}
								}
							}

							break;
					}

					String lastMinuteTypeDiff = ""; // diff
					String lastMinuteTypeTime = ""; // time
					String lastStationName = "";
					String lastPosition = "";
					String lastRouteCategory = "";
					String lastRemainSeatCnt = "";
					String lastCongestion = "";
					String lastIsLast = "";

					// Any call type other than ONE or TWO skips this block, leaves the minute
					// value empty and ends at the no-data check below.
					if("ONE".equals(alarmCallType) || "TWO".equals(alarmCallType))
					{
						boolean callTypeOne = "ONE".equals(alarmCallType);
						String currentArrivalStat = callTypeOne ? arrivalStat : arrivalStat2;

						// Only an "OK" status carries arrival data; any other state becomes a
						// status notification, and the handler returns.
						if(!"OK".equals(currentArrivalStat))
						{
							String startLastStationName;
							String currentStationName;

							if(callTypeOne)
							{
								startLastStationName = TextUtils.isEmpty(resultVo.startStationName1) ? "" : resultVo.startStationName1 + " ";
								currentStationName = TextUtils.isEmpty(resultVo.currentStationName1) ? "" : resultVo.currentStationName1;
							}
							else
							{
								startLastStationName = TextUtils.isEmpty(resultVo.startStationName2) ? "" : resultVo.startStationName2 + " ";
								currentStationName = TextUtils.isEmpty(resultVo.currentStationName2) ? "" : resultVo.currentStationName2;
							}

							switch(currentArrivalStat)
							{
								case "START":

									if("Y".equals(scheduleYn))
										notifyArrival(AlarmService.this, -10, "", "", "", currentStationName, "", "", "", "", vehicleNumber, startLastStationName + context.getResources().getString(R.string.msg_route_start_stand_by_widget));
									else
										notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");

									break;
								case "TURN":

									if("Y".equals(scheduleYn))
										notifyArrival(AlarmService.this, -20, "", "", "", currentStationName, "", "", "", "", vehicleNumber, startLastStationName + context.getResources().getString(R.string.msg_route_turn_waiting_widget));
									else
										notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");

									break;
								case "END":

									if("Y".equals(scheduleYn))
										notifyArrival(AlarmService.this, -30, "", "", "", "", "", "", "", "", vehicleNumber, startLastStationName + context.getResources().getString(R.string.msg_route_end_widget));
									else
										notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");

									break;
								default: // START, TURN, END 제외하고는 모두 여기로

									if("Y".equals(scheduleYn))
										notifyArrival(AlarmService.this, -3, "", "", "", "", "", "", "", "", vehicleNumber, context.getResources().getString(R.string.msg_arrive_no_info_widget));
									else
										notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");
									break;
							}

							return true;
						}
						else
						{
							if(callTypeOne)
							{
								lastPosition = TextUtils.isEmpty(resultVo.remainStationCount1) ? "" : resultVo.remainStationCount1;
								lastStationName = TextUtils.isEmpty(resultVo.currentStationName1) ? "" : resultVo.currentStationName1;
								lastMinuteTypeDiff = TextUtils.isEmpty(resultVo.arrivalTime1) ? "" : resultVo.getArrivalTime1();
							}
							else
							{
								lastPosition = TextUtils.isEmpty(resultVo.remainStationCount2) ? "" : resultVo.remainStationCount2;
								lastStationName = TextUtils.isEmpty(resultVo.currentStationName2) ? "" : resultVo.currentStationName2;
								lastMinuteTypeDiff = TextUtils.isEmpty(resultVo.arrivalTime2) ? "" : resultVo.getArrivalTime2();
							}

							if(!TextUtils.isEmpty(lastMinuteTypeDiff))
							{
								// Minutes are read by route type code: "002" appends the minute
								// word, "003" pulls the number before the 분 unit out of free text,
								// and the rest go through AppUtils.
								switch(resultVo.getRouteTypeCode())
								{
									case "002":

										lastMinuteTypeTime = lastMinuteTypeDiff + context.getResources().getString(R.string.msg_minute);

										break;
									case "003":

										lastMinuteTypeTime = TextUtils.isEmpty(lastMinuteTypeDiff) ? "" : lastMinuteTypeDiff;

										// 잔여시간 처리
										Pattern pattern = Pattern.compile("[0-9]+분");
										Matcher matcher = pattern.matcher(lastMinuteTypeDiff.replace(" ", ""));
										String remainTime = "";

										while(matcher.find())
										{
											remainTime = matcher.group().replace("분", "");
										}

										lastMinuteTypeDiff = remainTime;

										if (TextUtils.isEmpty(lastMinuteTypeDiff))
										{
											if ("Y".equals(scheduleYn))
												notifyArrival(AlarmService.this, -3, "", "", "", "", "", "", "", "", vehicleNumber, context.getResources().getString(R.string.msg_arrive_no_info_widget));
											else
												notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");
											return true;
										}

										break;
									default:

										// getArrivalTimeText must run first, because the next line
										// overwrites its input; swapping them would pass the
										// converted value to it.
										lastMinuteTypeTime = AppUtils.getArrivalTimeText(lastMinuteTypeDiff);
										lastMinuteTypeDiff = AppUtils.getMinuteDiff(lastMinuteTypeDiff);

										break;
								}
							}
						}
					}

					// 노선 카테고리 값
					String categoryValue = "";

					// Category, last-run flag, seat and congestion labels come from the slot that
					// matches the call type; each is bracketed, or left empty when there is
					// nothing to show.
					if("ONE".equals(alarmCallType))
					{
						categoryValue = resultVo.vehicleType1;
						categoryValue = AppUtils.getCategoryText(categoryValue);

						if(!TextUtils.isEmpty(categoryValue))
							categoryValue = "[" + categoryValue + "] ";

						if("1".equals(resultVo.isLast1))
							lastIsLast = "[" + context.getString(R.string.msg_last_route) + "]";

						lastRouteCategory = categoryValue;

						String infoValue = "";

						if(!TextUtils.isEmpty(resultVo.getSeatCount1()))
						{
							switch(resultVo.getSeatCount1())
							{
								// A count of "-1" adds nothing. Otherwise type "002" labels empty
								// seats, "003" adds nothing, and every other type labels people on
								// board.
								case "-1":
									break;
								default:

									switch(resultVo.getRouteTypeCode())
									{
										case "002":

											infoValue = "[" + context.getResources().getString(R.string.msg_empty_seat) + " : " + resultVo.getSeatCount1() + AppUtils.getSeatUnit(context, resultVo.getRouteTypeCode()) + "]";

											break;
										case "003":
											break;
										case "001":
										default:

											infoValue = "[" + context.getResources().getString(R.string.msg_people_boarding) + " : " + resultVo.getSeatCount1() + AppUtils.getSeatUnit(context, resultVo.getRouteTypeCode()) + "]";

											break;
									}

									break;
							}
						}

						lastRemainSeatCnt = infoValue;
						infoValue = "";

						if(!TextUtils.isEmpty(resultVo.getCongestion1()))
						{
							switch(resultVo.getCongestion1())
							{
								// Congestion values "0" and "-1" add nothing; other values go
								// through AppUtils.getCongestionText and are bracketed only if it
								// returns text.
								case "0":
								case "-1":
									break;
								default:
									infoValue = AppUtils.getCongestionText(resultVo.getRouteTypeCode(), resultVo.getCongestion1());

									if(!TextUtils.isEmpty(infoValue))
										infoValue = "[" + infoValue + "]";
									break;
							}
						}

						lastCongestion = infoValue;
					}
					else if("TWO".equals(alarmCallType))
					{
						categoryValue = resultVo.vehicleType2;
						categoryValue = AppUtils.getCategoryText(categoryValue);

						if(!TextUtils.isEmpty(categoryValue))
							categoryValue = "[" + categoryValue + "]";

						if("1".equals(resultVo.isLast2))
							lastIsLast = "[" + context.getResources().getString(R.string.msg_last_route) + "]";

						lastRouteCategory = categoryValue;

						String infoValue = "";

						if(!TextUtils.isEmpty(resultVo.getSeatCount2()))
						{
							switch(resultVo.getSeatCount2())
							{
								case "-1":
									break;
								default:

									switch(resultVo.getRouteTypeCode())
									{
										case "002":

											infoValue = "[" + context.getResources().getString(R.string.msg_empty_seat) + " : " + resultVo.getSeatCount2() + AppUtils.getSeatUnit(context, resultVo.getRouteTypeCode()) + "]";

											break;
										case "003":
											break;
										case "001":
										default:

											infoValue = "[" + context.getResources().getString(R.string.msg_people_boarding) + " : " + resultVo.getSeatCount2() + AppUtils.getSeatUnit(context, resultVo.getRouteTypeCode()) + "]";

											break;
									}

									break;
							}
						}

						lastRemainSeatCnt = infoValue;
						infoValue = "";

						if(!TextUtils.isEmpty(resultVo.getCongestion2()))
						{
							switch(resultVo.getCongestion2())
							{
								case "0":
								case "-1":
									break;
								default:
									infoValue = AppUtils.getCongestionText(resultVo.getRouteTypeCode(), resultVo.getCongestion2());

									if(!TextUtils.isEmpty(infoValue))
										infoValue = "[" + infoValue + "]";
									break;
							}
						}

						lastCongestion = infoValue;
					}

					// 최종구간 진입 인지 체크 및 정보 비교
					if(TextUtils.isEmpty(lastMinuteTypeDiff))
					{
						if("Y".equals(scheduleYn))
							notifyArrival(AlarmService.this, -3, "", "", "", "", "", "", "", "", vehicleNumber, context.getResources().getString(R.string.msg_arrive_no_info_widget));
						else
							notifyArrival(AlarmService.this, -1, "", "", "", "", "", "", "", "", vehicleNumber, "");
						return true;
					}
					else
					{
						// 이전과 같은 정보면 알림 생략
						if(lastMinuteKey.equals(lastMinuteTypeDiff) && lastStationKey.equals(lastPosition))
						{
							return true;
						}
						else
						{
							// The new pair is stored before notifying, so the next identical
							// result is skipped: minutes "3" at position "2" arriving twice
							// notifies once.
							lastMinuteKey = lastMinuteTypeDiff;
							lastStationKey = lastPosition;
						}
					}

					// The only call in the handler that reports a code 0 arrival.
					notifyArrival(AlarmService.this, 0, lastMinuteTypeDiff, lastMinuteTypeTime, lastPosition, lastStationName, lastIsLast, lastRouteCategory, lastRemainSeatCnt, lastCongestion, vehicleNumber, "");

					break;
				case 100:

					Exception exception = (Exception) msg.obj;
					String retMessage = "";

					// ApiException messages are passed on through StringUtils.formatErrorMessage. Any other failure shows
					// the delayed-data message.
					if(exception instanceof ApiException)
					{
						retMessage = StringUtils.formatErrorMessage(exception.getMessage());
					}
					else if(exception instanceof Exception)
					{
						retMessage = context.getString(R.string.msg_data_delayed);
					}

					if(lastToast == null)
					{
						lastToast = Toast.makeText(context, retMessage, Toast.LENGTH_SHORT);
					}
					else
					{
						lastToast.setText(retMessage);
					}

					lastToast.show();

					// Resetting the keys makes the next successful result notify even if it
					// repeats the one from before the error.
					lastMinuteKey = "99991";
					lastStationKey = "99992";

					notifyArrival(AlarmService.this, -4, "", "", "", "", "", "", "", "", vehicleNumber, retMessage);

					break;
				default:
					break;
			}

			return true;
		}
	}

	public final void playDefaultRingtone()
	{
		// Plays only on API 26 and up, and only in normal ringer mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int soundPlayType = AppUtils.getSoundMode(context);

			if (AudioManager.RINGER_MODE_NORMAL != soundPlayType)
			{
				return;
			}

			try
			{
				Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);

				// The Ringtone is looked up once and then reused, so later changes to the default
				// notification sound do not reach this alarm.
				if (ringtone == null)
					ringtone = RingtoneManager.getRingtone(context, defaultRingtoneUri);

				if (ringtone != null)
					ringtone.play();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops everything that keeps the alarm running: the wake lock, the schedule timer, the reload
	 * timer and the current fetch. Each field is set to null after use, so a second call does
	 * nothing. TTS is left to shutdownTts.
	 */
	public void releaseResources()
	{
		if(wakeLock != null)
		{
			wakeLock.release();
			wakeLock = null;
		}

		if(scheduleTimer != null)
		{
			scheduleTimer.cancel();
			scheduleTimer.purge();
			scheduleTimer = null;
		}

		if(scheduleTask != null)
		{
			scheduleTask.cancel();
			scheduleTask = null;
		}

		// Cancel Timer Task
		if(reloadTimer != null)
		{
			reloadTimer.cancel();
			reloadTimer.purge();
			reloadTimer = null;
		}

		if(reloadTask != null)
		{
			reloadTask.cancel();
			reloadTask = null;
		}

		if(fetchThread != null)
		{
			fetchThread.interrupt();
			fetchThread = null;
		}
	}

	/**
	 * Waits for speech in progress, up to the same twelve or so one-second checks as SpeakTask,
	 * sleeping on the calling thread. It then cancels the init and speak tasks and shuts the
	 * engine down. Setting tts to null makes later SpeakTask runs skip speaking.
	 */
	public void shutdownTts()
	{
		int cnt = 0;

		while(tts != null && tts.isSpeaking())
		{
			SystemClock.sleep(1000);

			if(cnt > 10)
			{
				tts.stop();
			}

			cnt++;
		}

		if(ttsInitTask != null)
		{
			ttsInitTask.cancel(true);
			ttsInitTask = null;
		}

		if(speakTask != null)
		{
			speakTask.cancel(true);
			speakTask = null;
		}

		if(tts != null)
		{
			tts.stop();
			tts.shutdown();
			tts = null;
		}
	}

	/**
	 * Marks speech ready once the engine reports a successful start.
	 */
	public class TtsInitListener implements TextToSpeech.OnInitListener
	{
		@Override
		public void onInit(int status)
		{
			ttsReady = status == TextToSpeech.SUCCESS;
		}
	}
}
