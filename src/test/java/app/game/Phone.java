package app.game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Starts the MIDlet in MicroEmulator's headless host as {@link Headless} does, then takes over its
 * game loop: one {@link #tick()} is the repaint and tick count the loop runs, and keys go through
 * the host's display to the canvas. The game's classes live in the MIDlet class loader, so their
 * static fields are reached by name ("score", or "Pickup.activeList" outside GameCanvas).
 */
class Phone {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	private final Common common;
	private ClassLoader loader;
	private DisplayAccess display;
	private Canvas canvas;

	Phone() throws Exception {
		Field emulator = Headless.class.getDeclaredField("emulator");
		emulator.setAccessible(true);
		common = (Common) emulator.get(new Headless());
		common.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "app.game.SiberianStrike" })),
			new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		launch();
	}

	/** Starts the MIDlet (again, on the same record store) and waits for its logo intro. */
	void launch() throws Exception {
		common.initMIDlet(true);
		loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		for (int i = 0; i < 200 && num("screenState") != 100; i++) {
			Thread.sleep(20);
		}
		set("running", Boolean.FALSE);
		((Thread) get("SiberianStrike.gameThread")).join();
		canvas = (Canvas) display.getCurrent();
	}

	/** Steps to the title menu and past the ticks that hold its keys back. */
	Phone toMenu() {
		until(0, 100);
		return ticks(5);
	}

	Phone tick() {
		canvas.repaint();
		canvas.serviceRepaints();
		set("tickCount", Integer.valueOf(num("tickCount") + 1));
		return this;
	}

	Phone ticks(int count) {
		for (int i = 0; i < count; i++) {
			tick();
		}
		return this;
	}

	/** Ticks until the screen state is reached; fails after the given number of ticks. */
	Phone until(int state, int limit) {
		for (int i = 0; num("screenState") != state; i++) {
			if (i == limit) {
				throw new AssertionError("state " + num("screenState") + " after " + limit + " ticks, not " + state);
			}
			tick();
		}
		return this;
	}

	/** Presses and releases each key, one tick each. */
	Phone press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			display.keyPressed(keys[i]);
			display.keyReleased(keys[i]);
			tick();
		}
		return this;
	}

	/** Holds a key down for the given number of ticks. */
	Phone hold(int key, int count) {
		display.keyPressed(key);
		ticks(count);
		display.keyReleased(key);
		return tick();
	}

	/** Puts another screen in front of the canvas, as an incoming call does, then brings it back. */
	Phone hide() {
		display.setCurrent(new Form("Call"));
		return tick();
	}

	Phone show() {
		display.setCurrent(canvas);
		return tick();
	}

	/** The main menu's line, as drawMenu shows it. */
	String menuLabel() {
		byte[][] items = (byte[][]) get("menuItems");
		return "< " + ((String[]) get("menuLabels"))[items[num("menuId")][num("menuCursor")]] + " >";
	}

	Object get(String name) {
		try {
			return field(name).get(null);
		}
		catch (Exception exception) {
			throw new IllegalStateException(name, exception);
		}
	}

	int num(String name) {
		Object value = get(name);
		return value instanceof Character ? ((Character) value).charValue() : ((Number) value).intValue();
	}

	boolean flag(String name) {
		return ((Boolean) get(name)).booleanValue();
	}

	/** Sets a field; an Integer is narrowed to the field's byte or short. */
	Phone set(String name, Object value) {
		try {
			Field field = field(name);
			if (field.getType() == byte.class) {
				value = Byte.valueOf(((Number) value).byteValue());
			}
			else if (field.getType() == short.class) {
				value = Short.valueOf(((Number) value).shortValue());
			}
			field.set(null, value);
			return this;
		}
		catch (Exception exception) {
			throw new IllegalStateException(name, exception);
		}
	}

	private Field field(String name) throws Exception {
		int dot = name.indexOf('.');
		Class type = loader.loadClass("app.game." + (dot < 0 ? "GameCanvas" : name.substring(0, dot)));
		Field field = type.getDeclaredField(name.substring(dot + 1));
		field.setAccessible(true);
		return field;
	}
}
