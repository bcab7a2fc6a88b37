/*
 * Plays tone-format sounds for music, tones and effects on the Nokia Sound API. Constructing a
 * SoundManager builds every Sound from its embedded byte array into static fields. The static play
 * methods then start those sounds, each gated by the musicEnabled and sfxEnabled flags. Music
 * repeats, while tones and effects play a single time per call.
 */
package unnamed;

import com.nokia.mid.sound.Sound;

public final class SoundManager {

    /**
     * The Sound fields are static but filled only by the constructor, so every play method needs a
     * SoundManager to have been created first.
     */
    private static Sound effectSoundA;
    private static Sound effectSoundB;
    private static Sound effectSoundC;
    private static Sound effectSoundD;
    private static Sound musicSoundA;
    private static Sound musicSoundB;
    private static Sound musicSoundC;
    private static Sound toneSoundA, toneSoundB, toneSoundC;
    /**
     * Each play call checks these flags, so clearing them does not stop a sound that is already
     * playing.
     */
    public static boolean musicEnabled = true;
    public static boolean sfxEnabled = true;
    /**
     * The music arrays are instance fields, while the tone and effect arrays are static constants.
     * The constructor passes all of them to Sound unchanged.
     */
    public byte[] musicDataA = {
            2, 74, 58, 64, 4, 0, 107, 22, 94, -124, 32, 66,
            -123, -22, 65, -124, 32, 94, 4, 32, 77, -124, 24, -125,
            -116, 33, 4, -110, -95, 8, 16, -95, 42, 16, 65, 40,
            16, -126, 13, 48, -45, 8, 48, -51, 72, 64, -52, 8,
            48, -124, 11, -64, -124, 13, 48, -125, 13, 48, -123, 12,
            -44, -124, 12, -44, -125, 8, 65, 36, -96, -125, -112, 51,
            2, 16, 43, 18, 16, 33, 67, -112, 33, 0,
            0,
    };
    public byte[] musicDataB = {
            2, 74, 58, 64, 4, 0, 35, 24, -126, 80, 33, 3,
            53, 33, 2, -12, 33, 2, 20, 51, 66, 84, 33, 2,
            20, 51, 66, -15, 53, 19, 49, 0,
    };
    public byte[] musicDataC = {
            2, 74, 58, 64, 4, 0, 37, 22, -126, -48, 41, 2,
            -48, 33, 2, -112, 33, 2, -48, 33, 3, 48, 33, 2,
            -16, 33, 2, -48, 33, 2, -112, 33, 0, 0,
    };
    private static final byte[] toneDataC = {
            2, 74, 58, 64, 4, 0, 17, 24, -126, -80, 57, 82,
            20, 43, 4, -107, 96, 0,
    };
    private static final byte[] toneDataA = {
            2, 74, 58, 64, 4, 0, 13, 16, -125, 45, 48, -46,
            -19, 44, 80, 0,
    };
    private static final byte[] toneDataB = {
            2, 74, 58, 64, 4, 0, 21, 28, -125, 53, 32, -61,
            52, 33, 66, 20, 51, 4, -107, 32, 0,
    };
    private static final byte[] effectDataA = {
            2, 74, 58, -128, 64, 0, -46, -56,
            49, 3, -112, 35, 18, -80, 0,
    };
    private static final byte[] effectDataD = {
            2, 74, 58, 64, 4, 0, 35, 40, -125, 12, 49, 2,
            16, 81, 22, 17, -127, 8, 36, -61, 11, 64, -124, 10,
            -80, -84, 8, 64, -78, 0, 0,
    };
    private static final byte[] effectDataB = {
            2, 74, 58, 64, 4, 0, 11, 38, -126, -84, 73, 102,
            0, 0,
    };
    private static final byte[] effectDataC = {
            2, 74, 58, 64, 4, 0, 9, 40, 89, -120, 42, -64,
            0,
    };

    public SoundManager(String mZipSound, GameMain gmain) {
        initSounds();
    }

    /**
     * Each sound is built from its byte array in FORMAT_TONE and set to gain 255.
     */
    private void initSounds() {
        // A single try covers all ten constructions, so a failure leaves that sound and every
        // later one null. The matching play methods would then throw when called.
        try {
            // Effect A
            effectSoundA = new Sound(effectDataA, Sound.FORMAT_TONE);
            effectSoundA.setGain(255);

            effectSoundB = new Sound(effectDataB, Sound.FORMAT_TONE);
            effectSoundB.setGain(255);

            effectSoundC = new Sound(effectDataC, Sound.FORMAT_TONE);
            effectSoundC.setGain(255);

            effectSoundD = new Sound(effectDataD, Sound.FORMAT_TONE);
            effectSoundD.setGain(255);

            toneSoundC = new Sound(toneDataC, Sound.FORMAT_TONE);
            toneSoundC.setGain(255);

            toneSoundA = new Sound(toneDataA, Sound.FORMAT_TONE);
            toneSoundA.setGain(255);

            toneSoundB = new Sound(toneDataB, Sound.FORMAT_TONE);
            toneSoundB.setGain(255);

            musicSoundA = new Sound(musicDataA, Sound.FORMAT_TONE);
            musicSoundA.setGain(255);

            musicSoundB = new Sound(musicDataB, Sound.FORMAT_TONE);
            musicSoundB.setGain(255);

            musicSoundC = new Sound(musicDataC, Sound.FORMAT_TONE);
            musicSoundC.setGain(255);

        } catch (Throwable t) {
            // The error is only printed, and the constructor still returns normally.
            t.printStackTrace();
        }
    }

    public static void playMusicA() {
        // play(0) repeats the music in a loop until stopped, per the Sound API's loop-count rule.
        if (musicEnabled) musicSoundA.play(0);
    }

    public static void playMusicB() {
        if (musicEnabled) musicSoundB.play(0);
    }

    public static void playMusicC() {
        if (musicEnabled) musicSoundC.play(0);
    }

    /**
     * Tones play when either music or effects is enabled, unlike the other play methods, which
     * each check a single flag.
     */
    public static void playToneA() {
        if (musicEnabled || sfxEnabled) toneSoundA.play(1);
    }

    public static void playToneB() {
        if (musicEnabled || sfxEnabled) toneSoundB.play(1);
    }

    public static void playEffectA() {
        // An effect plays a single time per call; restarting it is left to the caller.
        if (sfxEnabled) effectSoundA.play(1);
    }

    public static void playEffectB() {
        if (sfxEnabled) effectSoundB.play(1);
    }

    public static void playEffectC() {
        if (sfxEnabled) effectSoundC.play(1);
    }

    public static void playEffectD() {
        if (sfxEnabled) effectSoundD.play(1);
    }

    /**
     * Both flags are replaced together, so a caller must pass the current value of the one it does
     * not mean to change.
     */
    public static void setSoundFlags(boolean musicFlag, boolean sfxFlag) {
        musicEnabled = musicFlag;
        sfxEnabled = sfxFlag;
    }

}
