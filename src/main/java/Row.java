public final class Row {
	public int[] values;

	public Row(ListBox lb, int state, int[] ids) {
		if (ids.length != lb.columnCount) {
			System.out.println("add item error.");

			return;
		}

		this.values = ids;
	}
}
