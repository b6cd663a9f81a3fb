/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves. It hands the WAV bytes on to
 * the emulator's MMAPI player. Where a machine has no sound device the player throws, and the
 * caller's catch takes it.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class Sound {
	private Player player;

	public Sound(byte[] data, int type) throws Exception {
		init(data, type);
	}

	public void init(byte[] data, int type) throws Exception {
		Player next = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
		if (player != null) player.close();
		player = next;
	}

	public void play(int loop) throws MediaException {
		player.setLoopCount(loop);
		player.start();
	}

	public void stop() {
		try { player.stop(); } catch (MediaException e) {}
	}
}
