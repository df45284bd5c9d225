/*
 * Stores a drink log and a list of preset serving sizes in the SQLite file water.sqlite, creating
 * and migrating both tables through SQLiteOpenHelper's onCreate and onUpgrade. Log entries get a
 * full yyyy-MM-dd HH:mm:ss timestamp, and most queries select them by comparing the strftime day
 * string, so callers pass dates as YYYY-MM-DD. Bulk reads and replacements come in pairs:
 * getRegistryRows with replaceRegistry, which use column-major arrays, and getServingSizeRows with
 * replaceServingSizes, which use row-major arrays, so each pair must keep the same shape. Most
 * methods open the writable database themselves and close it before returning, so no connection is
 * held between calls.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirebex.waterapp.app.AppUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WaterDatabase extends SQLiteOpenHelper {
    /**
     * CREATE TABLE IF NOT EXISTS statements built in the constructor and reused by onCreate,
     * onUpgrade and both reset methods. The helper only calls onCreate or onUpgrade when a
     * database is opened, which happens after the constructor has set these fields.
     */
    String servingSizeTableSql, registryTableSql;

    public WaterDatabase(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade with the stored old
        // version, and the branches there are keyed on that value.
        super(context, "water.sqlite", null, 14);

        // created_date falls back to CURRENT_DATE, a date with no time, when an insert omits it.
        // insertRegistry always supplies a full timestamp, but replaceRegistry stores whatever
        // string it is given.
        registryTableSql = "CREATE TABLE IF NOT EXISTS `registry` (\n" +
                "  _id integer primary key AUTOINCREMENT,\n" +
                "  created_date date default CURRENT_DATE,\n" +
                "  quantity DOUBLE NULL,\n" +
                "  serving_size_value DOUBLE NULL,\n" +
                "  drink_type INTEGER NULL)";

        servingSizeTableSql = "CREATE TABLE IF NOT EXISTS `serving_size` (\n" +
                "  _id integer primary key AUTOINCREMENT,\n" +
                "  image INTEGER NULL,\n" +
                "  serving_size_value DOUBLE NULL,\n" +
                "  percentage DOUBLE NULL,\n" +
                "  drink_type INTEGER NULL)";
    }

    /**
     * Replaces the whole log from column-major arrays: rows[0] quantities, rows[1] created_date
     * strings, rows[2] serving size values and rows[3] drink types, the layout getRegistryRows
     * returns. rows[0].length sets the entry count. Each element must already be the boxed type
     * its cast expects, or a ClassCastException stops the loop part way.
     */
    public void replaceRegistry(Object[][] rows) {
        SQLiteDatabase db = this.getWritableDatabase();
        Double quantity, servingSizeValue;
        String created_date;
        Integer drink_type;

        // Every existing entry is removed first, so an empty rows[0] leaves the log empty.
        db.execSQL("DELETE FROM registry");


        for (int i = 0; i < rows[0].length; i++) {
            quantity = (Double)rows[0][i];
            created_date = (String)rows[1][i];

            // Arrays with only the first two columns throw here and take the fallback. For
            // quantity 250.0 the row is then stored with serving_size_value 250.0 and drink_type
            // 0.
            try {
                servingSizeValue = (Double)rows[2][i];
                drink_type = (Integer)rows[3][i];
            } catch (ArrayIndexOutOfBoundsException e) {
                servingSizeValue = quantity;
                drink_type = 0;
            }


            ContentValues values = new ContentValues();
            values.put("created_date", created_date);
            values.put("quantity", quantity);
            values.put("serving_size_value", servingSizeValue);
            values.put("drink_type", drink_type);

            db.insert("registry", null, values);
        }

        db.close();
    }

    /**
     * Replaces all presets from row-major arrays, rows[i] = {serving_size_value, image,
     * drink_type, percentage}, the layout getServingSizeRows returns. An empty rows array leaves
     * the table empty.
     */
    public void replaceServingSizes(Object[][] rows) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM serving_size");

        for (int i = 0; i < rows.length; i++) {
            ContentValues values = new ContentValues();
            values.put("serving_size_value", (Double)rows[i][0]);
            values.put("image", (Integer)rows[i][1]);

            // A two-element row such as {250.0, 3} throws on index 2 and gets drink_type 0 and
            // percentage 1. A three-element row has its drink_type put first, then overwritten
            // with 0 by the fallback.
            try {
                values.put("drink_type", (Integer)rows[i][2]);
                values.put("percentage", (Double)rows[i][3]);
            } catch (ArrayIndexOutOfBoundsException e) {
                values.put("drink_type", 0);
                values.put("percentage", 1);
            }

            db.insert("serving_size", null, values);
        }

        db.close();
    }

    /**
     * The id is concatenated into the SQL text. A null id yields "_id = null", which matches no
     * row.
     */
    public void deleteRegistryEntry(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM registry WHERE _id = " + id);
        db.close();
    }

    /**
     * Same pattern as deleteRegistryEntry, applied to the preset table.
     */
    public void deleteServingSize(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM serving_size WHERE _id = " + id);
        db.close();
    }

    /**
     * Applies each column addition and its backfill as an independent step, so one failing step,
     * for example because the column already exists, does not stop the others. Returns the
     * collected exception messages, joined by newlines after the first, or an empty string when
     * every step succeeds.
     */
    public String repairSchema() {
        String error = "";

        SQLiteDatabase db = this.getWritableDatabase();

        // The UPDATE follows its ALTER inside the same try, so existing values are backfilled only
        // when the column was actually added in this call.
        try {
            db.execSQL("ALTER TABLE `serving_size` ADD COLUMN `percentage` DOUBLE AFTER `serving_size_value`");
            db.execSQL("UPDATE `serving_size` SET `percentage` = 1");
        } catch (Exception e) {
            Log.d("FIX_BD", e.getMessage());
            error += e.getMessage();
        }

        try {
            db.execSQL("ALTER TABLE `serving_size` ADD COLUMN `drink_type` INTEGER AFTER `percentage`");
            db.execSQL("UPDATE `serving_size` SET `drink_type` = 0");
        } catch (Exception e) {
            Log.d("FIX_BD", e.getMessage());
            error += "\n" + e.getMessage();
        }


        try {
            db.execSQL("ALTER TABLE `registry` ADD COLUMN `serving_size_value` DOUBLE AFTER `quantity`");
            db.execSQL("UPDATE `registry` SET `serving_size_value` = `quantity`");
        } catch (Exception e) {
            Log.d("FIX_BD", e.getMessage());
            error += "\n" + e.getMessage();
        }

        try {
            db.execSQL("ALTER TABLE `registry` ADD COLUMN `drink_type` INTEGER AFTER `percentage`");
            db.execSQL("UPDATE `registry` SET `drink_type` = 0");
        } catch (Exception e) {
            Log.d("FIX_BD", e.getMessage());
            error += "\n" + e.getMessage();
        }

        return error;
    }

    /**
     * Returns column-major data, resultSet[column][row]: quantity as Double, created_date as
     * String, serving_size_value as Double and drink_type as Integer, exactly the types
     * replaceRegistry casts to.
     */
    public Object[][] getRegistryRows() {
        SQLiteDatabase db = this.getWritableDatabase();


        Cursor cursor = db.rawQuery("SELECT quantity, created_date, serving_size_value, drink_type FROM registry", null);
        Object resultSet[][] = new Object[4][cursor.getCount()];

        int i = 0;
        while(cursor.moveToNext()) {
            resultSet[0][i] = cursor.getDouble(0);
            resultSet[1][i] = cursor.getString(1);
            resultSet[2][i] = cursor.getDouble(2);
            resultSet[3][i] = cursor.getInt(3);
            i++;
        }

        cursor.close();
        db.close();

        return resultSet;
    }

    /**
     * Returns row-major data, resultSet[row][column], with columns value, image, drink_type and
     * percentage. This is the opposite orientation from getRegistryRows and the one
     * replaceServingSizes reads.
     */
    public Object[][] getServingSizeRows() {
        SQLiteDatabase db = this.getWritableDatabase();


        Cursor cursor = db.rawQuery("SELECT serving_size_value,image,drink_type,percentage FROM serving_size", null);
        Object resultSet[][] = new Object[cursor.getCount()][4];

        int i = 0;
        while(cursor.moveToNext()) {
            resultSet[i][0] = cursor.getDouble(0);
            resultSet[i][1] = cursor.getInt(1);
            resultSet[i][2] = cursor.getInt(2);
            resultSet[i][3] = cursor.getDouble(3);
            i++;
        }

        cursor.close();
        db.close();

        return resultSet;
    }

    /**
     * Presets come back sorted by serving_size_value ascending, and rows with equal values are in
     * no guaranteed order.
     */
    public ServingSize[] getServingSizes() {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT _id,serving_size_value,image,drink_type,percentage FROM serving_size ORDER BY serving_size_value", null);
        ServingSize resultSet[] = new ServingSize[cursor.getCount()];

        int i = 0;
        while(cursor.moveToNext()) {
            resultSet[i] = new ServingSize(cursor.getInt(0), cursor.getDouble(1), cursor.getInt(2), cursor.getInt(3), cursor.getDouble(4));
            i++;
        }

        cursor.close();
        db.close();

        return resultSet;
    }

    /**
     * Lists one day's entries newest first, highest _id first; date must be a YYYY-MM-DD string to
     * equal the strftime day. Each row is {rounded quantity, HH:MM time, _id, rounded serving
     * size, drink_type}, an index order that differs from the SELECT column order. Entries whose
     * created_date holds only a date show the time 00:00.
     */
    public Object[][] getRegistryByDate(String date) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT _id, ROUND(quantity), strftime('%H:%M', created_date), ROUND(serving_size_value), drink_type FROM registry WHERE strftime('%Y-%m-%d', created_date) = ? ORDER BY _id DESC", new String[]{String.valueOf(date)});
        Object resultSet[][] = new Object[cursor.getCount()][5];

        int i = 0;
        while(cursor.moveToNext()) {
            resultSet[i][0] = cursor.getDouble(1);
            resultSet[i][1] = cursor.getString(2);
            resultSet[i][2] = cursor.getInt(0);
            resultSet[i][3] = cursor.getDouble(3);
            resultSet[i][4] = cursor.getInt(4);
            i++;
        }

        cursor.close();
        db.close();

        return resultSet;
    }

    /**
     * Sums the raw stored quantities for one YYYY-MM-DD day, with no unit conversion, unlike
     * getTotalInRange. An aggregate query without GROUP BY always yields one row, so moveToFirst
     * succeeds even for a day with no entries.
     */
    public double getTotalForDate(String date, String unit) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT SUM(quantity) AS total FROM registry WHERE strftime('%Y-%m-%d', created_date) = ?", new String[]{String.valueOf(date)});
        double total = 0.0D;
        if (cursor.moveToFirst()) {
            total = cursor.getDouble(0);
        }

        cursor.close();
        db.close();

        return total;
    }

    /**
     * Returns 0 when no entry has this id, which a caller cannot tell apart from a stored quantity
     * of 0.
     */
    public double getQuantityById(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT quantity FROM registry WHERE _id = " + id, null);

        double quantity = 0D;
        if (cursor.moveToFirst()) {
            quantity = cursor.getDouble(0);
        }
        cursor.close();
        db.close();

        return quantity;
    }

    /**
     * Returns the earliest entry's day as YYYY-MM-DD, or an empty string when the log is empty.
     */
    public String getFirstDate()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        // Ordering by the raw created_date string is chronological because both the full
        // timestamps and the date-only defaults begin with a zero-padded year, month and day.
        Cursor cursor = db.rawQuery("SELECT strftime('%Y-%m-%d', created_date) FROM registry ORDER BY created_date LIMIT 1", null);

        String firstDate = "";
        if (cursor.moveToNext()) {
            firstDate = cursor.getString(0);
        }

        cursor.close();
        db.close();

        return firstDate;
    }

    /**
     * Returns up to atMost distinct rounded amounts as {rounded quantity, rounded serving size,
     * drink_type}; an atMost of 0 or less means no limit. Grouping by ROUND(quantity) merges
     * near-equal entries, so 250.4, 249.7 and 500 give two rows, 250 and 500. The ungrouped
     * columns, and the _id used for ordering, come from a row that SQLite picks within each group.
     */
    public Object[][] getRecentQuantities(int atMost) {
        SQLiteDatabase db = this.getWritableDatabase();

        String sql = "SELECT ROUND(quantity), ROUND(serving_size_value), drink_type FROM registry GROUP BY ROUND(quantity) ORDER BY _id DESC";
        if (atMost > 0) {
            sql += " LIMIT " + atMost;
        }

        Cursor cursor = db.rawQuery(sql, null);

        Object resultSet[][] = new Object[cursor.getCount()][3];


        int i = 0;
        while(cursor.moveToNext()) {
            resultSet[i][0] = cursor.getDouble(0);
            resultSet[i][1] = cursor.getDouble(1);
            resultSet[i][2] = cursor.getInt(2);
            i++;
        }

        cursor.close();
        db.close();

        return resultSet;
    }

    /**
     * Counts the distinct calendar days that have at least one entry; the SUM values themselves
     * are never read.
     */
    public int countDailyGroups() {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT SUM(quantity) FROM registry group by strftime('%Y-%m-%d', created_date)", null);

        int count = cursor.getCount();

        cursor.close();
        db.close();

        return count;
    }

    /**
     * Runs only when the database file is first created. Inserts the fourteen plain presets
     * (drink_type 0, percentage 1, image from AppUtils.imageForSize) when serving_size is empty,
     * then inserts the seven typed presets below regardless of that check.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(registryTableSql);
        db.execSQL(servingSizeTableSql);

        Double sizeList[] = {50.0, 100.0, 125.0, 150.0, 200.0, 250.0, 330.0, 400.0, 500.0, 600.0, 750.0, 1000.0, 1500.0, 2000.0};

        Cursor checkCursor = db.rawQuery("SELECT _id FROM serving_size", null);
        boolean hasServingSizes = checkCursor.moveToFirst();
        checkCursor.close();

        if (!hasServingSizes) {
            for (int i = 0; i < sizeList.length; i++ ) {
                ContentValues values = new ContentValues();
                values.put("serving_size_value", sizeList[i]);
                values.put("image", AppUtils.imageForSize(sizeList[i]));
                values.put("percentage", 1);
                values.put("drink_type", 0);

                db.insert("serving_size", null, values);
            }
        }

        // Parallel arrays: index i of each array forms one preset, so all three must keep the same
        // length as the size list that bounds the loop.
        Double waveEnergySizeList[] = {
                100.0, 100.0, 200.0, 250.0, 350.0, 350.0,
                591.47059375
        };
        Double waveEnergyPercentage[] = {
                1.0, 1.0, 1.0, 0.88, 0.7, 0.9,
                1.0
        };
        int waveEnergyDrinkType[] = {
                1, 2, 2, 3, 4, 5,
                6
        };


        for (int i = 0; i < waveEnergySizeList.length; i++ ) {
            ContentValues values = new ContentValues();
            values.put("serving_size_value", waveEnergySizeList[i]);
            values.put("image", AppUtils.imageForSize(waveEnergySizeList[i]));
            values.put("percentage", waveEnergyPercentage[i]);
            values.put("drink_type", waveEnergyDrinkType[i]);

            db.insert("serving_size", null, values);
        }

    }

    /**
     * Each block tests oldVersion on its own, so an old database runs every later step in order.
     * From 10 it runs the rebuild, the registry columns, the block for 12 and the block for 13;
     * from 11, the ALTER block for 11 and the same three steps; from 12, only the last two; from
     * 13, only the last.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // recrea serving_size con los tamaños por defecto
        if (oldVersion < 11) {
            // Dropping the table discards all custom presets. The rebuilt table already has the
            // percentage and drink_type columns.
            db.execSQL("DROP TABLE IF EXISTS serving_size");
            db.execSQL(servingSizeTableSql);

            Double[] sizeList = {50.0, 100.0, 125.0, 150.0, 200.0, 250.0, 330.0, 400.0, 500.0, 600.0, 750.0, 1000.0, 1500.0, 2000.0};
            // Grows into "1 AND NOT(ROUND(quantity)=50.0) AND ..." so that the registry query
            // below keeps only amounts that are not already default sizes.
            String where = "1";
            for (int i = 0; i < sizeList.length; i++ ) {
                ContentValues values = new ContentValues();
                where += " AND NOT(ROUND(quantity)=" +  sizeList[i] + ")";

                values.put("serving_size_value", sizeList[i]);
                values.put("image", AppUtils.imageForSize(sizeList[i]));
                values.put("percentage", 1);
                values.put("drink_type", 0);


                db.insert("serving_size", null, values);
            }

            // agrega hasta 4 cantidades registradas que no estan entre los tamaños por defecto
            String sql = "SELECT ROUND(quantity) FROM registry WHERE " + where + " GROUP BY ROUND(quantity) ORDER BY _id DESC LIMIT 4";
            // If registry holds rounded amounts 50, 275, 275 and 330, only 275 passes the filter
            // and becomes one preset. At most four amounts are taken, newest first.
            Cursor cursor = db.rawQuery(sql, null);

            int i = 0;
            while(cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("serving_size_value", cursor.getDouble(0));
                // The image is the loop counter, 0 to 3, not AppUtils.imageForSize as for the
                // defaults.
                values.put("image", i);
                values.put("percentage", 1);
                values.put("drink_type", 0);

                db.insert("serving_size", null, values);

                i++;
            }
            cursor.close();
        }

        // Only a version-11 database gets these columns added to serving_size; older versions
        // already rebuilt the table with them above.
        if (oldVersion == 11) {
            db.execSQL("ALTER TABLE `serving_size` ADD COLUMN `percentage` DOUBLE AFTER `serving_size_value`");
            db.execSQL("ALTER TABLE `serving_size` ADD COLUMN `drink_type` INTEGER AFTER `percentage`");

        }

        // Existing entries are backfilled so that serving_size_value copies quantity and
        // drink_type becomes 0.
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE `registry` ADD COLUMN `serving_size_value` DOUBLE AFTER `quantity`");
            db.execSQL("UPDATE `registry` SET `serving_size_value` = `quantity`");
            db.execSQL("ALTER TABLE `registry` ADD COLUMN `drink_type` INTEGER AFTER `percentage`");
            db.execSQL("UPDATE `registry` SET `drink_type` = 0");
        }

        // Appends five typed presets to the rows serving_size already holds.
        if (oldVersion <= 12) {

            Double fruityDownSizeList[] = {
                    100.0, 200.0, 250.0, 350.0, 350.0};
            Double fruityDownPercentage[] = {
                    1.0, 1.0, 0.88, 0.7, 0.9
            };
            int fruityDownDrinkType[] = {
                    1, 2, 3, 4, 5
            };

            for (int i = 0; i < fruityDownSizeList.length; i++ ) {
                ContentValues values = new ContentValues();
                values.put("serving_size_value", fruityDownSizeList[i]);
                values.put("image", AppUtils.imageForSize(fruityDownSizeList[i]));
                values.put("percentage", fruityDownPercentage[i]);
                values.put("drink_type", fruityDownDrinkType[i]);

                db.insert("serving_size", null, values);
            }

        }

        // Starting from version 12 or older, this block and the one above together append the same
        // seven typed presets that onCreate inserts for a new database.
        if (oldVersion <= 13) {

            Double waveEnergySizeList[] = { 100.0, 591.47059375 };
            Double waveEnergyPercentage[] = { 1.0, 1.0 };
            int waveEnergyDrinkType[] = { 2, 6 };

            for (int i = 0; i < waveEnergySizeList.length; i++ ) {
                ContentValues values = new ContentValues();
                values.put("serving_size_value", waveEnergySizeList[i]);
                values.put("image", AppUtils.imageForSize(waveEnergySizeList[i]));
                values.put("percentage", waveEnergyPercentage[i]);
                values.put("drink_type", waveEnergyDrinkType[i]);

                db.insert("serving_size", null, values);
            }

        }

    }

    /**
     * Sums every entry whose day lies in the inclusive YYYY-MM-DD range, comparing day strings
     * lexically, which matches date order for zero-padded values. Grouping per day does not change
     * the total. Returns 0.0 when no day matches.
     */
    public Double getTotalInRange(String startDate, String endDate, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT SUM(quantity) FROM registry WHERE strftime('%Y-%m-%d', created_date) >= ? AND strftime('%Y-%m-%d', created_date) <= ? group by strftime('%Y-%m-%d', created_date) order by strftime('%Y-%m-%d', created_date)";

        Log.d("SQLNEW", sql);
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});

        Double total = 0.0;

        // Only a water_unit of "oz" triggers conversion. Any other value, or no stored preference
        // (default "ml"), returns the stored amount.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String unit = sharedPref.getString("water_unit", "ml");

        while(cursor.moveToNext()) {
            total += cursor.getDouble(0);
        }

        if (unit.equals("oz")) {
            total = AppUtils.mlToOz(total);
        }

        cursor.close();

        db.close();

        return total;
    }


    /**
     * Devuelve el total de cada dia entre startDate y endDate en un arreglo de largo range, indexado por dia
     * de la semana. Si isSunday es verdadero, el domingo va en el indice 0; si no, el lunes va en el indice 0
     * y el domingo en la ultima posicion. Los valores se convierten a onzas si esa es la unidad configurada.
     * Si reverse es verdadero, el arreglo se devuelve invertido.
     **/
    public Double[] getWeeklyTotals(String startDate, String endDate, int range, boolean isSunday, boolean reverse, Context context) {
        SQLiteDatabase db = this.getWritableDatabase();

        /* Select siempre devovera total por cada dia, incluyendo dia de la semana (0 = domingo) */
        String sql = "SELECT SUM(quantity), strftime('%w', created_date) FROM registry WHERE strftime('%Y-%m-%d', created_date) >= ? AND strftime('%Y-%m-%d', created_date) <= ? group by strftime('%Y-%m-%d', created_date) order by strftime('%Y-%m-%d', created_date)";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(startDate), String.valueOf(endDate)});

        // range must be at least 1 whenever the query returns rows, because the Monday-first
        // branch writes index range - 1 and both branches take a remainder by range.
        Double[] result = new Double[range];
        // Inicia el arreglo con 0 en todos sus elementos
        for (int i = 0; i < range; i++) {
            result[i] = 0D;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String unit = sharedPref.getString("water_unit", "ml");

        while(cursor.moveToNext()) {
            Double value = cursor.getDouble(0);

            if (unit.equals("oz")) {
                value = AppUtils.mlToOz(value);
            }

            if (isSunday) {
                Log.d("FECHA list domingo ", cursor.getInt(1) + " - " + range + "");
                // With range 7, Wednesday (%w 3) lands at index 3. Values are assigned, not added,
                // so when range is below 7 and two days reduce to the same index, the later day's
                // total replaces the earlier one.
                result[cursor.getInt(1) % range] = value;
            } else {
                Log.d("FECHA list lunes ", cursor.getInt(1) + " - " + range + "");
                // Monday-first: Sunday (0) goes to index range - 1 and every other day shifts down
                // by one, so with range 7 Wednesday (3) lands at index 2 and Sunday at 6.
                if (cursor.getInt(1) == 0) {
                    result[range - 1] = value;
                } else {
                    result[(cursor.getInt(1) - 1) % range] = value;
                }
            }
        }

        cursor.close();

        db.close();

        // Invierte el orden de los valores si se solicita
        if (reverse) {
            // Arrays.asList is backed by result, so Collections.reverse reorders result itself;
            // toArray then returns a new array.
            List<Double> wrapper = Arrays.asList(result);
            Collections.reverse(wrapper);
            return wrapper.toArray(new Double[0]);
        } else {
            return result;
        }
    }

    /**
     * Stores an entry timestamped now, shifted by offset days (a negative offset dates it in the
     * past), and returns the new row id, or -1 if SQLite rejects the insert. quantity and
     * servingSizeValue are stored as given, without unit conversion.
     */
    public Long insertRegistry(Float quantity, int offset, Float servingSizeValue, int drinkType) {
        // The US locale keeps the digits ASCII and zero-padded, the form SQLite's strftime parses
        // and that the lexical date comparisons elsewhere rely on.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar c = Calendar.getInstance(Locale.US);
        c.add(Calendar.DAY_OF_YEAR, offset);
        String dateStr = df.format(c.getTime());
        Log.d("FECHA insert", dateStr);
        ContentValues values = new ContentValues();
        values.put("created_date", dateStr);
        values.put("quantity", quantity);
        values.put("serving_size_value", servingSizeValue);
        values.put("drink_type", drinkType);

        SQLiteDatabase db = this.getWritableDatabase();

        Long rowId = db.insert("registry", null, values);

        db.close();

        return rowId;
    }

    /**
     * Adds one preset as given. Unlike onCreate, the caller supplies the image index.
     */
    public void insertServingSize(Float value, int image, int drinkType, Double percentage) {
        ContentValues values = new ContentValues();
        values.put("serving_size_value", value);
        values.put("image", image);
        values.put("drink_type", drinkType);
        values.put("percentage", percentage);

        SQLiteDatabase db = this.getWritableDatabase();

        db.insert("serving_size", null, values);

        db.close();
    }

    /**
     * Clears the presets and refills them with fourteen millilitre entries. With AUTOINCREMENT the
     * new _id values continue above the highest id ever used, so ids from before the reset are not
     * reused. The CREATE statement only acts if the table is missing.
     */
    public void resetServingSizesMl() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM serving_size");

        db.execSQL(servingSizeTableSql);

        // tamaños en ml (4, 8, 12, 16, 20 y 25 onzas)
        Double[] sizes = {
                118.294,
                236.588,
                236.588,
                236.588,
                354.882,
                354.882,
                354.882,
                354.882,
                473.176,
                473.176,
                473.176,
                591.471,
                591.471,
                739.338
        };
        Double percentages[] = {
                0.9,
                0.88,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0
        };
        int imageList[] = {
                2, 2, 0, 1, 4, 4, 0, 1, 5, 0, 2, 5, 0, 5
        };
        int drinkTypes[] = {
                5,
                3,
                1,
                2,
                0,
                4,
                1,
                2,
                0,
                1,
                2,
                0,
                1,
                0
        };

        // Parallel arrays as in onCreate. The image is a literal index here, not
        // AppUtils.imageForSize.
        for (int i = 0; i < sizes.length; i++ ) {
            ContentValues values = new ContentValues();

            values.put("serving_size_value", sizes[i]);
            values.put("image", imageList[i]);
            values.put("percentage", percentages[i]);
            values.put("drink_type", drinkTypes[i]);

            db.insert("serving_size", null, values);
        }

        db.close();

    }

    /**
     * Performs the same clear-and-refill as resetServingSizesMl, but with twenty-one presets that
     * cover more drink types and percentages.
     */
    public void resetServingSizesFull() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM serving_size");

        db.execSQL(servingSizeTableSql);

        // tamaños en ml
        Double[] sizes = {
                177.441178125,
                236.588,
                354.88235625,
                354.88235625,
                354.88235625,
                354.88235625,
                354.88235623,
                384.456,
                384.456,
                414.029,
                473.176475,
                500.0,
                500.0,
                503.0,
                591.47059375,
                591.47059375,
                591.47059375,
                621.0441234374999,
                709.7647125,
                946.35295,
                999.585
        };
        Double percentages[] = {
                1.0,
                1.0,
                1.0,
                1.0,
                0.88,
                0.7,
                0.9,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                0.9,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0,
                1.0
        };
        int imageList[] = {
                1, 1, 1, 3, 1, 0, 1, 0, 0, 2, 2, 3, 3, 4, 2, 4, 4, 2, 2, 2, 5
        };
        int drinkTypes[] = {
                0, 0, 0, 0, 3, 4, 5, 1, 2, 0, 0, 0, 5, 0, 0, 0, 6, 0, 0, 0, 0
        };

        // All four arrays hold twenty-one entries, and the loop is bounded by sizes, so adding a
        // preset means extending every array at the same index.
        for (int i = 0; i < sizes.length; i++ ) {
            ContentValues values = new ContentValues();

            values.put("serving_size_value", sizes[i]);
            values.put("image", imageList[i]);
            values.put("percentage", percentages[i]);
            values.put("drink_type", drinkTypes[i]);

            db.insert("serving_size", null, values);
        }

        db.close();

    }
}
