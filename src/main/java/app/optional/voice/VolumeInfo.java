package app.optional.voice;

/**
 * Mutable public pair. Neither field is checked.
 */
public class VolumeInfo {

    public String name;
    public int volume;

    public VolumeInfo(String name, int volume) {
        this.name = name;
        this.volume = volume;
    }
}
