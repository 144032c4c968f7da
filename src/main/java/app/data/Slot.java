/*
 * Position, half die size and taken flag of one dice place laid out by DiceLayout.
 */
package app.data;

public class Slot {
    public float x;
    public float y;
    public float halfSize;
    public boolean occupied;
}
