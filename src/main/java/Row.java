/**
 * Holds a row's text-pool indexes, one per ListBox column; if the count does not match the column
 * count, values stays null.
 */
public final class Row {
	public int[] values;

	public Row(ListBox lb, int rowId, int[] textIndexes) {
		if (textIndexes.length != lb.columnCount) {
			System.out.println("add item error.");

			return;
		}

		this.values = textIndexes;
	}
}
