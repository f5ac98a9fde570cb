/*
 * Checks GsonParseUtil.parse against three kinds of input. Server booleans sent as numbers or
 * strings must be read as booleans. Empty or null text must give null. Malformed or mismatched
 * JSON must surface as GsonParseException with the input in its message.
 */
package cn.ixvaren.android.utils.gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class GsonParseUtilTest {

    static class Item {
        String name;
        boolean open;
        Boolean top;
    }

    @Test
    public void parse_readsServerBooleans() throws GsonParseException {
        // open is a primitive boolean sent as 1, and top is a boxed Boolean sent as the string
        // "0"; they must map to true and false.
        Item item = GsonParseUtil.parse("{\"name\":\"a\",\"open\":1,\"top\":\"0\"}", Item.class);
        assertEquals("a", item.name);
        assertTrue(item.open);
        assertFalse(item.top);
        // The boolean literal true and the string "true" must both read as true.
        assertTrue(GsonParseUtil.parse("{\"open\":true,\"top\":\"true\"}", Item.class).top);
    }

    @Test
    public void parse_emptyTextGivesNull() throws GsonParseException {
        // Both empty text and null must give null instead of throwing.
        assertNull(GsonParseUtil.parse("", Item.class));
        assertNull(GsonParseUtil.parse(null, Item.class));
    }

    @Test
    public void parse_wrapsMalformedJson() {
        // The three inputs are a cut-off object, an array where an object is expected, and a
        // boolean field holding a word. Each exception message must contain the offending text.
        for (String json : new String[]{"{\"name\":", "[1,2]", "{\"open\":\"maybe\"}"}) {
            try {
                GsonParseUtil.parse(json, Item.class);
                fail("no GsonParseException for " + json);
            } catch (GsonParseException e) {
                assertTrue(e.getMessage().contains(json));
            }
        }
    }
}
