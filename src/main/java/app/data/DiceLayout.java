/*
 * Precomputes eight dice slots in four rows of one, one, three and three; even rows shift left by
 * half a die, and clearOccupancy frees every slot.
 */
package app.data;

import java.util.ArrayList;

public class DiceLayout {

	private ArrayList<Slot> slots = new ArrayList<Slot>();

	public DiceLayout(float diceSize, float offsetX, float offsetY) {
		for (int i = 0; i < 4; i++) {
			// The row step is the die size times √3/2; for a size of 40 it is 34.64, truncated to
			// 34, so rows sit at 0, 34, 68 and 102.
			double length = Math.sqrt(Math.pow(diceSize, 2) - Math.pow(diceSize / 2f, 2));
			// row height is truncated to whole units before scaling by the row index
			int off = (int) length * i;

			int cols = Math.min(i + 2, 4);
			if (i == 0 || i == 1) {
				cols = 1;
			}
			else if (i >= 2) {
				cols--;
			}

			for (int j = 0; j < cols; j++) {

				float halfOffset = (i % 2 == 0) ? -diceSize / 2f : 0;

				Slot slot = new Slot();
				slot.halfSize = diceSize / 2f;
				slot.x = halfOffset + j * diceSize + offsetX;
				slot.y = off + offsetY;
				slots.add(slot);
			}
		}
	}

	public ArrayList<Slot> getSlots() {
		return slots;
	}

	public void clearOccupancy() {
		for (int i = 0; i < slots.size(); i++) {
			slots.get(i).occupied = false;
		}
	}
}
