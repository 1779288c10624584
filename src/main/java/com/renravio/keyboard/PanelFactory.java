package com.renravio.keyboard;

import android.content.res.XmlResourceParser;

import com.renravio.support.AppState;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Builds a panel from its layout resource: a MainPanel or KeyPanel element with its width in layout
 * units, holding one Key element per key with its code, label (a character, or its number) and
 * centre.
 */
public final class PanelFactory {
    private static final ArrayList<Key> keys = new ArrayList<Key>();

    public static void prepare() {
	keys.clear();
    }

    /**
     * @param mode the strip's width class: 1 for 1575 units, 0 for 1000; a narrower layout is
     *            centred
     */
    public static Panel create(final int resId, final int mode) {
	final XmlResourceParser parser = AppState.inputService.getResources().getXml(resId);
	boolean main = false;
	int shift = 0;
	try {
	    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
		if (event != XmlPullParser.START_TAG) {
		    continue;
		}
		if (parser.getName().equals("Key")) {
		    keys.add(readKey(parser, shift));
		} else {
		    main = parser.getName().equals("MainPanel");
		    shift = ((mode == 1 ? 1575 : 1000) - number(parser, "width")) / 2;
		}
	    }
	} catch (final Exception e) {
	    throw new RuntimeException(e);
	} finally {
	    parser.close();
	}
	final Key[] panelKeys = keys.toArray(new Key[keys.size()]);
	for (final Key key : panelKeys) {
	    findNeighbors(key, panelKeys);
	}
	return main ? new MainPanel(panelKeys) : new KeyPanel(panelKeys);
    }

    private static Key readKey(final XmlResourceParser parser, final int shift) {
	final Key key = new Key();
	key.defaultCode = key.code = number(parser, "code");
	final String label = parser.getAttributeValue(null, "label");
	key.defaultLabel = label.length() == 1 ? label.charAt(0) : (char) Integer.parseInt(label);
	key.centerX = number(parser, "x") + shift;
	key.centerY = number(parser, "y");
	key.width = 143;
	key.offsetX = key.centerX - 71;
	key.offsetY = key.centerY - 82;
	return key;
    }

    private static int number(final XmlResourceParser parser, final String name) {
	return Integer.parseInt(parser.getAttributeValue(null, name));
    }

    /**
     * The keys about one key (143 units) away, by direction: east, south-east, south-west, west,
     * north-west, north-east.
     */
    private static void findNeighbors(final Key key, final Key[] panelKeys) {
	key.neighbors = new Key[6];
	for (final Key other : panelKeys) {
	    final int dx = other.centerX - key.centerX;
	    final int dy = other.centerY - key.centerY;
	    final int distance = dx * dx + dy * dy;
	    if (distance > 130 * 130 && distance < 156 * 156) {
		final int direction = (int) Math.round(Math.atan2(dy, dx) / (Math.PI / 3));
		key.neighbors[(direction + 6) % 6] = other;
	    }
	}
    }
}
