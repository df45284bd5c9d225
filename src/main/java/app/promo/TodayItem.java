package app.promo;

import android.graphics.drawable.Drawable;

/**
 * One drink of the day shown on the today page: the amount drunk, its water equivalent, the unit,
 * the time ("HH:mm") and the drink's name.
 */
public class TodayItem {
    public Integer id;
    public Drawable icon;
    public String amount;
    public String waterAmount;
    public String unit;
    public String time;
    public String drinkName;
    public Boolean showWaterAmount;

    public TodayItem(Integer id, Drawable icon, String amount, String waterAmount, String unit, String time, String drinkName, Boolean showWaterAmount) {
        this.id = id;
        this.icon = icon;
        this.amount = amount;
        this.waterAmount = waterAmount;
        this.unit = unit;
        this.time = time;
        this.drinkName = drinkName;
        this.showWaterAmount = showWaterAmount;
    }
}
