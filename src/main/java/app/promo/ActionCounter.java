/*
 * Keeps one process-wide counter: decrement always lowers it, increment raises it only while it is
 * below zero, and reset zeroes it unless setEnabled(false) was called.
 */
package app.promo;

public class ActionCounter {
    private static int counter = 0;
    private static boolean enabled = true;

    public static void increment(){
        if(counter < 0) counter++;
    }

    public static int getCounter()
    {
            return counter;
    }

    public static void reset()
    {
        if(enabled)
            counter = 0;
    }

    public static void setEnabled(boolean enabled) {
        ActionCounter.enabled = enabled;
    }


    public static void decrement() {
        counter--;
    }
}
