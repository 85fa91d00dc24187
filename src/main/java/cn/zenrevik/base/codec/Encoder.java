package cn.zenrevik.base.codec;

/**
 * Base of the audio encoders.
 */
public abstract class Encoder {
}
