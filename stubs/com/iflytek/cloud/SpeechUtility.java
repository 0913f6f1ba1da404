// Stand-in for the iFlytek speech SDK's SpeechUtility: a new one drops the synthesizer of the previous one.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static SpeechUtility createUtility(Context context, String params) {
        SpeechSynthesizer.instance = null;
        return new SpeechUtility();
    }
}
