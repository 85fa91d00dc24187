package cn.zenrevik.sing.service.media;

/**
 * Told the play position, in ms, while a player plays.
 */
public interface OnPositionChangedListener {
    void onPositionChanged(long position);
}
