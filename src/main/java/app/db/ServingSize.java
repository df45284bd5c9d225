/*
 * Immutable carrier for one serving_size row: id, amount, image, drink type and percentage.
 * WaterDatabase.getServingSizes fills it from a cursor, and callers read it only through the
 * getters.
 */
package app.db;

public class ServingSize {
    private Integer id;
    private Double servingSizeValue;
    private Integer image;
    private Integer drinkType;
    private Double percentage;

    /**
     * Argument order matches the _id, serving_size_value, image, drink_type, percentage order of
     * the getServingSizes query.
     */
    public ServingSize(Integer id, Double servingSizeValue, Integer image, Integer drinkType, Double percentage) {
        this.id = id;
        this.servingSizeValue = servingSizeValue;
        this.image = image;
        this.drinkType = drinkType;
        this.percentage = percentage;
    }

    public Integer getDrinkType() {
        return drinkType;
    }

    public Integer getId() {
        return id;
    }

    public Integer getImage() {
        return image;
    }

    public Double getPercentage() {
        return percentage;
    }

    public Double getServingSizeValue() {
        return servingSizeValue;
    }
}
