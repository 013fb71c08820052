/*
 * Runs recording work as a foreground service and reports on its state. onCreate builds the
 * control notification and its button PendingIntents, registers ScrControlReceiver for their
 * actions and calls startForeground, then passes this service to the codec, float-view, config and
 * countdown singletons. onStartCommand decides whether foreground has to be re-entered through
 * XBNotificationHelper.retryStartForeground2, and sends command type 1 on to XBCodecHelper.
 * onDestroy tears the singletons down, leaves foreground and then calls the global SDK hook. State
 * lives in those singletons rather than in fields of this class, so their flags must stay in step
 * with this lifecycle.
 */
package com.garlerix.screen.record.recorder.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentCallbacks2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.widget.RemoteViews

import com.dream.era.common.language.MultiLanguages
import com.dream.era.common.utils.Logger
import com.dream.era.global.api.IGlobalSDKApi
import com.dream.era.global.api.manager.DependManager
import com.dream.era.media.recorder.AudioRecordManager
import com.garlerix.screen.record.control.AutoStopManager
import com.garlerix.screen.record.receiver.ScrContentReceiver
import com.garlerix.screen.record.receiver.ScrControlReceiver
import com.garlerix.screen.record.recorder.ScrRecorderSDK
import com.garlerix.screen.record.recorder.helper.XBCodecHelper
import com.garlerix.screen.record.recorder.helper.XBCountDownHelper
import com.garlerix.screen.record.recorder.helper.XBFloatViewManager
import com.garlerix.screen.record.recorder.helper.XBNotificationHelper
import com.garlerix.screen.record.recorder.manager.ScrRecorderConfigManager
import com.garlerix.screen.record.utils.XBEventUtils
import com.garlerix.sound.record.R

import java.util.Locale

class XBMediaService : Service() {

  /**
   * Asks ActivityManager for at most 100 running services and returns the first whose class name
   * equals className. It returns null when the list is null, empty or has no match, and
   * onStartCommand reads that null as "this service is not listed".
   */
  fun getRunningService2(className: String): ActivityManager.RunningServiceInfo? {
    val serviceList =
      (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(100)
    if (serviceList != null && serviceList.size > 0) {
      // 查找所有的service，只要一个类名跟className相同，说明当前服务已经开启
      for (info in serviceList) {
        if (info != null && info.service.className == className) {
          Logger.d(
              "XBMediaService", "getRunningService() " + "获取到当前的service")
          return info
        }
      }
    }
    return null
  }

  /**
   * Returns null, so the service can only be started and never bound.
   */
  override fun onBind(intent: Intent?): IBinder? {
    return null
  }

  /**
   * The notification block below runs only while the helper's initialized flag is false, and the
   * flag is set at its start. Once set, a later onCreate skips the block, but the four init calls
   * at the end still run on every onCreate.
   */
  override fun onCreate() {
    super.onCreate()
    Logger.d(
        "XBMediaService", "onCreate() called; " + "执行")
    // 创建前台services以及通知栏
    val xbNotificationHelper: XBNotificationHelper= XBNotificationHelper.getInstance()
    if (xbNotificationHelper.initialized) {
      Logger.d("XBNotificationHelper", "init 已经初始化，return")
    } else {
      xbNotificationHelper.initialized = true
      xbNotificationHelper.service = this
      xbNotificationHelper.startTime = System.currentTimeMillis()
      XBNotificationHelper.remoteViews = RemoteViews(this.packageName, R.layout.notification_layout)
      val screenShotIntent = Intent("scr_audio_screen_shot")
      // Every button uses request code 0, but each Intent has its own action, so the system keeps
      // them as separate PendingIntents. Giving two buttons the same action would merge their
      // PendingIntents.
      val screenShotPending = PendingIntent.getBroadcast(this, 0, screenShotIntent, PendingIntent.FLAG_IMMUTABLE)
      XBNotificationHelper.remoteViews.setOnClickPendingIntent(R.id.ll_screen_shot, screenShotPending)
      val startIntent = Intent("scr_audio_start")
      val startPending = PendingIntent.getBroadcast(this, 0, startIntent, PendingIntent.FLAG_IMMUTABLE)
      XBNotificationHelper.remoteViews.setOnClickPendingIntent(R.id.ll_start2, startPending)
      val pauseIntent = Intent("scr_audio_pause")
      val pausePending = PendingIntent.getBroadcast(this, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE)
      XBNotificationHelper.remoteViews.setOnClickPendingIntent(R.id.ll_pause2, pausePending)
      val resumeIntent = Intent("scr_audio_resume")
      val resumePending = PendingIntent.getBroadcast(this, 0, resumeIntent, PendingIntent.FLAG_IMMUTABLE)
      XBNotificationHelper.remoteViews.setOnClickPendingIntent(R.id.ll_resume2, resumePending)
      val stopIntent = Intent("scr_audio_stop")
      val stopPending = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE)
      XBNotificationHelper.remoteViews.setOnClickPendingIntent(R.id.ll_stop2, stopPending)
      val toolsIntent = Intent("scr_audio_tools")
      val toolsPending = PendingIntent.getBroadcast(this, 0, toolsIntent, PendingIntent.FLAG_IMMUTABLE)
      XBNotificationHelper.remoteViews.setOnClickPendingIntent(R.id.ll_tools, toolsPending)
      val closeIntent = Intent("scr_audio_close")
      val closePending = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE)
      XBNotificationHelper.remoteViews.setOnClickPendingIntent(R.id.ll_close, closePending)
      val mainIntent = Intent("scr_audio_main")
      val mainPending = PendingIntent.getBroadcast(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE)
      XBNotificationHelper.remoteViews.setOnClickPendingIntent(R.id.ll_main, mainPending)
      Logger.d("XBNotificationHelper", "init 执行")
      // The filter lists the same eight actions as the buttons above, so a button whose action is
      // not added here would do nothing.
      xbNotificationHelper.controlReceiver = ScrControlReceiver()
      val filter = IntentFilter()
      filter.addAction("scr_audio_start")
      filter.addAction("scr_audio_pause")
      filter.addAction("scr_audio_resume")
      filter.addAction("scr_audio_stop")
      filter.addAction("scr_audio_tools")
      filter.addAction("scr_audio_main")
      filter.addAction("scr_audio_close")
      filter.addAction("scr_audio_screen_shot")
      // From Android 13 the receiver is registered as not exported; before that it requires the
      // app's signature permission. The buttons' PendingIntents are sent by this app, so they
      // still reach it.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(xbNotificationHelper.controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
      } else {
        registerReceiver(xbNotificationHelper.controlReceiver, filter, packageName + ".permission.RECORDER_CONTROL", null)
      }
      Logger.d(
          "XBNotificationHelper", "createNotificationChannel()" + " called;")

      val builder =
          Notification.Builder(this.applicationContext)

      // This explicit Intent targets ScrContentReceiver, so it differs from the implicit
      // "scr_audio_main" button Intent even though the action is the same. FLAG_UPDATE_CURRENT
      // keeps one PendingIntent and replaces its extras.
      val notificationIntent2 = Intent(

          this, ScrContentReceiver::class.java
      )
      notificationIntent2.setAction(
          "scr_audio_main"
      )
      val pendingIntent3 = PendingIntent.getBroadcast(
          this,
          0,
          notificationIntent2, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
      )
      builder
          .setContentIntent(pendingIntent3)
          .setLargeIcon(
              BitmapFactory.decodeResource(this.resources, R.drawable.ic_launcher)
          )
          .setSmallIcon(R.drawable.ic_launcher)
          .setContentText(this.resources.getString(R.string.app_name))
          .setAutoCancel(false)
          .setOnlyAlertOnce(true)
          .setOngoing(true)
          .setWhen(System.currentTimeMillis())
      // Build.BRAND may be empty, so it becomes "" before the lowercase comparison. Only the brand
      // "huawei" turns off the ongoing flag that was set just above.
      val deviceBrand = Build.BRAND
      val brand = if (TextUtils.isEmpty(deviceBrand)) "" else deviceBrand.lowercase(Locale.getDefault())
      if ("huawei" == brand) {
        Logger.d(
            "XBNotificationHelper", "createNotificationChannel() 华为机型，设置setOngoing(false)"
        )
        builder.setOngoing(false)
      }
      // 8.0以后需要创建通知渠道
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The channel ID and the channel's visible name are both recordControlTitle. On Android
        // 8.0 and later the channel has to exist before startForeground posts a notification that
        // names it.
        builder.setChannelId(XBNotificationHelper.recordControlTitle)
        xbNotificationHelper.notificationManager =
            getSystemService("notification") as NotificationManager
        val channel1: NotificationChannel = NotificationChannel(

            XBNotificationHelper.recordControlTitle, XBNotificationHelper.recordControlTitle, NotificationManager.IMPORTANCE_DEFAULT
        )
        channel1.setShowBadge(false)
        xbNotificationHelper.notificationManager.createNotificationChannel(channel1)
      }
      // One RemoteViews instance serves as both the collapsed and the expanded layout, so the
      // button handlers set earlier apply to both views.
      builder.setCustomContentView(
           XBNotificationHelper.remoteViews
      )
      builder.setCustomBigContentView(
           XBNotificationHelper.remoteViews
      )
      val notification = builder.build()
      xbNotificationHelper.notification = notification
      // defaults is set on the Notification after build() but before startForeground, so the
      // posted notification carries DEFAULT_SOUND.
      notification.defaults = Notification.DEFAULT_SOUND
      // 2099 is the foreground notification ID. Clearing retryPending right after it tells
      // onStartCommand that foreground was entered.
      startForeground(
          2099, notification
      )
      Logger.d("XBNotificationHelper", "startForeground 完成")
      xbNotificationHelper.retryPending = false
      // startTime was set at the start of this block, so this measures how long setup took up to
      // startForeground. For example, a start at 1000 and a finish at 7200 gives 6200 ms, which is
      // over 5000 and adds the Logger.i line.
      val notificationStartTime: Long =
          System.currentTimeMillis() - xbNotificationHelper.startTime
      XBEventUtils.logNotificationStartTime(
        notificationStartTime,
        "init"
      )
      if (notificationStartTime > 5000L) {
        Logger.i(
          "XBNotificationHelper", "createNotificationChannel() " + "大于5秒才startForeground，异常了"
        )
      }
      // 通知栏更新任务
      ScrRecorderSDK.addRecorderListener(xbNotificationHelper)

      XBEventUtils.logNotification(
          "xb_show"
      )
    }

    // These inits run even when the notification block was skipped, and each one gets this service
    // as its context.
    val xbCodecHelper: XBCodecHelper = XBCodecHelper.getInstance()
    xbCodecHelper.init(this)
    val xbFloatViewManager: XBFloatViewManager=XBFloatViewManager.getInstance()
    xbFloatViewManager.init(this)
    ScrRecorderConfigManager.getInstance().service = this
    val xbCountDownHelper: XBCountDownHelper = XBCountDownHelper.getInstance()
    xbCountDownHelper.init(this)
  }

  /**
   * The notification helper is torn down first. The codec teardown below runs only while its
   * initialized flag is set, and clearing that flag first makes a repeated onDestroy skip it.
   */
  override fun onDestroy() {
    Logger.d("XBMediaService", "onDestroy() called; ")
    XBNotificationHelper.getInstance().onDestroy()
    val recorderHelper: XBCodecHelper = XBCodecHelper.getInstance()
    Logger.d(
        "XBCodecHelper", "onDestroy() called; mIsInit = " + recorderHelper.initialized
    )
    if (recorderHelper.initialized) {
      recorderHelper.initialized = false
      AutoStopManager.getInstance().setAutoRecording2(
          false
      )
      // Status 101 is written before the audio stops and before the projection is released.
      recorderHelper.status = 101
      AudioRecordManager.stop2()
      recorderHelper.service
          .stopForeground(true)
      // 释放 MediaProjection
      val projection = recorderHelper.mediaProjection
      if (projection != null) {
        projection.stop()
        recorderHelper.mediaProjection = null
      }
    }
    val floatViewManager: XBFloatViewManager = XBFloatViewManager.getInstance()
    Logger.d(
      "XBFloatViewManager", "onDestroy() called; mIsInit = " + floatViewManager.isInit
    )
    // The float views are removed only once, because isInit is cleared before the removal.
    if (floatViewManager.isInit) {
      floatViewManager.isInit = false
      Logger.d("XBFloatViewManager", "onDestroy() called; 执行移除悬浮窗")
      floatViewManager.removeAllFloatViews()
    }
    val countDownHelper: XBCountDownHelper = XBCountDownHelper.getInstance()
    countDownHelper.destroy()
    // stopForeground(true) also removes the notification. The global SDK's onKillProcess is called
    // only after super.onDestroy, and only when DependManager returns an API.
    stopForeground(true)
    super.onDestroy()
    val api: IGlobalSDKApi? = DependManager.getGlobalSDKApi()
    api?.onKillProcess(this)
  }

  @Synchronized
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    Logger.d("XBMediaService", "onStartCommand 开始执行")
    var xbNotificationHelper: XBNotificationHelper = XBNotificationHelper.getInstance()

    val needStartService: Boolean = xbNotificationHelper.retryPending
    var activityManager: ActivityManager
    var needForeground: Boolean = false
    // Foreground is retried without any check when a retry is pending, the system is redelivering
    // a start (START_FLAG_RETRY), the intent is null or command_type is missing (-1 default).
    // Otherwise the running-service list decides.
    if (needStartService || flags == START_FLAG_RETRY || intent == null || intent.getIntExtra(
            "command_type",
            -1
        ) == -1
    ) {
      Logger.i(
          "XBMediaService",
          "onStartCommand() needStartService = " + XBNotificationHelper.getInstance().retryPending + ", flags == START_FLAG_RETRY? " + (flags == START_FLAG_RETRY) + ", intent == null? " + (if (intent == null) true else needForeground) + ", 或者" + "intent的参数KEY_COMMAND_TYPE没有值。"
      )
      xbNotificationHelper.retryStartForeground2()
    } else {
      // If the service is listed, needForeground is true only when it is not in the foreground.
      // For example, a listed service with foreground false leads to retryStartForeground2 at the
      // end of this branch.
      val serviceInfo: ActivityManager.RunningServiceInfo? =
          getRunningService2(
              XBMediaService::class.java.name
          )
      if (serviceInfo != null) {
        needForeground =
          !serviceInfo.foreground
        Logger.i(
          "XBMediaService",
          "onStartCommand() 是否在前台: " + serviceInfo.foreground + "，false才需要调用"
        )
      }
      // When the service is not listed, a non-null control-panel PendingIntent from
      // ActivityManager is taken as the signal to retry foreground. Any exception is only logged,
      // so the command still goes on to dispatch.
      if (serviceInfo == null) {
        Logger.d(
          "XBMediaService", "onStartCommand() serviceInfo 为空了；"
        )
        val name =
          XBMediaService::class.java.name
        try {
          activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
          val pendingIntent: PendingIntent? = activityManager.getRunningServiceControlPanel(
            ComponentName(
              this, name
            )
          )
          if (pendingIntent != null) {
            Logger.i(
              "XBMediaService", "onStartCommand() " + "check pending 为true了，需要调用"
            )
            xbNotificationHelper = XBNotificationHelper.getInstance()
            xbNotificationHelper.retryStartForeground2()
          }
        } catch (throwable: Throwable) {
          Logger.d(
            "XBMediaService", throwable.localizedMessage
          )
        }
      }
      if (needForeground) {
        // 进程不在前台，需要重新调用startForeground方法
        xbNotificationHelper.retryStartForeground2()
      }
    }
    // Command dispatch runs after the foreground checks on both branches. Only commandType 1 is
    // forwarded, together with flags and startId; a null intent or any other value dispatches
    // nothing.
    if (intent != null) {
      val commandType: Int = intent.getIntExtra(
        "command_type", -1
      )
      Logger.d(
        "XBMediaService", "onStartCommand() called; commandType = " + commandType
      )
      if (commandType == 1) {
        // 开始录制，交给codec处理
        XBCodecHelper.getInstance()
          .handleCommand2(
            flags, startId, intent
          )
      }
    }
    // START_NOT_STICKY means the system does not recreate the service on its own after it is
    // killed, unless start requests are still pending.
    return START_NOT_STICKY
  }

  /**
   * The trim level is only logged. Just BACKGROUND, MODERATE and COMPLETE get their own messages,
   * and no memory is freed at any level.
   */
  override fun onTrimMemory(level: Int) {
    super.onTrimMemory(level)
    Logger.d(
      "XBMediaService",
      "onTrimMemory() called; level = $level"
    )
    when (level) {
      ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> Logger.d(
        "XBMediaService", "onTrimMemory() 进程已经变成后台进程"
      )

      ComponentCallbacks2.TRIM_MEMORY_MODERATE -> Logger.d(
        "XBMediaService", "onTrimMemory() 在后台进程列表的中部"
      )

      ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> Logger.d(
        "XBMediaService", "onTrimMemory() 马上会被释放"
      )
      else -> {}
    }
  }

  /**
   * Wrapping the base context through MultiLanguages means resource lookups made through this
   * service, such as the app_name text in the notification, go through the wrapped context.
   */
  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(MultiLanguages.wrapContext(newBase))
  }
}
