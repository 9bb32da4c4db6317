/*
 * Resource that also carries a loop flag, false after every constructor, set by setLoop and read
 * by getLoop; copying from a Resource keeps its paths, mode and writability.
 */
package ch.fst.hector.sound;

import ch.fst.hector.resource.Resource;

public class SoundResource extends Resource {

	public static String SOUNDS_DIRECTORY = "sounds";

	private boolean loop;

	public SoundResource(Resource resource) {
		super(resource);
		loop = false;
	}

	public SoundResource(String resourcePath) {
		super(resourcePath);
		loop = false;
	}

	public SoundResource(String jarPath, String resourcePath) {
		super(jarPath, resourcePath);
		loop = false;
	}

	public void setLoop(boolean state) {
		loop = state;
	}

	public boolean getLoop() {
		return loop;
	}

}
