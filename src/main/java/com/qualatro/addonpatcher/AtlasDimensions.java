package com.qualatro.addonpatcher;

/**
 * Dimensions of the enlarged abilities atlas: 14px cells, 999 cells wide.
 *
 * Ids 113..118 are the native custom ability slots. Virtual ids start at 119 and are
 * allocated in blocks of six up to {@link #LAST_ALLOCATABLE_VIRTUAL_ID_BASE}, so no block
 * reaches {@link #LAST_RESERVED_CELL}.
 */
public final class AtlasDimensions
{

    /** Cell size in px. */
    public static final int CELL_SIZE = 14;
    /** The atlas cell count. */
    public static final int TOTAL_CELLS = 999;
    /** abilities.png width after the resize. */
    public static final int NEW_ATLAS_WIDTH = CELL_SIZE * TOTAL_CELLS;
    /** The atlas width minus one cell. */
    public static final int NEW_MAX_CLAMP = NEW_ATLAS_WIDTH - CELL_SIZE;
    /**
     * The six native custom ability slots (113..118).
     */
    public static final int NATIVE_CUSTOM_ABILITY_MIN = 113;
    /**
     * Six native ids, 113..118. Virtual ids start at 119. The last allowed base 992 gives ids
     * 992..997, below the reserved cell 998.
     */
    public static final int NATIVE_CUSTOM_ABILITY_MAX = 118;
    /** The lowest virtual id a technique may claim, one past the native slots. */
    public static final int FIRST_VIRTUAL_ID = NATIVE_CUSTOM_ABILITY_MAX + 1;

    /** The last cell of the grid, never allocated to a technique. */
    public static final int LAST_RESERVED_CELL = TOTAL_CELLS - 1;

    /**
     * The highest allocatable virtual id base.
     */
    public static final int LAST_ALLOCATABLE_VIRTUAL_ID_BASE = 992;

    private AtlasDimensions() {
    }
}
