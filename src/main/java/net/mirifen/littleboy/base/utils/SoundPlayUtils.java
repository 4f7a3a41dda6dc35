/*
 * Holds a SoundPool for the whole process that init loads with the keyboard click sound, and play
 * starts a sound by its ID. All state is static, and init returns a single shared instance.
 */
package net.mirifen.littleboy.base.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import net.mirifen.littleboy.R;

public class SoundPlayUtils {

    public static SoundPlayUtils soundPlayUtils;
    static Context mContext;
    /**
     * Created when the class loads, with up to 10 streams playing at once on the system stream.
     */
    public static SoundPool mSoundPlayer = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);

    public static SoundPlayUtils init(Context context) {
        if (soundPlayUtils == null) {
            soundPlayUtils = new SoundPlayUtils();
        }
        mContext = context;
        // Each init call loads the sound again, and the ID that load returns is not kept, so play
        // needs an ID obtained elsewhere.
        mSoundPlayer.load(context, R.raw.keyboard, 1);

        return soundPlayUtils;
    }

    public static void play(int sound) {
        mSoundPlayer.play(sound, 1, 1, 0, 0, 1);
    }

}
