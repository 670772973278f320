/*
 * Robolectric tests for the XMLTV parser made by XmltvParserFactory and for ParseHelper's date
 * reading. Small documents are fed through parse, which adds a UTF-8 byte order mark in front, and
 * the resulting object tree is checked. The checks cover channels split into short id and
 * provider, programmes with every child element kind, tags, offline video entries, and how bad
 * numbers fail. The date test walks through each length of XMLTV date text and both zone forms.
 */
package com.miratix.xmltv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmltvParserTest {

    /**
     * Adding U+FEFF means every document sent through this helper also checks that a leading byte
     * order mark is skipped; the plain-stream case later covers its absence.
     */
    static Tv parse(String xml) throws Exception {
        byte[] body = ("\uFEFF" + xml).getBytes(StandardCharsets.UTF_8);
        return XmltvParserFactory.createXmltvParser().parse(new ByteArrayInputStream(body));
    }

    /**
     * Covers the common elements of a listing, read through a byte order mark.
     */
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
        // The id VTV1.vtv.vn splits at its first dot into channelId VTV1 and providerId vtv.vn.
        assertEquals("VTV1", channel.channelId);
        assertEquals("vtv.vn", channel.providerId);
        assertEquals("VTV 1", channel.displayName);
        assertEquals("http://host/vtv1.png", channel.icon.src);
        // Icon width and height are parsed into Integer fields.
        assertEquals(Integer.valueOf(40), channel.icon.width);

        Programme programme = tv.programmes.get(0);
        assertEquals("VTV1.vtv.vn", programme.channel);
        // start 20121215203000 +0700 gives hour 20 and minute 30 from its time digits, and the
        // offset is kept as text.
        assertEquals(Integer.valueOf(20), programme.start.hour);
        assertEquals(Integer.valueOf(30), programme.start.minute);
        assertEquals("+0700", programme.start.timezone);
        // stop 20121215220000 gives hour 22.
        assertEquals(Integer.valueOf(22), programme.stop.hour);
        assertEquals("News", programme.titles.get(0).value);
        assertEquals("Movie", programme.categories.get(0).value);
        // Directors are plain strings, while actors carry their role attribute.
        assertEquals("Ann", programme.credits.directors.get(0));
        assertEquals("Hero", programme.credits.actors.get(0).role);
        // Tags are read from top-level tag elements beside channels and programmes.
        assertTrue(tv.tags.size() == 1 && "Movie".equals(tv.tags.get(0).id));

        // a stream without a byte order mark reads the same
        Tv plain = XmltvParserFactory.createXmltvParser().parse(new ByteArrayInputStream(
                "<tv><channel id=\"VTV1.vtv.vn\"/></tv>".getBytes(StandardCharsets.UTF_8)));
        // The same split works without the mark, so the mark is optional.
        assertEquals("VTV1", plain.channels.get(0).channelId);
    }

    @Test
    public void parseHelperReadsEachDateForm() throws Exception {
        // Four digits give the year only. Month, day and time fields are set to 0, and date falls
        // on 1 January of that year.
        Date year = ParseHelper.createDate("2012");
        assertEquals(Integer.valueOf(2012), year.year);
        // The month field is 0 even though the date is in January, so 0 means "not given" rather
        // than January.
        assertEquals(Integer.valueOf(0), year.month);
        assertEquals(Integer.valueOf(0), year.hour);
        assertNull(year.timezone);
        assertEquals(new GregorianCalendar(2012, Calendar.JANUARY, 1).getTime(), year.date);

        Date month = ParseHelper.createDate("201203");
        // Six digits add the month counted from 1, so 03 gives 3, while date holds 1 March.
        assertEquals(Integer.valueOf(3), month.month);
        assertEquals(Integer.valueOf(0), month.day);
        assertEquals(new GregorianCalendar(2012, Calendar.MARCH, 1).getTime(), month.date);

        // Eight digits add the day.
        Date day = ParseHelper.createDate("20120305");
        assertEquals(Integer.valueOf(5), day.day);
        assertEquals(new GregorianCalendar(2012, Calendar.MARCH, 5).getTime(), day.date);

        // Fourteen digits add hours, minutes and seconds on a 24-hour clock.
        Date time = ParseHelper.createDate("20120305143015");
        assertEquals(new GregorianCalendar(2012, Calendar.MARCH, 5, 14, 30, 15).getTime(), time.date);
        // Without zone text, tz is null.
        assertNull(time.tz);

        // A numeric offset after a space fills both the timezone text and tz.
        Date offset = ParseHelper.createDate("20120305143000 +0700");
        assertEquals("+0700", offset.timezone);
        // the zone is kept beside the date, which stays in local time
        assertEquals(new GregorianCalendar(2012, Calendar.MARCH, 5, 14, 30).getTime(), offset.date);
        // +0700 is seven hours: 7 × 3600000 = 25200000 ms.
        assertEquals(7 * 3600000, offset.tz.getRawOffset());
        // A zone name in place of an offset is looked up by its id.
        Date named = ParseHelper.createDate("20120305143000 UTC");
        assertEquals("UTC", named.timezone);
        assertEquals("UTC", named.tz.getID());

        // Null and empty text give null instead of throwing, while text with no digits throws
        // XmltvParseException.
        assertNull(ParseHelper.createDate(null));
        assertNull(ParseHelper.createDate(""));
        try {
            ParseHelper.createDate("tonight");
            fail("an invalid date was accepted");
        } catch (XmltvParseException expected) {
        }
    }

    /**
     * Covers one programme holding each child element the parser reads, a second without them, and
     * the offline video entries.
     */
    @Test
    public void parserReadsEachProgrammeBranch() throws Exception {
        Tv tv = parse("<tv date=\"20121215\"><programme start=\"20121215203000\" channel=\"HBO.hbo\" showview=\"42\">"
                + "<title>Film</title><sub-title>Part 1</sub-title><category>Movie</category><category>Drama</category>"
                + "<icon src=\"a.png\" width=\"10\" height=\"20\"/><icon src=\"b.png\" width=\"\"/>"
                + "<rating system=\"MPAA\"><value>PG</value><icon src=\"pg.png\"/></rating>"
                + "<star-rating><value>3/5</value><icon src=\"star.png\" height=\"5\"/></star-rating>"
                + "<review type=\"url\" source=\"Paper\" reviewer=\"Ann\">http://r</review>"
                + "<length units=\"minutes\">90</length>"
                + "<video><present>yes</present><colour>no</colour><aspect>16:9</aspect><quality>HDTV</quality></video>"
                + "<audio><present>yes</present><stereo>dolby</stereo></audio>"
                + "<episode-num system=\"xmltv_ns\">0.1.0/1</episode-num>"
                + "<subtitles type=\"teletext\"><language lang=\"en\">English</language></subtitles>"
                + "<previously-shown start=\"20121201\" channel=\"VTV3.vtv.vn\"/><new/><premiere lang=\"en\">First</premiere>"
                + "<url>http://trailer</url></programme>"
                + "<programme start=\"20121215220000\" channel=\"HBO.hbo\"><title>Untagged</title></programme>"
                + "<videooffline id=\"1\"><title>Clip</title><title>Other</title><subtitle>Sub</subtitle>"
                + "<channelId>VTV1</channelId><url>clip.mp4</url><picture>clip.png</picture></videooffline>"
                + "<videoofflinechannellist id=\"2\"><channelId>VTV3</channelId><channelId>VTV6</channelId></videoofflinechannellist>"
                + "</tv>");

        // The root's date attribute 20121215 parses like any XMLTV date and gives day 15.
        assertEquals(Integer.valueOf(15), tv.date.day);
        Programme p = tv.programmes.get(0);
        // The showview text 42 becomes an Integer.
        assertEquals(Integer.valueOf(42), p.showview);
        assertEquals("Part 1", p.subTitles.get(0).value);
        // genre collects the category values as plain strings in document order.
        assertEquals(Arrays.asList("Movie", "Drama"), p.genre);
        assertEquals(Integer.valueOf(20), p.icons.get(0).height);
        // An empty width attribute and a missing height both give null instead of throwing.
        assertNull(p.icons.get(1).width);
        assertNull(p.icons.get(1).height);
        // ratings and star ratings share one list
        assertEquals(2, p.ratings.size());
        // The rating comes first and the star rating second, in document order.
        assertEquals("MPAA", p.ratings.get(0).system);
        assertEquals("PG", p.ratings.get(0).value);
        assertEquals("pg.png", p.ratings.get(0).icons.get(0).src);
        assertEquals("3/5", p.ratings.get(1).value);
        // Icons inside a star rating parse like other icons, here with height 5.
        assertEquals(Integer.valueOf(5), p.ratings.get(1).icons.get(0).height);
        Review review = p.reviews.get(0);
        // The type attribute url maps to ReviewType.url.
        assertEquals(ReviewType.url, review.type);
        assertEquals("Paper", review.source);
        assertEquals("Ann", review.reviewer);
        // The length body becomes a number and its units attribute a LengthUnits value.
        assertEquals(90, p.length.value);
        assertEquals(LengthUnits.minutes, p.length.units);
        // video children are kept as text, e.g. aspect 16:9.
        assertEquals("16:9", p.video.aspect);
        assertEquals("HDTV", p.video.quality);
        assertEquals("dolby", p.audio.stereo);
        // system xmltv_ns maps to EpisodeNumTypes.xmltv_ns, while the value text is kept as
        // written.
        assertEquals(EpisodeNumTypes.xmltv_ns, p.episodeNums.get(0).system);
        assertEquals("0.1.0/1", p.episodeNums.get(0).value);
        assertEquals(SubtitlestType.teletext, p.subtitles.get(0).type);
        assertEquals("English", p.subtitles.get(0).language.value);
        // previously-shown keeps its channel and parses its start, so 20121201 gives day 1.
        assertEquals("VTV3.vtv.vn", p.previouslyShown.channel);
        assertEquals(Integer.valueOf(1), p.previouslyShown.start.day);
        // An empty new element is enough to set isNew.
        assertTrue(p.isNew);
        assertEquals("First", p.premiere.value);
        // getTrailer returns the programme's url element.
        assertEquals("http://trailer", p.getTrailer());

        Programme untagged = tv.programmes.get(1);
        assertEquals("Untagged", untagged.titles.get(0).value);
        // The second programme has no category element, yet its first category is Other, so the
        // parser supplies that value when none is given.
        assertEquals("Other", untagged.categories.get(0).value);
        // isNew stays false without a new element.
        assertFalse(untagged.isNew);

        VideoOffline clip = tv.videoofflines.get(0);
        assertEquals("1", clip.id);
        // Of the clip's two title elements, only the first is kept.
        assertEquals("Clip", clip.title);
        assertEquals("Sub", clip.subtitle);
        // The channelId element fills the channelID field.
        assertEquals("VTV1", clip.channelID);
        assertEquals("clip.mp4", clip.url);
        assertEquals("clip.png", clip.picture);
        VideoOffline list = tv.videoofflinechannellists.get(0);
        assertEquals("2", list.id);
        // The channel list entry keeps the first of its two channelId elements, VTV3.
        assertEquals("VTV3", list.channelID);
    }

    @Test
    public void badNumbersFail() throws Exception {
        try {
            // A non-numeric icon width throws XmltvParseException.
            parse("<tv><channel id=\"a.b\"><icon src=\"x\" width=\"wide\"/></channel></tv>");
            fail("a bad icon size was accepted");
        } catch (XmltvParseException expected) {
        }
        try {
            // A bad showview throws NumberFormatException instead, so the two number fields fail
            // with different exception types.
            parse("<tv><programme start=\"20121215\" channel=\"a.b\" showview=\"abc\"></programme></tv>");
            fail("a bad showview was accepted");
        } catch (NumberFormatException expected) {
        }
    }
}
