// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: speaks through Android's TextToSpeech and answers the
// SynthesizerListener on the main looper.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SpeechSynthesizer {
    static SpeechSynthesizer instance;
    /**
     * Every failure here carries this one code, where the iFlytek SDK reports a code for each
     * cause.
     */
    private static final int ERROR_ENGINE = 20999;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, SynthesizerListener> listeners = new HashMap<String, SynthesizerListener>();
    private TextToSpeech tts;
    private Boolean ready; // null until TextToSpeech has started
    private String pendingText;
    private String pendingId;
    private float volume = 1f;
    private int count;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context, status -> main.post(() -> {
            ready = status == TextToSpeech.SUCCESS;
            if (ready) {
                tts.setLanguage(Locale.CHINA);
            }
            if (initListener != null) {
                initListener.onInit(ready ? 0 : ERROR_ENGINE);
            }
            if (pendingId != null) {
                speak(pendingText, pendingId);
            }
        }));
        // Only onSpeakBegin and onCompleted are ever called; the buffer and speaking progress that
        // the iFlytek SDK reports never arrive.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String id) {
                main.post(() -> {
                    SynthesizerListener l = listeners.get(id);
                    if (l != null) {
                        l.onSpeakBegin();
                    }
                });
            }

            public void onDone(String id) {
                main.post(() -> complete(id, null));
            }

            public void onError(String id) {
                main.post(() -> complete(id, new SpeechError(ERROR_ENGINE, "speech failed")));
            }

            public void onStop(String id, boolean interrupted) {
                main.post(() -> listeners.remove(id));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        if (instance == null) {
            instance = new SpeechSynthesizer(context.getApplicationContext(), listener);
        }
        return instance;
    }

    public static SpeechSynthesizer getSynthesizer() {
        return instance;
    }

    /** "speed" 0-100 (50 = normal) and "volume" 0-100 apply; the iFlytek-only keys are accepted and ignored. */
    public boolean setParameter(String key, String value) {
        if ("speed".equals(key)) {
            tts.setSpeechRate(Integer.parseInt(value) / 50f);
        } else if ("volume".equals(key)) {
            volume = Integer.parseInt(value) / 100f;
        }
        return true;
    }

    /**
     * Always returns 0, unlike the iFlytek SDK, which can return an error code; here failures come
     * later through onCompleted.
     */
    public int startSpeaking(String text, SynthesizerListener listener) {
        String id = "utterance" + (++count);
        if (pendingId != null) {
            listeners.remove(pendingId); // replaced, as a new text flushes the old one
        }
        listeners.put(id, listener);
        speak(text, id);
        return 0;
    }

    /** Speaks now; if TextToSpeech is not up yet the text waits for it; if it failed, the listener gets an error. */
    private void speak(String text, String id) {
        pendingText = null;
        pendingId = null;
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, params, id) == TextToSpeech.SUCCESS) {
            return;
        }
        if (ready == null) {
            pendingText = text;
            pendingId = id;
        } else {
            main.post(() -> complete(id, new SpeechError(ERROR_ENGINE, "text to speech is not available")));
        }
    }

    private void complete(String id, SpeechError error) {
        SynthesizerListener l = listeners.remove(id);
        if (l != null) {
            l.onCompleted(error);
        }
    }

    public boolean isSpeaking() {
        return !listeners.isEmpty(); // a waiting text's listener is in there too
    }

    public void stopSpeaking() {
        listeners.clear();
        pendingId = null;
        tts.stop();
    }
}
