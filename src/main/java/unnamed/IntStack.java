/*
 * A growable stack of ints backed by an array that starts with 17 slots and grows by 5; top is the
 * index of the last value and is -1 when the stack is empty.
 */
package unnamed;

public final class IntStack {

    private int top;
    private int growStep = 5;
    private int capacity = 17;
    private int[] items;

    public IntStack() {
        items = new int[capacity];
        top = -1;
    }

    public final void push(int value) {
        ensureCapacity(1);
        items[++top] = value;
    }

    /**
     * With capacity 17 and top 16 the array is full: 1 >= 17 - 16 holds, so the array grows to 22
     * and indices 0..16 are copied.
     */
    private void ensureCapacity(int need) {
        if (top >= capacity || need >= capacity - top) {
            int[] bigger = new int[capacity + growStep];
            for (int i = 0; i <= top; i++) {
                bigger[i] = items[i];
            }
            items = bigger;
            capacity += growStep;
        }
    }

    /**
     * An index beyond top yields -1, which looks the same as a stored -1.
     */
    public final int get(int index) {
        if (top < index) {
            return -1;
        }
        return items[index];
    }

    public final int size() {
        return top + 1;
    }
}
