package RalbeNor;

/** Two parallel int arrays of the same capacity and a count of used entries. */
public final class IntTable {
    public final int[] keys;
    public final int[] values;
    public int size = 0;

    /**
     * Both arrays share one fixed capacity. size starts at 0 and is not bounded here.
     */
    IntTable(int cap) { keys = new int[cap]; values = new int[cap]; }
}
