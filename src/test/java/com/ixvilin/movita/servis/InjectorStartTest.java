package com.ixvilin.movita.servis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mivaro.and.essentials.BaseApplication;
import org.mivaro.and.essentials.annotations.PostInit;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The injector's start on an application with a @PostInit method of its own. A class of its own,
 * since the injector starts once a JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InjectorStartTest.PostInitApp.class)
public class InjectorStartTest {

    public static class PostInitApp extends BaseApplication {
        int postInits;

        @PostInit
        public void counted() {
            postInits++;
        }
    }

    @Test
    public void theApplicationsPostInitRunsOnce() {
        assertEquals(1, ((PostInitApp) RuntimeEnvironment.getApplication()).postInits);
    }
}
