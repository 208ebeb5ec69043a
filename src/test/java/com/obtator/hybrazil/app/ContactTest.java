/*
 * Drives the contact tab (pager index 6) through its send button. A filled form is posted to the
 * site, whose recorded messages are checked, and the answer shows as a toast. Subject and message
 * are cleared, while name, email and phone come back in a fresh activity. A failed send puts
 * subject and message back. A send run after the activity is destroyed still posts but shows no
 * toast. Empty required fields get an error, the topmost takes focus and nothing is posted.
 */
package com.obtator.hybrazil.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTestBase {

    /**
     * FIELDS and VALUES are parallel: the value at index i goes into the field at index i. Indices
     * 3 and 4 are subject and message, which the tests look up by index.
     */
    private static final int[] FIELDS = {R.id.edtContactName, R.id.edtContactEmail, R.id.edtContactPhone,
            R.id.edtContactSubject, R.id.edtContactMessage};

    /**
     * Each call launches a new MainActivity, so a second call shows what the tab restores on a
     * fresh launch.
     */
    private static View contactTab() {
        return openTab(Robolectric.setupActivity(MainActivity.class), 6).getView();
    }

    private static EditText field(View tab, int id) {
        return (EditText) tab.findViewById(id);
    }

    private static final String[] VALUES = {"João", "joao@example.com", "81 99999-0000", "Curso de férias", "Há vagas em janeiro?"};

    private static void send(View tab) {
        for (int i = 0; i < FIELDS.length; i++)
            field(tab, FIELDS[i]).setText(VALUES[i]);
        tab.findViewById(R.id.btnSendContact).performClick();
    }

    @Test
    public void sendPostsTheFormToastsTheAnswerAndKeepsTheSender() throws Exception {
        View tab = contactTab();
        send(tab);

        // Subject and message are already empty before the answer is awaited, so clearing happens
        // on click and not on success.
        assertEquals("", field(tab, R.id.edtContactSubject).getText().toString());
        assertEquals("", field(tab, R.id.edtContactMessage).getText().toString());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Obrigado, João! Recebemos sua mensagem \"Curso de férias\".", ShadowToast.getTextOfLatestToast());
        Map<String, String> received = new HashMap<String, String>();
        // The names the site must receive, in the same order as VALUES, so the expected map pairs
        // them by index.
        String[] names = {"name", "email", "phone", "subject", "message"};
        for (int i = 0; i < names.length; i++)
            received.put(names[i], VALUES[i]);
        assertEquals(received, site.messages.get(0));

        View again = contactTab();
        assertEquals("João", field(again, R.id.edtContactName).getText().toString());
        assertEquals("joao@example.com", field(again, R.id.edtContactEmail).getText().toString());
        assertEquals("81 99999-0000", field(again, R.id.edtContactPhone).getText().toString());
    }

    @Test
    public void aSendThatFailsIsToldAndPutsSubjectAndMessageBack() throws Exception {
        View tab = contactTab();
        // Stopping the site before sending makes the post fail, which the app must report with its
        // send-error string.
        site.stop();
        send(tab);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(tab.getContext().getString(R.string.contact_msg_send_error), ShadowToast.getTextOfLatestToast());
        assertEquals(VALUES[3], field(tab, R.id.edtContactSubject).getText().toString());
        assertEquals(VALUES[4], field(tab, R.id.edtContactMessage).getText().toString());
    }

    @Test
    public void leavingBeforeTheSendRunsOrIsAnsweredIsNoCrash() throws Exception {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = openTab(app.get(), 6).getView();
        List<Runnable> sends = new ArrayList<Runnable>();
        // Queues the AsyncTask instead of running it, so the activity can be destroyed before the
        // post starts. Running sends.get(0) afterwards shows that the post still reaches the site
        // and that no toast follows.
        ShadowPausedAsyncTask.overrideExecutor(sends::add);
        send(tab);
        app.pause().stop().destroy();
        sends.get(0).run();
        ShadowLooper.idleMainLooper();

        assertEquals(VALUES[3], site.messages.get(0).get("subject"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFieldsAreMarkedAndTheTopmostTakesFocusAndNothingIsSent() throws Exception {
        View tab = contactTab();
        field(tab, R.id.edtContactEmail).setText("joao@example.com");
        field(tab, R.id.edtContactPhone).setText("81 99999-0000");
        field(tab, R.id.edtContactMessage).setText("Olá");
        tab.findViewById(R.id.btnSendContact).performClick();
        // The sleep gives any send that was started by mistake time to reach the site before the
        // empty-messages check.
        Thread.sleep(300);

        String error = tab.getContext().getString(R.string.contact_msg_error);
        assertEquals(error, field(tab, R.id.edtContactName).getError().toString());
        assertEquals(error, field(tab, R.id.edtContactSubject).getError().toString());
        assertNull(field(tab, R.id.edtContactEmail).getError());
        assertNull(field(tab, R.id.edtContactMessage).getError());
        // Name sits above subject, so name, as the topmost empty field, must hold focus.
        assertTrue(field(tab, R.id.edtContactName).isFocused());
        assertEquals("Olá", field(tab, R.id.edtContactMessage).getText().toString());
        assertTrue(site.messages.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
