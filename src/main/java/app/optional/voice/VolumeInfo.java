/*
 * A plain pair of one user's id and their volume level.
 */
package app.optional.voice;

public class VolumeInfo {

    public String uid;
    public int volume;

    public VolumeInfo(String uid, int volume) {
        this.uid = uid;
        this.volume = volume;
    }
}
