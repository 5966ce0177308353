/*
 * Tests reading plist files from the app's assets. PropertyListReader is expected to give maps
 * from key to values of one element type, keys in file order, and a Bundle for the target
 * settings. XMLParser must pair each key with the next value of the asked type, and
 * XMLTargetParser must keep its script-images flag. The shared parse helper feeds a handler the
 * same way the app's readers do, and UpdateServiceTest uses it too.
 */
package com.ls.utalk.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class PropertyListReaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readsTheAppsPlistsIntoMapsAndKeysInFileOrder() {
        assertEquals(Arrays.asList("002", "003"), PropertyListReader.loadKeys(app, "phrases/Sources.plist"));
        Map<String, String> languages = PropertyListReader.load(app, "phrases/Sources.plist", "string");
        assertEquals("English", languages.get("002"));
        assertEquals("Español", languages.get("003"));
        assertEquals("Где туалет?", PropertyListReader.load(app, "phrases/Phrases011.plist", "string").get("use7"));
        Map<String, String> lengths = PropertyListReader.load(app, "audio/AudioLengths.plist", "real");
        // Values of "real" type stay as text, for example "0.5", and all 90 entries are read.
        assertEquals(90, lengths.size());
        assertEquals("0.5", lengths.get("mt10"));

        Bundle target = PropertyListReader.loadTarget(app, "phrases/Target.plist");
        assertEquals("011", target.getString("TARGET_LANGUAGE"));
        assertFalse(target.getBoolean("USE_SCRIPT_IMAGES"));
        // The Target.plist at the asset root, unlike phrases/Target.plist, gives a map with a
        // single string value.
        assertEquals(1, PropertyListReader.load(app, "Target.plist", "string").size());
    }

    @Test
    public void missingPlistGivesNoMapAndNoKeys() {
        // A missing file gives a null map but an empty key list, so callers must null-check load's
        // result but not loadKeys' result.
        assertNull(PropertyListReader.load(app, "phrases/Phrases999.plist", "string"));
        assertTrue(PropertyListReader.loadKeys(app, "phrases/Phrases999.plist").isEmpty());
    }

    @Test
    public void eachKeyPairsWithTheNextValueOfTheAskedType() throws Exception {
        XMLParser parser = new XMLParser();
        parser.setValueType("string");
        // "orphan" has no key and is dropped. Key a skips the integer and takes "x". Key b is
        // followed at once by key c, so only c takes "y & z", with the entity decoded. Key d has
        // no string before the end, so the map holds 2 entries.
        parse(parser, "<plist><dict><string>orphan</string><key>a</key><integer>1</integer><string>x</string>"
                + "<key>b</key><key>c</key><string>y &amp; z</string><key>d</key><true/></dict></plist>");
        Map<String, String> map = parser.getResult();
        assertEquals(2, map.size());
        assertEquals("x", map.get("a"));
        assertEquals("y & z", map.get("c"));
    }

    @Test
    public void scriptImagesStayOnWhenMoreKeysFollow() throws Exception {
        XMLTargetParser parser = new XMLTargetParser();
        // The true value of useScriptImages must survive the targetLanguage key that follows it.
        parse(parser, "<plist><dict><key>useScriptImages</key><true/><key>targetLanguage</key><string>011</string></dict></plist>");
        assertTrue(parser.getUseScriptImages());
        assertEquals("011", parser.getTargetLang());
    }

    /** Parses a plist text as the app's readers do (a namespace-aware SAX parser). */
    public static void parse(org.xml.sax.ContentHandler handler, String xml) throws Exception {
        // Each call builds a fresh parser; results stay in the handler, where the caller reads
        // them afterwards.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }
}
