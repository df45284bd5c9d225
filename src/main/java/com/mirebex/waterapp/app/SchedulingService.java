/*
 * Decides, each time an intent reaches this IntentService, whether the current time of day falls
 * inside the user's reminder window from preferences, and if so posts a drink-water reminder.
 * onHandleIntent calls scheduleNotifications, which converts now, the start time and the end time
 * to minutes since midnight and then calls showDrinkNotification with notification id 1. That
 * method builds one of two shapes. The plain one has actions that open Home or broadcast to
 * Cancel. The rich one adds wearable actions that broadcast serving extras to DrinkBroadcast, plus
 * a page showing today's total against the daily goal. Sound, lights and vibration are applied
 * last, from preferences and the ringer mode.
 */
package com.mirebex.waterapp.app;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mirebex.waterapp.app.notification.Cancel;
import com.mirebex.waterapp.app.notification.DrinkBroadcast;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.db.WaterDatabase;

public class SchedulingService extends IntentService {
    /**
     * Assigned in showDrinkNotification just before it is needed, and used there to post the
     * notification.
     */
    private NotificationManager mNM;

    /**
     * The name passed to IntentService names its worker thread; onHandleIntent runs there, one
     * intent at a time.
     */
    public SchedulingService() {
        super("SchedulingService");
    }

    /**
     * Only hour and minute take part in the decision. A start time equal to the end time matches
     * neither branch below, so no notification is shown.
     */
    private void scheduleNotifications(){
        Log.i("ALARM DATEAPP antes no", "a");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // All three settings default to on or to sound "1" when the user never set them.
        Boolean notification_enabled = prefs.getBoolean("notifications", true);
        Boolean app_sound= prefs.getBoolean("app_sound", true);
        String sound =prefs.getString("sound","1");
        Date sendDate= new Date();
        Log.d("ALARM", "send->"+sendDate.toString());
        Locale locale = Locale.US;
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(sendDate);
        int now_hour = cal.get(Calendar.HOUR_OF_DAY);
        int now_minute = cal.get(Calendar.MINUTE);
        int now_year =cal.get(Calendar.YEAR);
        int now_month=cal.get(Calendar.MONTH);
        int now_day=cal.get(Calendar.DAY_OF_MONTH);

        // parseTime turns stored text like the default 20:00 into a Date; only its hour and minute
        // are read back.
        Date quiet_end =AppUtils.parseTime(this, prefs.getString("end_time", "20:00"));
        cal = Calendar.getInstance(locale); // Resetear calendario
        cal.set(Calendar.HOUR_OF_DAY, 0);   // Resetear hora
        cal.clear(Calendar.MINUTE);         //Resetear minutos
        cal.clear(Calendar.SECOND);         //Resetear segundos
        cal.clear(Calendar.MILLISECOND);    //Resetear milisegundos
        cal.setTime(quiet_end);
        int end_hour= cal.get(Calendar.HOUR_OF_DAY);
        int end_min=cal.get(Calendar.MINUTE);

        Date quiet_init=AppUtils.parseTime(this,prefs.getString("start_time", "10:00"));
        cal = Calendar.getInstance(locale);
        cal.setTime(quiet_init);
        int init_hour= cal.get(Calendar.HOUR_OF_DAY);
        int init_min=cal.get(Calendar.MINUTE);

        // Minutes since midnight: 15:30 gives 930, the default end 20:00 gives 1200 and the
        // default start 10:00 gives 600.
        int sendMinutes=(now_hour*60)+now_minute;
        int endMinutes=(end_hour*60)+end_min;
        int initMinutes=(init_hour*60)+init_min;
        Boolean showNotification=false;

        Log.i("ALARM DATEAPP antes no","b");
        Log.i("ALARM DATEAPP antes no","c");
        Log.i("ALARM DATEAPP antes no","d");

        // Notify only inside the start/end window, which may wrap past midnight
        if (notification_enabled && initMinutes > endMinutes) {

            // Wrapping window, e.g. start 22:00 (1320) and end 06:00 (360): at 23:30 (1410) both
            // bounds are at or below now, so this test shows the reminder.
            if ((endMinutes<=sendMinutes) && (initMinutes<=sendMinutes)  ){
                showNotification=true;
            }
            // At 05:00 (300) both bounds are at or above now, so this test shows the reminder. At
            // 12:00 (720) neither test holds and nothing is shown.
            if ((initMinutes>=sendMinutes) && (endMinutes>=sendMinutes)  ){
                showNotification=true;
            }
        }

        // Ordinary window, such as the defaults 600 to 1200. Both bounds are inclusive, so exactly
        // 20:00 still notifies.
        if ( (initMinutes<endMinutes)
                &&(endMinutes>=sendMinutes)
                &&(initMinutes<=sendMinutes)
                && notification_enabled
                ){
            showNotification=true;
        }
        if (showNotification) {
            long lastDate =AppUtils.getNextReminderTime(this);
            Calendar newcal = Calendar.getInstance(locale);
            Log.i("DATEAPP", lastDate+" - "+newcal.getTime().getTime()+" - " +(newcal.getTime().getTime()-lastDate));
            Log.i("ALARM DATEAPPEsteba", lastDate+" - "+newcal.getTime().getTime()+" - " +(newcal.getTime().getTime()-lastDate));
            // The fixed id 1 makes each new reminder replace the one still on screen instead of
            // stacking.
            showDrinkNotification(app_sound,sound,AppUtils.getNotificationTitle(this,"notification"),AppUtils.getNotificationText(this,"notification"),1);
        }


        Log.i("ALARM DATEAPP antes no","");
        Log.i("ALARM DATEAPP des no","");
    }
    /**
     * The caller passes app_sound and sound; sound_enabled and vibrate_enabled are read here. A
     * sound plays only when app_sound and sound_enabled are both set and the ringer is not silent.
     */
    private void showDrinkNotification(Boolean app_sound,String sound,String title,String message,Integer id) {
        // Obtener instancia de NotificationManager
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean my_sound=prefs.getBoolean("sound_enabled", true);
        Boolean vibrate=prefs.getBoolean("vibrate_enabled", false);
        mNM = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder ;
        Intent intent;
        PendingIntent pIntent;
        // Uses request code 0 with FLAG_ONE_SHOT, so this Cancel broadcast can fire once. Only the
        // plain shape below uses it.
        PendingIntent cancel_pIntent=PendingIntent.getBroadcast(this, 0,new Intent(this, Cancel.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Resources res = this.getResources();

        // The plain shape is built only when simple style is on, drink actions are off and it is
        // not quiet hours; any other case builds the wearable-extended shape.
        if( AppUtils.useSimpleNotification() && !AppUtils.isDrinkActionsEnabled(this) && !AppUtils.isQuietHours(this) ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent = new Intent(this, Home.class);
                pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                // OK and tapping the body both open Home, while Cancel broadcasts to Cancel.
                mBuilder = new NotificationCompat.Builder(this, "AqualertChanell_01")
                        .setSmallIcon(R.drawable.ic_stat_waterapp_notification_icon)
                        .setSmallIcon(R.drawable.ic_stat_waterapp_notification_icon)
                        .setContentTitle(title)
                        .setGroup("aqualert_group")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory("alarm")
                        .setContentText(message)
                        .setTicker(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Home.class), PendingIntent.FLAG_IMMUTABLE))
                        .addAction(R.drawable.done_dark, getString(R.string.notification_action_ok), pIntent)
                        .addAction(R.drawable.clear, getString(R.string.notification_action_cancel), cancel_pIntent);

            } else {
                // Before Android O there are no channels, so the builder is made without a channel
                // id.
                intent = new Intent(this, Home.class);
                pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_waterapp_notification_icon)
                        .setContentTitle(title)
                        .setGroup("aqualert_group")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory("alarm")
                        .setContentText(message)
                        .setTicker(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, Home.class), PendingIntent.FLAG_IMMUTABLE))
                        .addAction(R.drawable.done_dark, getString(R.string.notification_action_ok), pIntent)
                        .addAction(R.drawable.clear, getString(R.string.notification_action_cancel), cancel_pIntent);
            }

        }else{
            // Request codes come from the clock truncated to int. These PendingIntents therefore
            // usually differ from the code-0 ones and from earlier reminders' ones, so Android
            // does not return a cached one carrying older extras.
            PendingIntent canel_pIntent=PendingIntent.getBroadcast(this, (int)new Date().getTime(),new Intent(this, Cancel.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            PendingIntent pending = PendingIntent.getActivity(this, (int)new Date().getTime(), new Intent(this, Home.class), PendingIntent.FLAG_IMMUTABLE);

            String date_and_unit[];
            // Entry 0 is the date key and entry 1 the unit, both passed to getTotalForDate.
            date_and_unit=new AppUtils().getDateKeyAndUnit(this,0);
            String date_key=date_and_unit[0];
            String drink_unit=date_and_unit[1];

            // Decides both the labels and the number formats below; any value other than ml is
            // handled as ounces.
            String unidades = prefs.getString("water_unit", "ml");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "AqualertChanell_01";
                String name = "AqualertChanell";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Creating the channel here ensures it exists before a notification is posted with
                // its id.
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(mChannel);

                mBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_waterapp_notification_icon)
                        .setContentTitle(title)
                        .setGroup("aqualert_group")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory("alarm")
                        .setContentText(message)
                        .setTicker(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)

                        .setContentIntent(PendingIntent.getActivity(this, (int) new Date().getTime(), new Intent(this, Home.class), PendingIntent.FLAG_IMMUTABLE))
                        .addAction(R.drawable.done_dark, getString(R.string.notification_action_ok), pending)
                        .addAction(R.drawable.clear, getString(R.string.notification_action_cancel), canel_pIntent);

            } else {
                mBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_waterapp_notification_icon)
                        .setContentTitle(title)
                        .setGroup("aqualert_group")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setCategory("alarm")
                        .setContentText(message)
                        .setTicker(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, (int) new Date().getTime(), new Intent(this, Home.class), PendingIntent.FLAG_IMMUTABLE))
                        .addAction(R.drawable.done_dark, getString(R.string.notification_action_ok), pending)
                        .addAction(R.drawable.clear, getString(R.string.notification_action_cancel), canel_pIntent);

            }



            Double serving_size = AppUtils.getServingSize(this).doubleValue();
            Double percentage = AppUtils.getServingFactor(this).doubleValue();
            // The first drink action offers the current serving size.
            Double selected_serving_size=serving_size*1;
            int selected_drink_type = AppUtils.getDrinkType(this);

            String decimal_selected_serving;
            if (unidades.equals("ml")) {
                // In ml, formatting with %d and parsing back cuts the size to whole millilitres:
                // 250.7 becomes 250.0 and the label text becomes 250.
                selected_serving_size = Integer.parseInt(String.format(AppUtils.getLocale(this),"%d",selected_serving_size.intValue())) * 1.0;
                decimal_selected_serving =String.format(AppUtils.getLocale(this),"%d",selected_serving_size.intValue());
            } else {
                // In any other unit, the whole-ml value goes through mlToOz and is shown to one
                // decimal. The extra then holds ounces, and serving_type tells the receiver which
                // unit it is.
                selected_serving_size = AppUtils.mlToOz(selected_serving_size.intValue() * 1.0);
                decimal_selected_serving =String.format(AppUtils.getLocale(this),"%.1f",selected_serving_size);
            }


            // These extras tell DrinkBroadcast what to record when the first drink action is
            // pressed.
            Bundle bundleDrink = new Bundle();
            bundleDrink.putDouble("serving_size", selected_serving_size);
            bundleDrink.putString("serving_type", unidades);
            bundleDrink.putDouble("percentage", percentage);
            bundleDrink.putInt("drink_type", selected_drink_type);
            Intent customDrink = new Intent(this, DrinkBroadcast.class);
            customDrink.putExtras(bundleDrink);
            PendingIntent drink_intent = PendingIntent.getBroadcast(this, (int)new Date().getTime(),customDrink, PendingIntent.FLAG_IMMUTABLE);

            // Fallback for the second action when no serving record exists: size 200, percentage 1
            // and drink type 0.
            Double last_serving_size=200d;
            Double last_percentage=1d;
            int serving_size_last_drink = 0;
            // Each row supplies column 1 as the size, column 0 divided by column 1 as the
            // percentage, and column 2 as the drink type. For example, a row of 150.0, 300.0, 2
            // gives size 300, percentage 0.5 and type 2. The casts expect Double, Double and int
            // values.
            Object[][] last_serving=AppUtils.getServingSizeRecords(this,2);
            String decimal_last_serving;
           if (last_serving!=null && last_serving.length > 0) {
                last_serving_size = (Double) last_serving[0][1];
                last_percentage = ((Double) last_serving[0][0] / (Double) last_serving[0][1]);
                serving_size_last_drink =  (int) last_serving[0][2];
            }

            if (unidades.equals("ml")) {
                last_serving_size = Integer.parseInt(String.format(AppUtils.getLocale(this),"%d",last_serving_size.intValue())) * 1.0;
                decimal_last_serving =String.format(AppUtils.getLocale(this),"%d",last_serving_size.intValue());
            } else {
                last_serving_size = AppUtils.mlToOz(last_serving_size.intValue() * 1.0);
                decimal_last_serving =String.format(AppUtils.getLocale(this),"%.1f",last_serving_size);
            }

            // Same as the selected serving: offer the record before it instead
            if (
                            (decimal_last_serving.compareTo(decimal_selected_serving)==0) &&(selected_drink_type==serving_size_last_drink)){


                // Without a second record, this falls back to the defaults: 200, percentage 1 and
                // type 0.
                last_serving_size=200d;
                last_percentage=1d;
                serving_size_last_drink = 0;

                // The match above compared formatted text, so in ounce mode two sizes that round
                // to the same tenth count as the same serving.
                if (last_serving!=null && last_serving.length > 1) {
                    last_serving_size = (Double) last_serving[1][1];
                    last_percentage = ((Double) last_serving[1][0] / (Double) last_serving[1][1]);
                    serving_size_last_drink =  (int) last_serving[1][2];
                }
                // The replacement is converted again, because the defaults and row 1 are still in
                // millilitres.
                if (unidades.equals("ml")) {
                    last_serving_size = Integer.parseInt(String.format(AppUtils.getLocale(this),"%d",last_serving_size.intValue())) * 1.0;
                    decimal_last_serving = String.format(AppUtils.getLocale(this),"%d",last_serving_size.intValue());
                } else {
                    last_serving_size = AppUtils.mlToOz(last_serving_size.intValue() * 1.0);
                    decimal_last_serving =String.format(AppUtils.getLocale(this),"%.1f",last_serving_size);
                }

            }

            // Extras for the second drink action, which repeats an earlier serving.
            Bundle bundleDrinkRecord = new Bundle();
            bundleDrinkRecord.putDouble("serving_size", last_serving_size);
            bundleDrinkRecord.putString("serving_type", unidades);
            bundleDrinkRecord.putDouble("percentage", last_percentage);
            bundleDrinkRecord.putInt("drink_type", serving_size_last_drink);
            Intent customDrinkRecord = new Intent(this, DrinkBroadcast.class);
            customDrinkRecord.putExtras(bundleDrinkRecord);
            PendingIntent drink_intent_record = PendingIntent.getBroadcast(this, (int)new Date().getTime(), customDrinkRecord, PendingIntent.FLAG_IMMUTABLE);


            // Drink type 0 gets no name in its label; any other type shows its name in
            // parentheses.
            String last_drink_type="";
            if (serving_size_last_drink!=0){
                last_drink_type="("+AppUtils.getDrinkName(this,serving_size_last_drink)+")";
            }
            String current_drink_type="";
            if(selected_drink_type!=0){
                current_drink_type="("+AppUtils.getDrinkName(this,selected_drink_type)+")";
            }
            // Each label is the OK text with every '!' removed, a space, the amount, the unit and
            // the optional name. For example, 250 in ml gives a label ending in 250ml.
            String ok_with_serving=getString(R.string.notification_action_ok).replaceAll("!","");
            NotificationCompat.Action drinkAction;
            NotificationCompat.Action drinkActionLast;
            drinkAction = new NotificationCompat.Action.Builder(R.drawable.done_dark,
                    ok_with_serving+" "+decimal_selected_serving+unidades+current_drink_type ,
                    drink_intent).build();

            drinkActionLast = new NotificationCompat.Action.Builder(R.drawable.done_dark,
                    ok_with_serving+" "+decimal_last_serving+unidades+last_drink_type ,
                    drink_intent_record).build();
            // The wearable cancel uses the same time-coded Cancel broadcast as the phone's Cancel
            // action.
            NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(R.drawable.clear_normal,
                            getString(R.string.notification_action_cancel),
                            canel_pIntent)
                            .build();






            String str_hidratation = "";
            try {
                // The stored total comes back as text; it is parsed and rounded up, so 1499.2
                // becomes 1500. A parse or database failure lands in the catch and leaves the text
                // empty.
                double total=Math.ceil(
                        Double.valueOf(
                                new WaterDatabase(this).getTotalForDate(date_key,drink_unit)
                        ));
                String hidratacion_custom;
                String objetivo_custom;

                if(unidades.equals("ml")){
                    // In ml, goal and total are shown in litres with two decimals: the default
                    // goal 1706 shows as 1.71 and a total of 1500 as 1.50.
                    int objetivo = prefs.getInt("water_intake", 1706);
                    hidratacion_custom=String.format(AppUtils.getLocale(this),"%.2f",
                            total / 1000.0)+getResources().getString(R.string.l);
                    objetivo_custom=String.format(AppUtils.getLocale(this),"%.2f",
                            objetivo / 1000.0)+getResources().getString(R.string.l);
                }else{
                    // In ounces, the stored goal is shown as a whole number exactly as stored,
                    // while the total, held in ml, is converted with mlToOz.
                    int objetivo_oz = prefs.getInt("water_intake", 58);
                    hidratacion_custom=String.format(AppUtils.getLocale(this),"%.1f",AppUtils.mlToOz(total))+getResources().getString(R.string.oz);
                    objetivo_custom=String.format(AppUtils.getLocale(this),"%d",objetivo_oz)+getResources().getString(R.string.oz);
                }

                // The text starts with a newline, then has the daily goal line and then today's
                // total line.
                str_hidratation = new StringBuilder().append(str_hidratation).append("\n")
                        .append(getResources().getString(R.string.home_daily)).append(" ")
                        .append(objetivo_custom)
                        .toString();

                str_hidratation = str_hidratation + "\n" + getResources().getString(R.string.today) + " " +
                        hidratacion_custom;
            }catch(Exception e){
                Log.i("ERROR",e.getMessage());
            }

            // Only the wearable extender carries the two drink actions and the summary page; the
            // phone notification keeps just the OK and Cancel actions set on mBuilder.
            NotificationCompat.WearableExtender wearableExtender =
                    new NotificationCompat.WearableExtender()
                            .setBackground(BitmapFactory.decodeResource(getResources(), R.drawable.notificaction_background));
            // The empty literal is the same interned object assigned before the try, so this holds
            // only when the try block replaced the text.
            if(str_hidratation!=""){
                wearableExtender
                        .addPage(new NotificationCompat.Builder(this)
                                .setContentTitle(title)
                                .setGroup("aqualert_group")
                                .setPriority(Notification.PRIORITY_HIGH)
                                .setCategory("alarm")
                                .setTicker(title)
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(str_hidratation))
                                .build()
                        );
            }
            wearableExtender
                    .addAction(drinkAction)
                    .addAction(drinkActionLast)
                    .addAction(cancelAction);
            mBuilder.extend( wearableExtender );


        }


        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A vibrate-only ringer still counts as not silent and allows the sound.
        if(app_sound&&(am.getRingerMode()!=AudioManager.RINGER_MODE_SILENT)&&my_sound) {
            // Values 1 and 2 pick bundled raw sounds; any other value uses the system default
            // notification sound.
            if(sound.compareTo("1")==0){
                mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.water_poured_from_jug_into_large_glass));

            }else if(sound.compareTo("2")==0){
                mBuilder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.drink ));

            }else{
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        // Lights are always requested on the built notification, while vibration is added only
        // when vibrate_enabled is set.
        Notification simple=mBuilder.build();
        simple.defaults|=Notification.DEFAULT_LIGHTS;
        simple.flags |= Notification.FLAG_SHOW_LIGHTS;
        if(vibrate){
            simple.defaults|=Notification.DEFAULT_VIBRATE;
        }
        // Mostrar la Notification

        mNM.notify(id, simple);
    }
    /**
     * Every intent leads to the same window check, whatever its action; the action is only logged.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Log.d("LOG ALARM","ON onHandleIntent-->"+intent.getAction()+"g");

        scheduleNotifications();


    }
}
