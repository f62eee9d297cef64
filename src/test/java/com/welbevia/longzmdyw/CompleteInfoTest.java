/*
 * Drives the profile-completion screen that a newly logged-in user without a name reaches. A
 * student picks a grade on a wheel dialog, while a teacher sees no grade row. The name field
 * strips whitespace, refuses emoji and caps length. Submitting posts /completeData to the test
 * server and starts MainActivity. An ended session instead sends the user back to the welcome
 * screen with the stored token cleared. Server requests are only matched from the index recorded
 * just before the click, so earlier traffic can't satisfy the checks.
 */
package com.welbevia.longzmdyw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welbevia.datalibrary.DataManager;
import com.welbevia.longzmdyw.view.CompleteInfoActivity;
import com.welbevia.longzmdyw.view.MainActivity;
import com.welbevia.longzmdyw.view.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CompleteInfoTest extends AppTestBase {
    /**
     * Logs in through the login screen for the given role. An unknown phone leads to
     * CompleteInfoActivity, which is then opened.
     */
    private static CompleteInfoActivity newUser(String phone, int role) throws Exception {
        logIn(loginScreen(role), phone);
        return open(waitForStarted());
    }

    private static String completeSent(int from) {
        // Waits on the same slice that the next line searches, so get() never meets an empty
        // Optional. Skipping the first `from` entries keeps earlier requests out of the match.
        waitFor(() -> server.requests().stream().skip(from).anyMatch(r -> r.startsWith("POST /completeData")));
        return server.requests().stream().skip(from).filter(r -> r.startsWith("POST /completeData")).findFirst().get();
    }

    @Test
    public void studentPicksGradeAndSubmits() throws Exception {
        CompleteInfoActivity c = newUser("13900000071", 1);
        View next = c.findViewById(R.id.button_complete_next);
        type(c.findViewById(R.id.et_complete_name), "王五");
        // A name alone isn't enough for a student. The button stays unclickable until a grade is
        // chosen.
        assertFalse(next.isClickable());
        c.findViewById(R.id.rl_complete_grade).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        NumberPicker picker = wheel.findViewById(R.id.wheelview_dialog);
        // Calls the picker's change listener directly with new value 3, as a scroll would. The
        // sure button then commits it, giving the util_3_grade label on screen and grade "3" in
        // the request.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 3);
        wheel.findViewById(R.id.tv_dialog_sure).performClick();
        assertEquals(c.getString(R.string.util_3_grade), ((TextView) c.findViewById(R.id.tv_complete_grade)).getText().toString());
        assertTrue(next.isClickable());
        int from = server.requests().size();
        next.performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        String sent = completeSent(from);
        assertTrue(sent, sent.contains("\"name\":\"王五\"") && sent.contains("\"grade\":\"3\""));
        assertTrue(c.isFinishing());
    }

    @Test
    public void teacherNameRulesAndRefusal() throws Exception {
        CompleteInfoActivity c = newUser("13900000072", 2);
        EditText name = c.findViewById(R.id.et_complete_name);
        View next = c.findViewById(R.id.button_complete_next);
        assertEquals(View.GONE, c.findViewById(R.id.rl_complete_grade).getVisibility());
        // Whitespace-only input, a space then a newline, is dropped entirely and leaves the field
        // empty.
        type(name, " \n");
        assertEquals("", name.getText().toString());
        assertFalse(next.isClickable());
        name.getText().append("赵😀");
        name.getText().append("☀");
        // Appending an emoji to the field brings up the refusal toast.
        assertEquals("不支持输入表情", ShadowToast.getTextOfLatestToast());
        type(name, "赵 六");
        assertEquals("赵六", name.getText().toString());
        assertTrue(next.isClickable());
        // Ten more characters on top of two leaves the first ten, so the name is capped at ten
        // characters.
        name.getText().append("一二三四五六七八九十");
        assertEquals("赵六一二三四五六七八", name.getText().toString());
        // Back is consumed (onKeyDown returns true) but the activity stays open, so the user can't
        // leave mid-completion with back.
        assertTrue(c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(c.isFinishing());

        name.setText("");
        assertFalse(next.isClickable());
        // Clicking the disabled button still runs its handler, which toasts the empty-name message
        // and starts nothing.
        next.performClick();
        waitFor(() -> "姓名不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(nextStarted());

        type(name, "赵六");
        int from = server.requests().size();
        next.performClick();
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // A teacher's submission carries no grade field at all.
        assertFalse(completeSent(from).contains("grade"));
    }

    // the same phone signs in elsewhere: the next request here gets 401
    @Test
    public void endedSessionGoesBackToWelcome() throws Exception {
        signIn("13900000073", 1, null);
        CompleteInfoActivity c = open(launch());
        // Lets the phone's one-minute code window pass, so signing in again can get a fresh code
        // and session.
        codeWindowPassed("13900000073");
        signIn("13900000073", 1, null);
        c.findViewById(R.id.iv_complete_pic).performClick();
        Intent next = waitForStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Only these two flag bits are compared: welcome must open as a new task with the old back
        // stack cleared.
        assertEquals(flags, next.getFlags() & flags);
        // The stored token is removed, not merely replaced.
        assertNull(DataManager.getStringUserPref(app(), "token"));
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(c.isFinishing());
    }
}
