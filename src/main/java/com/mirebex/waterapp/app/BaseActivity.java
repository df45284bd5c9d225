/*
 * Base activity that gives subclasses static logging and long-toast helpers, plus shortcuts for
 * closing, wiring clicks and requesting keyboard focus.
 */
package com.mirebex.waterapp.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public static void logDebug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void showToast(Context context, String message)
    {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void close()
    {
        this.finish();
    }

    public AppCompatActivity asActivity()
    {
        return this;
    }

    /**
     * Empty default; subclasses override it to handle the views wired through findClickableView.
     */
    @Override
    public void onClick(View v) { }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The id must exist in the current content view, because the result is used without a null
     * check. The view's clicks then go to this activity's onClick.
     */
    public View findClickableView(int id)
    {
        View view = this.findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Forces the soft keyboard visible only when the view actually took focus.
     */
    public void requestFocus(View view)
    {
        if (view.requestFocus())
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
