package com.talnetec.ixvaren.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.talnetec.ixvaren.R;
import com.talnetec.ixvaren.TestSupport;
import com.talnetec.ixvaren.model.PLMessage;
import com.talnetec.ixvaren.ui.MainActivity;
import com.talnetec.ixvaren.ui.message.pl.PersonalLetterListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C1: the contacts tab shows the web contacts page, whose "send letter" opens a chat. */
@RunWith(RobolectricTestRunner.class)
public class WebContactFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.signIn("zhangsan");
    }

    @Test
    public void contactsPageStartsALetterToTheChosenUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getTabManager().getItemAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getTabManager().getCurrentFragment() instanceof WebContactFragment);
        WebView web = (WebView) main.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/op/contacts/index.html"));

        // the page's link calls the JS interface with the account of the user
        Object page = shadowOf(web).getJavascriptInterface("nativePageListener");
        page.getClass().getMethod("createPLMessage", String.class).invoke(page, "lisi");
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalLetterListActivity.class.getName(), chat.getComponent().getClassName());
        PLMessage group = (PLMessage) chat.getSerializableExtra("pl_group");
        assertEquals(2, group.getMemberList().get(0).getId());
    }
}
