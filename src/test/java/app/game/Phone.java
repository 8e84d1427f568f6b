package app.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
		for (int i = 0; num("screenState") != 100; i++) {
			if (i == 750) throw new AssertionError("no logo intro after 15 s");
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

	/** Enters the title screen's key code, which shields the plane. */
	Phone keyCode() {
		return press(UP, UP, DOWN, DOWN, SOFT_LEFT, SOFT_LEFT, DOWN, UP).tick();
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
			down(keys[i]).up(keys[i]);
		}
		return this;
	}

	/** Waits until the host's event thread has handed on the keys sent so far. */
	private Phone settle() {
		final CountDownLatch handled = new CountDownLatch(1);
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				handled.countDown();
			}
		});
		try {
			handled.await(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException exception) {
			throw new IllegalStateException(exception);
		}
		return this;
	}

	/** Holds a key down for the given number of ticks. */
	Phone hold(int key, int count) {
		return down(key).ticks(count).up(key);
	}

	Phone down(int key) {
		display.keyPressed(key);
		return settle();
	}

	Phone up(int key) {
		display.keyReleased(key);
		return settle().tick();
	}

	/** Presses a key that closes the MIDlet and waits for its display to go. */
	void exit(int key) throws InterruptedException {
		display.keyPressed(key);
		for (int i = 0; i < 200 && display.getCurrent() != null; i++) {
			Thread.sleep(10);
		}
	}

	/** Puts another screen in front of the canvas, as an incoming call does, then brings it back. */
	Phone hide() {
		display.setCurrent(new Form("Call"));
		// showing the form queues the canvas' hideNotify behind the first wait
		return settle().settle();
	}

	Phone show() {
		display.setCurrent(canvas);
		// showing the canvas queues its repaint behind the first wait
		return settle().settle();
	}

	/** The main menu's line, as drawMenu shows it. */
	String menuLabel() {
		byte[][] items = (byte[][]) get("menuItems");
		return "< " + ((String[]) get("menuLabels"))[items[num("menuId")][num("menuCursor")]] + " >";
	}

	/**
	 * Starts a level as the menu's Continue does (level 0 as a restart, without the briefing), and
	 * steps into play once its stage intro is over.
	 */
	Phone playLevel(int level) {
		set("menuOpen", Boolean.FALSE).set("restarting", Boolean.TRUE);
		call("resetLives");
		call("startLevel", Byte.valueOf((byte) (level - 1)));
		return until(15, 5).until(2, 60);
	}

	/** The objects of the named class in the game's object slots. */
	List objects(String className) {
		List found = new ArrayList();
		Object[] slots = (Object[]) get("gameObjects");
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] != null && slots[i].getClass().getName().equals("app.game." + className)) {
				found.add(slots[i]);
			}
		}
		return found;
	}

	/** Ticks on through the level's messages until its frame is reached. */
	Phone playTo(int frame) {
		for (int i = 0; num("levelFrame") < frame; i++) {
			if (i == frame * 2) {
				throw new AssertionError("level frame " + num("levelFrame") + " in state " + num("screenState"));
			}
			tick();
		}
		return this;
	}

	/** Calls a game method by name: GameCanvas' on the canvas, or "Class.method" as static. */
	Object call(String name, Object... args) {
		try {
			int dot = name.indexOf('.');
			Class type = loader.loadClass("app.game." + (dot < 0 ? "GameCanvas" : name.substring(0, dot)));
			Method[] methods = type.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name.substring(dot + 1)) && methods[i].getParameterTypes().length == args.length) {
					methods[i].setAccessible(true);
					return methods[i].invoke(canvas, args);
				}
			}
			throw new NoSuchMethodException(name);
		}
		catch (Exception exception) {
			throw new IllegalStateException(name, exception);
		}
	}

	/** Reads a field of a game object. */
	static Object of(Object object, String name) {
		try {
			for (Class type = object.getClass(); ; type = type.getSuperclass()) {
				try {
					Field field = type.getDeclaredField(name);
					field.setAccessible(true);
					return field.get(object);
				}
				catch (NoSuchFieldException exception) {
					if (type.getSuperclass() == null) throw exception;
				}
			}
		}
		catch (Exception exception) {
			throw new IllegalStateException(name, exception);
		}
	}

	static int numOf(Object object, String name) {
		return ((Number) of(object, name)).intValue();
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
		return ((Number) get(name)).intValue();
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
