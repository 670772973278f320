package com.miratix.xmltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmltvParserTest {

    static Tv parse(String xml) throws Exception {
        byte[] body = ("\uFEFF" + xml).getBytes(StandardCharsets.UTF_8);
        return XmltvParserFactory.createXmltvParser().parse(new ByteArrayInputStream(body));
    }

    @Test
    public void parsesChannelsProgrammesAndTags() throws Exception {
        Tv tv = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
                + "<channel id=\"VTV1.vtv.vn\"><display-name>VTV 1</display-name>"
                + "<icon src=\"http://host/vtv1.png\" width=\"40\" height=\"30\"/></channel>\n"
                + "<tag id=\"Movie\" value=\"Movie\"/>\n"
                + "<programme start=\"20121215203000 +0700\" stop=\"20121215220000 +0700\" channel=\"VTV1.vtv.vn\">"
                + "<title lang=\"en\">News</title><category lang=\"en\">Movie</category>"
                + "<credits><director>Ann</director><actor role=\"Hero\">Bob</actor></credits></programme>\n"
                + "</tv>");

        Channel channel = tv.channels.get(0);
        assertEquals("VTV1", channel.channelId);
        assertEquals("vtv.vn", channel.providerId);
        assertEquals("VTV 1", channel.displayName);
        assertEquals("http://host/vtv1.png", channel.icon.src);
        assertEquals(Integer.valueOf(40), channel.icon.width);

        Programme programme = tv.programmes.get(0);
        assertEquals("VTV1.vtv.vn", programme.channel);
        assertEquals(Integer.valueOf(20), programme.start.hour);
        assertEquals(Integer.valueOf(30), programme.start.minute);
        assertEquals("+0700", programme.start.timezone);
        assertEquals(Integer.valueOf(22), programme.stop.hour);
        assertEquals("News", programme.titles.get(0).value);
        assertEquals("Movie", programme.categories.get(0).value);
        assertEquals("Ann", programme.credits.directors.get(0));
        assertEquals("Hero", programme.credits.actors.get(0).role);
        assertTrue(tv.tags.size() == 1 && "Movie".equals(tv.tags.get(0).id));
    }
}
