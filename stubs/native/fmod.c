/* Stand-in for FMOD's native library, libfmod.so: GameActivity only loads it, and the engine
 * stand-in plays no sound, so it holds nothing. */
