package app.evsalio.base;

import app.evsalio.base.dto.ListRow;

import java.util.Comparator;

/**
 * Instances of this class will sort a group of {@link ListRow} objects based on a {@link SortType}.
 * Without an explicit sort type, the saved sort selection shared between all instances is used.
 */
public class RowSorter implements Comparator<ListRow> {
	private static final String PREF_SORT_ID_KEY = "currentSortTypeId";

	/**
	 * Shared by every instance built without a type. It is loaded lazily from preferences.
	 */
	private static SortType sortSelection;

	private RowSorter.SortType sortType;

	public enum SortType {
		/**
		 * The ids are what gets saved, so changing one changes the meaning of an existing saved
		 * selection.
		 */
		TIME_ASC(0, false), ALPHA_ASC(1, false), GROUP_TIME_ASC(2, true), GROUP_AND_NAME(3, true);

		private final int id;
		private final boolean hasReportHeaders;

		SortType(int id, boolean hasHeaders) {
			this.id = id;
			this.hasReportHeaders = hasHeaders;
		}

		public int getId() {
			return id;
		}

		public boolean hasHeaders() {
			return hasReportHeaders;
		}

		public static SortType getTypeForId(int id) {
			for (SortType type : values()) {
				if (type.getId() == id) {
					return type;
				}
			}
			return null;
		}
	}

	/**
	 * Creates a Comparator that uses the saved sort selection.
	 */
	public RowSorter() {
	}

	/**
	 * Creates a Comparator for a list of {@link ListRow}s that uses the given sort type.
	 *
	 * @param type The sort type to use to compare these.
	 */
	public RowSorter(SortType type) {
		this.sortType = type;
	}

	/**
	 * Compares two rows per the expected sort order, and returns the result for the collections
	 * handler.
	 *
	 * @param row The first row to check.
	 * @param nextRow The next row to compare
	 * @return An integer that describes the relative order for the two rows, with different levels
	 * of sorting on down the chain of comparisons depending on the sort type.
	 */
	@Override
	public int compare(ListRow row, ListRow nextRow) {
		// An explicit type wins. Otherwise the shared selection is read on every comparison.
		SortType currentType = sortType;
		if (currentType == null) {
			currentType = getSortSelection();
		}
		// Each case falls back to further keys, so two rows tie only when time, title and, for
		// group sorts, subtitle all match.
		switch (currentType) {
			case TIME_ASC:
				if (row.getSortableTime().compareTo(nextRow.getSortableTime()) == 0) {
					return stringCompare(row.getTitle(), nextRow.getTitle());
				} else {
					return row.getSortableTime().compareTo(nextRow.getSortableTime());
				}
			case ALPHA_ASC:
				if (stringCompare(row.getTitle(), nextRow.getTitle()) == 0) {
					return row.getSortableTime().compareTo(nextRow.getSortableTime());
				} else {
					return stringCompare(row.getTitle(), nextRow.getTitle());
				}
			case GROUP_TIME_ASC:
				if (stringCompare(row.getSubtitle(), nextRow.getSubtitle()) == 0) {
					if (row.getSortableTime().compareTo(nextRow.getSortableTime()) == 0) {
						return stringCompare(row.getTitle(), nextRow.getTitle());
					} else {
						return row.getSortableTime().compareTo(nextRow.getSortableTime());
					}
				} else {
					return stringCompare(row.getSubtitle(), nextRow.getSubtitle());
				}
			case GROUP_AND_NAME:
				if (stringCompare(row.getSubtitle(), nextRow.getSubtitle()) == 0) {
					if (stringCompare(row.getTitle(), nextRow.getTitle()) == 0) {
						return row.getSortableTime().compareTo(nextRow.getSortableTime());
					} else {
						return stringCompare(row.getTitle(), nextRow.getTitle());
					}
				} else {
					return stringCompare(row.getSubtitle(), nextRow.getSubtitle());
				}
		}
		// Reached only by a SortType with no case above.
		return stringCompare(row.getTitle(), nextRow.getTitle());
	}

	/**
	 * Compares two string values case-insensitively, ignoring a leading 'The ', 'A ', or single or
	 * double quotation mark.
	 *
	 * @param first The current string being compared.
	 * @param next The value to use to compare to.
	 * @return Returns 0 if the strings match, a positive value if the current value sorts after the
	 * next string value, and a negative value otherwise.
	 */
	private int stringCompare(String first, String next) {
		// Only one leading prefix is removed: "The Big Wheel" compares as "Big Wheel", "THE A
		// Ride" as "A Ride". "Theater" keeps its letters because the space is required.
		return first.replaceFirst("^[Tt][Hh][Ee] |^[Aa] |^[\"\']", "")
				.compareToIgnoreCase(next.replaceFirst("^[Tt][Hh][Ee] |^[Aa] |^[\"\']", ""));
	}

	/* **********************  Static Getters and Setters ************************ */
	/**
	 * Returns the saved sort type. If none is found, this is set to TIME_ASC by default.
	 *
	 * @return The sort selection setting that was last saved, or TIME_ASC if none is found.
	 */
	public static SortType getSortSelection() {
		if (sortSelection == null) {
			// TIME_ASC's id is the default when nothing is saved.
			sortSelection = SortType.getTypeForId(Utilities.recallInt(PREF_SORT_ID_KEY, SortType.TIME_ASC.getId()));
		}
		return sortSelection;
	}

	/**
	 * Sets the sort type for the group.
	 *
	 * @param sortType The sort type to use for list rows as of now.
	 */
	public static void setSortSelection(SortType sortType) {
		sortSelection = sortType;
		// Saving null stores TIME_ASC's id and clears the cache, so the next read loads TIME_ASC.
		Utilities.saveInt(PREF_SORT_ID_KEY, sortType != null ? sortType.getId() : SortType.TIME_ASC.getId());
	}
}
