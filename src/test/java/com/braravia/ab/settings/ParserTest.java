/*
 * Parser.readSettings looks a key up in the reply's "param" array of one-key objects. A repeated
 * "lang" yields its last value, "german", and a missing key or non-JSON text yields "".
 */
package com.braravia.ab.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void readsTheLastParamEntryOfAKeyAndEmptyForAMissingOne() {
        Parser p = new Parser("{\"rval\":0,\"msg_id\":3,\"param\":[{\"lang\":\"english\"},{\"fw_ver\":\"0.0.8.435\"},{\"lang\":\"german\"}]}");
        assertEquals("german", p.readSettings("lang"));
        assertEquals("0.0.8.435", p.readSettings("fw_ver"));
        assertEquals("", p.readSettings("ssid"));
        assertEquals("", new Parser("not json").readSettings("lang"));
    }
}
