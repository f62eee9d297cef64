/*
 * Tests the welcome screen. The student and teacher entries each open LoginActivity with
 * login_type 1 or 2. A single Back press shows the exit warning without finishing.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.welbevia.longzmdyw.view.LoginActivity;
import com.welbevia.longzmdyw.view.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends AppTestBase {
    @Test
    public void rolesOpenLogin() throws Exception {
        WelcomeActivity welcome = open(launch());
        int[] roles = {R.id.ll_login_student, R.id.ll_login_teacher};
        for (int i = 0; i < roles.length; i++) {
            welcome.findViewById(roles[i]).performClick();
            Intent next = nextStarted();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // The index plus one gives login_type: student is 1 and teacher is 2.
            assertEquals(i + 1, next.getIntExtra("login_type", 0));
        }
    }

    // One Back only (a second within 2 s calls System.exit); the app's clock is Robolectric's uptime
    @Test
    public void backOnceWarns() throws Exception {
        WelcomeActivity welcome = open(launch());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The assert makes sure the clock has passed the 2 s window before the first press.
        assertTrue(SystemClock.uptimeMillis() > 2000);
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());
    }
}
