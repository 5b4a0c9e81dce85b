// Replacement of the picturepicker library's PickOptions, written from its callers.
package devin.com.picturepicker.options;

/**
 * How pictures are picked.
 */
public class PickOptions {

    private final boolean multiMode;

    private PickOptions(Builder builder) {
        this.multiMode = builder.multiMode;
    }

    /**
     * True when more than one picture may be picked.
     */
    public boolean isMultiMode() {
        return multiMode;
    }

    public static class Builder {
        private boolean multiMode;

        public Builder setMultiMode(boolean multiMode) {
            this.multiMode = multiMode;
            return this;
        }

        public PickOptions build() {
            return new PickOptions(this);
        }
    }
}
