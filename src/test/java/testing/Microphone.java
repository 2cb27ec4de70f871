package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.valrato.cc.cecehelper.AudioPlayer;

import java.io.FileOutputStream;
import java.time.Duration;

/** A voice recording as the screen tests make one: Robolectric's recorder writes no audio. */
public final class Microphone {
    private Microphone() {
    }

    /** Taps the record button, lets the seconds pass, puts some sound in the recorder's file and taps to stop. */
    public static void speak(View recordButton, int seconds) throws Exception {
        recordButton.performClick();
        // Runs the main looper's tasks for these seconds, so the recording screen's timers fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        FileOutputStream file = new FileOutputStream(AudioPlayer.getInstance().getFilePath());
        // Robolectric's recorder writes nothing, so 4096 bytes are written to keep the file from
        // being empty.
        file.write(new byte[4096]);
        file.close();
        recordButton.performClick();
    }
}
