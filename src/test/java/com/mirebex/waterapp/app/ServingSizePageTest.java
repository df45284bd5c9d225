/*
 * Tests for the serving page, whose grid lists the ServingSize array from
 * AppUtils.getServingSizes. Tapping a serving saves its size, water factor and drink type and
 * returns to the today page, where the next drink is logged with that factor. The custom dialog
 * fills a water percentage from the chosen drink type and adds the serving unless its size is
 * empty or zero. The delete popup removes a serving from both the store and the grid. setUp builds
 * Home already on the serving page.
 */
package com.mirebex.waterapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db.ServingSize;
import app.db.WaterDatabase;

@RunWith(RobolectricTestRunner.class)
public class ServingSizePageTest {

    private Application app;
    private SharedPreferences prefs;
    private Home home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = TestStart.afterWelcome(app);
        home = Robolectric.buildActivity(Home.class).setup().visible().get();
        // Idling after the page change lets the serving fragment's view exist before grid() reads
        // it.
        home.pager.setCurrentItem(Home.SERVING_PAGE);
        ShadowLooper.idleMainLooper();
    }

    private GridView grid() {
        // The grid is read from the page's current view on each call.
        return home.pagerAdapter.pages[Home.SERVING_PAGE].getView().findViewById(R.id.gridview);
    }

    private static int indexOf(ServingSize[] sizes, double value, int drinkType) {
        for (int i = 0; i < sizes.length; i++) {
            // Sizes are compared with == as doubles, which works for values stored exactly as
            // typed, such as 250.0.
            if (sizes[i].getServingSizeValue() == value && sizes[i].getDrinkType() == drinkType) return i;
        }
        // Throwing makes a missing serving fail the test, which also lets indexOf act as an
        // assertion on its own.
        throw new AssertionError("no serving of " + value);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    private AlertDialog customDialog(String size, int drinkType) {
        home.pagerAdapter.pages[Home.SERVING_PAGE].getView().findViewById(R.id.addCustomServingSize).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.custom_serving_size)).setText(size);
        ((Spinner) dialog.findViewById(R.id.drink_types)).setSelection(drinkType);
        // Idling lets the spinner's selection listener run, which fills or hides the water
        // percentage.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void choosingAServingSavesItAndTheNextDrinkCountsItsWaterFactor() {
        // The 250 ml serving of drink type 3 from the list.
        int milk = indexOf(AppUtils.getServingSizes(app), 250.0, 3);
        tap(grid(), milk);

        assertEquals(250f, AppUtils.getServingSize(app), 0f);
        // This serving's water factor is 0.88, and choosing it also switches Home back to the
        // today page.
        assertEquals(0.88f, AppUtils.getServingFactor(app), 0.0001f);
        assertEquals(3, (int) AppUtils.getDrinkType(app));
        assertEquals(Home.TODAY_PAGE, home.pager.getCurrentItem());

        // A drink after the choice logs 250 x 0.88 = 220 ml of water, with type 3.
        home.pagerAdapter.pages[Home.TODAY_PAGE].getView().findViewById(R.id.water_add).performClick();
        Object[][] day = new WaterDatabase(app).getRegistryByDate(AppUtils.getDateKey(app, 0));
        assertEquals(220.0, (Double) day[0][0], 0.01);
        assertEquals(3, day[0][4]);
    }

    @Test
    public void aCustomServingIsStoredChosenAndShownInTheGrid() {
        int before = grid().getAdapter().getCount();
        AlertDialog dialog = customDialog("300", 5);
        // Drink type 5 fills the percentage field with 90.
        assertEquals("90", ((EditText) dialog.findViewById(R.id.water_percentage)).getText().toString());
        // In this dialog the negative button is the one that stores the serving.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The grid shows one more item, the new serving is in the store, and it becomes the chosen
        // one with factor 0.9.
        assertEquals(before + 1, grid().getAdapter().getCount());
        indexOf(AppUtils.getServingSizes(app), 300.0, 5);
        assertEquals(300f, AppUtils.getServingSize(app), 0f);
        assertEquals(0.9f, AppUtils.getServingFactor(app), 0.0001f);
    }

    @Test
    public void aWaterPercentageHiddenByTheDrinkTypeCountsAsFullyWater() {
        // Type 3 first fills a percentage; switching back to type 0 hides the field, and the
        // serving is stored at 1.0.
        AlertDialog dialog = customDialog("300", 3);
        ((Spinner) dialog.findViewById(R.id.drink_types)).setSelection(0);
        ShadowLooper.idleMainLooper();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        ServingSize[] sizes = AppUtils.getServingSizes(app);
        assertEquals(1.0, sizes[indexOf(sizes, 300.0, 0)].getPercentage(), 0);
        assertEquals(1f, AppUtils.getServingFactor(app), 0f);
    }

    @Test
    public void anEmptyOrZeroSizeIsRefused() {
        int before = AppUtils.getServingSizes(app).length;
        // An empty size and a size of "0" are each refused.
        customDialog("", 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        customDialog("0", 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Nothing was added, and the chosen serving is still the 250 it was.
        assertEquals(before, AppUtils.getServingSizes(app).length);
        assertEquals(250f, AppUtils.getServingSize(app), 0f);
    }

    @Test
    public void theDeletePopupRemovesTheServingAndTheGridReloads() {
        // A serving of 333, so the grid has an item that can be deleted.
        customDialog("333", 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ServingSize[] sizes = AppUtils.getServingSizes(app);
        int custom = indexOf(sizes, 333.0, 0);

        GridView grid = grid();
        // The item's delete button opens a popup whose content has its own delete button to
        // confirm.
        grid.getAdapter().getView(custom, null, grid).findViewById(R.id.button_delete).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertNotNull(popup);
        popup.findViewById(R.id.button_delete).performClick();

        // The store and the grid adapter each lose one item.
        assertEquals(sizes.length - 1, AppUtils.getServingSizes(app).length);
        assertEquals(sizes.length - 1, grid.getAdapter().getCount());
        // the sizes after the deleted one moved up: a tap picks the one shown there now
        tap(grid, custom);
        // sizes is the array read before the delete, so index custom + 1 there is what now sits at
        // custom.
        assertEquals(sizes[custom + 1].getServingSizeValue().floatValue(), AppUtils.getServingSize(app), 0f);
    }
}
