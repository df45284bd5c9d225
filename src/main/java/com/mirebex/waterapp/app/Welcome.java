/*
 * Full-screen five-page welcome pager with a row of dot indicators. Pager positions can run in
 * reverse: each dot index is the absolute difference between startPosition and the pager position.
 * The welcome is marked shown and completed as soon as the screen is created. The close button,
 * startDrink and back all open Home and finish this screen.
 */
package com.mirebex.waterapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.promo.ActionCounter;

public class Welcome extends BaseActivity implements WelcomeFragment.OnWelcomeInteractionListener {

    WelcomePagerAdapter pagerAdapter;

    ViewPager pager;

    /**
     * Read from AppUtils.getPageOffset. With 0 the pages map to dots one to one. With 4, pager
     * position 1 lights dot 3, and nextPosition steps backward.
     */
    private int startPosition = 0;

    /**
     * Five dots, matching the adapter's page count.
     */
    private ImageView[] pageIndicators = new ImageView[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

        pagerAdapter = new WelcomePagerAdapter(getSupportFragmentManager());

        View layout = findViewById(R.id.welcomeLayout);

        layout.setBackgroundColor(AppUtils.getBackgroundColor(this));


        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        startPosition = AppUtils.getPageOffset(this);

        pageIndicators[0] = (ImageView) findViewById(R.id.uno);
        pageIndicators[1] = (ImageView) findViewById(R.id.dos);
        pageIndicators[2] = (ImageView) findViewById(R.id.tres);
        pageIndicators[3] = (ImageView) findViewById(R.id.cuatro);
        pageIndicators[4] = (ImageView) findViewById(R.id.cinco);


        // The extra is a dot index. For example, startPosition 4 and current 0 open pager position
        // 4, and onPageSelected maps that back to dot 0.
        int current = getIntent().getIntExtra("current", 0);
        // set the viewPager current item

        pager.setCurrentItem(Math.abs(startPosition - current));

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePageIndicators(Math.abs(startPosition - position));
            }
        });

        Log.d("PAGINA", startPosition + " - " + current);
        // current is already a dot index, so no offset is applied here.
        updatePageIndicators(current);


        Boolean soundcheckBox = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("app_sound", true);


        ImageButton finishButton = (ImageButton) findViewById(R.id.button_close);

        // Sound effects are only turned on when the preference allows them. Otherwise the button
        // keeps its layout default.
        if (soundcheckBox) {
            finishButton.setSoundEffectsEnabled(true);
        }


        // Both flags are set on creation, so leaving the screen in any way still counts the
        // welcome as done.
        AppUtils.setWelcomeShown(this, true);
        AppUtils.setWelcomeCompleted(this, true);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent returnIntent = new Intent(v.getContext(), Home.class);

                // The current value is passed to Home only when one is stored.
                if (AppUtils.hasCurrent(v.getContext())) {
                    returnIntent.putExtra("current", AppUtils.getCurrent());
                }

                returnIntent.putExtra("welcome", false);
                returnIntent.putExtra("showMessage", false);

                startActivityForResult(returnIntent, 0);

                finish();
            }
        });


        pager.setBackgroundColor(AppUtils.getBackgroundColor(this));

        TextView seventy = (TextView) findViewById(R.id.seventy);
        seventy.setTextColor(AppUtils.getTextColor(this));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Resets the action counter when state is saved. onResume enables it again.
        ActionCounter.reset();
    }

    @Override
    public void onDestroy() {

        pagerAdapter = null;
        pager = null;

        // Only asks the runtime to collect garbage, which the runtime may ignore.
        Runtime.getRuntime().gc();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        ActionCounter.setEnabled(true);

    }


    /**
     * Same effect as the close button. Its View parameter supplies the context for the intent.
     */
    public void startDrink(View v) {

        Intent returnIntent = new Intent(v.getContext(), Home.class);

        if (AppUtils.hasCurrent(v.getContext())) {
            returnIntent.putExtra("current", AppUtils.getCurrent());
        }

        returnIntent.putExtra("welcome", false);
        returnIntent.putExtra("showMessage", false);

        startActivityForResult(returnIntent, 0);


        finish();

    }

    /**
     * Moves one page toward dot order: backward when startPosition is positive, otherwise forward.
     * At either end ViewPager clamps the out-of-range index, so the page stays put.
     */
    public void nextPosition(View v) {

        int f = 0;

        if (startPosition > 0) {
            f = pager.getCurrentItem() - 1;

        } else {
            f = pager.getCurrentItem() + 1;
        }


        pager.setCurrentItem(f);
    }

    // Bottom indicators showing the current page
    private void updatePageIndicators(int position) {
        Log.d("PAGINA", position + "");

        pageIndicators[position].setImageResource(R.drawable.green_circle);

        // also reset neighbouring circles to dark
        try {
            pageIndicators[position - 1].setImageResource(R.drawable.dark_green_circle);
        } catch (ArrayIndexOutOfBoundsException mException) {
            ;
        }

        try {
            pageIndicators[position + 1].setImageResource(R.drawable.dark_green_circle);
        } catch (ArrayIndexOutOfBoundsException pException) {
            ;
        }

    }

    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent(this, Home.class);

        returnIntent.putExtra("welcome", false);
        returnIntent.putExtra("showMessage", false);


        startActivityForResult(returnIntent, 0);

        finish();

    }

    /**
     * Each page is a WelcomeFragment that is given its position and the default display.
     * FragmentPagerAdapter calls getItem only when a page's fragment does not exist yet.
     */
    public class WelcomePagerAdapter extends FragmentPagerAdapter {

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);


        }

        @Override
        public Fragment getItem(int position) {

            WelcomeFragment fragment = new WelcomeFragment();

            fragment.setPosition(position);

            fragment.setDisplay(getWindowManager().getDefaultDisplay());

            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay equal to the length of pageIndicators, or updatePageIndicators would index
            // past the array.
            return 5;
        }
    }

}
