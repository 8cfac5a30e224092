/*
 * Checks that ZalneliaAds.initialize throws IllegalArgumentException with an exact message when
 * given the application context instead of an Activity, and never calls the status callback.
 */
package com.zalnelia.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppTestSupport;

/** initialize's context rule; the job itself is tested through the app in InitialiseJobTest. */
@RunWith(RobolectricTestRunner.class)
public class ZalneliaAdsInitializationTest {

    /**
     * Singletons are reset before each test so state left by other tests cannot change
     * initialize's outcome.
     */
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
}
