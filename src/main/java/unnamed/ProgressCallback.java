package unnamed;

public interface ProgressCallback {
    void onProgress(int position);

    /**
     * Returns a yes/no answer for a value and its buffered amount.
     */
    boolean accept(int value, int buffered);
}
