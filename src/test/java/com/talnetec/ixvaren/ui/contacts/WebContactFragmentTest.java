/*
 * Checks the contacts tab of MainActivity: tab 4 shows WebContactFragment, whose web view loads
 * the local server's contacts page. The test fetches that page's HTML itself and uses linkCode to
 * pull the code from a user's link. It then calls the page's JavaScript interface by reflection,
 * as the link would, and checks that the user's own code is refused while another user's code
 * opens a chat.
 */
package com.talnetec.ixvaren.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.talnetec.ixvaren.App;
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
import org.robolectric.shadows.ShadowToast;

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
        // Tab index 4 is the contacts tab; idling commits the fragment switch.
        main.getTabManager().getItemAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getTabManager().getCurrentFragment() instanceof WebContactFragment);
        WebView web = (WebView) main.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/op/contacts/index.html"));

        // the page's links call the JS interface with the code of the user; my own is refused
        String html = new String(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        // The object registered under nativePageListener is only typed as Object here, so
        // createPLMessage is called by reflection.
        Object page = shadowOf(web).getJavascriptInterface("nativePageListener");
        App.Logger.toast = null;
        // Passing the signed-in user's own code must show the toast checked next and start no
        // activity.
        page.getClass().getMethod("createPLMessage", String.class).invoke(page, linkCode(html, "张三"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不能给自己发私信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
        page.getClass().getMethod("createPLMessage", String.class).invoke(page, linkCode(html, "李四"));
        // For another user, the chat screen is started asynchronously, so the test waits for it.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalLetterListActivity.class.getName(), chat.getComponent().getClassName());
        PLMessage group = (PLMessage) chat.getSerializableExtra("pl_group");
        // The chat group's first member must be user 2, the user whose link code was passed.
        assertEquals(2, group.getMemberList().get(0).getId());
    }

    /** The code the page's "发私信" link of that user sends */
    private static String linkCode(String html, String name) {
        // Matches a list item with the user's name, a space and a javascript link to
        // createPLMessage, and captures the quoted argument up to the next single quote.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<li>" + name + " <a href=\"javascript:"
                + "nativePageListener.createPLMessage\\('([^']*)'\\)").matcher(html);
        // If nothing matches, the assertion message is the whole page, which shows what was
        // served.
        assertTrue(html, m.find());
        return m.group(1);
    }
}
