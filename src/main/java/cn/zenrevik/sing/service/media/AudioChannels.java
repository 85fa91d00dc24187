/*
 * Holds a process-wide channel count that DecodeRawPlayer overwrites from its decoder.
 */
package cn.zenrevik.sing.service.media;

public class AudioChannels
{
  public AudioChannels() {}
  
  public static int channelCount = 1;
}
