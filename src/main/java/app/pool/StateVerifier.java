package app.pool;

/**
 * Recycled-state flag of a pooled object (the role of Glide's StateVerifier, whose setRecycled is
 * package-private there and so cannot be called from this package).
 */
public class StateVerifier {

    private volatile boolean recycled;

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public void throwIfRecycled() {
        if (recycled) {
            throw new IllegalStateException("Already released");
        }
    }
}
