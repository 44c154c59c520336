/*
 * Compiles a directory tree of XML dna definitions into one serialized dna file. compile walks the
 * tree twice through recurse. The first pass uses registerDna to record each file's id and name in
 * map and mapByName. The second pass uses parseDna to fill those registered Dna objects, turning
 * the dna names written in the XML into ids through the same maps. The get helpers read child
 * element text or attributes with a default and wrap parse failures in CompilerException, and the
 * output is written through a Dao with DnaSerializer only when no CompilerException was counted.
 */
package com.pridanix.core.compiler;

import com.pridanix.core.api.dna.ActiveHours;
import com.pridanix.core.api.dna.Cast;
import com.pridanix.core.api.dna.Container;
import com.pridanix.core.api.dna.Dna;
import com.pridanix.core.api.dna.Extract;
import com.pridanix.core.api.dna.Generate;
import com.pridanix.core.api.dna.Intelligence;
import com.pridanix.core.api.dna.Light;
import com.pridanix.core.api.dna.Morph;
import com.pridanix.core.api.dna.Recipe;
import com.pridanix.core.api.dna.Respawn;
import com.pridanix.core.api.dna.Spawn;
import com.pridanix.core.api.dna.Split;
import com.pridanix.core.serializer.game.DnaSerializer;
import com.pridanix.core.types.Action;
import com.pridanix.core.types.EquipSlot;
import com.pridanix.core.types.Group;
import com.pridanix.core.types.Surface;

import fabrica.ge.Ge;
import fabrica.ge.data.Dao;
import fabrica.ge.files.StandardFile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DnaCompiler {
	private DocumentBuilder documentBuilder;
	/**
	 * Registered dnas keyed by id; registerDna rejects a second file with the same id, and every
	 * value here is what compile saves.
	 */
	private Map<Integer, Dna> map;
	/**
	 * Name index used to resolve references in the second pass; a later file with the same name
	 * replaces the earlier entry.
	 */
	private Map<String, Dna> mapByName;
	/**
	 * count rises only when parseDna returns without throwing; errorCount counts only
	 * CompilerException failures, from either pass.
	 */
	private int count;
	private int errorCount;	
	
	/**
	 * Does nothing if the source is missing. target is joined to "dna.dat" by plain string
	 * concatenation, so "./data/" gives "./data/dna.dat" and the trailing separator is needed. Any
	 * failure is logged and printed, not rethrown.
	 */
	public static void compileIfNeeded(File in, String target) {
		if (in.exists()) {
			DnaCompiler c = new DnaCompiler();

			try {
				c.compile(in, new File(target + "dna.dat"));
			} catch (Exception e) {
				Ge.log.e(e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}
	
	public void compile(File sourceDir, File targetFile) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities while parsing the dna files
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		documentBuilder = factory.newDocumentBuilder();
		// All state is rebuilt on every call, so an instance can compile again without carrying
		// ids from an earlier run.
		map = new HashMap<Integer, Dna>();
		mapByName = new HashMap<String, Dna>();
		count = 0;
		errorCount = 0;
		
		Ge.log.v("Compiling DNAs from " + sourceDir.getCanonicalPath() + " -> " + targetFile.getCanonicalPath() + "...");
		
		// first pass registers names and ids, second pass resolves references
		recurse(sourceDir, false);				
		// The second pass needs every name from the first, since a file may refer to a dna whose
		// file is visited after it in the walk.
		recurse(sourceDir, true);
		
		Ge.log.v("Total files compiled: " + count);
		
		// An error in either pass skips the write entirely, so any existing target file is left as
		// it was.
		if (errorCount > 0) {
			Ge.log.v("Total errors: " + errorCount);
		} else {
			fabrica.ge.files.File file = new StandardFile(targetFile);
			Dao<Dna> dnas = new Dao<Dna>(file, new DnaSerializer());
			
			// Every registered dna is saved, in HashMap iteration order.
			for (Dna dna : map.values()) {
				dnas.add(dna);
			}
			
			dnas.save();
		}
	}

	/**
	 * Only names ending in "xml" are read; every other file is ignored. A CompilerException is
	 * counted and logged with the file path. Any other Throwable, such as a NumberFormatException
	 * from Short.parseShort, is logged and printed but not counted, so it does not stop compile
	 * from saving.
	 */
	public void recurse(File file, boolean parseDna) throws Exception {
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				recurse(f, parseDna);
			}
		} else if (file.getName().endsWith("xml")) {
			try {
				if (parseDna) {
					parseDna(file);
					count++;
				} else {
					registerDna(file);
				}
			} catch (CompilerException e) {
				errorCount++;
				
				String filename = file.getParent() + File.separator + file.getName();
				
				Ge.log.e("Dna error: " + e.getMessage() + " @ " + filename);
			} catch (Throwable t) {
				Ge.log.e("Dna compiler error at: " + file.getAbsolutePath(), t);
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads only the root element's id and name. The id must parse as a short, and a file whose id
	 * is already in map throws CompilerException while the first registration is kept.
	 */
	private void registerDna(File dnaFile) throws Exception {
        Document document = documentBuilder.parse(dnaFile);
        Element el = document.getDocumentElement();        
        Dna dna = new Dna();
        
        dna.id = Short.parseShort(el.getAttribute("id"));
        dna.name = el.getAttribute("name");

        Dna dnaWithSameId = map.get(dna.id);

        if (dnaWithSameId != null) {
        	throw new CompilerException("Dna " + dna.name + " (" + dnaFile + ") have the same id of " + dnaWithSameId.name);
        }

        map.put(dna.id, dna);
        mapByName.put(dna.name, dna);
	}
	
	/**
	 * Optional sections such as drop, light or recipes are assigned only when their element is
	 * present; otherwise they keep whatever value the registered Dna already had. Single elements
	 * are found through el, so each such tag may appear at most once anywhere under the root.
	 */
	private void parseDna(File dnaFile) throws Exception {
        Document document = documentBuilder.parse(dnaFile);
        Element parent = document.getDocumentElement();
        
        int id =  Short.parseShort(parent.getAttribute("id"));       
        Dna dna = map.get(id);
    
        // The id is looked up again rather than passing the Dna between passes; a file that failed
        // registration lands here and throws a plain Exception.
        if (dna == null) {
            throw new Exception("Dna (" + dnaFile + ") wasn't registered correctly");
        }
        
        dna.starve = Boolean.parseBoolean(parent.getAttribute("starve"));
                
        // Color is written as #RRGGBBAA and packed with red in the low byte: "#ff800040" gives
        // r=255, g=128, b=0, a=64 and color 0x400080FF. A shorter value makes substring throw.
        String color = parent.getAttribute("color");
        
        if (color != null && color.length() > 0) {
	        int r = Integer.valueOf(color.substring(1, 3), 16);
	        int g = Integer.valueOf(color.substring(3, 5), 16);
	        int b = Integer.valueOf(color.substring(5, 7), 16);
	        int a = Integer.valueOf(color.substring(7, 9), 16);
	        
	        dna.color = a << 24 | b << 16 | g << 8 | r;
        }
        
        // Besides id, starve and color, terrainLevel is the only root attribute read; the other
        // scalar values come from the text of child elements.
        dna.terrainLevel = getByteAttribute(parent, "terrainLevel", 0);
        dna.maxHealth = getShort(parent, "maxHealth", 100);
        dna.maxStamina = getShort(parent, "maxStamina", 100);
        dna.heal = getByte(parent, "heal", 0);

        dna.actions = Action.parseActions(getString(parent, "actions", ""));
        dna.surface = Surface.parseSurface(getString(parent, "surface", "none"));        
        dna.mobility = Surface.parseSurfaces(getString(parent, "mobility", ""));
        
        dna.fly = getShort(parent, "fly", 0);
        dna.density = getByte(parent, "density", 0);
        dna.speed = getByte(parent, "speed", 0);
        dna.abundancy = getByte(parent, "abundancy", 50);
        dna.range = getShort(parent, "range", 10);
        dna.actionRange = getFloat(parent, "actionRange", 1.5f);        
        dna.intelligence.targeting = Intelligence.parseTargeting(getString(parent, "targeting", "closest"));
        dna.intelligence.pathMode = Intelligence.parsePathType(getString(parent, "pathfindMode", "closest"));
        dna.intelligence.pathRange = getShort(parent, "pathfindRange", 25);
        dna.rate = getFloat(parent, "rate", 1.0f);
        dna.group = getGroups(parent, "group", 0);
        // The binary defaults are 50 for height and 1 for bounds.
        dna.height = getByte(parent, "height", 0b110010);
        dna.bounds = getByte(parent,  "bounds", 0b01);

        dna.stack = getShort(parent, "stack", 1);
        
        // dnas is an attribute on the container element holding space-separated names, while size
        // is that same element's text, read as a byte through getByte.
        Element container = el(parent, "container");
        
        if (container != null) {
        	dna.container = new Container();
        	dna.container.dnas = getDnasAttribute(container, "dnas", new short[0]);
        	dna.container.size = getByte(parent, "container", 0);
        	dna.container.stash = getBooleanAttribute(container, "stash", false);
        }
        
        dna.modify = getGroups(parent, "modify", 0);
        dna.modifyHealth = getShort(parent, "modifyHealth", 0);
        dna.modifyStamina = getShort(parent, "modifyStamina", 0);
        dna.modifySpeed = getShort(parent, "modifySpeed", 0);
        dna.modifyAccumulate = getBoolean(parent, "modifyAccumulate", false);
        dna.modifyRange = getShort(parent, "modifyRange", 0);
        
        Element cast = el(parent, "cast");
        
        if (cast != null) {
        	dna.cast = new Cast();
        	dna.cast.dnas = getListOfDna(cast);
        	dna.cast.spawn = getBooleanAttribute(cast, "spawn", false);
        	dna.cast.speed = getFloatAttribute(cast, "speed", 1.0f);
        }
        
        dna.chase = getGroups(parent, "chase", 0);
        dna.evade = getGroups(parent, "evade", 0);
        dna.follow = getGroups(parent, "follow", 0);
        
        // Without a switch element switchTo is 0; with one, its text must exactly match a
        // registered name.
        Element switchTo = el(parent, "switch");
        
        if (switchTo != null) {
        	dna.switchTo = getDnaId(switchTo);
        } else {
        	dna.switchTo = 0;
        }
        
        // splash has three outcomes: -1 when the element is absent, 0 when it is present but
        // empty, and the named dna's id otherwise.
        Element splash = el(parent, "splash");
        
        if (splash != null) {
        	String s = splash.getTextContent();
        	
        	if (s == null || "".equals(s)) {
        		dna.splash = 0;
        	} else {
        		dna.splash = getDnaId(splash);        		
        	}
        } else {
        	dna.splash = -1;
        }
        
        Element respawn = el(parent, "respawn");
        
        if (respawn != null) {
        	dna.respawn = new Respawn();
        	dna.respawn.dnas = getListOfDna(respawn);
        }
        
        Element spawn = el(parent, "spawn");
        
        if (spawn != null) {
        	dna.spawn = new Spawn();
        	dna.spawn.interval = getShortAttribute(spawn, "interval", 1);
        	// range has no default: a missing or non-numeric attribute makes Short.parseShort
        	// throw NumberFormatException.
        	dna.spawn.range = Short.parseShort(spawn.getAttribute("range"));
        	dna.spawn.dnas = getListOfDna(spawn);
        }
        
        Element generate = el(parent, "generate");
        
        if (generate != null) {
        	dna.generate = new Generate();
        	dna.generate.interval = getShortAttribute(generate, "interval", 10);
        	dna.generate.dnas = getListOfDna(generate);
        	
        	// The interval defaults to 10, so only an explicit zero or negative value reaches this
        	// check.
        	if (dna.generate.interval <= 0) {
        		throw new CompilerException("Generate interval must be > 0", generate);
        	}
        }
        
        Element morph = el(parent, "morph");
        
        if (morph != null) {
        	dna.morph = new Morph();
        	// delay is required, so a missing attribute fails in parseShort before the positive
        	// check below.
        	dna.morph.delay = Short.parseShort(morph.getAttribute("delay"));
        	dna.morph.dnas = getListOfDna(morph);
        	
        	if (dna.morph.delay <= 0) {
        		throw new CompilerException("Morph delay must be > 0", morph);
        	}
        }
        
        Element split = el(parent, "split");
        
        if (split != null) {
        	dna.split = new Split();
        	dna.split.random = getBooleanAttribute(split, "random", false);
        	dna.split.range = Short.parseShort(split.getAttribute("range"));
        	// Pairs are stored flat as amount, id, amount, id, as built by getListOfAmountAndDna.
        	dna.split.amountsAndDnas = getListOfAmountAndDna(split);
        }
        
        Element drop = el(parent, "drop");
        
        if (drop != null) {
        	dna.drop = getDnaId(drop);
        }
        
        // getElementsByTagName returns every recipe element under the root in document order, at
        // any depth, and dna.recipes keeps that order.
        NodeList recipeList = parent.getElementsByTagName("recipe");
        int recipeListLength = recipeList.getLength();
        
        if (recipeListLength > 0) {
        	dna.recipes = new Recipe[recipeListLength];
        	
        	for (int i = 0; i < recipeListLength; i++) {
        		Element el = (Element)recipeList.item(i);
        		Recipe recipe = new Recipe();
        		recipe.ingredients = getListOfAmountAndDna(el);
        		
        		int defaultPrice = 0;
        		
        		// Even indexes hold amounts, so the default price is twice the total amount: "2
        		// Tree 1 Apple" gives [2, TreeId, 1, AppleId], defaultPrice 3 and price 6 unless a
        		// price attribute is set.
        		for (int j = 0; j < recipe.ingredients.length - 1; j += 2) {
        			defaultPrice += recipe.ingredients[j];
        		}
        		
        		recipe.price = getShortAttribute(el, "price", defaultPrice * 2);
        		
	        	dna.recipes[i] = recipe;
        	}
        }
		
        Element light = el(parent, "light");
        
        if (light != null) {
        	dna.light = new Light();
        	// Range and each of r, g and b default to 1 when their attribute is missing.
        	dna.light.range = getFloatAttribute(light, "range", 1);
        	dna.light.r = getFloatAttribute(light, "r", 1);
        	dna.light.g = getFloatAttribute(light, "g", 1);
        	dna.light.b = getFloatAttribute(light, "b", 1);
        }

        Element activeHours = el(parent, "activeHours");
        
        if (activeHours != null) {
        	dna.activeHours = new ActiveHours();
        	// Hours default to the span 0 through 23.
        	dna.activeHours.start = getByteAttribute(activeHours, "start", 0);
        	dna.activeHours.end = getByteAttribute(activeHours, "end", 23);
        }
        
        Element equip = el(parent, "equip");
        
        if (equip != null) {
        	dna.equip = EquipSlot.parse(equip.getTextContent());
        }
        
        Element extract = el(parent, "extract");
        
        if (extract != null) {
        	dna.extract = new Extract();
        	dna.extract.dna = getDnaId(extract);
        	// The element's text names the dna, while its from attribute holds the surfaces passed
        	// to Surface.parseSurfaces.
        	dna.extract.surfaces = Surface.parseSurfaces(extract.getAttribute("from"));
        }
        
        dna.wave = getByte(parent, "wave", 0);
        dna.spawnWave = getBoolean(parent, "spawnWave", false);
        dna.level = getByte(parent, "level", 0);
        dna.expire = getByte(parent, "expire", 0);
        
        Element createWith = el(parent, "createWith");
        
        if (createWith != null) {
	        dna.createWith = getListOfDna(createWith);
        }
	}

	/**
	 * getElementsByTagName searches all descendants, not only direct children, so a tag reused
	 * anywhere deeper also counts toward the limit of one; zero matches give null.
	 */
	private Element el(Element parent, String name) throws CompilerException {
		NodeList list = parent.getElementsByTagName(name);
		int length = list.getLength();
		Element el;
		
		if (length == 1) {
			el = (Element) list.item(0);
		} else if (length == 0) {
			el = null;
		} else {
			throw new CompilerException("Too many elements of type " + name + " (" + length + ")", parent);
		}
		
		return el;
	}
	
	/**
	 * The attribute helpers rely on DOM getAttribute returning an empty string for a missing
	 * attribute, so a missing and an empty value both yield the default; only a non-empty value
	 * that fails to parse throws.
	 */
	float getFloatAttribute(Element el, String attributeName, float defaultValue) throws CompilerException {
		String value = el.getAttribute(attributeName);	        
        
        if (value != null && value.length() != 0) {
        	try {
        		defaultValue = Float.parseFloat(value);
        	} catch (NumberFormatException e) {
        		throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(), el);
        	}
        }

        return defaultValue;
	}
	
	boolean getBooleanAttribute(Element el, String attributeName, boolean defaultValue) throws CompilerException {
        String value = el.getAttribute(attributeName);
        boolean result;
        
        if (value != null && value.length() != 0) {
        	result = Boolean.parseBoolean(value);
        } else {
        	result = defaultValue;
        }

        return result;
	}
	
	/**
	 * A parsed value must fit -128..127 or Byte.parseByte throws; the int default is narrowed with
	 * a cast.
	 */
	byte getByteAttribute(Element el, String attributeName, int defaultValue) throws CompilerException {
        String value = el.getAttribute(attributeName);
        byte result;
        
        if (value != null && value.length() != 0) {
        	try {
        		result = Byte.parseByte(value);
        	} catch (NumberFormatException e) {
        		throw new CompilerException("Invalid number (expected 127): " + e.getMessage(), el);
        	}
        } else {
        	result = (byte)defaultValue;
        }

        return result;
	}
	
	short getShortAttribute(Element el, String attributeName, int defaultValue) throws CompilerException {
        String value = el.getAttribute(attributeName);
        short result;
        
        if (value != null && value.length() != 0) {
        	try {
        		result = Short.parseShort(value);
        	} catch (NumberFormatException e) {
        		throw new CompilerException("Invalid number (expected 36257): " + e.getMessage(), el);
        	}
        } else {
        	result = (short)defaultValue;
        }

        return result;
	}
	
	int getGroupsAttribute(Element el, String attributeName, int defaultValue) throws CompilerException {
		String value = el.getAttribute(attributeName);
		
		if (value != null && value.length() != 0) {
			try {
				defaultValue = Group.parseGroup(value);				
			} catch (Throwable t) {
				throw new CompilerException("Unable to parse groups: " + t.getMessage(), el);
			}
		}
		
		return defaultValue;
	}
	
	/**
	 * Names are split on single spaces and each must be registered; the default is replaced only
	 * when the attribute is non-empty.
	 */
	short[] getDnasAttribute(Element el, String attributeName, short[] defaultValue) throws CompilerException {
		String value = el.getAttribute(attributeName);
        
        if (value != null && value.length() != 0) {
        	String[] strings = value.split(" ");
        	short[] shorts = new short[strings.length];
        	
        	for (int i = 0; i < strings.length; i++) {
        		Dna d = mapByName.get(strings[i]);
        		
        		if (d == null) {
        			throw new CompilerException("Unable to find dna " + strings[i], el);
        		}
        		
        		shorts[i] = (short)d.id;
        	}
        	
        	defaultValue = shorts;
        }
        
        return defaultValue;
	}
	
	/**
	 * A missing element and one with empty text both return the default; otherwise the text is
	 * returned exactly as written, without trimming.
	 */
	String getString(Element parent, String elementName, String defaultValue) throws CompilerException {
		Element el = el(parent, elementName);
		
		if (el != null && el.getTextContent().length() != 0) {
			return el.getTextContent();
		} else {
			return defaultValue;
		}
	}
	
	boolean getBoolean(Element parent, String elementName, boolean defaultValue) throws CompilerException {
		Element el = el(parent, elementName);
		
		if (el != null && el.getTextContent().length() != 0) {
			// Any text other than "true", ignoring case, yields false.
			return Boolean.parseBoolean(el.getTextContent());
		} else {
			return defaultValue;
		}
	}
	
	float getFloat(Element parent, String elementName, float defaultValue) throws CompilerException {
		Element el = el(parent, elementName);	        
        
        if (el != null && el.getTextContent().length() != 0) {
        	try {
        		return Float.parseFloat(el.getTextContent());
        	} catch (NumberFormatException e) {
        		throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(), el);
        	}
        }

        return defaultValue;
	}
	
	/**
	 * Short.parseShort does not trim, so whitespace around the number in the element text throws.
	 */
	short getShort(Element parent, String elementName, int defaultValue) throws CompilerException {
		Element el = el(parent, elementName);	        
        
        if (el != null && el.getTextContent().length() != 0) {
        	try {
        		return Short.parseShort(el.getTextContent());
        	} catch (NumberFormatException e) {
        		throw new CompilerException("Invalid number: " + e.getMessage(), el);
        	}
        }

        return (short)defaultValue;
	}
	
	byte getByte(Element parent, String elementName, int defaultValue) throws CompilerException {
		Element el = el(parent, elementName);	        
        
        if (el != null && el.getTextContent().length() != 0) {
        	try {
        		return Byte.parseByte(el.getTextContent());
        	} catch (NumberFormatException e) {
        		throw new CompilerException("Invalid number: " + e.getMessage(), el);
        	}
        }

        return (byte)defaultValue;
	}
	
	/**
	 * Any Throwable from Group.parseGroup is rewrapped with the element's content, so an
	 * unparsable group becomes a counted CompilerException.
	 */
	int getGroups(Element parent, String elementName, int defaultValue) throws CompilerException {
		Element el = el(parent, elementName);
		
		if (el != null && el.getTextContent().length() != 0) {
			try {
				defaultValue = Group.parseGroup(el.getTextContent());				
			} catch (Throwable t) {
				throw new CompilerException(t.getMessage(), el);
			}
		}
		
		return defaultValue;
	}
	
	/**
	 * Tokens alternate amount then name. Empty text splits into one empty token and fails the
	 * length check, and a non-numeric amount throws NumberFormatException rather than
	 * CompilerException.
	 */
	short[] getListOfAmountAndDna(Element el) throws CompilerException {
		String[] strings = el.getTextContent().split(" ");
		short[] shorts = new short[strings.length];
				
		if (shorts.length < 2) {
			throw new CompilerException("Empty amount/dna list, expected [# dna # dna ...] [2 Tree 1 Apple]", el);
		}
		
		for (int i = 0; i < strings.length; i++) {
    		if (i % 2 == 0) {
    			shorts[i] = Short.parseShort(strings[i]);
    		} else {
    			Dna dna = mapByName.get(strings[i]);
    			
    			if (dna == null) {
    				throw new CompilerException("Can't find dna with name: " + strings[i], el);
    			}
    			
    			shorts[i] = (short)dna.id;
    		}
    	}
				
		return shorts;
	}
	
	/**
	 * Unlike getListOfAmountAndDna, empty text gives an empty array instead of an error.
	 */
	short[] getListOfDna(Element el) throws CompilerException {
		String s = el.getTextContent();
		
		if (s != null && s.length() != 0) {
        	String[] strings = s.split(" ");
        	short[] shorts = new short[strings.length];
        	
        	for (int i = 0; i < strings.length; i++) {
        		Dna dna = mapByName.get(strings[i]);
        		
        		if (dna == null) {
        			throw new CompilerException("Unable to find dna " + strings[i], el);
        		}
        		
        		shorts[i] = (short)dna.id;
        	}
        	
        	return shorts;
        }
		
		return new short[0];
	}
	
	/**
	 * The text must equal a registered name exactly; this exception carries no element, so its
	 * message shows only the name.
	 */
	short getDnaId(Element el) throws CompilerException {
		String name = el.getTextContent();
		Dna dna = mapByName.get(name);
		
		if (dna == null) {
			throw new CompilerException("Unable to find dna " + name);
		}
		
		return (short)dna.id;
	}


	public static class CompilerException extends Exception {
		private static final long serialVersionUID = 1L;

		public CompilerException(String message, Throwable cause) {
			super(message, cause);
		}
		
		public CompilerException(String message) {
			super(message);
		}
		
		/**
		 * The element is appended as markup with its text, e.g. "Morph delay must be > 0 in
		 * <morph>Tree</morph>".
		 */
		public CompilerException(String message, Element el) {
			super(message + " in <" + el.getNodeName() + ">" + el.getTextContent() + "</" + el.getNodeName() + ">");
		}
	}	
}
