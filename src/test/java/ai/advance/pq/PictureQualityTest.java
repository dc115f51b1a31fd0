/*
 * Robolectric tests for GuardianPictureQualitySDK. A batch check of made-up bitmaps reports each
 * result and a batch verdict through FaceCheckListener, and ResponseParser turns response text
 * into a CheckResult.
 */
package ai.advance.pq;

import ai.advance.pqlib.GuardianPictureQualitySDK;
import ai.advance.pqlib.callback.FaceCheckListener;
import ai.advance.pqlib.entity.BitmapEntity;
import ai.advance.pqlib.entity.CheckResult;
import ai.advance.pqlib.util.ResponseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PictureQualityTest {

    /**
     * Both fields are filled from the listener. JUnit makes a fresh instance for each test, so
     * every test starts with no results.
     */
    private final List<CheckResult> results = new ArrayList<>();
    /**
     * Starts true, so reading false after the batch proves onBatchComplete ran with false.
     */
    private final boolean[] allOk = {true};

    private ArrayList<BitmapEntity> checkBatch(int count) throws Exception {
        ArrayList<BitmapEntity> entities = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            BitmapEntity entity = new BitmapEntity();
            // Three bytes, not a real image; the tests only look at how the SDK reports them.
            entity.bitmapBytes = new byte[]{1, 2, 3};
            entity.width = 150;
            entity.height = 200;
            entities.add(entity);
        }
        final CountDownLatch done = new CountDownLatch(1);
        GuardianPictureQualitySDK.checkBatch(entities, new FaceCheckListener() {
            @Override
            public void onResult(CheckResult checkResult) {
                results.add(checkResult);
            }

            @Override
            public void onBatchComplete(boolean isAllSuccess) {
                allOk[0] = isAllSuccess;
                done.countDown();
            }
        });
        // The latch is counted down only in onBatchComplete, so a batch that does not complete
        // within 10 s fails here.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Returned so a test can check that the SDK emptied the list.
        return entities;
    }

    @Test
    public void checkBatchReportsEachRefusalAndClearsTheEntities() throws Exception {
        // With an application but invented keys, both entities are refused as LICENSE_INVALID and
        // the batch is not all successful.
        GuardianPictureQualitySDK.init("access", "secret", RuntimeEnvironment.getApplication());
        ArrayList<BitmapEntity> entities = checkBatch(2);
        assertEquals(2, results.size());
        assertFalse(results.get(0).success);
        assertEquals("LICENSE_INVALID", results.get(0).code);
        assertFalse(allOk[0]);
        assertTrue(entities.isEmpty());
    }

    @Test
    public void aCheckThatThrowsCarriesItsError() throws Exception {
        // Without an application the check cannot name the app to the licence server.
        GuardianPictureQualitySDK.init("access", "secret", null);
        checkBatch(1);
        assertTrue(results.get(0).exception instanceof NullPointerException);
        assertFalse(allOk[0]);
    }

    @Test
    public void responsesParse() {
        // A SUCCESS code marks success and keeps the data. An empty body gives NO_RESPONSE, while
        // text that is not JSON fails with no code.
        CheckResult ok = ResponseParser.parse("{\"code\":\"SUCCESS\",\"message\":\"m\",\"data\":\"d\"}");
        assertTrue(ok.success);
        assertEquals("d", ok.data);
        assertEquals("NO_RESPONSE", ResponseParser.parse("").code);
        CheckResult garbage = ResponseParser.parse("not json");
        assertFalse(garbage.success);
        assertEquals(null, garbage.code);
    }
}
