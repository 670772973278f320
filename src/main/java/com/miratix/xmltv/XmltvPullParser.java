/*
 * Builds a Tv model from an XMLTV-style document by walking XmlPullParser events. The stream entry
 * point strips a byte order mark and hands off to the parser entry point. That method scans
 * top-level start tags and passes each recognised element to a create method. Each create method
 * reads the element's attributes first, then steps through its children until the matching end
 * tag, so the shared parser is left on that end tag for the caller's next(). Checked pull-parser
 * and I/O errors are wrapped in XmltvParseException; runtime exceptions from number and enum
 * parsing are not.
 */
package com.miratix.xmltv;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

final class XmltvPullParser implements XmltvParser {

	@Override
	public Tv parse(InputStream is) throws XmltvParseException {
		try { 
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();

			// skip the leading byte order mark, when there is one
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			// The read-ahead limit of 1 lets reset() rewind after reading exactly one char, so a
			// document without a BOM loses nothing. The reader decodes with the platform default
			// charset, so the BOM is only recognised if it decodes to U+FEFF.
			reader.mark(1);
			if (reader.read() != '\uFEFF')
				reader.reset();
			xpp.setInput(reader);
			
			// The parser is positioned at START_DOCUMENT here, which the event loop in
			// parse(XmlPullParser) expects.
			return parse(xpp);
		} catch (XmlPullParserException e) {
			throw new XmltvParseException(e);
		} catch (IOException e) {
			throw new XmltvParseException(e);
		}
	}
	
	/**
	 * Works from the parser's current event onward, so a parser that was already advanced only
	 * contributes the remaining elements. Matching is on element names anywhere in the document,
	 * not only direct children of tv. Nesting is not checked.
	 */
	@Override
	public Tv parse(XmlPullParser xpp) throws XmltvParseException{
		Tv tv = new Tv();
		
		try {
		    int eventType;

			eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					// A fresh Tv from the tv element's attributes replaces the one created above,
					// so anything collected before the tv start tag is dropped.
					if (name.equals("tv")) {
						tv = createTv(xpp);
						// Cleared so the list is only created lazily below; a document with no
						// programme elements returns programmes as null while the other lists stay
						// as Tv built them.
						tv.programmes = null;
					}
					else if (name.equals("channel")) {
						// createChannel and the other looping helpers consume up to their own end
						// tag, so the next() below moves past the element rather than revisiting
						// its children.
						tv.channels.add(createChannel(xpp));
					}
					else if (name.equals("programme")) {
						if (tv.programmes == null)
							tv.programmes = new ArrayList<Programme>();
						
						tv.programmes.add(createProgramme(xpp));
					}
					else if (name.equals("tag")) {
						// createTag does not advance the parser, so any children of tag are then
						// seen by this loop and ignored unless their names match a case here.
						tv.tags.add(createTag(xpp));
					}
					else if (name.equals("videooffline")) {
						tv.videoofflines.add(createVideoOffline(xpp));
					} else if (name.equals("videoofflinechannellist")) {
						tv.videoofflinechannellists
						.add(createVideoOfflineChannelList(xpp));
					}
				}

				// Each event, including text and end tags, passes through here; only START_TAG
				// events are inspected.
				eventType = xpp.next();
		    }
		} catch (XmlPullParserException e) {
			throw new XmltvParseException(e);
		} catch (IOException e) {
			throw new XmltvParseException(e);
		}
		
		return tv;
	}

	/**
	 * Reads two attributes only; a missing attribute is passed on as null.
	 */
	private Tag createTag(XmlPullParser xpp) {
		return new Tag(xpp.getAttributeValue(null, "id"), xpp.getAttributeValue(null, "value"));
	}

	/**
	 * The lang attribute is read before nextText() because nextText() leaves the parser on the
	 * END_TAG, where the start tag's attributes are no longer available.
	 */
	private static I18nValue createI18nValue(XmlPullParser xpp) throws XmlPullParserException, IOException {
	    return new I18nValue(xpp.getAttributeValue(null, "lang"), xpp.nextText());
	}
	
	/**
	 * Does not move the parser, so the caller's loop continues from the icon start tag. For
	 * example, width="64" with an empty height gives Icon(src, 64, null), while width="64px"
	 * throws XmltvParseException.
	 */
	private static Icon createIcon(XmlPullParser xpp) throws XmltvParseException {
		try {
			String width = xpp.getAttributeValue(null, "width");
		    String height = xpp.getAttributeValue(null, "height");

			return new Icon(xpp.getAttributeValue(null, "src"),
							width == null || width.length() == 0 ? null : Integer.parseInt(width), 
							height == null  || height.length() == 0 ? null : Integer.parseInt(height));
		} catch (NumberFormatException nfe) {
			throw new XmltvParseException(nfe);
		}
	}

	/**
	 * Only the tv element's attributes are read; its children are handled by the main loop in
	 * parse.
	 */
	private Tv createTv(XmlPullParser xpp) throws XmltvParseException {
		Tv tv = new Tv();
		
		tv.date = ParseHelper.createDate(xpp.getAttributeValue(null, "date"));  
		tv.sourceInfoUrl = xpp.getAttributeValue(null, "source-info-url");
		tv.sourceInfoName = xpp.getAttributeValue(null, "source-info-name");
		tv.sourceDataUrl = xpp.getAttributeValue(null, "source-data-url");
		tv.generatorInfoName = xpp.getAttributeValue(null, "generator-info-name");
		tv.generatorInfoUrl = xpp.getAttributeValue(null, "generator-info-url");
		
		return tv;
	}

	/**
	 * Scans until the END_TAG named videooffline. A nested element with that same name would end
	 * the scan early. Each text field keeps its first non-empty value, so a later duplicate tag is
	 * skipped.
	 */
	private VideoOffline createVideoOffline(XmlPullParser xpp)
			throws XmltvParseException, IOException, XmlPullParserException {
		VideoOffline videooffline = new VideoOffline();
		videooffline.id = xpp.getAttributeValue(null, "id");
		int eventType;

		eventType = xpp.next();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (name.equals("title")) {
					if (videooffline.title == null
							|| videooffline.title.equals("")) {
						videooffline.title = xpp.nextText();
					}
				} else if (name.equals("subtitle")) {
					if (videooffline.subtitle == null
							|| videooffline.subtitle.equals("")) {
						videooffline.subtitle = xpp.nextText();
					}
				} else if (name.equals("channelId")) {
					// Unlike the other fields, channelID keeps the first value even when it is
					// empty, because only null is tested.
					if (videooffline.channelID == null) {
						videooffline.channelID = xpp.nextText();
					}
				} else if (name.equals("url")) {
					if (videooffline.url == null
							|| videooffline.url.equals("")) {
						videooffline.url = xpp.nextText();
					}
				} else if (name.equals("picture")) {
					if (videooffline.picture == null
							|| videooffline.picture.equals("")) {
						videooffline.picture = xpp.nextText();
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String name = xpp.getName();

				if (name.equals("videooffline")) {
					break;
				}
			}
			eventType = xpp.next();
		}

		return videooffline;
	}

	/**
	 * Reuses VideoOffline for the channel-list element but fills only id and the first channelId;
	 * title, url and the rest stay unset.
	 */
	private VideoOffline createVideoOfflineChannelList(XmlPullParser xpp)
			throws XmltvParseException, IOException, XmlPullParserException {
		VideoOffline videooffline = new VideoOffline();
		videooffline.id = xpp.getAttributeValue(null, "id");
		int eventType;
		eventType = xpp.next();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String name = xpp.getName();
				if (name.equals("channelId")) {
					if (videooffline.channelID == null)
						videooffline.channelID = xpp.nextText();
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String name = xpp.getName();

				if (name.equals("videoofflinechannellist")) {
					break;
				}
			}
			eventType = xpp.next();
		}

		return videooffline;
	}

	/**
	 * Keeps the first non-empty display-name and url and the first icon seen; later duplicates are
	 * skipped.
	 */
	private Channel createChannel(XmlPullParser xpp) throws XmltvParseException, IOException, XmlPullParserException {
		Channel channel = new Channel();
		
		channel.id = xpp.getAttributeValue(null, "id");		
		// The id must contain a dot. For "abc.xyz" this gives providerId "xyz" and channelId
		// "abc". Without a dot, indexOf returns -1, providerId becomes the whole id and the next
		// line throws StringIndexOutOfBoundsException.
		channel.providerId = channel.id.substring(channel.id.indexOf('.') + 1);	
		channel.channelId = channel.id.substring(0, channel.id.indexOf('.'));
		int eventType;
		
		eventType = xpp.next();
        
		while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG) {
        		String name = xpp.getName();
		        if (name.equals("display-name")) {
		        	if (channel.displayName == null || channel.displayName.equals(""))
		        		channel.displayName = xpp.nextText();
		        }
		        else if(name.equals("icon")) {
		        	// createIcon leaves the parser on the icon start tag, so the loop's next()
		        	// moves into the icon element and sees its END_TAG, which is ignored here.
		        	if (channel.icon == null)
					channel.icon = createIcon(xpp);	
		        } else if (name.equals("url")) {
					if (channel.url == null || channel.url.equals(""))
						channel.url = xpp.nextText();
				}
		    }
		    else if (eventType == XmlPullParser.END_TAG) {
            	String name = xpp.getName();

		        // nextText() calls above already consume the child end tags they finish on, so the
		        // only END_TAG named channel that reaches this check closes this element.
		        if (name.equals("channel")) {
		        	 break;
		        }
		    }
         	eventType = xpp.next();           
        } 
		return channel;
	}


	/**
	 * Reads all attributes before advancing, then collects repeatable children into lists.
	 * Single-valued children such as credits, video, audio and date overwrite, so the last one
	 * wins. Unknown children are skipped, but their text is never read.
	 */
	private Programme createProgramme(XmlPullParser xpp) throws XmltvParseException, XmlPullParserException, IOException {
		Programme programme = new Programme();
		
		programme.start = ParseHelper.createDate(xpp.getAttributeValue(null, "start"));
		programme.stop = ParseHelper.createDate(xpp.getAttributeValue(null, "stop"));
		programme.pdcStart = ParseHelper.createDate(xpp.getAttributeValue(null, "pdc-start"));
		programme.vpsStart = ParseHelper.createDate(xpp.getAttributeValue(null, "vps-start"));
		String showview = xpp.getAttributeValue(null, "showview");
		// A non-numeric showview throws NumberFormatException, which is not among the checked
		// exceptions that parse wraps, so it reaches the caller unwrapped.
		programme.showview = showview == null ? null : Integer.parseInt(showview); 
		programme.videoplus = xpp.getAttributeValue(null, "videoplus");
		programme.channel = xpp.getAttributeValue(null, "channel");
		programme.clumpidx = xpp.getAttributeValue(null, "clumpidx");
		
		int eventType;
		eventType = xpp.next();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG) {
        		String name = xpp.getName();

		        if (name.equals("title")) {
		        	programme.titles.add(createI18nValue(xpp));
		        }
		        else if(name.equals("sub-title")) {
		        	programme.subTitles.add(createI18nValue(xpp));
		        }
		        else if(name.equals("desc")) {
		        	programme.desces.add(createI18nValue(xpp));
		        }
		        else if(name.equals("credits")) {
		        	programme.credits = createCredits(xpp);
		        }
		        else if(name.equals("date")) {
		        	programme.date = ParseHelper.createDate(xpp.nextText());
		        }
		        else if(name.equals("category")) {
		        	I18nValue category = createI18nValue(xpp);
		        	programme.categories.add(category);
		        	// the movie screens show the categories as the genre
		        	programme.genre.add(category.value);
		        } 
		        else if (name.equals("language")) {
		        	programme.languages.add( createI18nValue(xpp));      		
		        }
		        else if(name.equals("orig-language")) {
		        	programme.origLanguages.add(createI18nValue(xpp));	        	
		        }
		        else if(name.equals("length")) {
		        	// Enum.valueOf needs the exact constant name: a missing units attribute throws
		        	// NullPointerException, and an unknown value throws IllegalArgumentException.
		        	// The attribute is read before nextText() moves off the start tag.
		        	LengthUnits unit = LengthUnits.valueOf(xpp.getAttributeValue(null, "units"));
		        	programme.length = new Length(Long.parseLong(xpp.nextText()), unit);		        	
		        }
		        else if(name.equals("icon")) {
		        	programme.icons.add(createIcon(xpp));
		        	
		        }
		        else if(name.equals("url")) {
		        	programme.urls.add(xpp.nextText());
		        }
		        else if(name.equals("country")) {
		        	programme.countries.add(createI18nValue(xpp));
		        }
		        else if(name.equals("episode-num")) {
		        	// Same exact-name rule as units: the system attribute must match an
		        	// EpisodeNumTypes constant, and it is read before nextText().
		        	EpisodeNumTypes system = EpisodeNumTypes.valueOf(xpp.getAttributeValue(null, "system"));
		        	programme.episodeNums.add(new EpisodeNum(xpp.nextText(), system));
		        }
		        else if(name.equals("video")) {
		        	programme.video = createVideo(xpp);
		        }
		        else if(name.equals("audio")) {
		        	programme.audio = createAudio(xpp);
		        }
		        else if(name.equals("previously-shown")) {
		        	// Only attributes are used, so any content of previously-shown is passed over
		        	// by the loop.
		        	programme.previouslyShown = new PreviouslyShown(ParseHelper.createDate(xpp.getAttributeValue(null, "start")), xpp.getAttributeValue(null, "channel"));
		        }
		        else if(name.equals("premiere")) {
		        	programme.premiere = createI18nValue(xpp);
		        }
		        else if(name.equals("last-chance")) {
		        	programme.lastChance = createI18nValue(xpp);
		        }
		        else if(name.equals("new")) {
		        	// Presence alone sets the flag; the element's content is ignored.
		        	programme.isNew = true;
		        }
		        else if(name.equals("subtitles")) {
		        	programme.subtitles.add(createSubtitles(xpp));
		        }
		        else if(name.equals("rating")) {
		        	// The closing tag name is passed because rating and star-rating share the same
		        	// child layout but end on different tags.
		        	programme.ratings.add(createRating(xpp, "rating"));
		        }
		        else if(name.equals("star-rating")) {
		        	programme.ratings.add(createRating(xpp, "star-rating"));
		        }
		        else if(name.equals("review")) {
		        	// The review's text content is not read; the type attribute must match a
		        	// ReviewType constant exactly.
		        	programme.reviews.add(new Review(ReviewType.valueOf(xpp.getAttributeValue(null, "type")), 
		        								     xpp.getAttributeValue(null, "source"),
		        								     xpp.getAttributeValue(null, "reviewer")));
		        }
		    }
		    else if (eventType == XmlPullParser.END_TAG) {
            	String name = xpp.getName();

		        if (name.equals("programme")) {
		        	 break;
		        }
		    }
         	eventType = xpp.next();           
        }

        Log.e("categories.size", programme.categories.size() + "_d");
		try {
			// programmes without a category fall back to "Other"
			if (programme.categories.size() == 0) {
				I18nValue category = new I18nValue("en", "Other");
				programme.categories.add(category);
			}
			// Fetches the first category only for the log line below.
			String cat = programme.categories.get(0).value;
			Log.e("categories", cat);

		} catch (Exception e) {
			
		}
        
		return programme;
	}

	/**
	 * Stops at the END_TAG matching tag. Several value children overwrite each other, while icons
	 * accumulate.
	 */
	private Rating createRating(XmlPullParser xpp, String tag) throws XmlPullParserException, IOException, XmltvParseException {
		Rating rating = new Rating();
		rating.system = xpp.getAttributeValue(null, "system");
		int eventType;
		eventType = xpp.next();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG) {
        		String name = xpp.getName();

		        if (name.equals("value")) {
		        	rating.value = xpp.nextText();
		        }
		        else if (name.equals("icon")) {
		        	rating.icons.add(createIcon(xpp));
		        }
		    }
		    else if (eventType == XmlPullParser.END_TAG) {
            	String name = xpp.getName();

		        if (name.equals(tag)) {
		        	 break;
		        }
		    }
         	eventType = xpp.next();           
        }
        
        return rating;
	}

	private Subtitles createSubtitles(XmlPullParser xpp) throws XmlPullParserException, IOException {
		Subtitles subtitles = new Subtitles();
		// Throws on a missing or unknown type attribute before the parser is advanced.
		subtitles.type = SubtitlestType.valueOf(xpp.getAttributeValue(null, "type"));
		int eventType;
		eventType = xpp.next();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG) {
        		String name = xpp.getName();

		        if (name.equals("language")) {
		        	// A later language child replaces an earlier one.
		        	subtitles.language = createI18nValue(xpp);
		        }
		    }
		    else if (eventType == XmlPullParser.END_TAG) {
            	String name = xpp.getName();

		        if (name.equals("subtitles")) {
		        	 break;
		        }
		    }
         	eventType = xpp.next();           
        }
        
        return subtitles;
	}

	/**
	 * present and stereo are stored as raw text; a repeated child overwrites the earlier value.
	 */
	private Audio createAudio(XmlPullParser xpp) throws XmlPullParserException, IOException {
		Audio audio = new Audio();
		int eventType;
		eventType = xpp.next();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG) {
        		String name = xpp.getName();

		        if (name.equals("present")) {
		        	audio.present = xpp.nextText();
		        }
		        else if (name.equals("stereo")) {
		        	audio.stereo = xpp.nextText();
		        }
		    }
		    else if (eventType == XmlPullParser.END_TAG) {
            	String name = xpp.getName();

		        if (name.equals("audio")) {
		        	 break;
		        }
		    }
         	eventType = xpp.next();           
        }
        
        return audio;
	}

	/**
	 * All four fields are kept as raw text, and a repeated child replaces the earlier value.
	 */
	private Video createVideo(XmlPullParser xpp) throws XmlPullParserException, IOException {
		Video video = new Video();
		int eventType;
		eventType = xpp.next();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG) {
        		String name = xpp.getName();

		        if (name.equals("present")) {
		        	video.present = xpp.nextText();
		        }
		        else if (name.equals("colour")) {
		        	video.colour = xpp.nextText();
		        }
		        else if (name.equals("aspect")) {
		        	video.aspect = xpp.nextText();
		        }
		        else if (name.equals("quality")) {
		        	video.quality = xpp.nextText();
		        }
		    }
		    else if (eventType == XmlPullParser.END_TAG) {
            	String name = xpp.getName();

		        if (name.equals("video")) {
		        	 break;
		        }
		    }
         	eventType = xpp.next();           
        }
        
        return video;
	}

	/**
	 * Each role is a list, so repeated children accumulate in document order. Unrecognised
	 * children are passed over.
	 */
	private Credits createCredits(XmlPullParser xpp) throws XmlPullParserException, IOException {
		Credits credits = new Credits();
		int eventType;
		eventType = xpp.next();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG) {
        		String name = xpp.getName();

		        if (name.equals("director")) {
		        	credits.directors.add(xpp.nextText());
		        }
		        else if (name.equals("actor")) {
		        	// The role attribute is read before nextText(), which moves to the END_TAG; a
		        	// missing role gives a null role.
		        	String role = xpp.getAttributeValue(null, "role");
		        	credits.actors.add(new Actor(xpp.nextText(), role));	        	
		        }
		        else if (name.equals("writer")) {
		        	credits.writers.add(xpp.nextText());
		        }
		        else if (name.equals("adapter")) {
		        	credits.adapters.add(xpp.nextText());
		        }
		        else if (name.equals("producer")) {
		        	credits.producers.add(xpp.nextText());
		        }
		        else if (name.equals("composer")) {
		        	credits.composers.add(xpp.nextText());
		        }
		        else if(name.equals("editor")) {
		        	credits.editors.add(xpp.nextText());
		        }
		        else if (name.equals("presenter")) {
		        	credits.presenters.add(xpp.nextText());
		        }
		        else if (name.equals("commentator")) {
		        	credits.commentors.add(xpp.nextText());
		        }
		        else if (name.equals("guest")) {
		        	credits.guests.add(xpp.nextText());
		        }
		        
		    }
		    else if (eventType == XmlPullParser.END_TAG) {
            	String name = xpp.getName();

		        if (name.equals("credits")) {
		        	 break;
		        }
		    }
         	eventType = xpp.next();           
        }
        
        return credits;
	}
	
}
