package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welbevia.longzmdyw.view.WelcomeActivity;

import org.junit.Test;

public class SmokeTest extends AppTestBase {
    @Test
    public void launchWithoutSessionGoesToWelcome() {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
