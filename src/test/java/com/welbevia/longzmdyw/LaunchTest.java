package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welbevia.longzmdyw.view.CompleteInfoActivity;
import com.welbevia.longzmdyw.view.MainActivity;
import com.welbevia.longzmdyw.view.WelcomeActivity;

import org.junit.Test;

public class LaunchTest extends AppTestBase {
    @Test
    public void withoutSessionGoesToWelcome() throws Exception {
        assertEquals(WelcomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void namedUserGoesToMain() throws Exception {
        signIn("13800000001", 1, "张三");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void unnamedUserGoesToComplete() throws Exception {
        signIn("13800000002", 2, null);
        Intent next = launch();
        assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("login_type", 0));
    }
}
