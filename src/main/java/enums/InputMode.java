package enums;

/** Tab index of the screen opening the language picker (photo mode passes 2). */
public enum InputMode {
    /**
     * 0 and 1 are tab indices. Photo mode's 2 lies outside this enum.
     */
    Text(0), Voice(1);

    private final int value;

    InputMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
