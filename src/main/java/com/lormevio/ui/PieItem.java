/*
 * Holds one chart entry: a name, a value text, a weight and a color. Only the weight can change
 * after construction, and items order by weight alone.
 */
package com.lormevio.ui;

public class PieItem implements Comparable {

    @Override
    public int compareTo(Object another) {
        return compareWeight((PieItem) another);
    }

    private String name;
    private String valueText;
    private float weight;
    private int color;

    public PieItem() {

    }

    public PieItem(String name, String valueText, float weight, int color) {
        this.name = name;
        this.valueText = valueText;
        this.weight = weight;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getValueText() {
        return valueText;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public int getColor() {
        return color;
    }

    /**
     * Returns the sign of the weight difference; for example, 0.3 against 0.5 gives -1. A NaN
     * difference also gives -1.
     */
    public int compareWeight(PieItem other) {
        float result = getWeight() - other.getWeight();

        return result > 0 ? 1 : (result == 0 ? 0 : -1);
    }
}
