/*
 * Holds a value stamped with a time in milliseconds and reports when it has outlived a timeout
 * given in seconds.
 */
package RalbeNor;

class TimedValue {
    public long timestamp;
    public Object value;

    public boolean isExpired(int timeout) {
        // A negative timeout never expires. A timeout of 5 expires once 5000 ms have passed, and
        // the long cast keeps large timeouts from overflowing int.
        if (timeout < 0) {
            return false;
        }
        return System.currentTimeMillis() - timestamp >= ((long) timeout) * 1000;
    }

    public TimedValue copy() {
        TimedValue copy = new TimedValue();
        copy.timestamp = timestamp;
        // Requires value to be an Object[]. Only the array is cloned, and its elements are shared.
        copy.value = ((Object[]) value).clone();
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
