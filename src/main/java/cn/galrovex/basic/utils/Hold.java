/*
 * A mutable two-value container: the constructor stores both values, each setter replaces one side
 * without touching the other, and nulls are accepted.
 */
package cn.galrovex.basic.utils;

/**
 * A pair of values that can be replaced one at a time.
 */
public class Hold<L, R> {
    private L left;
    private R right;

    public Hold(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public void setLeft(L left) {
        this.left = left;
    }

    public R getRight() {
        return right;
    }

    public void setRight(R right) {
        this.right = right;
    }
}
