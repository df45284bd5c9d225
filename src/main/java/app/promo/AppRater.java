/*
 * Counts app launches in a private apprater preferences file and, from the 30th launch on, shows a
 * rate dialog on each launch until the user opts out. countLaunchAndMaybeRate increments and saves
 * the count and the first-launch time. It then hands its editor to showRateDialog, so the dialog
 * buttons write to the same file. Cancel resets the count to 1. No and Rate set dontshowagain,
 * which stops all later counting.
 */
package app.promo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirebex.waterapp.app.AppUtils;
import com.mirebex.waterapp.app.R;

public class AppRater {
	public static void countLaunchAndMaybeRate(final Context mContext)
	{
	    final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	    // Once the user opts out, the method returns before writing anything, so the count stops
	    // growing.
	    if (prefs.getBoolean("dontshowagain", false)) { return ; }
	    
	    SharedPreferences.Editor editor = prefs.edit();
	    
	    // Increment launch counter
	    long launch_count = prefs.getLong("launch_count", 0) + 1;
	    editor.putLong("launch_count", launch_count);
	
	    // Get date of first launch
	    Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
	    // A stored 0 means no first-launch time yet, so the first counted launch records the
	    // current time.
	    if (date_firstLaunch == 0)
	    {
	        date_firstLaunch = System.currentTimeMillis();
	        editor.putLong("date_firstlaunch", date_firstLaunch);
	    }

	    Log.d("Contador", " --> "+launch_count+" - 30");

	    // Wait for enough launches before opening
	    if (launch_count >= 30)
	    {
	        // The offset is zero, so this check holds once the first-launch time lies in the past,
	        // and the launch count alone decides.
	        if (System.currentTimeMillis() >= date_firstLaunch + 0L)
	        {
	        	// The dialog is only built and shown here; the commit below runs straight after,
	        	// before any button is pressed, saving the new count, and each button later
	        	// commits again through the same editor.
	        	showRateDialog(mContext, editor);
	        }
	    }
	    
	    editor.commit();
	}
	
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The language comes from the app's default preferences, not the apprater file, and is
		// applied before any dialog string is loaded.
		String currentLang =  sharedPref.getString("language", "en_EN");

		AppUtils.setLocale(mContext, currentLang);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getResources().getString(R.string.do_you_like));
        dialog.setMessage(mContext.getResources().getString(R.string.if_you_like));
        dialog.setNeutralButton(R.string.rta_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel dialog
                        if (editor != null) {
                            // Cancel restarts the count at 1 without opting out; with the
                            // threshold of 30, the dialog reappears 29 launches later.
                            editor.putLong("launch_count", 1);
                            editor.commit();
                        }
                    }
                });
        dialog.setNegativeButton(R.string.rta_dialog_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Don't show again
                        if (editor != null) {
                            // The No button opts out and then still opens a web page.
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
		                    .parse("http://hydration.example/rate")));
                    }
                });
        dialog.setPositiveButton(R.string.rta_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // rated... Don't show again
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        if(AppUtils.getStoreType() == 0)
                        {
	                        Intent goMarket;
	                        if(AppUtils.isFreeVersion())
	                            goMarket	= new Intent(Intent.ACTION_VIEW,
	                                                    Uri.parse("market://details?id=com.mirebex.waterapp.app"));
	                        else
	                            goMarket = new Intent(Intent.ACTION_VIEW,
	                                                    Uri.parse("market://details?id=com.mirebex.waterapp.app"));

	                        mContext.startActivity(goMarket);
                        }
                        else
                        {
                        	mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://app.mi.com/detail/90343")));
                        }
                    }
                });
        // Dismissing with back or a touch outside changes nothing, so on the next launch the count
        // reaches 31 and the dialog shows again.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //Cancel dialog
            }
        });
        dialog.create().show();
	}
}
