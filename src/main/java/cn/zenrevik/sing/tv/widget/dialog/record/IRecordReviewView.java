/*
 * Callbacks a record-review screen receives: the playback position as formatted times plus a
 * fraction, and the mixing progress and outcome.
 */
package cn.zenrevik.sing.tv.widget.dialog.record;

import cn.zenrevik.sing.tv.iviews.IView;

public interface IRecordReviewView extends IView {
    void onReviewRecordPositionChanged(String current, String all, float progress);

    void onComposeProductProcess(int stepId, int currentStep, int totalStep);

    void onComposeProductResult(boolean success, int result);
}
