package com.sysavio.convert_rewards.view.activity;

import android.content.Intent;
import android.os.Looper;

import com.sysavio.convert_rewards.JobSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void backend() throws Exception {
        JobSupport.startBackend();
    }

    @After
    public void stop() {
        JobSupport.stopBackend();
    }

    @Test
    public void freshStartOpensRegistrationAfterTheSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(RegisterActivity.class, next).setup();
    }
}
