/*
 * Registers with Java Sound as a fake device through META-INF/services. Its mixer and clips are
 * dynamic proxies that answer every method and make no sound. They write each open (with its frame
 * count), start, stop and loop into the shared calls list, which the tests clear and read. The
 * list is synchronized because clips write to it from whatever thread calls them while the tests
 * read it.
 */
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * A sound device for the tests, found by Java Sound through META-INF/services: its clips play
 * nothing and write down what the emulator's player asks of them.
 */
public class RecordingMixerProvider extends MixerProvider {
	static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	static final Mixer.Info info = new Mixer.Info("recording", "tests", "records clip calls", "1") {};

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { info };
	}

	public Mixer getMixer(Mixer.Info mixerInfo) {
		return (Mixer) line(Mixer.class);
	}

	static Object line(Class<?> type) {
		// One handler serves both the Mixer and each Clip. It reports every line as supported,
		// returns -1 (AudioSystem.NOT_SPECIFIED) as the line limit, and hands out a new Clip proxy
		// from getLine.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("isLineSupported")) return true;
			if (name.equals("getMaxLines")) return -1;
			if (name.equals("getLine")) return line(Clip.class);
			// Only opens that take an AudioInputStream are recorded, with the frame count the
			// tests compare against the file.
			if (name.equals("open") && args != null && args[0] instanceof AudioInputStream)
				calls.add("open " + ((AudioInputStream) args[0]).getFrameLength());
			else if (name.matches("start|stop|loop")) calls.add(name);
			// hashCode and equals go by identity, so a proxy behaves correctly as a key or in a
			// set.
			if (name.equals("hashCode")) return System.identityHashCode(proxy);
			if (name.equals("equals")) return proxy == args[0];
			Class<?> r = method.getReturnType();
			// Primitive return types get zero or false, because a null would fail when unboxed;
			// every other type gets null.
			return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == float.class ? (Object) 0f : null;
		});
	}
}
