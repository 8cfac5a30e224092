package com.zalnelia.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppTestSupport;

/** initialize's own rules; the job itself is tested through the app in InitialiseJobTest. */
@RunWith(RobolectricTestRunner.class)
public class ZalneliaAdsInitializationTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
    }

    @Test
    public void initializeRejectsAContextThatIsNotAnActivity() {
        try {
            ZalneliaAds.initialize(RuntimeEnvironment.getApplication(), null, status -> fail("no callback expected"));
            fail("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            assertEquals("Context needs to be of Activity type", expected.getMessage());
        }
    }

    @Test
    public void aNullContextCreatesNoInstance() {
        ZalneliaAds.initialize(null, null, status -> fail("no callback expected"));
        try {
            ZalneliaAds.isInitialized();
            fail("expected IllegalStateException");
        } catch (IllegalStateException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }
}
