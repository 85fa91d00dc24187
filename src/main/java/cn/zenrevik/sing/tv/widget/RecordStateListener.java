/*
 * A callback interface with a single startRecord notification.
 */
package cn.zenrevik.sing.tv.widget;

public interface RecordStateListener {
    void startRecord();
}
