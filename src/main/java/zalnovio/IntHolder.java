package zalnovio;

/**
 * Mutable holder for an int value or an int array.
 */
public final class IntHolder {

    /**
     * Holds a single int, used when a value must be changed through a reference.
     */
    public int value = 0;
    public int[] values;

    public IntHolder() {
    }

    public IntHolder(final int val) {

        value = val;
    }

    public IntHolder(final int[] values) {

        this.values = values;
    }
}
