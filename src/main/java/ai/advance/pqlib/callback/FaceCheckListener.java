/*
 * Callback for `checkBatch`: one `onResult` per image, then a single `onBatchComplete`, all on the
 * worker thread.
 */
package ai.advance.pqlib.callback;

import ai.advance.pqlib.entity.CheckResult;

public interface FaceCheckListener
{
    void onResult(CheckResult checkResult);

    /**
     * This is for {@link ai.advance.pqlib.GuardianPictureQualitySDK#checkBatch}
     *
     * @param isAllSuccess true if all image checked is successful
     */
    void onBatchComplete(boolean isAllSuccess);
}
