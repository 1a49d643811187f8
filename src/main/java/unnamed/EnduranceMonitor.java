/*
 * Keeps one shared snapshot of device power state and recomputes an estimated endurance time each
 * time a state broadcast arrives. The state covers battery level, running program count, radio,
 * brightness, sync and GPS switches, and battery capacity. The single instance reads every state
 * once in its constructor, then registers StateReceiver. The receiver writes the outer fields
 * directly, one field per action, recomputes through calculateEnduranceTime, and broadcasts the
 * estimate with its change since the previous one. getInstance returns null until the inherited
 * static context is set.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class EnduranceMonitor extends ContextBase {
   /**
    * Created on the first getInstance call made after context is set.
    */
   private static EnduranceMonitor instance;
   private StateReceiver receiver;
   private int batteryLevel;
   private int programCount;
   private int wifiState;
   private int mobileDataState;
   private int phoneState;
   private int screenBrightness;
   private int bluetoothState;
   private int autoSyncState;
   private int gpsState;
   /**
    * Replaced by 8.0 when outside (0, 10000].
    */
   private double batteryCapacity;
   private int enduranceTime;
   /**
    * Starts at -1 so the first battery broadcast counts as a change and triggers a recompute,
    * unless the reported level is itself -1.
    */
   private int lastBatteryLevel = -1;
   /**
    * Zero means there is no estimate yet. The first estimate only seeds it and leaves addTime
    * unchanged.
    */
   private int lastEnduranceTime = 0;
   /**
    * Absolute gap between the last two estimates; 300 then 280 gives 20. Keeps its old value while
    * the baseline is being seeded.
    */
   private int addTime = 0;

   /**
    * States are read before registering because ACTION_BATTERY_CHANGED is sticky, so onReceive can
    * run soon after registration and must see a full snapshot.
    */
   private EnduranceMonitor() {
      readHardwareStates();
      receiver = new StateReceiver();
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.jiubang.system.GO_ACTION_WIFI_CHANGED");
      filter.addAction("com.jiubang.system.GO_ACTION_GPRS_CHANGED");
      filter.addAction("com.jiubang.system.GO_ACTION_AIRPLANE_CHANGED");
      filter.addAction("com.jiubang.system.GO_ACTION_SCREEN_BRIGHTNESS_CHANGED");
      filter.addAction("com.jiubang.system.GO_ACTION_BLUETOOTH_CHANGED");
      filter.addAction("com.jiubang.system.GO_ACTION_AUTOSYNC_CHANGED");
      filter.addAction("com.jiubang.system.GO_ACTION_GPS_CHANGED");
      filter.addAction(Intent.ACTION_BATTERY_CHANGED);
      filter.addAction("com.gomo.gobatteryutil.action_kill_process_finish");
      context.registerReceiver(receiver, filter);
   }

   /**
    * Callers must handle null, which is returned while context is unset.
    */
   public static EnduranceMonitor getInstance() {
      if (context == null) {
         return null;
      }
      if (instance == null) {
         instance = new EnduranceMonitor();
      }
      return instance;
   }

   /**
    * Sets each switch field to 1 or 0. Brightness becomes -2 in automatic mode, otherwise the
    * current level.
    */
   private void readHardwareStates() {
      //Datas
      programCount = ProgramCounter.getProgramCount(context);
      batteryLevel = BatteryUtil.getBatteryLevel(context);

      wifiState = 0;
      // Wi-Fi counts as on when either Wi-Fi or the hotspot is enabled.
      if (WifiStateChecker.isWifiEnabled(context) || WifiStateChecker.isHotspotEnabled(context))
         wifiState = 1;

      mobileDataState = 0;
      if (MobileDataChecker.isMobileDataEnabled(context))
         mobileDataState = 1;

      // The phone radio counts as on unless airplane mode is on.
      phoneState = 1;
      if (AirplaneModeChecker.isAirplaneModeOn(context))
         phoneState = 0;

      //Brightness
      if (BrightnessReader.isAutoBrightness(context))
         screenBrightness = -2;
      else
         screenBrightness = BrightnessReader.getBrightness(context);

      //3 widgets
      bluetoothState = 0;
      int btState = BluetoothStateReader.getState(context);
      // A radio still turning on already counts as on.
      if (btState == BluetoothAdapter.STATE_TURNING_ON || btState == BluetoothAdapter.STATE_ON)
         bluetoothState = 1;

      autoSyncState = 0;
      if (AutoSyncChecker.isAutoSyncEnabled(context))
         autoSyncState = 1;

      gpsState = 0;
      if (GpsChecker.isGpsEnabled(context))
         gpsState = 1;

      batteryCapacity = BatteryCapacityReader.getCapacity(context);
      // Out-of-range readings fall back to 8.0; for example, 0 and 12000 both become 8.0.
      if (batteryCapacity > 10000 || batteryCapacity <= 0) {
         batteryCapacity = 8.0;
      }
   }

   /**
    * Reads the switch-level list afresh on each call and passes it with the current fields to
    * EnduranceCalculator. A null list is passed on unchanged and only skips the log.
    */
   public int calculateEnduranceTime(Context context) {
      ArrayList<SwitchLevelPerMin> switchLevelPerMinList = SwitchLevelReader.read(context);
      if (switchLevelPerMinList != null) {
         Log.d("GoPowerUtil", "switchLevelPerMinList size = " + switchLevelPerMinList.size());
      }
      return EnduranceCalculator
         .calculate(context, batteryLevel, programCount, wifiState, mobileDataState, phoneState,
            bluetoothState, autoSyncState, screenBrightness, batteryCapacity, gpsState,
            switchLevelPerMinList);
   }

   /**
    * killAppSize is -1 for plain state changes. After the first call, addTime is the absolute
    * change; 300 then 240 gives 60, as would 240 then 300.
    */
   private void broadcastEnduranceTime(Context context, int enduranceTime, int killAppSize) {
      if (lastEnduranceTime == 0) {
         lastEnduranceTime = enduranceTime;
      } else {
         addTime = Math.abs(enduranceTime - lastEnduranceTime);
         lastEnduranceTime = enduranceTime;
      }
      Intent intent = new Intent("com.gomo.gobatteryutil.answer_available_time");
      intent.putExtra("endurance_time", enduranceTime);
      intent.putExtra("kill_app_size", killAppSize);
      intent.putExtra("add_time", addTime);
      context.sendBroadcast(intent);
   }

   class StateReceiver extends BroadcastReceiver {

      private StateReceiver() {
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // The program count is refreshed before any branch, so each estimate sees the current
         // count, and the kill branch subtracts from this fresh value.
         programCount = ProgramCounter.getProgramCount(ContextBase.context);
         if (action.equals("com.jiubang.system.GO_ACTION_WIFI_CHANGED")) {//wifi
            // Defaults to 4 when the extra is missing. Only 2 or 3 count as on.
            int state = intent.getIntExtra("com.jiubang.system.STATUS", 4);
            if (state == 3 || state == 2) {
               wifiState = 1;
            } else {
               wifiState = 0;
            }
            enduranceTime = calculateEnduranceTime(context);
            broadcastEnduranceTime(context, enduranceTime, -1);
            DebugLog.log("HardWareState", "Wi-Fi: " + wifiState);
         } else if (action.equals("com.jiubang.system.GO_ACTION_GPRS_CHANGED")) {//移动数据
            // The status is stored as received, unlike Wi-Fi, so any value reaches the calculator
            // unchanged.
            mobileDataState = intent.getIntExtra("com.jiubang.system.STATUS", 0);
            enduranceTime = calculateEnduranceTime(context);
            broadcastEnduranceTime(context, enduranceTime, -1);
            DebugLog.log("HardWareState", "MobileData: " + mobileDataState);
         } else if (action.equals("com.jiubang.system.GO_ACTION_AIRPLANE_CHANGED")) {//飞行模式
            // Status 1 means airplane mode is on, so the phone radio counts as off.
            if (intent.getIntExtra("com.jiubang.system.STATUS", 0) == 1) phoneState = 0;
            else phoneState = 1;
            enduranceTime = calculateEnduranceTime(context);
            broadcastEnduranceTime(context, enduranceTime, -1);
            DebugLog.log("HardWareState", "PhoneState: " + phoneState);
         } else if (action.equals("com.jiubang.system.GO_ACTION_SCREEN_BRIGHTNESS_CHANGED")) {//亮度
            // When brightness is unavailable, nothing is recomputed or broadcast.
            if (BrightnessReader.isBrightnessAvailable(context)) {
               if (BrightnessReader.isAutoBrightness(context)) {
                  screenBrightness = -2;
               } else {
                  screenBrightness = BrightnessReader.getBrightness(context);
               }
               enduranceTime = calculateEnduranceTime(context);
               broadcastEnduranceTime(context, enduranceTime, -1);
               DebugLog.log("HardWareState", "ScreenBrightness: " + screenBrightness);
            }
         } else if (action.equals("com.jiubang.system.GO_ACTION_BLUETOOTH_CHANGED")) {//蓝牙
            int btState = intent.getIntExtra("com.jiubang.system.STATUS", 0);
            if (btState == BluetoothAdapter.STATE_TURNING_ON || btState == BluetoothAdapter.STATE_ON) {
               bluetoothState = 1;
            } else {
               bluetoothState = 0;
            }
            enduranceTime = calculateEnduranceTime(context);
            broadcastEnduranceTime(context, enduranceTime, -1);
            DebugLog.log("HardWareState", "BlueTooth: " + bluetoothState);
         } else if (action.equals("com.jiubang.system.GO_ACTION_AUTOSYNC_CHANGED")) {//同步
            autoSyncState = intent.getIntExtra("com.jiubang.system.STATUS", 0);
            enduranceTime = calculateEnduranceTime(context);
            broadcastEnduranceTime(context, enduranceTime, -1);
            DebugLog.log("HardWareState", "AutoSync: " + autoSyncState);
         } else if (action.equals("com.jiubang.system.GO_ACTION_GPS_CHANGED")) {//GPS
            gpsState = intent.getIntExtra("com.jiubang.system.STATUS", 0);
            enduranceTime = calculateEnduranceTime(context);
            broadcastEnduranceTime(context, enduranceTime, -1);
            DebugLog.log("HardWareState", "GPS: " + gpsState);
         } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {// 电池电量变化
            int newBLevel = BatteryUtil.getBatteryLevel(context);
            // The battery broadcast also fires for changes other than level, so the estimate is
            // recomputed only when the level differs.
            if (lastBatteryLevel != newBLevel) {
               batteryLevel = newBLevel;
               lastBatteryLevel = newBLevel;
               enduranceTime = calculateEnduranceTime(context);
               broadcastEnduranceTime(context, enduranceTime, -1);
               Log.d("GoPowerUtil",
                  "power demo ACTION_BATTERY_CHANGED mEnduranceTime = " + enduranceTime
                     + " ADD_TIME = " + addTime + " program size = "
                     + programCount);
            }
         } else if (action.equals("com.gomo.gobatteryutil.action_kill_process_finish")) {
            int killAppSize = intent.getIntExtra("kill_app_size", 0);
            // Removes the killed apps from the count just refreshed.
            programCount = programCount - killAppSize;
            ArrayList<String> apps =
               intent.getStringArrayListExtra("kill_apps_package_names");
            enduranceTime = calculateEnduranceTime(context);
            // Uses the same baseline rule as broadcastEnduranceTime but sends a separate action
            // carrying the real kill count, a from_kill_util flag and the killed package names.
            if (lastEnduranceTime == 0) {
               lastEnduranceTime = enduranceTime;
            } else {
               addTime = Math.abs(enduranceTime - lastEnduranceTime);
               lastEnduranceTime = enduranceTime;
            }
            Intent killIntent = new Intent("com.gomo.gobatteryutil.extend_time");
            killIntent.putExtra("endurance_time", enduranceTime);
            killIntent.putExtra("kill_app_size", killAppSize);
            killIntent.putExtra("add_time", addTime);
            killIntent.putExtra("from_kill_util", true);
            killIntent.putStringArrayListExtra("kill_apps_package_names", apps);
            context.sendBroadcast(killIntent);
            Log.d("GoPowerUtil", " power demo ACTION_KILL_PROCESS_FINISH mEnduranceTime = "
               + enduranceTime + " ADD_TIME = " + addTime + " kill size = "
               + killAppSize + " program size = " + programCount);
         }
      }
   }
}
