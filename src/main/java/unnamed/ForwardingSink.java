/*
 * Wraps another Sink and passes write, flush, timeout and close straight to it, so a subclass
 * overrides only the calls it wants to intercept. The constructor rejects a null delegate.
 */
package unnamed;

import java.io.IOException;

public abstract class ForwardingSink implements Sink {
    /** {@link Sink} to which this instance is delegating. */
    public final Sink delegate;

    public ForwardingSink(Sink delegate) {
        if (delegate == null) throw new IllegalArgumentException("delegate == null");
        this.delegate = delegate;
    }

    @Override public void write(Buffer source, long byteCount)
            throws IOException {
        delegate.write(source, byteCount);
    }

    @Override public Timeout timeout() {
        return delegate.timeout();
    }

    @Override public void close() throws IOException {
        delegate.close();
    }

    @Override public void flush() throws IOException {
        delegate.flush();
    }

    @Override public String toString() {
        // Gives the subclass's simple name around the delegate's own text, so wrapped sinks print
        // as nested names.
        return getClass().getSimpleName() + "(" + delegate.toString() + ")";
    }
}
