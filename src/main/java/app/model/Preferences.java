/*
 * Holds a label and a numeric goal, defaulting to empty and 0.
 */
package app.model;

public class Preferences {

    public String label = "";
    public Double goal = 0d;

}
