package cn.zenrevik.sing.utils.download;

/**
 * The type of App's shared download state; App holds the field and nothing calls it.
 */
public class FileDownloader {
}
