package ai.valtabex.steertts.demo;

/** Decides separately whether music and reading get a directed voice. */
final class OneDirectorSplit {
  private OneDirectorSplit() {}

  /** True whenever reading is, or when music is playing and disclosed. */
  public static boolean music(boolean deliveredTheta, boolean musicPlaying,
                       boolean playbackInScope, boolean disclosed) {
    // Music is always true whenever reading is. It can be on alone only while music plays and is
    // disclosed.
    return reading(deliveredTheta, musicPlaying, playbackInScope)
        || (musicPlaying && disclosed);
  }

  /** True when delivered, or when music is playing and playback is in scope. */
  public static boolean reading(boolean deliveredTheta, boolean musicPlaying,
                         boolean playbackInScope) {
    return deliveredTheta || (musicPlaying && playbackInScope);
  }
}
